/*
 * Loads an OPF tree, lists its types, and asks on standard input which of them to keep.
 * GeometryCondition then picks out the nodes of those types that carry a transformed mesh.
 * HullMesh builds one mesh around these nodes. main adds up their surface with getArea and
 * getFaceArea, and prints it with the hull volume, the hull area and the area per volume. It then
 * writes a new tree, holding a root and one hull node, next to the input with "_hull.opf" in place
 * of the extension.
 */
package jeeb.workspace.archimedes.simulation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.defaulttype.Type;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.archimed1.util.HullMesh;

public class ArchiTreeConvexHull
{

	 /**
     * Construct an ArchiTreeConvexHull.
     * 
     * @param path
     *            the path and name of the input file (not used)
     */
	
		
	public ArchiTreeConvexHull(String path)
	{
		
	}



	/**
     * Accepts the nodes having a transformed mesh geometry and one of the given types.
     * 
     * @param lst
     *            the list of accepted types
     */
    private class GeometryCondition implements ArchiCondition
    {
        /**
         * Types to accept. A node passes when any entry compares equal to its type with compareTo,
         * so an empty list accepts no node.
         */
        ArrayList<ArchiType> typeList;
                
        public GeometryCondition(ArrayList<ArchiType> lst) {
            typeList=lst;
        }

        /**
         * Nodes with no geometry, a geometry that is not a MeshGeometry, or no transformed mesh
         * are rejected before their type is looked at.
         */
        public boolean isCorrect(ArchiNode node)
        {
            SimpleGeometry geom = node.getGeometry();
            Type type=node.getType();
            if ((geom == null) || !(geom instanceof MeshGeometry) || ((MeshGeometry) geom).getTransformedMesh() == null)
            {
                return false;
            }
            
            for (ArchiType t: this.typeList) {
                if (t.compareTo(type)==0) {
                    return true;
                }
            }
            return false;

        }
    }
    
   /**
    * main fills this with the points (i, 0) for i from 0 to 89.
    */
   static Point2f[] lidf=new Point2f[90];

    
    

    /**
     * Parses one line of standard input as an int. An empty line, end of input, a read error or
     * text that is not a number all return -1, and main reads -1 as the end of the type selection.
     */
    private static int enterInt(BufferedReader br)
    {
    	int val=-1;
    	try {
    	String str=br.readLine();
    	if (str==null || str.length()==0)
    		return val;
    	val=Integer.valueOf(str);
    	}catch (IOException e) {System.out.println("wrong value");e.printStackTrace();}
    	catch (NumberFormatException e) {System.out.println("wrong value");}
    	return val;
    }

	
	/*
	 * Builds the hull mesh around the nodes of the selected types and
	 * writes it as the single hull node of a new tree
	 */
   public static void main(String[] p_args) throws Exception
   {
	   for (int i=0;i<90;i++) lidf[i]=new Point2f(i,0);
	  
	   
			BufferedReader  br=new BufferedReader(new InputStreamReader(System.in));
			String inputFileName=null;
			// The input path comes from the first argument if there is one; otherwise it is read
			// as a line from standard input.
			if (p_args.length>0)
				{inputFileName=p_args[0];System.out.println("file path:\t"+p_args[0]);}
			else
			{
				System.out.println("Enter file name with complete path");
				inputFileName=br.readLine();
			}
			
		
			OPFLoader loader = new OPFLoader(inputFileName);
			ArchiTree tree = new ArchiTree();
			
    		// A failed load prints a message and a stack trace and ends main, so no output file is
    		// written.
    		try
			{
				tree=loader.load();
			}
			catch (Exception e)
			{
				System.out.println("Invalid file name");
				e.printStackTrace();
				return;
				
			}
			// load reports a missing or unreadable file by returning null.
			if (tree == null) {
				System.out.println("Invalid file name");
				return;
			}
			
			ArrayList<ArchiType> tlist=new ArrayList<ArchiType>();
			Collection<ArchiType> types=tree.getTypes();
			Iterator<ArchiType> it=types.iterator();
			int n=1;
			while (it.hasNext()) {tlist.add(it.next());n++;}
			// Prints each type with the index the user types to select it.
			for (n=0;n<tlist.size();n++) System.out.println(n+"\t"+tlist.get(n));
			
			boolean selection=true;
			ArrayList<ArchiType> lst=new ArrayList<ArchiType>();
			System.out.println("Enter the indices of selected types or '999' for all types:\n");
			int selected;
			// Stops on -1 or after 999 has added every type. Any other number is used directly as
			// an index into tlist, so a type can be added twice. For example, typing 2, then 0,
			// then an empty line selects the third and first listed types.
			while (selection)
			{
				System.out.println("add type index or return to finish\t");
				 selected=enterInt(br);
				 if (selected==-1) selection=false;
				 else {
				 if (selected==999) {
					 for (int s=0;s<tlist.size();s++) lst.add(tlist.get(s));
					 selection=false;
				 }
				 else
					 lst.add(tlist.get(selected));
				}
			}

			System.out.println("\nSelected types\n");
			for (n=0;n<lst.size();n++) System.out.println(n+"\t"+lst.get(n));
			
			/*
			 * Selects the nodes of the chosen types that carry a mesh
			 * 
			 */
			
			ArchiTreeConvexHull archiHull=new ArchiTreeConvexHull(inputFileName);
			// GeometryCondition is an inner class that is not static, so it needs an enclosing
			// ArchiTreeConvexHull instance, and this object exists only to supply one.
			ArchiCondition condition=archiHull.new GeometryCondition(lst);
			Collection<ArchiNode> nodes=tree.getNodes(condition);
			Mesh hullMesh=HullMesh.getMesh(nodes);
			hullMesh.setVolumic(true);
			
			float totalArea=0f;
			SimpleMesh msh;
			// Each mesh area is divided by 10000 to get the printed square metres, which takes
			// mesh units to be centimetres. A mesh of area 2500 adds 0.25 m2.
			for (ArchiNode nd:nodes)
			{
				msh=nd.getMesh();
				totalArea+=(ArchiTreeConvexHull.getArea(msh)/10000f);
			}
			
			// Volume is divided by 1000000 for cubic metres. A hull of 2000000 volume units is 2
			// m3, and 0.5 m2 of leaf area inside it prints a density of 0.25 m2 m-3.
			final float hullVolume=hullMesh.getVolume()/1000000f;
			final float hullArea=hullMesh.getArea()/10000f;
			System.out.println("\nTotal area:\t"+totalArea+"\t[m2] (for selected types)");
			System.out.println("\nHull volume:\t"+hullVolume+"\t[m3]");
			System.out.println("\nHull Area:\t"+hullArea+"\t[m2]");
			System.out.println("\nTotal Area Density in Hull:\t"+totalArea/hullVolume+"\t[m2 m-3]");
		
			// The output tree has a default-typed root with the hull node as its one child. Both
			// ids come from a TicketDispenser created here.
			final ArchiTree hullTree = new ArchiTree();
	        hullTree.setName("hullTree");
	        TicketDispenser uniqueIdDispenser=new TicketDispenser();
	        ArchiNode plant=new ArchiNode(uniqueIdDispenser.getNext(),ArchiType.DEFAULT);
			hullTree.setRoot(plant);
			ArchiType HULL= new ArchiType("hull",2);
			ArchiNode hull=new ArchiNode(uniqueIdDispenser.getNext(),HULL);
            MeshGeometry geometry=new MeshGeometry();
            geometry.setMesh(hullMesh);
            hull.setGeometry(geometry);
            hull.setName("incroyableHull");
            // Stores the converted m3 volume and m2 area under the keys that ArchiTreeLeafClouds
            // reads back, "volume" and "leafArea", so these names must stay in step.
            hull.set("volume", hullVolume);
            hull.set("leafArea", totalArea);

            hullTree.addComponent(hullTree.getRoot(),hull);
            // Strips everything from the last dot, e.g. "a/tree.opf" gives "a/tree_hull.opf". A
            // name with no dot is kept whole.
            int pointIndex=inputFileName.lastIndexOf('.');
            String outputFileName=pointIndex<0?inputFileName:inputFileName.substring(0,pointIndex);           
            outputFileName=outputFileName.concat("_hull.opf");
            System.out.println("\nExport\t"+outputFileName);
            OPFWriterV2 writer=new OPFWriterV2(outputFileName);
            writer.save(hullTree);
			
           for (int i=0;i<lidf.length;i++) {}
   
   }

	/**
	 * Adds up getFaceArea over every face with at least three vertex indices; shorter paths
	 * contribute nothing. The result is in the mesh's own area units.
	 */
	static public float getArea(SimpleMesh mesh)
	{	
		int[][] paths = mesh.getPaths();
		Point3f[] points = mesh.getPoints();

		float meshArea = 0;
		for (int f = 0; f < paths.length; f++)
		{
			int[] face = paths[f];

			if (face.length > 2)
			{

				Vector3f normal = new Vector3f();
				float faceArea = getFaceArea(mesh, f, normal);
				meshArea += faceArea;
			}
		}
		return meshArea;
	}
	
	/**
	 * Splits the face into a fan of triangles that all share face[0], and adds half the length of
	 * each edge cross product, which is that triangle's area. This is exact for planar convex
	 * faces. For the square (0,0,0), (1,0,0), (1,1,0), (0,1,0), the two triangles give 0.5 each,
	 * for a total of 1.
	 */
	static private float getFaceArea(SimpleMesh mesh, int f, Vector3f normal)
	{

		float area = 0;
		Point3f[] points = mesh.getPoints();
		int[] face = mesh.getPaths()[f];

		Vector3f vec1 = new Vector3f(points[face[1]]);
		vec1.sub(points[face[0]]);
		Vector3f vec3 = null;
		for (int p = 2; p < face.length; p++)
		{

			Vector3f vec2 = new Vector3f(points[face[p]]);
			vec2.sub(points[face[0]]);

			vec3 = new Vector3f();
			vec3.cross(vec1, vec2);

			area += vec3.length() / 2;

			// The second edge of this triangle becomes the first edge of the next one, which walks
			// the fan around the face.
			vec1 = vec2;
		}
		return area;
	}
	
	
}
