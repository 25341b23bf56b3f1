/*
 * Builds a small test scene in two steps. First, createObjects writes one geometry file per object
 * kind through OPFWriterV2 into the directory held in path: two panel lengths, a wheat strip and a
 * row of salads. Then main writes a tab-separated scene listing that places copies of those files
 * by file name. The listing only refers to the .opf names, so the names used by the create methods
 * and by the rows in main must match: longPanel, shortPanel, wheat and salad.
 */
package jeeb.workspace.archimede.archimed1tests.tests;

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
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.lib.util.TicketDispenser;
import jeeb.workspace.archimede.archimed1tests.canopy.treeshapes.ExtrudedShape;
import jeeb.workspace.archimede.archimed1tests.canopy.treeshapes.RevolutionShape;

public class SceneMarrou {
	
	/**
	 * Every create method writes to this directory followed by the object name and ".opf".
	 */
	String path = "D:/Mes Donnees/Simuls/SiteA/scene/";
	
	public static void main(String[] args) throws IOException {
		SceneMarrou scene = new SceneMarrou();
		// The geometry files are written before the scene listing that refers to them.
		scene.createObjects(scene);
		
		FileOutputStream fos = null;
		String fileName = "D:/Mes Donnees/Simuls/SiteA/scene/sceneTest.ops";
		if (fos == null) {
			try {
				fos = new FileOutputStream(fileName);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}
		
		try {
		byte[] bytes = null;
		String output = "# Simeo OpsFormatExport: Fri Jul 27 16:55:35 CEST 2012\n";
		bytes = output.getBytes();
		fos.write(bytes);
		output = "# Part 1: one line per plant in the scene\n";
		bytes = output.getBytes();
		fos.write(bytes);
		
		// Every row below follows this column order. The scene id is fixed at 1, the scale at 1.0
		// and the three orientation values at 0.0.
		output = "#sceneId\tplantId\tplantFileName\tx\ty\tz\tscale\tinclinationAzimuth\tinclinationAngle\tstemTwist\n";
		bytes = output.getBytes();
		fos.write(bytes);
		
		Point3f position;
		// Plant ids keep counting across all four loops: long panels get 1 to 6, short panels 7 to
		// 12, wheat 13 to 15 and salads 16 to 27.
		int numObject = 1;
		String name = "longPanel";
		for(int p=0; p<6; p++) {
			position = new Point3f(0,0.25f,0);
			// Rows are 3.2 apart, starting one step before the base value: p=0 gives
			// 0.25-3.2=-2.95, p=1 gives 0.25 and p=5 gives 0.25+12.8=13.05.
			position.y += (p-1)*3.2;
			output = "1\t"+numObject+"\t"+name+".opf\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
			System.out.print(output);
			bytes = output.getBytes();
			fos.write(bytes);
			numObject++;
		}
		
		name = "shortPanel";
		for(int p=0; p<6; p++) {
			position = new Point3f(0,1.85f,0);
			// Same spacing as the long panels but from a base of 1.85: p=0 gives -1.35 and p=5
			// gives 14.65.
			position.y += (p-1)*3.2;
			output = "1\t"+numObject+"\t"+name+".opf\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
			System.out.print(output);
			bytes = output.getBytes();
			fos.write(bytes);
			numObject++;
		}
		
		name = "wheat";
		// One wheat copy is placed per listed y value, with x and z left at 0.
		float[] yBand = {0.8f, 7.2f, 13.6f};
		for(int p=0; p<3; p++) {
			position = new Point3f(0,yBand[p],0);
			output = "1\t"+numObject+"\t"+name+".opf\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
			System.out.print(output);
			bytes = output.getBytes();
			fos.write(bytes);
			numObject++;
		}
		
		name = "salad";
		// Twelve salad lines in two groups of six, one row per y value in this table.
		float[] yLine = {3.98f, 4.3f, 4.65f, 4.95f, 5.25f, 5.55f, 10.38f, 10.7f, 11.05f, 11.35f, 11.65f, 11.95f};
		for(int s=0; s<12; s++) {
			position = new Point3f(0,yLine[s],0);
			output = "1\t"+numObject+"\t"+name+".opf\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
			System.out.print(output);
			bytes = output.getBytes();
			fos.write(bytes);
			numObject++;
		}
		} finally {
			// Runs even when a write throws, so the file keeps whatever rows were already written.
			fos.close();
		}
		
	}
		
	public void createObjects(SceneMarrou scene) {
		
		// A quadrilateral tilted in y-z: z rises from 4.338 to 4.676 over 0.725 in y, and it is
		// 22.4 long in x. The long panel below differs only in being 44.8 long.
		ArrayList<Point3f> polygon = new ArrayList<>();
		polygon.add(new Point3f(0,0, 4.338f));
		polygon.add(new Point3f(0,0.725f, 4.6759996f));
		polygon.add(new Point3f(22.4f,0.725f, 4.6759996f));
		polygon.add(new Point3f(22.4f,0, 4.338f));
		scene.createPannel("shortPanel", polygon);
		
		polygon = new ArrayList<>();
		polygon.add(new Point3f(0,0, 4.338f));
		polygon.add(new Point3f(0,0.725f, 4.6759996f));
		polygon.add(new Point3f(44.8f,0.725f, 4.6759996f));
		polygon.add(new Point3f(44.8f,0, 4.338f));
		scene.createPannel("longPanel", polygon);
		
		// A flat rectangle at z=0, 44.8 by 1.8, used as the wheat outline.
		polygon = new ArrayList<>();
		polygon.add(new Point3f(0,0, 0));
		polygon.add(new Point3f(0,1.8f, 0));
		polygon.add(new Point3f(44.8f,1.8f, 0));
		polygon.add(new Point3f(44.8f,0, 0));
		scene.createWheatShape("wheat", polygon);
		
		// The radius sets the box each salad is fitted into, so 20 gives meshes 40 wide in x and y
		// and 20 high.
		scene.createSaladShape("salad", 20.0f);
		
	}
	
	/**
	 * Saves 167 salads as children of one row node in a single tree and file. Each salad is the
	 * same cut sphere, fitted to the radius box and then shifted along x.
	 */
	public void createSaladShape(String name, float radius) {
		
		RevolutionShape saladShape = new RevolutionShape().sphere();
		saladShape.cutBelow(0.5f);
		
		ArchiTree tree = new ArchiTree();
		tree.setName(name);
		TicketDispenser uniqueIdDispenser = new TicketDispenser();
		ArchiNode n = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.DEFAULT);
		tree.setRoot(n);
		ArchiType ROW = new ArchiType("row", 2);
		ArchiNode saladRow = new ArchiNode(ROW);
		saladRow.setName("saladRow");
		tree.addComponent(tree.getRoot(), saladRow);
		
		for(int p=0; p<167; p++) {
			Point3f position = new Point3f();
			// Salads are 27 apart in x, starting one step below zero: p=0 gives -27, p=1 gives 0
			// and p=166 gives 4455.
			position.x += (p-1)*27;
			
			// The fit is redone on every pass, before this salad's x shift is added to the points.
			saladShape.fitInBoundingBox(new BoundingBox3f(new Point3f(-radius,-radius,0f), new Point3f(radius,radius,radius)));
			Mesh mesh = saladShape.getMesh();
			Point3f[] pts = mesh.getPoints();
			for(Point3f pt : pts) {
				pt.x += position.x;
			}
			mesh.setPoints(pts);
			ArchiType SALAD = new ArchiType(name, 3);
			ArchiNode salad = new ArchiNode(SALAD);
			MeshGeometry sg = new MeshGeometry();
			sg.setMesh(mesh);
			salad = new ArchiNode(SALAD);
			// Names run s1 to s167, one ahead of the loop index.
			salad.setName("s"+(p+1));
			salad.set("yPosOnLine", position.y);
			salad.setGeometry(sg);
			tree.addComponent(saladRow, salad);
		}
		System.out.println("\n"+path+name+".opf");
		OPFWriterV2 writer = new OPFWriterV2(path+name+".opf");
		writer.save(tree);
	}
	
	/**
	 * Extrudes the outline with ExtrudedShape using the values 0 and 0.5. The result becomes the
	 * only leaf under a fresh root, saved to name.opf.
	 */
	public void createWheatShape(String name, ArrayList<Point3f> pts) {
		ExtrudedShape wheat = new ExtrudedShape(pts, 0f, 0.5f);
		Mesh mesh = wheat.getMesh();
		// Scaled by 100, as the panels are.
		mesh.scale(100);
		ArchiType LEAF = new ArchiType(name, 3);
		ArchiNode patch = new ArchiNode(LEAF);
		MeshGeometry sg = new MeshGeometry();
		sg.setMesh(mesh);
		patch = new ArchiNode(LEAF);
		patch.setGeometry(sg);
		patch.setName(name);
		ArchiTree tree = new ArchiTree();
		tree.setName(name);
		TicketDispenser uniqueIdDispenser = new TicketDispenser();
		ArchiNode n = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.DEFAULT);
		tree.setRoot(n);
		tree.addComponent(tree.getRoot(), patch);
		System.out.println("\n"+path+name+".opf");
		OPFWriterV2 writer = new OPFWriterV2(path+name+".opf");
		writer.save(tree);
	}
	
	
	/**
	 * Builds a one-face mesh whose single path visits the points in list order, so the list must
	 * already go round the polygon edge. Normals are computed before the scaling by 100, and the
	 * face is saved as the only leaf under a root of the same name.
	 */
	public void createPannel(String name, ArrayList<Point3f> pts) {
		
		Point3f[] polPts = new Point3f[pts.size()];
		int[][] polConnections = new int[1][];
		polConnections[0] = new int[pts.size()];
		
		// The connection indices are just 0 to n-1, so four points give the path {0,1,2,3}.
		for (int p = 0; p < polPts.length; ++p) {
			polPts[p] = pts.get(p);
			polConnections[0][p] = p;
		}
		
		Mesh mesh = new Mesh(polPts, polConnections);
		mesh.computeNormals();
		mesh.scale(100);
		
		ArchiType LEAF = new ArchiType(name, 3);
		ArchiNode poly = new ArchiNode(LEAF);
		MeshGeometry sg = new MeshGeometry();
		sg.setMesh(mesh);
		poly = new ArchiNode(LEAF);
		poly.setGeometry(sg);
		poly.setName(name);
		
		ArchiTree tree = new ArchiTree();
		tree.setName(name);
		TicketDispenser uniqueIdDispenser = new TicketDispenser();
		ArchiNode n = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.DEFAULT);
		n.setName(name);
		tree.setRoot(n);
		
		tree.addComponent(tree.getRoot(), poly);
		System.out.println("\n"+path+name+".opf");
		OPFWriterV2 writer = new OPFWriterV2(path+name+".opf");
		writer.save(tree);
		
	}
	
}
