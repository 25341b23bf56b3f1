/*
 * Builds an Octave script as text in memory and can print it or save it to a file. Point data,
 * whether arrays, lists of poly2tri points or lists of Point3f, is turned into an Octave matrix
 * literal with one row per point and wrapped in plot, plot3, patch or text commands. The drawing
 * methods append to the shared script field through octaveAddScript, except octaveVector, which
 * appends directly; octaveClear empties it. The mesh methods read points and index paths from a
 * SimpleMesh and emit commands for each face.
 */
package jeeb.lib.archimed2.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;

import org.poly2tri.geometry.polygon.PolygonPoint;

public class OctaveOutput {
	/**
	 * Holds every generated command in order; each fragment added through octaveAddScript ends
	 * with a newline.
	 */
	private String script = "";
	
	public OctaveOutput() {
		octaveClear();
	}
	
	public void octaveClear()
	{
		script = "";
	}
	
	////////////////////////////////
	// TRACES
	////////////////////////////////
	
	public void octavePlot(ArrayList<PolygonPoint> pts, String opt)
	{		
		Point3f[] points = new Point3f[pts.size()];
		for (int i=0; i<pts.size(); i++)
		{
			points[i] = new Point3f(pts.get(i).getXf(), pts.get(i).getYf(), pts.get(i).getZf());
		}
		
		octavePlot(points, opt);
	}
	
	public void octavePlot(Point3f[] points, String opt)
	{
		String matrix = point3fToOctaveMatrix(points);
		
		// The matrix literal already ends with "];", so plot follows on the same line; for
		// (1,2,3),(4,5,6) this gives "xy=[[1.0,2.0,3.0];[4.0,5.0,6.0]];plot(xy(:,1),xy(:,2)". Only
		// the x and y columns are drawn.
		String script = "xy="+matrix+"plot(xy(:,1),xy(:,2)";
		
		// An empty opt leaves out the style argument; otherwise opt is inserted between double
		// quotes as given.
		if (opt.length() > 0) {
			script += ",\""+opt+"\");";
		} else {
			script += ");";
		}	
		
		octaveAddScript(script);
	}
	
	public void octavePlot3(ArrayList<Point3f> pts, String opt)
	{		
		Point3f[] points = new Point3f[pts.size()];
		for (int i=0; i<pts.size(); i++)
		{
			points[i] = new Point3f(pts.get(i).x, pts.get(i).y, pts.get(i).z);
		}
		
		octavePlot3(points, opt);
	}
	
	public void octavePlot3(Point3f[] points, String opt)
	{
		String matrix = point3fToOctaveMatrix(points);
		
		String script = "xyz="+matrix+"plot3(xyz(:,1),xyz(:,2),xyz(:,3)";
			
		if (opt.length() > 0) {
			script += ",\""+opt+"\");";
		} else {
			script += ");";
		}	
		
		octaveAddScript(script);
	}
	
	public void octavePlot3(Point3f point, String opt)
	{
		// Unlike the array overloads, opt is quoted even when it is empty.
		octaveAddScript("plot3("+point.x+", "+point.y+", "+point.z+", \""+opt+"\");");
	}
	
	public void octaveText3(Point3f point, String txt)
	{
		octaveAddScript("text("+point.x+", "+point.y+", "+point.z+", \""+txt+"\");");
	}
	
	public void octaveText3(Point3f[] points, String[] txt)
	{
		// txt needs at least as many entries as points, one label per point.
		for (int i=0; i<points.length; i++) octaveAddScript("text("+points[i].x+", "+points[i].y+", "+points[i].z+", \""+txt[i]+"\");");
	}
	
	////////////////////////////////
	// PATCH
	////////////////////////////////
	
	public void octavePatch(Point3f[] points, String opt)
	{
		String matrix = point3fToOctaveMatrix(points);
		
		// The third matrix column is passed to patch as z.
		String script = "xy="+matrix+"\npatch(xy(:,1),xy(:,2),xy(:,3)";
		
		if (opt.length() > 0) {
			script += ",\""+opt+"\");";
		} else {
			script += ");";
		}	
		
		octaveAddScript(script);
	}

	
	public void octavePatch(ArrayList<PolygonPoint> pts, String opt)
	{		
		Point3f[] points = new Point3f[pts.size()];
		for (int i=0; i<pts.size(); i++)
		{
			points[i] = new Point3f(pts.get(i).getXf(), pts.get(i).getYf(), pts.get(i).getZf());
		}
		
		octavePatch(points, opt);
	}
	
	/**
	 * Trace un cube en donnant les coins inférieurs et supérieurs
	 */
	public void octavePlotCube(Point3f pInf, Point3f pSup)
	{
		octavePlotCube(pInf, pSup, "b");
	}
	
	/**
	 * Trace un cube en donnant les coins inférieurs et supérieurs
	 */
	public void octavePlotCube(Point3f pInf, Point3f pSup, String opt)
	{
		// Index 0 holds the upper bound and index 1 the lower bound of each axis.
		float x[] = {pSup.x, pInf.x};
		float y[] = {pSup.y, pInf.y};
		float z[] = {pSup.z, pInf.z};
		
		Point3f bboxPoint[] = new Point3f[8];
		for (int i=0; i<8; i++) {
			// Bit 0 of i picks x, bit 1 picks y and bit 2 picks z; for example, i=5 (binary 101)
			// gives (pInf.x, pSup.y, pInf.z).
			bboxPoint[i] = new Point3f(x[i%2], y[((i-i%2)/2)%2], z[((i-i%4)/4)%2]);
		}	
		
		ArrayList<Point3f> pts = new ArrayList<Point3f>();
		// These 19 corners form one continuous polyline that runs over all 12 box edges, some of
		// them twice, so a single plot3 call draws the whole box.
		pts.add(bboxPoint[0]); pts.add(bboxPoint[1]); pts.add(bboxPoint[3]); pts.add(bboxPoint[2]);
		pts.add(bboxPoint[0]); pts.add(bboxPoint[4]); pts.add(bboxPoint[5]); pts.add(bboxPoint[7]);
		pts.add(bboxPoint[6]); pts.add(bboxPoint[4]); pts.add(bboxPoint[0]); pts.add(bboxPoint[1]);
		pts.add(bboxPoint[5]); pts.add(bboxPoint[7]); pts.add(bboxPoint[3]); pts.add(bboxPoint[2]);
		pts.add(bboxPoint[6]); pts.add(bboxPoint[4]); pts.add(bboxPoint[0]);
		
		octavePlot3(pts, opt);
	}
	
	/**
	 * Each point becomes "[x,y,z]", rows are separated by ";", and a final "];" closes the matrix
	 * and ends the statement.
	 */
	private static String point3fToOctaveMatrix(Point3f[] points)
	{
		String tmp = "[";
		for (int i=0; i<points.length; i++)
		{
			tmp += "["+points[i].x+","+points[i].y+","+points[i].z+"]";
			if (i < points.length-1) {
				tmp += ";";
			} else {
				tmp += "];";
			}
		}
		return tmp;
	}
	
	public void octaveVariable(Point3f[] points, String name)
	{
		octaveAddScript(name+"="+point3fToOctaveMatrix(points));
	}
	
	////////////////////////////////
	// EXPORT ET AFFICHAGE
	////////////////////////////////
	
	public void octaveExportScriptToFile(String filename)
	{	
		// On enregistre le fichier
		try {
			System.out.println("Enregistrement du script dans "+filename);
			// FileWriter replaces any existing file; an IOException is printed rather than thrown,
			// and the finally block closes the writer even if the write fails.
			FileWriter fileWriter = new FileWriter(filename);
	        BufferedWriter out = new BufferedWriter(fileWriter);
	        try {
	        	out.write(script);
	        } finally {
	        	out.close();
	        }
		} catch (IOException ex) {
			System.out.println("Erreur lors de l'enregistrement du fichier "+filename+": "+ex.getMessage());
		}
	}
	
	public void octaveDisplayScript()
	{
		System.out.println("Generated Octave script:\n"+script);
	}
	
	public void octaveAddScript(String script)
	{
		this.script += script+"\n";
	}
	
	public void octaveAddLabels()
	{
		String script = "";
	    script = "xlabel(\"x\"); ylabel(\"y\"); zlabel(\"z\"); axis square;";
	    octaveAddScript(script);
	}
	
	////////////////////////////////
	// OUTILS
	////////////////////////////////
	
	public void octaveDisplayMesh(SimpleMesh mesh, String opt)
	{
		// on recupere les points et faces triangulaires du maillage 
		Point3f[] pts = mesh.getPoints();
		// Each path holds indices into pts; only the first three indices of a face are drawn here.
		int [][] paths = mesh.getPaths();

		// Trace le contour et les numeros de sommets de chaque element du maillage
		for (int i=0; i<paths.length; i++)
		{
			Point3f[] triPts = new Point3f[4];
			triPts[0] = new Point3f(pts[paths[i][0]]);
			triPts[1] = new Point3f(pts[paths[i][1]]);
			triPts[2] = new Point3f(pts[paths[i][2]]);
			// Repeating the first vertex closes the triangle outline.
			triPts[3] = new Point3f(pts[paths[i][0]]);
			
		
			octavePlot3(triPts, opt);
			
			// Each vertex is labelled with its point index in the mesh, prefixed by "#".
			for (int j=0; j<3; j++) octaveText3(triPts[j], "#"+paths[i][j]);
		}
	}
	
	/**
	 * With opt 1, only faces whose normal has a positive z component are kept; with -1, only those
	 * with a negative one; any other value keeps every face.
	 */
	public void octaveDisplayMesh(SimpleMesh mesh, int opt)
	{
		// on recupere les points et faces triangulaires du maillage
		Point3f[] oldPoints = mesh.getPoints();
		int [][] path = mesh.getPaths();
		int count = 0;

		// Ajoute un patch polygonal pour chaque element du maillage
		for (int i=0; i<path.length; i++)
		{
			
			int nPts = path[i].length;
			Point3f[] curPts = new Point3f[nPts];
			// count+1 is used because Octave indexes from 1; count grows only for kept faces, so
			// the slices stay contiguous. Every kept face must have the same vertex count to fit
			// the 3-D array.
			String varName = "oldMesh(:,:,"+(count+1)+")";
			for (int j=0; j<nPts; j++) {
				curPts[j] = oldPoints[path[i][j]];
			}
			
			if (opt == 1 || opt == -1)
			{
				// on detecte le sens de rotation et l'orientation de l'hyperplan
				Vector3f vertex1 = new Vector3f(curPts[1].x-curPts[0].x, curPts[1].y-curPts[0].y, curPts[1].z-curPts[0].z);
				Vector3f vertex2 = new Vector3f(curPts[2].x-curPts[1].x, curPts[2].y-curPts[1].y, curPts[2].z-curPts[1].z);

				Vector3f normal = new Vector3f();
				// The normal is the cross product of edges 0→1 and 1→2; for
				// (0,0,0),(1,0,0),(1,1,0) it is (0,0,1), whose dot product with +z is 1, so opt 1
				// keeps the face. Faces whose normal is perpendicular to z match neither filter.
				normal.cross(vertex1,vertex2);
				normal.normalize();

				if (opt == 1)
				{
					if (normal.dot(new Vector3f(0,0,1)) > 0)
					{
						octaveVariable(curPts, varName);
						count++;
					} 
				}
				
				if (opt == -1)
				{
					if (normal.dot(new Vector3f(0,0,1)) < 0) 
					{
						octaveVariable(curPts, varName);
						count++;
					} 
				}
			} else {
				octaveVariable(curPts, varName);
				count++;
			}
		}
		
		// jet(count) gives one colour row per kept face, and the loop patches each slice with its
		// own colour.
		octaveAddScript("colorbar = jet("+count+");");
		octaveAddScript("for i=1:"+count);
		octaveAddScript("x=oldMesh(:,1,i);y=oldMesh(:,2,i);z=oldMesh(:,3,i);");
		octaveAddScript("patch(x,y,z,colorbar(i,:))");
		octaveAddScript("end");
		octaveAddScript("axis square");
	}
	
	public void octaveVector(float[] x)
	{
		// Writes straight into script, always as a row vector named X with comma-separated values.
		script += "X=[";
		for (int i=0; i<x.length; i++) {
			if (i<(x.length-1)) 
				script += x[i]+",";
			else
				script += x[i];
		}
		script += "];\n";
	}
}
