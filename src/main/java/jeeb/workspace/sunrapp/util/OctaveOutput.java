/*
 * Builds an Octave script as text in one string field. Each plot, text, patch and variable method
 * formats its points as Octave matrix literals and appends one statement through octaveAddScript.
 * octaveClear, also run by the constructor, empties it. The text can then be printed with
 * octaveDisplayScript or written with octaveExportScriptToFile, so calls must come in the order
 * the statements should run in Octave.
 */
package jeeb.workspace.sunrapp.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;

import org.poly2tri.geometry.polygon.PolygonPoint;

/**
 * Export 3D data structures so that they can be visualized in Octave
 */
public class OctaveOutput {

	/**
	 * Accumulated script; each appended statement ends with a newline.
	 */
	private String script; 

	public OctaveOutput() {
		octaveClear();
	}

	public void octaveClear() {
		script = "";
	}

	/**
	 * PolygonPoint coordinates are copied as floats; this overload draws only x and y.
	 */
	public void octavePlot(ArrayList<PolygonPoint> pts, String opt){
		Point3f[] points = new Point3f[pts.size()];
		for(int i = 0; i < pts.size(); i++)
			points[i] = new Point3f(pts.get(i).getXf(), pts.get(i).getYf(), pts.get(i).getZf());
		octavePlot(points, opt);
	}


	public void octavePlot(Point3f[] points, String opt) {
		String matrix = point3fToOctaveMatrix(points);
		// The local script shadows the field, and the matrix already ends with "];", e.g. points
		// (0,0,0),(1,2,3) with opt "r" give
		// xy=[[0.0,0.0,0.0];[1.0,2.0,3.0]];plot(xy(:,1),xy(:,2),"r");
		String script = "xy=" + matrix + "plot(xy(:,1),xy(:,2)";
		
		// A non-empty opt is quoted as the line spec argument; opt must not be null.
		if (opt.length() > 0) {
			script += ",\"" + opt + "\");";
		} else {
			script += ");";
		}
		octaveAddScript(script);
	}
	
	
	public void octavePlot3(ArrayList<Point3f> pts, String opt){
		Point3f[] points = new Point3f[pts.size()];
		for(int i = 0; i < pts.size(); i++)
			points[i] = new Point3f(pts.get(i).x, pts.get(i).y, pts.get(i).z);
		octavePlot3(points, opt);
	}


	public void octavePlot3(Point3f[] points, String opt) {
		String matrix = point3fToOctaveMatrix(points);
		String script = "xyz=" + matrix + "plot3(xyz(:,1),xyz(:,2),xyz(:,3)";
		
		if (opt.length() > 0) {
			script += ",\"" + opt + "\");";
		} else {
			script += ");";
		}
		octaveAddScript(script);
	}


	/**
	 * Plots one point; opt is always quoted, even when empty.
	 */
	public void octavePlot3(Point3f point, String opt) {
		octaveAddScript("plot3(" + point.x + ", " + 
								   point.y + ", " + 
								   point.z + ", " + 
								   "\"" + opt + "\");");
	}

	public void octaveText3(Point3f point, String txt) {
		octaveAddScript("text(" + point.x + ", " + 
								  point.y + ", " + 
								  point.z + ", " + 
								  "\"" + txt + "\");");
	}
	
	/**
	 * txt needs at least as many entries as points, since txt[i] is read for each point.
	 */
	public void octaveText3(Point3f[] points, String[] txt) {
		for (int i = 0; i < points.length; i++)
		octaveAddScript("text(" + points[i].x + ", " + 
								  points[i].y + ", " + 
								  points[i].z + ", " + 
								  "\"" + txt[i] + "\");");
	}

	
	/**
	 * Unlike the plot methods, the matrix is followed by a line break before the patch call, which
	 * uses all three columns.
	 */
	public void octavePatch(Point3f[] points, String opt) {
		String matrix = point3fToOctaveMatrix(points);
		String script = "xy=" + matrix + "\npatch(xy(:,1),xy(:,2),xy(:,3)";
		
		if (opt.length() > 0) {
			script += ",\"" + opt + "\");";
		} else {
			script += ");";
		}
		octaveAddScript(script);
	}
	
	public void octavePatch(ArrayList<PolygonPoint> pts, String opt){
		Point3f[] points = new Point3f[pts.size()];
		for(int i = 0; i < pts.size(); i++)
			points[i] = new Point3f(pts.get(i).getXf(), pts.get(i).getYf(), pts.get(i).getZf());
		octavePatch(points, opt);
	}
	

	/**
	 * Corner i takes x from bit 0, y from bit 1 and z from bit 2 of i, 0 picking pSup and 1 pInf,
	 * e.g. i = 5 (binary 101) is (pInf.x, pSup.y, pInf.z).
	 */
	public void octavePlotCube(Point3f pInf, Point3f pSup, String opt){
		float x[] = {pSup.x,pInf.x};
		float y[] = {pSup.y,pInf.y};
		float z[] = {pSup.z,pInf.z};
		Point3f[] bboxPoint = new Point3f[8];
		for (int i = 0; i < 8; i++)
			bboxPoint[i] = new Point3f(x[(i)%2],y[((i-(i)%2)/2)%2],z[((i-(i)%4)/4)%2]);
		ArrayList<Point3f> pts = new ArrayList<Point3f>();
		// One polyline traces the pSup-z face (0,1,3,2,0), then the pInf-z face (4,5,7,6,4), then
		// 0,1,5,7,3,2,6,4,0, which adds the four edges between the faces.
		pts.add(bboxPoint[0]);
		pts.add(bboxPoint[1]);
		pts.add(bboxPoint[3]);
		pts.add(bboxPoint[2]);
		pts.add(bboxPoint[0]);
		pts.add(bboxPoint[4]);
		pts.add(bboxPoint[5]);
		pts.add(bboxPoint[7]);
		pts.add(bboxPoint[6]);
		pts.add(bboxPoint[4]);
		pts.add(bboxPoint[0]);
		pts.add(bboxPoint[1]);
		pts.add(bboxPoint[5]);
		pts.add(bboxPoint[7]);
		pts.add(bboxPoint[3]);
		pts.add(bboxPoint[2]);
		pts.add(bboxPoint[6]);
		pts.add(bboxPoint[4]);
		pts.add(bboxPoint[0]);
		octavePlot3(pts, opt);
	}
	
	public void octavePlotCube(Point3f pInf, Point3f pSup){
		octavePlotCube(pInf, pSup, "b");
	}


	
	/**
	 * Produces a row per point joined by ";" and closes with "];", so the result already ends the
	 * Octave statement.
	 */
	private static String point3fToOctaveMatrix(Point3f[] points){
		String tmp = "[";
		for (int i = 0; i < points.length; i++) {
			tmp += "[" + points[i].x + "," +
							 points[i].y + "," + 
							 points[i].z + "]";
			if (i < points.length - 1) {
				tmp += ";";
			} else {
				tmp += "];";
			}
		}
		return tmp;
	}

	public void octaveVariable(Point3f[] points, String name) {
		octaveAddScript(name + "=" + point3fToOctaveMatrix(points)); 
	}


	/**
	 * Writes the whole script, overwriting the file; an IOException is printed rather than thrown,
	 * and the writer is closed in finally.
	 */
	public void octaveExportScriptToFile(String filename) {
		try{
			System.out.println("Enregistrement du script dans " + filename);
			FileWriter fileWriter = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fileWriter);
			try {
				out.write(script);
			} finally {
				out.close();
			}
			
		} catch(IOException e){
			System.out.println("Erreur lors de l'enregistrement du fichier " + filename + ": " + e.getMessage());
		}
	}

	public void octaveDisplayScript() {
		System.out.println("Generated Octave script:\n" + script);
	}

	public void octaveAddScript(String script) {
		this.script += script + "\n";
	}
	
	public void octaveAddLabels() {
		String script = "xlabel(\"x\"); ylabel(\"y\"); zlabel(\"z\"); axis square;";
		this.script += script + "\n";
	}
	
	/**
	 * Uses the first three indices of each path, repeats the first vertex to close the outline,
	 * and labels each vertex with "#" plus its mesh index.
	 */
	public void octaveDisplayMesh(SimpleMesh mesh, String opt){
		Point3f pts[] = mesh.getPoints();
		int tri[][] = mesh.getPaths();
		for (int i = 0; i < tri.length; i++){
			Point3f[] triPts = new Point3f[4];
			triPts[0] = new Point3f(pts[tri[i][0]]);
			triPts[1] = new Point3f(pts[tri[i][1]]);
			triPts[2] = new Point3f(pts[tri[i][2]]);
			triPts[3] = new Point3f(pts[tri[i][0]]);
			octavePlot3(triPts,opt);
			for (int j = 0; j < 3; j++)
				octaveText3(triPts[j], "#" + tri[i][j]);
		}
	}
	
	/**
	 * opt = 1 keeps upward facing polygons, opt = -1 downward facing ones, other values keep all
	 */
	public void octaveDisplayMesh(SimpleMesh mesh, int opt){
		Point3f pts[] = mesh.getPoints();
		int tri[][] = mesh.getPaths();
		// Number of kept faces, used as the 1-based page index into oldMesh and as the Octave loop
		// bound.
		int count = 0;
		for (int i = 0; i < tri.length; i++){
			int nPts = tri[i].length;
			Point3f[] triPts = new Point3f[nPts];
			// Each kept face is stored as one page of a 3D array, so every kept face must have the
			// same vertex count for these Octave assignments to fit.
			String varName="oldMesh(:,:," + (count + 1) + ")";
			for (int j = 0; j < nPts; j++)
				triPts[j] = pts[tri[i][j]];
			if (opt == 1 | opt == -1){
				// The normal comes from the cross product of the first two edges, so its sign
				// follows the vertex winding; a face with a horizontal normal (dot product 0) is
				// kept by neither filter.
				Vector3f vertex1 = new Vector3f(triPts[1].x-triPts[0].x,triPts[1].y-triPts[0].y,triPts[1].z-triPts[0].z);
				Vector3f vertex2 = new Vector3f(triPts[2].x-triPts[1].x,triPts[2].y-triPts[1].y,triPts[2].z-triPts[1].z);
				Vector3f normal = new Vector3f();
				normal.cross(vertex1,vertex2);
				normal.normalize();
				if (opt == 1 & normal.dot(new Vector3f(0.f, 0.f, 1.f)) > 0f){
					octaveVariable(triPts,varName);
					count ++;
				}
				if (opt == -1 & normal.dot(new Vector3f(0.f, 0.f, 1.f)) < 0f){
					octaveVariable(triPts,varName);
					count ++;
				}
			} else {
				octaveVariable(triPts,varName);
				count ++;
			}
		}
		// A jet colormap with one row per kept face gives each patch its own color.
		octaveAddScript("colorbar = jet(" + count + ");");
		octaveAddScript("for i=1:" + count);
		octaveAddScript("x=oldMesh(:,1,i);y=oldMesh(:,2,i);z=oldMesh(:,3,i);");
		octaveAddScript("patch(x,y,z,colorbar(i,:))");
		octaveAddScript("end");
		octaveAddScript("axis square");
	}
	
	/**
	 * Always assigns to X, so a second call overwrites X when the script runs.
	 */
	public void octaveVector(float x[]){
		script += "X=[";
		for (int i = 0; i < x.length; i++){
			if (i < x.length - 1)
				script += x[i] + ",";
			else
				script += x[i];
		}
		script += "];\n";
	}

}
