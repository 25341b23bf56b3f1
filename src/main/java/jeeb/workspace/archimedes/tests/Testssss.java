/*
 * Holds small standalone helpers and a holder for sun angles and a direction, next to a main that
 * uses none of them. main builds a sphere mesh, adds it as node 2, moves it 70 along z, colours it
 * green and saves it to a GWA file.
 */
package jeeb.workspace.archimedes.tests;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import javax.vecmath.Matrix3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;

public class Testssss 
{
	public class Sun
	{
		public float zenith;
		public float elevation;
		public float azimuth;
		/**
		 * Defaults to (1,1,1), which is not a unit vector; its length is √3.
		 */
		public Vector3f direction = new Vector3f(1,1,1);
	}
	
	public static double randomNumbers(Random rnd) {
		return rnd.nextDouble();
	}
	
	public static ArrayList<String> getOpfFiles(String directory, String variety, String treatment)
	{
		File folder = new File(directory);
		ArrayList<String> filesPath = new ArrayList<String>();
		// Keeps files, not folders, whose last three name characters equal "opf" exactly (the
		// comparison is case-sensitive) and whose name contains both variety and treatment; each
		// result is directory + "/" + name.
		for (final File fileEntry : folder.listFiles()) {
	        if (!fileEntry.isDirectory()) {
	        	String extension = fileEntry.getName().substring(fileEntry.getName().length()-3);
	        	if(extension.compareTo("opf")==0) {
	        		String name = fileEntry.getName();
	        		if(name.contains(variety) && name.contains(treatment)) {
		        		String filePath = directory.concat("/");
		        		filePath = filePath.concat(name);
	        			filesPath.add(filePath);
	        		}
	        	}
	        	
	        }
	    }
		
		return filesPath;
	}
	
	/**
	 * Rotates the given tuple in place about the z axis and returns that same object; for example,
	 * (1,0,0) turned by π/2 becomes about (0,1,0).
	 */
	public static Tuple3f aroundZ(Tuple3f tuple, double angle_rad)
	{
		Matrix3f mat = new Matrix3f();
		mat.setIdentity();
		mat.rotZ((float)angle_rad);
		
		mat.transform(tuple);
		
		return tuple;
	}
	
	public static void main(String[] args)  throws Exception
	{
		GeometryWithAttribute sphereGwa = new GeometryWithAttribute();
		// Equal radii of 30 on all three axes make this a sphere centred at the origin.
		SimpleMesh sphere = SimpleMeshFactory.createEllipsoid(0.0,0.0,0.0,30.0,30.0,30.0,4,4);
		sphereGwa.addNode(2, "Sphere", sphere, 3);
		// The translation is applied to node 2, the id just added.
		sphereGwa.translateNode(2, 0.0f, 0.0f, 70.0f);
		Color color = new Color(0,255,0);
		sphereGwa.setAttribute(2, "Color", color);
		ArchiTree gwatree = sphereGwa.getArchiTree();
		GWAWriter gwawriter = new GWAWriter("D:/Mes donnees/Archimed2017/sphere.gwa");
		gwawriter.save(gwatree);
	}
}
