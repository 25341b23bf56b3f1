package jeeb.workspace.archimedes.tests;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import jeeb.lib.formats.GWALoader;
import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.ExtrudedShape;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.RevolutionShape;

/**
 * Builds the tracker scene parts as .gwa files and writes an ops scene file that places copies of
 * them on a grid with a 6.4 pitch.
 */
public class SceneAgri2 
{
	/**
	 * Creation des objets de la scene. Creation d'une liste de points permettant de tracer le polygone du panneau photovoltaique.
	 * Creation du panneau photovoltaique et du support.
	 * 
	 * @param scene = la scene Agri
	 * @param directory = le dossier ou sauvegarder les fichiers gwa
	 */
	public void createObjects(SceneAgri2 scene, String directory) throws Exception
	{
		ArrayList<Point3f> polygon = new ArrayList<Point3f>();
		
		// le panneau photovoltaique
		polygon = new ArrayList<Point3f>();
		// Panel outline 1.982 wide in x and 20.02 long in y, raised to z = 0.01. The points go
		// round the outline in order, which the fan triangulation in createPanelGWA needs.
		polygon.add(new Point3f(0.991f, -10.01f, 0.01f));
		polygon.add(new Point3f(0.991f, 10.01f, 0.01f));
		polygon.add(new Point3f(-0.991f, 10.01f, 0.01f));
		polygon.add(new Point3f(-0.991f, -10.01f, 0.01f));
		
		// longPanel.gwa must be written before rotatePV runs, because rotatePV loads it from the
		// same directory.
		scene.createPanelGWA("longPanel", polygon, directory);
		
		// le support
		polygon = new ArrayList<Point3f>();
		// Square support section, 0.2 on a side, centred on the origin.
		polygon.add(new Point3f(-0.1f, -0.1f, 0.0f));
		polygon.add(new Point3f(0.1f, -0.1f, 0.0f));
		polygon.add(new Point3f(0.1f, 0.1f, 0.0f));
		polygon.add(new Point3f(-0.1f, 0.1f, 0.0f));
		
		// The 4.0 height is the same as the z = 4.0 used for the panels in main.
		scene.createVertical("verticalSupport", polygon, 4.0f, directory);
		
		// Arguments are the Y rotation, the Z rotation, the radius and the length, all before the
		// x100 scale.
		scene.createWire("wireLeftX", 45.0f, 0.0f, 0.05f, 4.94f, directory);
		scene.createWire("wireRightX", -45.0f, 0.0f, 0.05f, 4.94f, directory);
		scene.createWire("wireLeftY", -24.0f, 90.0f, 0.05f, 3.8f, directory);
		scene.createWire("wireRightY", 24.0f, 90.0f, 0.05f, 3.8f, directory);
		
		// The 6.4 length is the same as the post spacing used in main.
		scene.createWire("horizontalWire", 90.0f, 0.0f, 0.05f, 6.4f, directory);
		scene.createWire("horizontalWire2", 90.0f, 90.0f, 0.05f, 6.4f, directory);
	}
	
	/**
	 * Creation d'un objet sous la forme d'un cylindre permettant de simuler une partie du support du tracker.
	 * 
	 * @param name = le nom du gwa
	 * @param angleDegreeToRotateY = l'angle de rotation autour de l'axe Y, en degres
	 * @param angleDegreeToRotateZ = l'angle de rotation autour de l'axe Z, en degres
	 * @param radius = le rayon de l'objet
	 * @param length = la longueur de l'objet
	 * @param directory
	 * @throws Exception
	 */
	private void createWire(String name, float angleDegreeToRotateY, float angleDegreeToRotateZ,
			float radius, float length, String directory) throws Exception
	{
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		
		float anglerRadianY = (float) Math.toRadians(angleDegreeToRotateY);
		float anglerRadianZ = (float) Math.toRadians(angleDegreeToRotateZ);
		
		// Rotation about Y. The bottom row is left all zero rather than (0, 0, 0, 1), so keep it
		// this way for any other matrix applied to these meshes.
		Matrix4f matrixRotY = new Matrix4f((float) Math.cos(anglerRadianY), 0.0f, (float) Math.sin(anglerRadianY), 0.0f,
											0.0f, 1.0f, 0.0f, 0.0f,
											-(float) Math.sin(anglerRadianY), 0.0f, (float) Math.cos(anglerRadianY), 0.0f,
											0.0f, 0.0f, 0.0f, 0.0f);
		Matrix4f matrixRotZ = new Matrix4f((float) Math.cos(anglerRadianZ), (float) Math.sin(anglerRadianZ), 0.0f, 0.0f,
										-(float) Math.sin(anglerRadianZ), (float) Math.cos(anglerRadianZ), 0.0f, 0.0f,
										0.0f, 0.0f, 1.0f, 0.0f,
										0.0f, 0.0f, 0.0f, 0.0f);
											
		SimpleMesh cylinder = SimpleMeshFactory.createCylinder(0.0, 0.0, 0.0, radius, length, 9, 1);
		// The Y rotation is applied before the Z rotation. Rotations do not commute, so swapping
		// these two lines changes where the wire points.
		cylinder.transform(matrixRotY);
		cylinder.transform(matrixRotZ);
		// The scale is applied after the rotations and about the origin. Like every mesh written
		// here, it is x100, so all parts keep the same size relative to each other.
		cylinder.scale(100.0f);
		
		gwa.addNode(1, name, cylinder,  3);
				
		ArchiTree gwatree = gwa.getArchiTree();
		GWAWriter gwawriter = new GWAWriter(directory + "/" + name + ".gwa");
		gwawriter.save(gwatree);
		System.out.println(name + ".gwa created.");
	}

	/**
	 * Creation d'un objet sous la forme d'une coupe de sphere et sauvegarde dans un fichier .gwa
	 * 
	 * @param name = le nom du fichier de sauvegarde
	 * @param radius = le rayon de la sphere
	 * @param directory = le dossier dans lequel sauvegarder le fichier
	 * 
	 * @throws Exception
	 */
	public void createSaladShapeGWA(String name, float radius, String directory) throws Exception
	{
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		
		RevolutionShape saladShape = new RevolutionShape().sphere();
		// Keeps only the part of the sphere at or above 0.5.
		saladShape.cutBelow(0.5f);
		
		MeshMaterial materialLeaf = new MeshMaterial();
		float[] ambiant = { 0.1f, 0.7f, 0.1f, 0.0f };
		float[] diffuse = { 0.1f, 0.6f, 0.1f, 0.0f };
		float[] specular = { 0.2f, 0.9f, 0.2f, 0.0f };

		materialLeaf.setAmbiant(ambiant);
		materialLeaf.setDiffuse(diffuse);
		materialLeaf.setSpecular(specular);
		
		// Writes 167 salads spaced 27 apart along x. The last one sits at x = 166 * 27 = 4482.
		// These offsets are added without the x100 scale.
		for(int p=0; p<167; p++)
		{
			Point3f position = new Point3f();
			position.x = p*27;
			// The box runs from z = 0 to radius, so each salad sits on the ground with a footprint
			// of 2 * radius.
			saladShape.fitInBoundingBox(new BoundingBox3f(new Point3f(-radius, -radius, 0.0f), new Point3f(radius, radius, radius)));
			Mesh mesh = saladShape.getMesh();
			Point3f[] points = mesh.getPoints();
			
			for(Point3f pt : points)
			{
				pt.x += position.x;
			}
			
			mesh.setPoints(points);
			
			mesh.setMaterial(materialLeaf);
			
			// All salad nodes share one name and one material.
			gwa.addNode(1, "salad", mesh, 1);
		}
		
		ArchiTree gwaTree = gwa.getArchiTree();
		GWAWriter gwaWriter = new GWAWriter(directory + "/" + name + ".gwa");
		gwaWriter.save(gwaTree);
		System.out.println(name + ".gwa created.");
	}
	
	/**
	 * Creation d'un objet sous la forme d'une tige verticale et sauvegarde dans un fichier .gwa
	 * 
	 * @param name = le nom du fichier de sauvegarde
	 * @param pts = la liste de points du polygone de la tige
	 * @param height = la hauteur de la tige
	 * @param directory = le dossier dans lequel sauvegarder le fichier
	 * 
	 * @throws Exception
	 */
	public void createVertical(String name, ArrayList<Point3f> pts, float height, String directory) throws Exception
	{
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		
		ExtrudedShape wheat = new ExtrudedShape(pts, 0.0f, height);
		
		Mesh mesh = wheat.getMesh();
		mesh.scale(100.0f);
		
		MeshMaterial materialLeaf = new MeshMaterial();
		float[] ambiant = { 0.7f, 0.4f, 0.1f, 0.0f };
		float[] diffuse = { 0.6f, 0.4f, 0.1f, 0.0f };
		float[] specular = { 0.9f, 0.4f, 0.2f, 0.0f };
		
		materialLeaf.setAmbiant(ambiant);
		materialLeaf.setDiffuse(diffuse);
		materialLeaf.setSpecular(specular);
		
		mesh.setMaterial(materialLeaf);
		gwa.addNode(1, name, mesh, 1);
		
		ArchiTree gwaTree = gwa.getArchiTree();
		GWAWriter gwaWriter = new GWAWriter(directory + "/" + name + ".gwa");
		gwaWriter.save(gwaTree);
		System.out.println(name + ".gwa created.");
	}
	
	/**
	 * Creation d'un objet sous la forme d'un prisme extrude et sauvegarde dans un fichier .gwa
	 * 
	 * @param name = le nom du fichier de sauvegarde
	 * @param pts = la liste de points du polygone de base
	 * @param height = la hauteur de l'objet
	 * @param directory = le dossier dans lequel sauvegarder le fichier
	 * 
	 * @throws Exception
	 */
	public void createParallelepipedShapeGWA(String name, ArrayList<Point3f> pts, float height, String directory) throws Exception
	{
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		
		ExtrudedShape wheat = new ExtrudedShape(pts, 0.0f, height);
		
		Mesh mesh = wheat.getMesh();
		mesh.scale(100.0f);
		
		MeshMaterial materialLeaf = new MeshMaterial();
		float[] ambiant = { 0.7f, 0.4f, 0.1f, 0.0f };
		float[] diffuse = { 0.6f, 0.4f, 0.1f, 0.0f };
		float[] specular = { 0.9f, 0.4f, 0.2f, 0.0f };
		
		materialLeaf.setAmbiant(ambiant);
		materialLeaf.setDiffuse(diffuse);
		materialLeaf.setSpecular(specular);
		
		mesh.setMaterial(materialLeaf);
		gwa.addNode(1, name, mesh, 1);
		
		ArchiTree gwaTree = gwa.getArchiTree();
		GWAWriter gwaWriter = new GWAWriter(directory + "/" + name + ".gwa");
		gwaWriter.save(gwaTree);
		System.out.println(name + ".gwa created.");
	}
	
	/**
	 * Creation d'un maillage sous la forme d'un panneau plan et sauvegarde dans un fichier .gwa
	 * 
	 * @param name = le nom du fichier de sauvegarde
	 * @param pts = la liste de points du polygone du panneau
	 * @param directory = le dossier dans lequel sauvegarder le fichier
	 * 
	 * @throws Exception
	 */
	public void createPanelGWA(String name, ArrayList<Point3f> pts, String directory) throws Exception
	{
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		
		//initalisation du panneau photovoltaique
		Point3f[] polPts = new Point3f[pts.size()];

		for (int p=0; p<polPts.length; p++)
			polPts[p] = pts.get(p);

		// triangulation en eventail a partir du premier point
		int[][] polConnections = new int[pts.size()-2][];
		int n = 0;
		for (int f=0; f<polPts.length-2; f++)
		{
			polConnections[f] = new int[3];
			polConnections[f][0] = 0;
			polConnections[f][1] = n+1;
			polConnections[f][2] = n+2;
			n++;
		}

		Mesh mesh = new Mesh(polPts, polConnections);
		mesh.scale(100.0f);
		
		//ajout des attributs de materiau du panneau
		MeshMaterial materialPanel = new MeshMaterial();
		float[] ambiant = { 0.2f, 0.1f, 0.4f, 0.0f };
		float[] diffuse = { 0.2f, 0.1f, 0.25f, 0.0f };
		float[] specular = { 0.9f, 0.4f, 0.2f, 0.0f };
		
		materialPanel.setAmbiant(ambiant);
		materialPanel.setDiffuse(diffuse);
		materialPanel.setSpecular(specular);
		
		mesh.setMaterial(materialPanel);
		
		gwa.addNode(1, name, mesh, 1);
		
		ArchiTree gwaTree = gwa.getArchiTree();
		GWAWriter gwaWriter = new GWAWriter(directory + "/" + name + ".gwa");
		gwaWriter.save(gwaTree);
		System.out.println(name + ".gwa created.");
	}
	
	public static void rotatePV(String name, float angle, String directory)
	{
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		
		// Always reads longPanel.gwa, whatever name is given. The name only sets the output file.
		GWALoader loader = new GWALoader(directory + "/longPanel.gwa");
		
		try
		{
			SimpleMesh sm = null;
			
			float anglerRadianY = (float) Math.toRadians(angle);
			Matrix4f matrixRotY = new Matrix4f((float) Math.cos(anglerRadianY), 0.0f, (float) Math.sin(anglerRadianY), 0.0f,
													0.0f, 1.0f, 0.0f, 0.0f,
													-(float) Math.sin(anglerRadianY), 0.0f, (float) Math.cos(anglerRadianY), 0.0f,
													0.0f, 0.0f, 0.0f, 0.0f);
			
			ArchiTree tree = loader.load();
			
			// Every mesh node overwrites sm, so only the last mesh in the file is rotated and
			// written.
			for (ArchiNode nd : tree.getNodes())
			{
				SimpleGeometry sg = nd.getGeometry();
				
				if (sg != null && sg instanceof MeshGeometry)
				{
					MeshGeometry meshGeom = (MeshGeometry) sg;
					
					Mesh mesh = meshGeom.getTransformedMesh();
					
					sm = new SimpleMesh(mesh.getPoints());
					// Rotation about Y, built the same way as in createWire.
					sm.transform(matrixRotY);
					
				}
			}
			
			// If the file holds no mesh node, nothing is written and nothing reports it.
			if(sm != null)
			{
				gwa.addNode(1, name, sm, 1);
				
				ArchiTree gwaTree = gwa.getArchiTree();
				GWAWriter gwaWriter = new GWAWriter(directory + "/" + name + ".gwa");
				gwaWriter.save(gwaTree);
				System.out.println(name + ".gwa rotated.");
			}
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * @param args : a mettre a jour avec des fonctions de test
	 */
	public static void main(String[] args) throws Exception 
	{
		SceneAgri2 scene = new SceneAgri2();
		
		String directory = "D:/Mes Donnees/Simuls/UserA/sunAgri2";
		String fileName = "D:/Mes Donnees/Simuls/UserA/sunAgri2/sceneTest.ops";
		scene.createObjects(scene, directory);
		
		FileOutputStream fos = null;
		
		if (fos == null) { 
			try {
				fos = new FileOutputStream(fileName);
			} 
			catch (FileNotFoundException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}
		
		try {
		// These comment lines open the ops file. The column header line names the fields that
		// every row below must follow, in order.
		String output = "# Simeo OpsFormatExport: Fri Feb 20 16:55:35 CEST 2014\n";
		fos.write(output.getBytes());
		
		output = "# Part 1: one line per plant in the scene\n";
		fos.write(output.getBytes());
		
		output = "#sceneId\tplantId\tplantFileName\tx\ty\tz\tscale\tinclinationAzimuth\tinclinationAngle\tstemTwist\n";
		fos.write(output.getBytes());
		
		// numObject keeps running across all sections. With 4 panels, 16 posts, 8 + 8 side wires
		// and 24 horizontal wires, it ends at 61.
		int numObject = 1;
		String name = "longPanel";
		
		for(int p = 0; p<4 ; p++)
		{
			// Panels sit on top of the 4.0-high posts, at x = 3.5, 9.9, 16.3 and 22.7. The y value
			// 11.1 is close to the middle of the post rows, which run from 1.5 to 20.7.
			Point3f position =  new Point3f(3.5f, 11.1f, 4.0f);
			position.x = (float) (position.x + p*6.4);
			
			output = "1\t" + numObject + "\t" + name + ".gwa" + "\t" + position.x + "\t" + position.y + "\t" + position.z + "\t" + "1.0\t0.0\t0.0\t0.0\n";
			fos.write(output.getBytes());
			
			numObject++;
		}
		
		name = "verticalSupport";
		
		for(int i = 0; i < 4; i++)
		{
			// This is a 4 x 4 post grid. Both x and y start at the first row and column (3.5 and
			// 1.5) and step by 6.4.
			float y = 1.5f + i*6.4f;
			
			for(int j = 0; j < 4; j++)
			{
				float x = 3.5f + j*6.4f;
				Point3f position = new Point3f(x, y, 0.0f);
				
				output = "1\t" + numObject + "\t" + name + ".gwa" + "\t" + position.x + "\t" + position.y + "\t" + position.z + "\t" + "1.0\t0.0\t0.0\t0.0\n";
				fos.write(output.getBytes());
				
				numObject++;
				
				position.y += 6.4f;
			}
		}
		
		String name2;
		
		name = "wireLeftX";
		name2 = "wireRightX";
		
		for(int k = 0; k < 4; k ++)
		{
			// x = 0 is 3.5 before the first post column, and 26.2 is 3.5 after the last one
			// (22.7).
			float x = 0.0f;
			float y = 1.5f + k*6.4f;
			float xx = 26.2f;
			float yy = 1.5f + k*6.4f;
			Point3f wireLeftPosition = new Point3f(x, y, 0.0f);
			Point3f wireRightPosition = new Point3f(xx, yy, 0.0f);
			
			output = "1\t" + numObject + "\t" + name + ".gwa" + "\t" + wireLeftPosition.x + "\t" + wireLeftPosition.y + "\t" + wireLeftPosition.z + "\t1.0\t0.0\t0.0\t0.0\n";
			fos.write(output.getBytes());
			numObject++;
			
			output = "1\t" + numObject + "\t" + name2 + ".gwa" + "\t" + wireRightPosition.x + "\t" + wireRightPosition.y + "\t" + wireRightPosition.z + "\t1.0\t0.0\t0.0\t0.0\n";
			fos.write(output.getBytes());
			numObject++;
		}
		
		name = "wireLeftY";
		name2 = "wireRightY";
		
		for(int k = 0; k < 4; k ++)
		{
			// y = 0 is 1.5 below the first post row, and 22.2 is 1.5 above the last one (20.7).
			float x = 3.5f + k*6.4f;
			float y = 0.0f;
			float xx = 3.5f + k*6.4f;
			float yy = 22.2f;
			Point3f wireLeftPosition = new Point3f(x, y, 0.0f);
			Point3f wireRightPosition = new Point3f(xx, yy, 0.0f);
			
			output = "1\t" + numObject + "\t" + name + ".gwa" + "\t" + wireLeftPosition.x + "\t" + wireLeftPosition.y + "\t" + wireLeftPosition.z + "\t1.0\t0.0\t0.0\t0.0\n";
			fos.write(output.getBytes());
			numObject++;
			
			output = "1\t" + numObject + "\t" + name2 + ".gwa" + "\t" + wireRightPosition.x + "\t" + wireRightPosition.y + "\t" + wireRightPosition.z + "\t1.0\t0.0\t0.0\t0.0\n";
			fos.write(output.getBytes());
			numObject++;
		}
		
		name = "horizontalWire";
		name2 = "horizontalWire2";
		
		// For each of 3 gaps, this writes one horizontalWire per post row and one horizontalWire2
		// per post column, both at z = 3.5. That makes 24 rows in all.
		for(int i = 0; i < 3; i++)
		{
			float x = 3.5f + i*6.4f;
			float yy = 1.5f + 6.4f*(i+1);
			
			for(int k = 0; k < 4; k++)
			{
				float y = 1.5f + 6.4f*k;
				float xx = 3.5f + k*6.4f;
				
				Point3f horizontalWirePosition = new Point3f(x, y, 3.5f);
				Point3f horizontalWirePosition2 = new Point3f(xx, yy, 3.5f);
				
				output = "1\t" + numObject + "\t" + name + ".gwa" + "\t" + horizontalWirePosition.x + "\t" + horizontalWirePosition.y + "\t" + horizontalWirePosition.z + "\t1.0\t0.0\t0.0\t0.0\n";
				fos.write(output.getBytes());
				numObject++;
				
				output = "1\t" + numObject + "\t" + name2 + ".gwa" + "\t" + horizontalWirePosition2.x + "\t" + horizontalWirePosition2.y + "\t" + horizontalWirePosition2.z + "\t1.0\t0.0\t0.0\t0.0\n";
				fos.write(output.getBytes());
				numObject++;
			}
		}
		
		} finally {
			if (fos != null) fos.close();
		}
		
		float angle = 45.0f;
		// This runs after the ops file is written. It only depends on longPanel.gwa, which
		// createObjects made earlier.
		rotatePV("longPanel", angle, directory);
	}
}
