/*
 * Builds an Octave script as text in memory, then prints it or writes it to a file. Each drawing
 * method turns points from vecmath, poly2tri or a SimpleMesh into Octave matrix literals through
 * point3fToOctaveMatrix and appends commands through octaveAddScript. The shared script string
 * therefore grows in call order, and the script replays the drawings in that order. Call
 * octaveClear to start over.
 */
package jeeb.workspace.archimedes.util;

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
	 * Accumulated script text; each octaveAddScript call adds one line ending in a newline.
	 */
	private String script;

	public OctaveOutput() {
		octaveClear(); // INIT
	}

	// -------------------------------------------------------------------------
	// octaveClear - Vide le script Octave
	// -------------------------------------------------------------------------
	public void octaveClear() { script = ""; }

	// -------------------------------------------------------------------------
	// octavePlot - Permet d'ajouter un plot a un script Octave
	// -------------------------------------------------------------------------
	public void octavePlot(ArrayList<PolygonPoint> pts, String opt) {
		Point3f[] points = new Point3f[pts.size()];

		for (int i = 0; i < pts.size(); i++)
			points[i] = new Point3f(pts.get(i).getXf(), pts.get(i).getYf(), pts
					.get(i).getZf());

		octavePlot(points, opt);
	}

	public void octavePlot(Point3f[] points, String opt) {
		String matrix = point3fToOctaveMatrix(points);
		// The matrix literal already ends in "];", so plot follows on the same script line; a
		// non-empty opt is passed as a quoted format string.
		String script = "xy=" + matrix + "plot(xy(:,1),xy(:,2)";
		if (opt.length() > 0)
			script += ",\"" + opt + "\");";
		else
			script += ");";
		octaveAddScript(script);
	}

	// -------------------------------------------------------------------------
	// octavePlot3 - Permet d'ajouter un plot 3D a un script Octave
	// -------------------------------------------------------------------------
	public void octavePlot3(ArrayList<Point3f> pts, String opt) {
		Point3f[] points = new Point3f[pts.size()];

		for (int i = 0; i < pts.size(); i++)
			points[i] = new Point3f(pts.get(i).x, pts.get(i).y, pts.get(i).z);

		octavePlot3(points, opt);
	}

	public void octavePlot3(Point3f[] points, String opt) {
		String matrix = point3fToOctaveMatrix(points);
		// Same layout as octavePlot but with a third column for z, so the polyline is drawn in 3D.
		String script = "xyz=" + matrix + "plot3(xyz(:,1),xyz(:,2),xyz(:,3)";
		if (opt.length() > 0)
			script += ",\"" + opt + "\");";
		else
			script += ");";
		octaveAddScript(script);
	}

	// -------------------------------------------------------------------------
	// octavePlot3 - Permet d'ajouter un plot 3D a un script Octave
	// -------------------------------------------------------------------------

	public void octavePlot3(Point3f point, String opt) {
		// Plots a single point; opt is always quoted, even when empty.
		octaveAddScript("plot3(" + point.x + ", " + point.y + ", " + point.z
				+ ", \"" + opt + "\");");
	}

	// -------------------------------------------------------------------------
	// octaveText3 - Ajout de texte aux positions 3D
	// -------------------------------------------------------------------------
	public void octaveText3(Point3f point, String txt) {
		octaveAddScript("text(" + point.x + ", " + point.y + ", " + point.z
				+ ", \"" + txt + "\");");
	}

	public void octaveText3(Point3f[] points, String[] txt) {
		// txt must have at least as many entries as points, since each point i is labelled with
		// txt[i].
		for (int i = 0; i < points.length; i++) {
			octaveAddScript("text(" + points[i].x + ", " + points[i].y + ", "
					+ points[i].z + ", \"" + txt[i] + "\");");
		}
	}

	// -------------------------------------------------------------------------
	// octavePatch - Ajout d'un patch au script Octave
	// -------------------------------------------------------------------------
	public void octavePatch(Point3f[] points, String opt) {
		String matrix = point3fToOctaveMatrix(points);
		// Unlike octavePlot, a newline separates the matrix assignment from the patch command.
		String script = "xy=" + matrix + "\npatch(xy(:,1),xy(:,2),xy(:,3)";
		if (opt.length() > 0)
			script += ",\"" + opt + "\");";
		else
			script += ");";
		octaveAddScript(script);
	}

	public void octavePatch(ArrayList<PolygonPoint> pts, String opt) {
		Point3f[] points = new Point3f[pts.size()];

		for (int i = 0; i < pts.size(); i++)
			points[i] = new Point3f(pts.get(i).getXf(), pts.get(i).getYf(), pts
					.get(i).getZf());

		octavePatch(points, opt);
	}

	// -------------------------------------------------------------------------
	// octavePlotCube - Trace les aretes de la boite englobante pInf/pSup
	// -------------------------------------------------------------------------
	public void octavePlotCube(Point3f pInf, Point3f pSup) {
		// Defaults to the "b" plot option.
		this.octavePlotCube(pInf, pSup, "b");
	}

	public void octavePlotCube(Point3f pInf, Point3f pSup, String opt) {
		float[] x = { pSup.x, pInf.x };
		float[] y = { pSup.y, pInf.y };
		float[] z = { pSup.z, pInf.z };

		Point3f[] bboxPoint = new Point3f[8];
		// Bit 0 of i picks x, bit 1 picks y and bit 2 picks z, with 0 meaning pSup and 1 meaning
		// pInf. For example, i=5 (binary 101) gives (pInf.x, pSup.y, pInf.z).
		for (int i = 0; i < 8; i++)
			bboxPoint[i] = new Point3f(x[i % 2], y[(i - i % 2) / 2 % 2],
					z[(i - i % 4) / 4 % 2]);

		ArrayList<Point3f> pts = new ArrayList<Point3f>();

		// The first five points close the face at pSup.z and the next five close the face at
		// pInf.z. The last nine draw the four vertical edges, 0-4, 1-5, 3-7 and 2-6, so all twelve
		// edges appear in one polyline, with some retraced.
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

	// -------------------------------------------------------------------------
	// point3fToOctaveMatrix - Conversion tab de Point3f en matrix pour Octave
	// -------------------------------------------------------------------------
	private static String point3fToOctaveMatrix(Point3f[] points) {
		String tmp = "[";
		// Each point becomes one row "[x,y,z]". Rows are joined by ";" and the last row also
		// closes the outer bracket, so two points give "[[1.0,2.0,3.0];[4.0,5.0,6.0]];".
		for (int i = 0; i < points.length; i++) {
			tmp += "[" + points[i].x + "," + points[i].y + "," + points[i].z
					+ "]";
			if (i < points.length - 1)
				tmp += ";";
			else
				tmp += "];";
		}
		return tmp;
	}

	// -------------------------------------------------------------------------
	// octaveVariable - Creation d'une variable
	// -------------------------------------------------------------------------
	public void octaveVariable(Point3f[] points, String name) {
		// The result is "name=[...];", which Octave evaluates silently because of the trailing
		// semicolon.
		octaveAddScript(name + "=" + point3fToOctaveMatrix(points));
	}

	// -------------------------------------------------------------------------
	// octaveExportScriptToFile - Enregistre le script dans un fichier
	// -------------------------------------------------------------------------
	public void octaveExportScriptToFile(String filename) {
		// An IOException is caught and reported on standard output, not rethrown, so callers
		// cannot tell whether the write succeeded.
		try {
			System.out.println("Enregistrement du script dans " + filename);
			// FileWriter without an append flag replaces any existing file content.
			FileWriter fileWriter = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fileWriter);
			try {
				out.write(script);
			} finally {
				// Closing in finally flushes the buffer and releases the file even if write
				// throws.
				out.close();
			}
		} catch (IOException e) {
			System.out.println("Erreur lors de l'enregistrement du fichier "
					+ filename + ": " + e.getMessage());
		}
	}

	// -------------------------------------------------------------------------
	// octaveDisplayScript - Affiche le script sur la sortie standard
	// -------------------------------------------------------------------------
	public void octaveDisplayScript() {
		System.out.println("Generated Octave script:\n" + script);
	}

	// -------------------------------------------------------------------------
	// octaveAddScript - Ajout d'une ligne au script Octave
	// -------------------------------------------------------------------------
	public void octaveAddScript(String script) {
		this.script += script + "\n";

	}

	// -------------------------------------------------------------------------
	// octaveAddLabels - Ajout des labels xyz
	// -------------------------------------------------------------------------
	public void octaveAddLabels() {
		// Appended directly rather than through octaveAddScript, with the same effect of one
		// newline-terminated line.
		String script = "xlabel(\"x\"); ylabel(\"y\"); zlabel(\"z\"); axis square;";
		this.script += script + "\n";
	}

	// -------------------------------------------------------------------------
	// octaveDisplayMesh - Trace chaque triangle du maillage avec ses indices
	// -------------------------------------------------------------------------
	public void octaveDisplayMesh(SimpleMesh mesh, String opt) {

		Point3f[] pts = mesh.getPoints();
		int[][] paths = mesh.getPaths();

		// Each path is treated as a triangle, so only its first three indices are used.
		for (int i = 0; i < paths.length; i++) {
			Point3f[] triPts = new Point3f[4];
			triPts[0] = new Point3f(pts[paths[i][0]]);
			triPts[1] = new Point3f(pts[paths[i][1]]);
			triPts[2] = new Point3f(pts[paths[i][2]]);
			// The first vertex is repeated so that plot3 closes the triangle outline.
			triPts[3] = new Point3f(pts[paths[i][0]]);
			octavePlot3(triPts, opt);

			// Each vertex is labelled with its index in the mesh point array, for example "#12".
			for (int j = 0; j < 3; j++)
				octaveText3(triPts[j], "#" + paths[i][j]);
		}
	}

	// -------------------------------------------------------------------------
	// octaveDisplayMesh - opt: autre valeur: toutes les normales
	// 1: triangles avec normales vers posZ
	// -1: triangles avec normales vers -posZ
	// -------------------------------------------------------------------------
	public void octaveDisplayMesh(SimpleMesh mesh, int opt) {
		Point3f[] oldPoints = mesh.getPoints();
		int[][] path = mesh.getPaths();
		int count = 0;
		// Each kept polygon is stored as slice count+1 of a 3D Octave array. count grows only when
		// a polygon is kept, so the slices stay contiguous from 1 to count.
		for (int i = 0; i < path.length; i++) {
			int nPts = path[i].length;
			Point3f[] curPts = new Point3f[nPts];
			String varName = "oldMesh(:,:," + (count + 1) + ")";
			for (int j = 0; j < nPts; j++)
				curPts[j] = oldPoints[path[i][j]];

			// Both filter modes need at least three points in each path to build the normal.
			if (opt == 1 | opt == -1) {
				// The normal is the cross product of edge p0→p1 with edge p1→p2, so its sign
				// follows the vertex winding order.
				Vector3f vertex1 = new Vector3f(curPts[1].x - curPts[0].x,
						curPts[1].y - curPts[0].y, curPts[1].z - curPts[0].z);
				Vector3f vertex2 = new Vector3f(curPts[2].x - curPts[1].x,
						curPts[2].y - curPts[1].y, curPts[2].z - curPts[1].z);
				Vector3f normal = new Vector3f();
				normal.cross(vertex1, vertex2);
				normal.normalize();

				// Only the sign of the normal's z component matters. A degenerate triangle
				// normalizes to NaN, which fails both tests and is skipped.
				if (opt == 1 & normal.dot(new Vector3f(0, 0, +1)) > 0) {
					octaveVariable(curPts, varName);
					count++;
				}
				if (opt == -1 & normal.dot(new Vector3f(0, 0, +1)) < 0) {
					octaveVariable(curPts, varName);
					count++;
				}
			} else {
				octaveVariable(curPts, varName);
				count++;
			}
		}

		// jet(count) gives one colour row per stored polygon, and the loop below patches slice i
		// with colour i.
		octaveAddScript("colorbar = jet(" + count + ");");
		octaveAddScript("for i=1:" + count);
		octaveAddScript("x=oldMesh(:,1,i);y=oldMesh(:,2,i);z=oldMesh(:,3,i);");
		octaveAddScript("patch(x,y,z,colorbar(i,:))");
		octaveAddScript("end");
		octaveAddScript("axis square");
	}

	// -------------------------------------------------------------------------
	// octaveVector - ajoute au script un vecteur ligne X
	// -------------------------------------------------------------------------
	public void octaveVector(float[] x) {
		// Written directly, not through octaveAddScript.
		this.script += "X=[";
		// Values are comma-separated with no trailing comma. {1,2} gives "X=[1.0,2.0];", and an
		// empty array gives "X=[];".
		for (int i = 0; i < x.length; i++) {
			if (i < x.length - 1)
				this.script += x[i] + ",";
			else
				this.script += x[i];
		}
		this.script += "];\n";
	}

}
