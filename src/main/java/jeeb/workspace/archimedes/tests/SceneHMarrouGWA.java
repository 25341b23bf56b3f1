/*
 * Builds a test scene in two stages: createObjects writes one geometry file per object type into
 * the directory held in path, then main writes a tab-separated scene file there that places copies
 * of those files by name. Each create method builds a mesh, gives it a material, stores it as a
 * GeometryWithAttribute node and saves it with GWAWriter as path + name + ".gwa". Scene rows refer
 * to these files only by name, so the names used in createObjects and in main must match.
 */
package jeeb.workspace.archimedes.tests;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.ExtrudedShape;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.RevolutionShape;

public class SceneHMarrouGWA {
	
	/**
	 * Shared output directory for every create method; file names are appended to it directly, so
	 * it must end with a slash.
	 */
	String path = "D:/Mes Donnees/Simuls/SiteA/scene/";
	
	public static void main(String[] args)  throws Exception{
		
		// Runs first so that the geometry files exist before the scene file that names them is
		// written.
		SceneHMarrouGWA scene = new SceneHMarrouGWA();
		scene.createObjects(scene);
		
		FileOutputStream fos = null;
		String fileName = "D:/Mes Donnees/Simuls/SiteA/scene/sceneTest.ops";
		
		if (fos == null)
		{
			try {
				// On failure the exception is passed on to the caller.
				fos = new FileOutputStream(fileName);
			} catch (FileNotFoundException e1) {
				throw e1;
			}
		}
		
		try {
		String output = "# Simeo OpsFormatExport: Fri Feb 20 16:55:35 CEST 2014\n";
				fos.write(output.getBytes());
		output ="# Part 1: one line per plant in the scene\n";
				fos.write(output.getBytes());
		output = "#sceneId\tplantId\tplantFileName\tx\ty\tz\tscale\tinclinationAzimuth\tinclinationAngle\tstemTwist\n";
				fos.write(output.getBytes());
				
				
				// Running plantId, incremented after each row; the loops below write
				// 6+6+3+3+12+32+4+24+1 = 91 rows, with ids 1 to 91.
				int numObject = 1;
				
				String name = "longPanel";
				Point3f position ;
				// Six longPanel copies at x = 0 with y = 0.66 + 3.2p, summed in double and cast
				// back to float: p = 0 gives 0.66 and p = 5 gives 16.66.
				for(int p=0; p<6; p++) {
					position = new Point3f(0f, 0.66f, 0f);
					position.y = (float) (position.y+(p*3.2));
					// Every row has scene id 1, scale 1.0 and zero inclination azimuth,
					// inclination angle and stem twist; only the id, file name and position vary.
					output = "1"+"\t"+numObject+"\t"+name+".gwa"+"\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
					fos.write(output.getBytes());
					numObject++;
				}
				
				name = "shortPanel";
				for(int p=0; p<6; p++) {
					position = new Point3f(22.4f, 2.26f, 0f);
					position.y = (float) (position.y+(p*3.2));
					output = "1"+"\t"+numObject+"\t"+name+".gwa"+"\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
					fos.write(output.getBytes());
					numObject++;
				}
				
				name = "wheat";
				// Wheat blocks in two columns, x = 0 here and x = 22.4 in the next loop, each at y
				// = 3.2, 9.6 and 16.0.
				for(int p=0; p<3; p++) {
					position = new Point3f(0f, 3.2f+(p*6.4f), 0f);
					output = "1"+"\t"+numObject+"\t"+name+".gwa"+"\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
					fos.write(output.getBytes());
					numObject++;
				}
				for(int p=0; p<3; p++) {
					position = new Point3f(22.4f, 3.2f+(p*6.4f), 0f);
					output = "1"+"\t"+numObject+"\t"+name+".gwa"+"\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
					fos.write(output.getBytes());
					numObject++;
				}
				
				name = "salad";
				// The loop bound of 12 must equal this array's length; a larger bound throws
				// ArrayIndexOutOfBoundsException.
				float[] yLine = {15.3f, 15.0f, 14.6f, 14.3f, 13.9f, 13.6f, 8.9f, 8.6f, 8.2f, 7.9f, 7.6f, 7.3f};
				for(int s=0; s<12; s++) {
					position = new Point3f(0f, yLine[s], 0f);
					output = "1"+"\t"+numObject+"\t"+name+".gwa"+"\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
					fos.write(output.getBytes());
					numObject++;
				}
				
				name = "vertBeam";
				// A 4 by 8 grid on a 6.4 pitch offset by -0.1: x runs from -0.1 to 44.7 and y from
				// -0.1 to 19.1, so each 0.2 square beam spans ±0.1 around a multiple of 6.4.
				for(int k=0; k<4; k++) {
				    float y = -0.1f+(6.4f*k);
				    for(int j=0; j<8; j++) {
				    	float x = -0.1f+(6.4f*j);
				    	position = new Point3f(x, y, 0f);
				    	output = "1"+"\t"+numObject+"\t"+name+".gwa"+"\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
						fos.write(output.getBytes());
						numObject++;
				    }//j
				}//k
				
				
				name = "horizBeam";
				// z = 3.8 is the same value as the vertBeam extrusion height set in createObjects.
				for(int k=0; k<4; k++) {
					float y = -0.1f+(6.4f*k);
					position = new Point3f(0f, y, 3.8f);
					output = "1"+"\t"+numObject+"\t"+name+".gwa"+"\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
					fos.write(output.getBytes());
					numObject++;
				}
				
				name = "horiz2Beam";
				// y starts at 0.1, the far edge of the 0.2-wide horizBeam at -0.1, and the 6.2
				// length then ends at 6.3, where the next horizBeam row starts (-0.1 + 6.4).
				for(int k=0; k<3; k++) {
					float y = 0.1f+(6.4f*k);
				    for(int j=0; j<8; j++) {
				    	float x = -0.1f+(6.4f*j);
				    	position = new Point3f(x, y, 3.8f);
				    	output = "1"+"\t"+numObject+"\t"+name+".gwa"+"\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
						fos.write(output.getBytes());
						numObject++;
				    }//j
				}//k
				
				name = "soil";
				position = new Point3f(0f, 0f, 0f);
				output = "1"+"\t"+numObject+"\t"+name+".gwa"+"\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
				fos.write(output.getBytes());
				numObject++;
		} finally {
			// fos is non-null here, since a failed open throws before the try block is entered.
			fos.close();
		}
				
	}

	
	/**
	 * Each create method is called on the scene argument, so that instance's path decides where
	 * the files go. Lengths here are given before the ×100 scale that the panel and extruded
	 * builders apply.
	 */
	public void createObjects(SceneHMarrouGWA scene) throws Exception {
		ArrayList<Point3f> polygon;
		
		// Vertices are listed in boundary order, as the fan triangulation in createPanelGWA needs;
		// the quad rises from z = 4 to z = 4.338 over 0.725 in y and is 22.4 long in x (44.8 for
		// longPanel).
		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0f, 0f, 4f));
		polygon.add(new Point3f(0, 0.725f , 4.338f));
		polygon.add(new Point3f(22.4f, 0.725f, 4.338f));
		polygon.add(new Point3f(22.4f, 0f, 4f));
		
		scene.createPanelGWA("shortPanel", polygon);
		
		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0f, 0f, 4f));
		polygon.add(new Point3f(0, 0.725f , 4.338f));
		polygon.add(new Point3f(44.8f, 0.725f, 4.338f));
		polygon.add(new Point3f(44.8f, 0f, 4f));
		
		scene.createPanelGWA("longPanel", polygon);

		// 44.8 by 19.2 equals 7 by 3 steps of the 6.4 beam grid used in main.
		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0f, 0f, 0f));
		polygon.add(new Point3f(0f, 19.2f , 0f));
		polygon.add(new Point3f(44.8f, 19.2f, 0f));
		polygon.add(new Point3f(44.8f, 0f, 0f));
		
		scene.createPanelGWA("soil", polygon);
		
		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0f, 0f, 0f));
		polygon.add(new Point3f(0, 1.8f, 0f));
		polygon.add(new Point3f(22.4f, 1.8f, 0f));
		polygon.add(new Point3f(22.4f, 0f, 0f));
		float height = 0.5f;
		scene.createParallelepipedShapeGWA("wheat", polygon, height);
		
		scene.createSaladShapeGWA("salad", 20.0f);
		
		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0f, 0f, 0f));
		polygon.add(new Point3f(0.2f, 0.0f, 0f));
		polygon.add(new Point3f(0.2f, 0.2f, 0f));
		polygon.add(new Point3f(0f, 0.2f, 0f));
		height = 3.8f;
		scene.createParallelepipedShapeGWA("vertBeam", polygon, height);
		
		
		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0f, 0f, 0f));
		polygon.add(new Point3f(44.8f, 0.0f, 0f));
		polygon.add(new Point3f(44.8f, 0.2f, 0f));
		polygon.add(new Point3f(0f, 0.2f, 0f));
		height = 0.2f;
		scene.createParallelepipedShapeGWA("horizBeam", polygon, height);
		
		// 6.2 plus the two 0.1 halves of the horizBeams on either side fills exactly one 6.4 grid
		// step.
		polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0f, 0f, 0f));
		polygon.add(new Point3f(0f, 6.2f, 0f));
		polygon.add(new Point3f(0.2f, 6.2f, 0f));
		polygon.add(new Point3f(0.2f, 0f, 0f));
		height = 0.2f;
		scene.createParallelepipedShapeGWA("horiz2Beam", polygon, height);
		
	}
	
	/**
	 * @param name
	 * @param radius
	 * @throws Exception
	 */
	public void createSaladShapeGWA(String name, float radius) throws Exception
	{
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		
		RevolutionShape saladShape = new RevolutionShape().sphere();
		saladShape.cutBelow(0.5f);
		
		MeshMaterial materialLeaf = new MeshMaterial();
		float[] ambiant = {0.1f, 0.7f, 0.1f, 0.0f};
		float[] diffuse = {0.1f, 0.6f, 0.1f, 0.0f};
		float[] specular = {0.2f, 0.9f, 0.2f, 0.0f};
		materialLeaf.setAmbiant(ambiant);
		materialLeaf.setDiffuse(diffuse);
		materialLeaf.setSpecular(specular);
		
		// 167 copies laid along x at a step of 27, so p = 166 is shifted by 4482. Each pass refits
		// the shape into the box from (-radius, -radius, 0) to (radius, radius, radius) before
		// reading its mesh and adding the x offset.
		for(int p=0; p<167; p++)
		{
			Point3f position = new Point3f();
			position.x = p*27;
			
			saladShape.fitInBoundingBox(new BoundingBox3f(new Point3f(-radius, -radius, 0f), new Point3f(radius, radius, radius)));
			Mesh mesh = saladShape.getMesh();
			Point3f[] pts = mesh.getPoints();
			for(Point3f pt : pts)
				pt.x = pt.x + position.x;
			mesh.setPoints(pts);
			mesh.setMaterial(materialLeaf);
			
			// Every copy uses node id 1 and the label "salad"; the name argument only sets the
			// output file name.
			gwa.addNode(1, "salad", mesh, 1);
		}
		
		ArchiTree gwaTree = gwa.getArchiTree();
		
		// Generate the gwa file
		GWAWriter gwaWriter;
		
		gwaWriter = new GWAWriter(path+name+".gwa");
		gwaWriter.save(gwaTree);
		
		System.out.println(name+".gwa created.");    
	}

	/**
	 * @param name
	 * @param pts
	 * @param height
	 * @throws Exception
	 */
	// create a parallelepiped of points : base and then height
	public void createParallelepipedShapeGWA(String name, ArrayList<Point3f> pts, float height) throws Exception
	{
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		
		// The base polygon is extruded from z = 0 up to height, and the mesh is then scaled by
		// 100.
		ExtrudedShape wheat = new ExtrudedShape(pts, 0f, height);
		Mesh mesh = wheat.getMesh();
		mesh.scale(100f);
		
		MeshMaterial materialLeaf = new MeshMaterial();
		float[] ambiant = {0.7f, 0.4f, 0.1f, 0.0f};
		float[] diffuse = {0.6f, 0.4f, 0.1f, 0.0f};
		float[] specular = {0.9f, 0.4f, 0.2f, 0.0f};
		materialLeaf.setAmbiant(ambiant);
		materialLeaf.setDiffuse(diffuse);
		materialLeaf.setSpecular(specular);
		mesh.setMaterial(materialLeaf);
		
		gwa.addNode(1, name, mesh, 1);
		
		ArchiTree gwaTree = gwa.getArchiTree();
		
		// Generate the gwa file
		GWAWriter gwaWriter;
		
		gwaWriter = new GWAWriter(path+name+".gwa");
		gwaWriter.save(gwaTree);
		
		System.out.println(name+".gwa created.");    
	}
	
	public void createPanelGWA(String name,ArrayList<Point3f> pts) throws Exception
	    {
	        GeometryWithAttribute gwa = new GeometryWithAttribute();
	        
	        Point3f[] polPts = new Point3f[pts.size()];
	        for(int p=0; p<polPts.length; p++)
	        {
	            polPts[p] = pts.get(p);
	        }
	        
	        // Fan triangulation from vertex 0: n points give n - 2 triangles (0, k+1, k+2), for
	        // example (0,1,2) and (0,2,3) for the quads used here. It covers the polygon only when
	        // the polygon is convex and its points are in boundary order; fewer than two points
	        // gives a negative array size.
	        int[][] polConnections = new int[pts.size()-2][];
	        int n= 0;
	        for(int f = 0; f < polPts.length-2; f++)
	        {
	            polConnections[f] = new int[3];
	            polConnections[f][0] = 0;
	            polConnections[f][1] = n+1;
	            polConnections[f][2] = n+2;
	            n = n + 1;
	        }
	        
	        Mesh mesh = new Mesh(polPts, polConnections);
	        mesh.scale(100f);
	        
	        MeshMaterial materialPanel = new MeshMaterial();
	        float[] ambiant = {0.2f, 0.1f, 0.4f, 0.0f};
	        float[] diffuse = {0.2f, 0.1f, 0.25f, 0.0f};
	        float[] specular = {0.9f, 0.4f, 0.2f, 0.0f};
	        materialPanel.setAmbiant(ambiant);
	        materialPanel.setDiffuse(diffuse);
	        materialPanel.setSpecular(specular);
	        mesh.setMaterial(materialPanel);
	        
	        gwa.addNode(1, name, mesh, 1);
	        
	        ArchiTree gwaTree = gwa.getArchiTree();
	        
	        // Generate the gwa file
	        GWAWriter gwaWriter;
	        
	        gwaWriter = new GWAWriter(path+name+".gwa");
	        gwaWriter.save(gwaTree);
	        
	        System.out.println(name+".gwa created.");    
	    }
	
}
