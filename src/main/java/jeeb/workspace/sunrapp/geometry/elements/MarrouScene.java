/*
 * Builds one scene GeometryWithAttribute from five template objects. Two templates are flat tilted
 * quadrilaterals and three are extruded boxes, all given in metres and scaled to centimetres.
 * Their meshes are then copied into the scene at grid positions. initializeElements must fill the
 * templates before createObjects reads them, so the constructor calls them in that order.
 */
package jeeb.workspace.sunrapp.geometry.elements;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.ExtrudedShape;

public class MarrouScene {

	/**
	 * Node id for the next mesh copied into the scene GWA. It is incremented after each copied
	 * node, so ids stay distinct across every copy call.
	 */
	int index = 999999;
	
	/**
	 * The GWA containing the whole scene
	 */
	private GeometryWithAttribute gwa = new GeometryWithAttribute();
    
	/**
	 * The longFixed panel
	 */
	private GeometryWithAttribute longFixed = new GeometryWithAttribute();
	
	/**
	 * The shortFixed panel (same angle than longFixed)
	 */
	private GeometryWithAttribute shortFixed = new GeometryWithAttribute();
	
	/**
	 * The vertical beam
	 */
	private GeometryWithAttribute vertBeam = new GeometryWithAttribute();
	
	/**
	 * The horizontal beam following X axis
	 */
	private GeometryWithAttribute horizBeamX = new GeometryWithAttribute();
	
	/**
	 * The horizontal beam following Y axis
	 */
	private GeometryWithAttribute horizBeamY = new GeometryWithAttribute();
	
	public MarrouScene() {
		initializeElements();
		createObjects();
	}
	
	/**
	 * Scales the caller's position in place, so each caller passes a fresh Point3f for each copy.
	 */
	private void copyArchiTreeInSceneArchiTree(GeometryWithAttribute element, Point3f position){
		//in order to have mesh in cm and not in m 
		position.scale(100f);
		ArchiTree gwaTree = element.getArchiTree();
		SimpleMesh returnMesh = new SimpleMesh();
		for(ArchiNode nd : gwaTree.getNodes()){
			// Only nodes that carry a mesh are copied. Their attributes are written under the same
			// new index so they follow the copied node.
			if(nd.getGeometry() instanceof MeshGeometry && nd.getMesh()!=null){
				returnMesh = nd.getMesh();
				returnMesh.translate(position);
				gwa.addNode(index, nd.getName(), returnMesh);
				if(nd.getAllAttributeValues()!=null){
					for(NodeAttribute att : nd.getAllAttributeValues()){
						gwa.setAttribute(index, att.getKey(), att.getValue());
					}
				}
				index++;
			}
		}
	}

	private void createObjects(){
		
		// Six longFixed rows are placed along y at 0.66 + 3.2p metres, giving 0.66, 3.86, up to
		// 16.66.
		for(int p=0; p<6; p++){
			Point3f position = new Point3f(0f,0.660f,0);
			position.y = (float) (position.y + p*3.2);
			copyArchiTreeInSceneArchiTree(longFixed, position);
		}

		for(int p=0; p<6; p++){
			// The shortFixed rows start at x = 22.4, and their y values of 2.26 + 3.2p sit 1.6 m
			// past each longFixed row.
			Point3f position = new Point3f(22.4f,2.260f,0);
			position.y = (float) (position.y + p*3.2);
			copyArchiTreeInSceneArchiTree(shortFixed, position);
		}
		
		// Places a 4 by 8 grid of 32 vertical beams spaced 6.4 m in x and y.
		for(int k=0; k<4; k++){
			float y = -0.08f+6.4f*k;
			for(int j=0; j<8; j++){
				float x = -0.07f+6.4f*j;
				Point3f position = new Point3f(x,y,0f);
				copyArchiTreeInSceneArchiTree(vertBeam, position);
			}
		}
		
		// Places 28 X-direction beams at z = 3.855. Each beam is 6.26 long and starts 0.14 m after
		// the vertical beam at the same j, whose x is -0.07 + 6.4j.
		for(int j=0; j<7; j++){
			float x = 0.07f+6.4f*j;
			for(int k=0; k<4; k++){
				float y = -0.07f+6.4f*k;
				Point3f position = new Point3f(x,y,3.855f);
				copyArchiTreeInSceneArchiTree(horizBeamX, position);
			}
		}
		
		for(int j=0; j<8; j++){
			float y = -0.08f;
			float x = -0.07f+6.4f*j;
			// z = 3.84 equals the vertBeam extrusion height, so these beams start at the top of
			// the vertical beams.
			Point3f position = new Point3f(x,y,3.84f);
			copyArchiTreeInSceneArchiTree(horizBeamY, position);
		}
	}
	
	private void initializeElements() {
		 // shortFixed
        ArrayList<Point3f> polygon = new ArrayList<Point3f>();
        // The quadrilateral rises from z 4.16 to about 4.498 over 0.725 m in y, which gives the
        // tilted plane.
        polygon.add(new Point3f(0f, 0f, 4.160f));
        polygon.add(new Point3f(0f, 0.725f, 4.4979997f));
        polygon.add(new Point3f(22.4f, 0.725f, 4.4979997f));
        polygon.add(new Point3f(22.4f, 0f, 4.160f));
        createPanelGWA(shortFixed, polygon, "shortFixed");
        
     // longFixed
        polygon = new ArrayList<Point3f>();
        polygon.add(new Point3f(0f, 0f, 4.160f));
        polygon.add(new Point3f(0f, 0.725f, 4.4979997f));
        polygon.add(new Point3f(44.8f, 0.725f, 4.4979997f));
        polygon.add(new Point3f(44.8f, 0f, 4.160f));
        createPanelGWA(longFixed, polygon, "longFixed");
        
     // vertBeam
        polygon = new ArrayList<Point3f>();
        polygon.add(new Point3f(0f, 0f, 0f));
        polygon.add(new Point3f(0.14f, 0f, 0f));
        polygon.add(new Point3f(0.14f, 0.16f, 0f));
        polygon.add(new Point3f(0f, 0.16f, 0));
        createParallelepipedShapeGWA(vertBeam, polygon, 3.84f, "vertBeam");
     // horizBeamX
        polygon = new ArrayList<Point3f>();
        polygon.add(new Point3f(0f, 0f, 0f));
        polygon.add(new Point3f(6.26f, 0f, 0f));
        polygon.add(new Point3f(6.26f, 0.14f, 0f));
        polygon.add(new Point3f(0f, 0.14f, 0));
        createParallelepipedShapeGWA(horizBeamX, polygon, 0.29f, "horizBeam");
     // horizBeamY
        polygon = new ArrayList<Point3f>();
        polygon.add(new Point3f(0f, 0f, 0f));
        polygon.add(new Point3f(0f, 19.36f, 0f));
        polygon.add(new Point3f(0.14f, 19.36f, 0f));
        polygon.add(new Point3f(0.14f, 0f, 0));
        createParallelepipedShapeGWA(horizBeamY, polygon, 0.32f, "horiz2Beam");
        
	}
	
	/**
	 * The parameter gwa shadows the scene field, so the node goes into the template passed in,
	 * always under id 1. The extruded mesh is scaled by 100 into centimetres.
	 */
	private void createParallelepipedShapeGWA(GeometryWithAttribute gwa,
			ArrayList<Point3f> pts, float height,  String name ){
		//units in cm for length 
		ExtrudedShape wheat = new ExtrudedShape(pts, 0f, height);
		Mesh mesh = wheat.getMesh();
		mesh.scale(100f);
		
		MeshMaterial materialLeaf = new MeshMaterial();
		
		float ambiant[] = {0.7f, 0.4f, 0.1f, 0.0f};
		float diffuse[] = {0.6f, 0.4f, 0.1f, 0.0f};
		float specular[] = {0.9f, 0.4f, 0.2f, 0.0f};
		
		materialLeaf.setAmbiant(ambiant);
		materialLeaf.setDiffuse(diffuse);
		materialLeaf.setSpecular(specular);
		
		mesh.setMaterial(materialLeaf);
		
		gwa.addNode(1, name, mesh, 1);
	}
	
	private void createPanelGWA(GeometryWithAttribute gwa, ArrayList<Point3f> pts, String name ) {
		
		// vertice
		Point3f[] polPts = new Point3f[pts.size()];
		for (int p = 0; p < polPts.length; p++) {
			polPts[p] = pts.get(p);
		}
		// connections
		int[][] polConnections = new int[pts.size() - 2][];
		int n = 0;
		for (int f = 0; f < polPts.length - 2; f++) {
			polConnections[f] = new int[3];
			polConnections[f][0] = 0;
			polConnections[f][1] = n + 1;
			polConnections[f][2] = n + 2;
			n++;
		}
		
		Mesh mesh = new Mesh(polPts, polConnections);
		mesh.scale(100f);
		
		MeshMaterial materialPanel = new MeshMaterial();
		
		float ambiant[] = {0.2f, 0.1f, 0.4f, 0.0f};
		float diffuse[] = {0.2f, 0.1f, 0.25f, 0.0f};
		float specular[] = {0.9f, 0.4f, 0.2f, 0.0f};
		
		materialPanel.setAmbiant(ambiant);
		materialPanel.setDiffuse(diffuse);
		materialPanel.setSpecular(specular);
		
		mesh.setMaterial(materialPanel);
		
		gwa.addNode(1, name, mesh, 1);
	}
	
	/**
	 * @return the gwa
	 */
	public GeometryWithAttribute getGWA() {
		// Returns the live scene object, not a copy.
		return gwa;
	}
}
