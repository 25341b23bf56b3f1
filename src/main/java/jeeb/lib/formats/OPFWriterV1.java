/*
 * Writes an ArchiTree as an XML document in the OPF 1.0 layout. save opens the file and calls
 * writeXML. writeXML gives each distinct mesh and material an id, then writes three tables:
 * meshes, materials, and shapes that pair a mesh with its material. It then walks the node graph
 * from the root and refers to geometry by those ids. The id maps are fields shared by all the
 * serialize methods, so they must be filled before any node is written.
 */
package jeeb.lib.formats;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;

/**
 * Saves a tree in the OPF xml format
 */

@Deprecated
public class OPFWriterV1 implements ArchiTreeFileWriter {

	/**
	 * Target path; its parent directories are created on each save.
	 */
	private String fileName;

	/**
	 * Tree being written, set by save and read by writeXML.
	 */
	private ArchiTree tree;

	/**
	 * Mesh to id; a shape reuses its mesh's id, so a node's ShapeIndex also finds the mesh.
	 */
	private HashMap<Mesh,Integer> meshMap = new HashMap<Mesh, Integer>(); 
	/**
	 * Material to id, looked up by serializeShapes to write MaterialIndex.
	 */
	private HashMap<MeshMaterial,Integer> materialMap = new HashMap<MeshMaterial, Integer>(); 

	public OPFWriterV1(String fileName) {
		this.fileName = fileName;
	}

	/*
	 * (non-Javadoc)
	 * @see jeeb.lib.formats.ArchiTreeFileWriter#save(jeeb.lib.structure.ArchiTree)
	 */
	@Override
	public boolean save(ArchiTree tree) {

		// Held in a field because writeXML and the node recursion read it rather than take it as a
		// parameter.
		this.tree = tree;

		File file = new File(fileName);
		// Without this, FileWriter would fail when the target directory does not exist yet.
		file.getAbsoluteFile().getParentFile().mkdirs();

		try {

			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));

			// Closing in finally releases the file even when writeXML throws a RuntimeException,
			// which save does not catch and which reaches the caller.
			try {
				this.writeXML(out);
			} finally {
				out.close();
			}

			// PrintWriter never throws IOException on writes, so checkError after close is the
			// only signal that a write failed.
			if (out.checkError()) {
				return false;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Writes the whole opf document.
	 * @param out
	 */
	private void writeXML(PrintWriter out) {

		// format xml
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");

		out.print("<opf");

		out.print(" version=\"1.0\"");

		// The editable attribute is written only when true; a reader sees its absence as not
		// editable.
		if(this.tree.isEditable()){

			out.print(" editable=\""+this.tree.isEditable()+"\"");
		}

		out.println(">");

		String indent = "";

		indent += "\t";

		/*
		 * 	BDD
		 */

		//Collects meshes and materials from the tree geometry.
		ArrayList<SimpleGeometry> geometry = tree.getAllSimpleGeometries();
		// Cleared so that a writer reused for another tree does not keep ids or meshes from a
		// previous save.
		meshMap.clear();
		materialMap.clear();

		// Meshes and materials draw ids from one counter, so ids interleave: a first mesh with a
		// material gets 0 and its material 1, and the next new mesh gets 2.
		int id = 0;
		for(SimpleGeometry g:geometry){

			if(g instanceof MeshGeometry){

				MeshGeometry mg = (MeshGeometry)g;
				Mesh mesh = mg.getMesh();

				if(mesh != null){

					// A mesh shared by several geometries gets one id, as decided by the map's
					// equals and hashCode.
					if(meshMap.get(mesh) == null){

						meshMap.put(mesh,id++);
					}

					MeshMaterial material = mesh.getMaterial();

					if(material != null && materialMap.get(material) == null){

						materialMap.put(material,id++);
					}

				}
			}
		}

		out.println(indent+"<MeshBDD>");

		// HashMap iteration does not follow id order, so tables may list entries in any order;
		// each entry carries its Id explicitly.
		for(Map.Entry<Mesh, Integer> m:meshMap.entrySet()){

			this.serializeMeshes(indent, out, m.getKey(), m.getValue());
		}

		out.println();

		out.println(indent+"</MeshBDD>");

		out.println(indent+"<MaterialBDD>");

		for(Map.Entry<MeshMaterial, Integer> m:materialMap.entrySet()){

			this.serializeMaterials(indent, out, m.getKey(), m.getValue());
		}

		out.println();

		out.println(indent+"</MaterialBDD>");

		out.println(indent+"<ShapeBDD>");

		// Iterates the same mesh map as MeshBDD, so there is exactly one shape per mesh, with the
		// same id.
		for(Map.Entry<Mesh, Integer> m:meshMap.entrySet()){

			this.serializeShapes(indent, out, m.getKey(), m.getValue());
		}

		out.println();

		out.println(indent+"</ShapeBDD>");

		/*
		 * 		TREE
		 */

		this.serializeArchiNode(indent,"Plant",out, tree.getRoot());

		out.println("</opf>");
	}

	/**
	 * Serialize a mesh.
	 * @param indent
	 * @param out
	 * @param mesh
	 * @param id
	 */
	void serializeMeshes(String indent, PrintWriter out, Mesh mesh, int id){

		// The name and shape attributes are always written empty.
		out.println(indent+"\t"+"<Mesh name=\"\" shape=\"\" Id=\""+id+"\">");

		out.println(indent+"\t\t"+"<Points>");

		out.print(indent+"\t\t\t");

		for(Point3f pt:mesh.getPoints()){

			// All points go on one line as x, y, z triples separated by tabs, each followed by a
			// tab.
			out.print(pt.x+"\t"+pt.y+"\t"+pt.z+"\t");
		}

		out.println();

		out.println(indent+"\t\t"+"</Points>");

		out.println(indent+"\t\t"+"<Normals>");

		out.print(indent+"\t\t\t");

		// A mesh without normals or texture coordinates gets empty elements, read back as none.
		for(Vector3f n:mesh.getNormals() != null ? mesh.getNormals() : new Vector3f[0]){

			out.print(n.x+"\t"+n.y+"\t"+n.z+"\t");
		}

		out.println();

		out.println(indent+"\t\t"+"</Normals>");

		out.println(indent+"\t\t"+"<TextureCoords>");

		out.print(indent+"\t\t\t");

		for(Point2f n:mesh.getUVTexture() != null ? mesh.getUVTexture() : new Point2f[0]){

			out.print(n.x+"\t"+n.y+"\t");
		}

		out.println();

		out.println(indent+"\t\t"+"</TextureCoords>");

		out.println(indent+"\t\t"+"<Faces>");

		int index = 0;

		// Each int array from getPaths becomes a Face element, numbered by its position starting
		// from 0; its values are written as they are, separated by tabs.
		for(int[] face : mesh.getPaths()){

			out.println(indent+"\t\t\t"+"<Face Id=\""+index+"\">");

			out.print(indent+"\t\t\t\t");

			for(int j = 0; j < face.length; j++){

				out.print(face[j]+"\t");
			}

			out.println();

			out.println(indent+"\t\t\t"+"</Face>");

			index ++;
		}

		out.println("");

		out.println(indent+"\t\t"+"</Faces>");

		out.println(indent+"\t"+"</Mesh>");

	}

	/**
	 * Serialize a material.
	 * @param indent
	 * @param out
	 * @param material
	 * @param id
	 */
	void serializeMaterials(String indent, PrintWriter out, MeshMaterial material, int id){

		// Colours are written on the 0..255 scale that the loader reads.
		out.println(indent+"\t"+"<Material Id=\""+id+"\">");

		out.print(indent+"\t\t"+"<EMISSION>");

		for(float pt:material.getEmission()){

			// Example: a component of 0.5 is written as 127.5, since the product is a float and is
			// not rounded.
			out.print(pt*255+"\t");
		}

		out.print("</EMISSION>");

		out.println();

		out.print(indent+"\t\t"+"<AMBIENT>");

		for(float pt:material.getAmbiant()){

			out.print(pt*255+"\t");
		}

		out.print("</AMBIENT>");

		out.println();

		out.print(indent+"\t\t"+"<DIFFUSE>");

		for(float pt:material.getDiffuse()){

			out.print(pt*255+"\t");
		}

		out.print("</DIFFUSE>");

		out.println();

		out.print(indent+"\t\t"+"<SPECULAR>");

		for(float pt:material.getSpecular()){

			out.print(pt*255+"\t");
		}

		out.print("</SPECULAR>");

		out.println();

		out.print(indent+"\t\t"+"<SHININESS>");

		// Shininess is written unscaled, unlike the colour components.
		out.print(material.getShininess()+"\t");

		out.print("</SHININESS>");

		out.println();

		out.println(indent+"\t"+"</Material>");
	}

	/**
	 * Serialize a shape.
	 * @param indent
	 * @param out
	 * @param mesh
	 * @param id
	 */
	void serializeShapes(String indent, PrintWriter out, Mesh mesh, int id){

		out.println(indent+"\t"+"<Shape Id=\""+id+"\">");

		// The name has a leading space, so a shape with id 3 is named " Mesh3".
		out.println(indent+"\t\t"+"<Name>"+" Mesh"+id+"</Name>");

		out.println(indent+"\t\t"+"<MeshIndex>"+id+"</MeshIndex>");

		// The material has its own id in MaterialBDD; a mesh without material gets no index.
		if(mesh.getMaterial() != null){

			out.println(indent+"\t\t"+"<MaterialIndex>"+materialMap.get(mesh.getMaterial())+"</MaterialIndex>");
		}

		out.println(indent+"\t"+"</Shape>");
	}

	/**
	 * Serialize a node, its attributes and geometry, then its components,
	 * ramifications and successor.
	 * @param indent
	 * @param tag
	 * @param out
	 * @param node
	 */
	void serializeArchiNode(String indent, String tag, PrintWriter out, ArchiNode node) {

		// The node type's translated name goes in class, along with the node's scale and id.
		out.print(indent+"<" + tag+" class=\""+ node.getType().getTranslatedName()+"\" scale=\""+node.getScale()+"\" id=\""+node.getId()+"\"");

		Collection<NodeAttribute> attributes = node.getAllAttributeValues();
		SimpleGeometry geom = node.getGeometry();

		try{
			// A node with no attributes, no geometry and no forward links is written as an empty
			// self-closing element. The closing-tag test further down uses the same condition.
			if (attributes == null && geom == null && node.getForwardLinkedNodes().isEmpty()) {

				out.println("/>");
			} else {					
				// 	Write node
				out.println(">");
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Write child data (node attributes & geometry)
		if ( attributes != null ) {
			for (NodeAttribute attribute : attributes) {
				// Attributes are written at the node's own indent, each as an element named by its
				// key with its toString value as text.
				out.print( indent + "<" + attribute.getKey() + ">" );
				out.print(attribute.toString());
				out.println("</" + attribute.getKey() + ">");
			}
		}

		if ( geom != null && geom instanceof MeshGeometry ){

			double bWidth = ((MeshGeometry)geom).getBottomWidth();			
			double tWidth = ((MeshGeometry)geom).getTopWidth();
			Matrix4f mat = ((MeshGeometry)geom).getNonUniformTransformation();
			// a mesh that is not stretched (e.g. a tube) is only placed by mat, at widths 1
			if(((MeshGeometry)geom).getMesh() != null && !((MeshGeometry)geom).getMesh().isEnableScaling()){ bWidth = tWidth = 1; }

			out.println(indent+"<geom_elm class=\"Mesh\">");


			if(((MeshGeometry)geom).getMesh() != null){

				// The mesh map was filled from every simple geometry in the tree, so this looks up
				// the id given in writeXML.
				int id = meshMap.get(((MeshGeometry)geom).getMesh());

				out.println(indent+"\t"+"<ShapeIndex>"+id+"</ShapeIndex>");
			}

			out.println(indent+"\t"+"<mat>");

			out.print(indent+"\t");

			float[] vector = new float[4];

			// Only the first three rows of the 4x4 matrix are written, four values per row.
			for(int i = 0; i < 3; i++){

				mat.getRow(i, vector);

				for(int j = 0 ; j < 4; j ++){

					out.print("\t"+vector[j]);
				}

				out.println(indent+"\t");
			}

			out.println(indent+"\t"+"</mat>");

			out.println(indent+"\t"+"<dUp>"+tWidth+"</dUp>");
			out.println(indent+"\t"+"<dDwn>"+bWidth+"</dDwn>");

			out.println(indent+"</geom_elm>");
		}

		try{

			// add decomposition: each component that follows no other (its successors come with it)
			if ( node.getLinkedComponents() != null ) {
				for (ArchiNode decomposition : node.getLinkedComponents()) {
					// Only components with no predecessor start here; the rest are reached through
					// the successor step of the component before them.
					if ( decomposition.getLinkedPredecessor() == null )
						this.serializeArchiNode(indent+"\t","topo_"+decomposition.getName(), out, decomposition);
				}
			}		

			// add ramifications
			Collection<ArchiNode> ramifications = node.getLinkedRamifications();
			if ( ramifications != null && !ramifications.isEmpty() ) {
				for (ArchiNode r : ramifications) {
					this.serializeArchiNode(indent+"\t","topo_axe", out, r);
				}
			}

			// Closes the element only when it was not self-closed above. It comes after components
			// and ramifications, so those nest inside the node.
			if(attributes != null || geom != null || !node.getForwardLinkedNodes().isEmpty()){

				out.println(indent + "</" + tag + ">");
			}

			//	 	add successor
			ArchiNode successor = node.getLinkedSuccessor();
			if ( successor != null ) {
				// The successor is written after the closing tag at the same indent, so a chain of
				// successors appears as siblings. Each link still adds one level of recursion
				// depth.
				this.serializeArchiNode(indent,"topo_"+successor.getName(), out, successor);
			}

		}catch(Exception e){
			e.printStackTrace();
			// Wrapping in RuntimeException stops the whole walk at the first failing node instead
			// of continuing with partial output.
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {

		// Loads an MTG file from a fixed relative path; the resulting tree is not written.
		MTGLoader loader = new MTGLoader("./data/mtg/mtg5.mtg");

		ArchiTree treeTmp = null;
		try {
			treeTmp = loader.load();

		} catch (Exception e) {
			// On a load failure the stack trace is printed and treeTmp stays null.
			e.printStackTrace();
		}

	}
	
}
