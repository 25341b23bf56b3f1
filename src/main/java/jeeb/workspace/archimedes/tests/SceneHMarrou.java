/*
 * Builds the geometry files for a test scene and then writes a scene file that places copies of
 * them. main first calls createObjects, which hands each polygon to createPanel,
 * createParallelepipedShape or createSaladShape. Each of these builds an ArchiTree of mesh nodes
 * under a default root and saves it with OPFWriterV2 as path + name + ".opf". main then writes
 * sceneTest.ops: header lines plus one tab-separated line per placed object, each naming a file by
 * name + ".opf". Those names must therefore match the names passed in createObjects.
 */
package jeeb.workspace.archimedes.tests;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.lib.util.TicketDispenser;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.ExtrudedShape;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.RevolutionShape;

public class SceneHMarrou {
	
	
	/**
	 * Directory prefix for every OPF file. It ends with a slash because file names are appended to
	 * it directly.
	 */
	String path = "D:/Mes Donnees/Simuls/Sample/scene/";
	
	public static void main(String[] args) throws IOException {
		SceneHMarrou scene = new SceneHMarrou();
		// Runs first so that every file referred to by the scene lines exists once main has
		// finished.
		scene.createObjects(scene);
	

		String cheminFichierConfig = "D:/Mes Donnees/Simuls/Sample/scene/sceneTest.ops";
	
		FileOutputStream fos = null;
		// If the file can't be created, the FileNotFoundException leaves main and no scene line is
		// written.
		if (fos == null) {
			try {
				fos = new FileOutputStream(cheminFichierConfig);
			} catch (FileNotFoundException e1) {
				throw e1;
			}
		}


		// The finally below closes fos whether the writes succeed or throw.
		try {
		String output = "# Simeo OpsFormatExport: Fri Jul 27 16:55:35 CEST 2012\n";
		fos.write(output.getBytes());
		output = "# Part 1: one line per plant in the scene\n";
		fos.write(output.getBytes());
		// Every placement line below follows this column order, with sceneId 1, scale 1.0 and the
		// three rotation columns 0.0.
		output = "#sceneId	plantId	plantFileName	x	y	z	scale	inclinationAzimuth	inclinationAngle	stemTwist\n"; 
		fos.write(output.getBytes());

		// Shared plantId counter, bumped after each line, so ids follow write order:
		// 6+6+3+3+12+32+4+24+1 lines gives ids 1 to 91, and soil gets 91.
		int numObject = 1;

		
		String name = "longPanel";
		int panelLength = 6;
		for(int p = 0; p < panelLength; p++) {
			Point3f position = new Point3f(0, 0.66f, 0);
			// Copies step 3.2 along y: p=0 gives y=0.66 and p=5 gives 16.66. The compound
			// assignment narrows the double product back to float.
			position.y += 3.2*p;
			output = "1	"+numObject+"	"+name+".opf"+"	"+position.x+"	"+position.y+"	"+position.z+"	1.0	0.0	0.0	0.0\n";
			System.out.print(output);
			fos.write(output.getBytes());	
			numObject ++;
		}
		
		name = "shortPanel";
		for(int l = 0; l < panelLength; l++) {
			// The short panels use the same count and spacing, but sit at x=22.4 and start at
			// y=2.26.
			Point3f position = new Point3f(22.4f, 2.26f, 0);
			position.y += 3.2*l;
			output = "1	"+numObject+"	"+name+".opf"+"	"+position.x+"	"+position.y+"	"+position.z+"	1.0	0.0	0.0	0.0\n";
			System.out.print(output);
			fos.write(output.getBytes());
			numObject ++;
		}
		
		name = "wheat";
		int nbWheat = 3;
		for(int w = 0; w < nbWheat; w++) {
			// Wheat rows are 6.4 apart from y=3.2, so y=3.2, 9.6 and 16.0. The second loop repeats
			// the same y values at x=22.4.
			Point3f position = new Point3f(0, 3.2f+6.4f*w, 0);
			output = "1	"+numObject+"	"+name+".opf"+"	"+position.x+"	"+position.y+"	"+position.z+"	1.0	0.0	0.0	0.0\n";
			System.out.print(output);
			fos.write(output.getBytes());	
			numObject ++;
		}
		for(int w = 0; w < nbWheat; w++) {
			Point3f position = new Point3f(22.4f, 3.2f+6.4f*w, 0);
			output = "1	"+numObject+"	"+name+".opf"+"	"+position.x+"	"+position.y+"	"+position.z+"	1.0	0.0	0.0	0.0\n";
			System.out.print(output);
			fos.write(output.getBytes());	
			numObject ++;
		}
		
		name = "salad";
		// One salad file is placed per entry at x=0, so the array length (12) sets the line count.
		float[] yLine = {15.3f, 15.0f, 14.6f, 14.3f, 13.9f, 13.6f, 8.9f, 8.6f, 8.2f, 7.9f, 7.6f, 7.3f} ;
		int lineNumber = yLine.length;
		for(int s = 0; s < lineNumber; s++) {
			Point3f position = new Point3f(0, yLine[s], 0);
			output = "1	"+numObject+"	"+name+".opf"+"	"+position.x+"	"+position.y+"	"+position.z+"	1.0	0.0	0.0	0.0\n";
			System.out.print(output);
			fos.write(output.getBytes());	
			numObject ++;
		}
		
		name = "vertBeam";
		float verticalRange = 6.4f;
		// A 4 by 8 grid with 6.4 spacing offset by -0.1. For example, k=1 and j=2 give (12.7, 6.3,
		// 0). That makes 32 lines.
		for(int k = 0; k < 4; k++) {
			float y = -0.1f + verticalRange*k;
			for(int j = 0; j < 8; j++) {
				float x = -0.1f + verticalRange*j;
				Point3f position = new Point3f(x, y, 0);
				output = "1	"+numObject+"	"+name+".opf"+"	"+position.x+"	"+position.y+"	"+position.z+"	1.0	0.0	0.0	0.0\n";
				System.out.print(output);
				fos.write(output.getBytes());	
				numObject ++;
			}
		}
		
		name = "horizBeam";
		verticalRange = 6.4f;
		for(int k = 0; k < 4; k++) {
			float y = -0.1f + verticalRange*k;
			
			// Placed at z=3.8, the extrusion height that createObjects gives vertBeam. One
			// horizBeam is written per grid row.
			Point3f position = new Point3f(0, y, 3.8f);
			output = "1	"+numObject+"	"+name+".opf"+"	"+position.x+"	"+position.y+"	"+position.z+"	1.0	0.0	0.0	0.0\n";
			System.out.print(output);
			fos.write(output.getBytes());	
			numObject ++;
		}
		verticalRange = 6.4f;
		name = "horiz2Beam";
		for(int k = 0; k < 3; k++) {
			// Unlike the other beam loops, y starts at +0.1: k=0,1,2 give y=0.1, 6.5 and 12.9.
			// Each row has 8 copies, giving 24 lines.
			float y = 0.1f + verticalRange*k;
			for(int j = 0; j < 8; j++) {
				float x = -0.1f + verticalRange*j;
				Point3f position = new Point3f(x, y, 3.8f);
				output = "1	"+numObject+"	"+name+".opf"+"	"+position.x+"	"+position.y+"	"+position.z+"	1.0	0.0	0.0	0.0\n";
				System.out.print(output);
				fos.write(output.getBytes());	
				numObject ++;
			}
		}
		
		name = "soil";
		// A single soil copy sits at the origin.
		Point3f position = new Point3f(0, 0, 0);
		output = "1	"+numObject+"	"+name+".opf"+"	"+position.x+"	"+position.y+"	"+position.z+"	1.0	0.0	0.0	0.0\n";
		System.out.print(output);
		fos.write(output.getBytes());	
		numObject ++;
		} finally {
			// fos was opened before the try, so it is non-null here.
			fos.close();
		}
		
	}
	
	/**
	 * Writes one OPF file per object name used in main. Every polygon is a fresh list of four
	 * points.
	 */
	public void createObjects(SceneHMarrou scene) {
		ArrayList<Point3f> polygon = new ArrayList<Point3f>();
	
		/** create shortPanel **/
		// Point vertical HALF panel
		polygon.add(new Point3f(0, 0, 4.0f));
		// The quad rises from z=4.0 to z=4.338 over 0.725 in y and spans x 0 to 22.4. The
		// longPanel version doubles x to 44.8.
		polygon.add(new Point3f(0.0f, 0.725f, 4.338f));
		polygon.add(new Point3f(22.4f, 0.725f, 4.338f));
		polygon.add(new Point3f(22.4f, 0, 4.0f));
		scene.createPanel("shortPanel", polygon);
		
		/** create longPanel **/
		// Full vertical panel
		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0, 0, 4.0f));
		polygon.add(new Point3f(0.0f, 0.725f, 4.338f));
		polygon.add(new Point3f(22.4f*2, 0.725f, 4.338f));
		polygon.add(new Point3f(22.4f*2, 0, 4.0f));
		scene.createPanel("longPanel", polygon);
		
		polygon = new ArrayList<Point3f>();
		// A flat rectangle 44.8 by 19.2 at z=0, written through the panel path.
		polygon.add(new Point3f(0, 0, 0));
		polygon.add(new Point3f(0.0f, 19.2f, 0));
		polygon.add(new Point3f(44.8f, 19.2f, 0));
		polygon.add(new Point3f(44.8f, 0, 0));
		scene.createPanel("soil", polygon);
		
		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0, 0, 0));
		polygon.add(new Point3f(0, 1.8f, 0));
		polygon.add(new Point3f(22.4f, 1.8f, 0));
		polygon.add(new Point3f(22.4f, 0, 0));
		// Wheat block with a 22.4 by 1.8 footprint, extruded 0.5.
		scene.createParallelepipedShape("wheat", polygon, 0.5f);
		
		// The int 20 widens to the float radius.
		scene.createSaladShape("salad", 20);

		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0, 0, 0));
		polygon.add(new Point3f(0.2f, 0, 0));
		polygon.add(new Point3f(0.2f, 0.2f, 0));
		polygon.add(new Point3f(0, 0.2f, 0));
		// The 0.2 square section is extruded 3.8, the height main uses for the horizontal beams.
		scene.createParallelepipedShape("vertBeam", polygon, 3.8f);
		
		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0, 0, 0));
		polygon.add(new Point3f(44.8f, 0, 0));
		polygon.add(new Point3f(44.8f, 0.2f, 0));
		polygon.add(new Point3f(0, 0.2f, 0));
		// horizBeam runs along x (44.8 long); horiz2Beam below runs along y (6.2 long). Both have
		// a 0.2 section and 0.2 thickness.
		scene.createParallelepipedShape("horizBeam", polygon, 0.2f);
		
		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0, 0, 0));
		polygon.add(new Point3f(0, 6.2f, 0));
		polygon.add(new Point3f(0.2f, 6.2f, 0));
		polygon.add(new Point3f(0.2f, 0, 0));
		scene.createParallelepipedShape("horiz2Beam", polygon, 0.2f);
		
	
		
	}
	
	/**
	 * Puts 167 salad meshes in one tree, all children of a single row node under the root, and
	 * saves them as one file.
	 */
	public void createSaladShape(String name, float radius) {
		RevolutionShape saladShape = new RevolutionShape();
		saladShape = saladShape.sphere();
		saladShape.cutBelow(0.5f);

		ArchiTree tree = new ArchiTree();
		tree.setName(name);

		TicketDispenser uniqueIdDispenser = new TicketDispenser();
		ArchiNode plant = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.DEFAULT);
		tree.setRoot(plant);
		
		final ArchiType ROW = new ArchiType("row", 2);
		ArchiNode saladRow = new ArchiNode(ROW);
		saladRow.setName("saladRow");
		tree.addComponent(tree.getRoot(), saladRow);

		int p = 0; 
		int nbSalads = 167;
		
		for(p = 0; p < nbSalads; p++) {
			
			Point3f position = new Point3f();
			
			// Salads are spaced 27 apart along x: p=0 sits at 0 and p=166 at 4482. position.y
			// stays 0, so every yPosOnLine attribute is 0.
			position.x = p*27;
			// The shape is fitted into the box (-radius,-radius,0) to (radius,radius,radius) on
			// every pass before its mesh is read. With radius 20, that is 40 wide and 20 high.
			saladShape.fitInBoundingBox(new BoundingBox3f(new Point3f(-radius, -radius, 0), new Point3f(radius, radius, radius)));

			
			Mesh mesh = saladShape.getMesh();
			Point3f[] pts = mesh.getPoints();
			// The x offset is applied to the mesh points, which are then set back on the mesh.
			for(Point3f pt : pts) {
				pt.x += position.x;
			}
			mesh.setPoints(pts);
			
			ArchiType SALAD = new ArchiType(name, 3);
			ArchiNode salad = new ArchiNode(SALAD);
			MeshGeometry sg = new MeshGeometry();
			sg.setMesh(mesh);
			
			MeshMaterial materialLeaf = new MeshMaterial();
			float ambiant[] = {0.1f, 0.7f, 0.1f, 0};
			float diffuse[] = {0.1f, 0.6f, 0.1f, 0};
			float specular[] = {0.2f, 0.9f, 0.2f, 0}; 
			materialLeaf.setAmbiant(ambiant);
			materialLeaf.setDiffuse(diffuse);
			materialLeaf.setSpecular(specular);
			mesh.setMaterial(materialLeaf);
			
			salad = new ArchiNode(SALAD);
			// Names run s1 to s167.
			salad.setName("s"+(p+1));
			salad.set("yPosOnLine", position.y);
			salad.setGeometry(sg);
			tree.addComponent(saladRow, salad);
		}

		System.out.println("\n"+path+ name+".opf");
		// The file name matches the "salad.opf" entries that main writes.
		OPFWriterV2 writer = new OPFWriterV2(path+ name+".opf");
		writer.save(tree);
	
	}
	
	
	/**
	 * Extrudes the footprint from 0 to height, colours the mesh and saves it as a one-leaf tree.
	 */
	public void createParallelepipedShape(String name, ArrayList<Point3f> pts, float height) {
		ExtrudedShape wheat = new ExtrudedShape(pts, 0, height);

		System.out.println("wheat: " + wheat);

		Mesh mesh = wheat.getMesh();
		System.out.println("mesh: " + mesh);
		
		// Coordinates are multiplied by 100 here and in createPanel, but createSaladShape applies
		// no such scale.
		mesh.scale(100);

		ArchiType LEAF = new ArchiType(name, 3);
		ArchiNode patch = new ArchiNode(LEAF);
		MeshGeometry sg = new MeshGeometry();
		sg.setMesh(mesh);

		MeshMaterial materialLeaf = new MeshMaterial();
		float ambiant[] = {0.7f, 0.4f, 0.1f, 0};
		float diffuse[] = {0.6f, 0.4f, 0.1f, 0};
		float specular[] = {0.9f, 0.4f, 0.2f, 0}; 
		materialLeaf.setAmbiant(ambiant);
		materialLeaf.setDiffuse(diffuse);
		materialLeaf.setSpecular(specular);
		mesh.setMaterial(materialLeaf);

		patch = new ArchiNode(LEAF);
		patch.setGeometry(sg);
		patch.setName(name);

		ArchiTree tree = new ArchiTree();
		tree.setName(name);

		TicketDispenser uniqueIdDispenser = new TicketDispenser();
		ArchiNode plant = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.DEFAULT);
		tree.setRoot(plant);

		tree.addComponent(tree.getRoot(), patch);

		System.out.println("\n"+path+ name+".opf");
		OPFWriterV2 writer = new OPFWriterV2(path+ name+".opf");
		writer.save(tree);

	}
	
	
	/**
	 * Turns the given points directly into a mesh, with no extrusion.
	 */
	public void createPanel(String name, ArrayList<Point3f> pts) {
		Point3f[] polPts = new Point3f[pts.size()];
		for(int p = 0; p < polPts.length; p++) {
			polPts[p] = pts.get(p);
		}


		System.out.println("ppppp: "+polPts.length);
		// fan triangulation from the first point
		int polConnections[][] = new int[pts.size()-2][];
		int n = 0;
		for (int f = 0; f < polPts.length-2; f++) {
			polConnections[f] = new int[3];
			polConnections[f][0] = 0;
			polConnections[f][1] = n+1;
			polConnections[f][2] = n+2;
			
			System.out.println("face: "+f+"	("+0+", "+(n+1)+", "+(n+2)+")");
			n++;
		}

		Mesh mesh = new Mesh(polPts, polConnections);
		// Normals are computed from the unscaled points, before the scale by 100.
		mesh.computeNormals();
		mesh.scale(100);
		
		System.out.println(mesh.toString());

		MeshMaterial materialPanel = new MeshMaterial();
		float ambiant[] = {0.2f, 0.1f, 0.4f, 0};
		float diffuse[] = {0.2f, 0.1f, 0.25f, 0};
		float specular[] = {0.9f, 0.4f, 0.2f, 0}; 
		materialPanel.setAmbiant(ambiant);
		materialPanel.setDiffuse(diffuse);
		materialPanel.setSpecular(specular);
		mesh.setMaterial(materialPanel);

		final ArchiType LEAF = new ArchiType(name, 3);
		ArchiNode poly = new ArchiNode(LEAF);
		MeshGeometry sg = new MeshGeometry();
		sg.setMesh(mesh);

		poly = new ArchiNode(LEAF);
		poly.setGeometry(sg);
		poly.setName(name);

		ArchiTree tree = new ArchiTree();
		tree.setName(name);

		TicketDispenser uniqueIdDispenser = new TicketDispenser();
		ArchiNode panel = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.DEFAULT);
		panel.setName(name);
		// The root carries the panel name as well as the leaf, unlike the root in the other two
		// builders.
		tree.setRoot(panel);
		tree.addComponent(tree.getRoot(), poly);

		System.out.println("\n"+path+ name+".opf");

		// Overwrites any earlier file of the same name, so each name should be built once per run.
		OPFWriterV2 writer = new OPFWriterV2(path+ name+".opf");
		writer.save(tree);

	}
}
