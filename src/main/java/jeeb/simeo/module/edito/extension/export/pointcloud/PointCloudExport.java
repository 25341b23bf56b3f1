package jeeb.simeo.module.edito.extension.export.pointcloud;

import capsis.kernel.GScene;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.vecmath.Point3f;

import jeeb.lib.sketch.extension.Export;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.iterators.ArchiTreePrefixIterator;
import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * Exports the mesh points of Simeo mockups as a point cloud text file.
 * Mesh triangles are split until their edges are not longer than the
 * resolution (cm), the vertices are written (in m).
 */

public class PointCloudExport implements Export {
	public static final String NAME;
	public static final String DESCRIPTION;
	public static final String AUTHOR = "J. Doe, R. Roe, M. Moe";
	public static final String VERSION = "1.0";

	private StringBuffer report;
	private NumberFormat f = DefaultNumberFormat.getInstance();


	static {
		Translator.addBundle("jeeb.simeo.module.edito.extension.export.pointcloud.PointCloudExport");
		NAME = Translator.swap("PointCloudExport"); // return a string in the correct language depending on
												// permanent settings...
		DESCRIPTION = Translator.swap("PointCloudExport.description");
	}

	protected EditoScene scene;
	protected List<EditoMockup> mockups;
	protected String dirName;
	protected String fileName;
	protected double resolution_cm;

	public PointCloudExport() {
		report = new StringBuffer();
		// Mesh coordinates are taken as cm, so 100 means no kept triangle has an edge longer than
		// 1 m.
		resolution_cm = 100d;
	}

	@Override
	public void init(GScene scene) {
		this.scene = (EditoScene) scene;
		this.dirName = PathManager.getInstallDir() + "/tmp";
		this.fileName = "pointCloud.txt";
	}

	/**
	 * If this Export implementation matches the type of referent (Scene,
	 * Project, etc.), we can build. Else, an ExportDialog will tell "not
	 * applicable".
	 */
	static public boolean matchWith(Object referent) {
		try {
			return referent instanceof EditoScene;

		} catch (Exception e) {
			Log.println(Log.ERROR, "PointCloudExport.matchWith ()", "Error in matchWith () (returned false)", e);
			return false;
		}
	}

	/**
	 * Open the dialog to enter export parameters or file name, etc.
	 */
	@Override
	public PointCloudExportDialog getDialog(JFrame mother) {
		return new PointCloudExportDialog(mother, this);
	}

	@Override
	public PointCloudExportDialog getDialog(JDialog mother) {
		return new PointCloudExportDialog(mother, this);
	}

	@Override
	public File getExportFile() {
		return new File(dirName + File.separator + fileName);
	}

	@Override
	public String getReport() {
		return report.toString();
	}

	@Override
	public void activate() {

	}

	
	/**
	 * The export itself : writes the points of all the scene mockups in the
	 * export file.
	 */
	@Override
	public int execute() throws Exception {
		// Prepare output stream - exception caught :
		try (BufferedWriter out = new BufferedWriter(new FileWriter(dirName + File.separator + fileName))) {
			
			mockups = new ArrayList<EditoMockup>(scene.getElements()); // usual data for exports...
			// This exception is logged by the catch below, and execute then returns 1.
			if (mockups.isEmpty()) {
				throw new Exception(
						"PointCloudExport error, could not find any selected mockups to be exported, aborted");
			}
			int countPts = 0;
			int maxDepth = 0;
			for (EditoMockup m : mockups) {
				boolean copy = false;
				ArchiTree at = m.getRewritableArchiTree(copy);

				// Point3f equality compares coordinates, so duplicates are removed within one
				// node's mesh. The set is cleared for each node, so a point shared by two nodes is
				// written twice.
				HashSet<Point3f> keptPoints = new HashSet<>();
				ArchiTreePrefixIterator i = new ArchiTreePrefixIterator(at.getRoot());
				while (i.hasNext()) {
					ArchiNode n = i.next();
					if (!n.has3DMesh()) {
						continue;
					}
					SimpleMesh mesh = n.getMesh();
					keptPoints.clear();
					int[][] triangles = mesh.getPaths();
					Point3f[] points = mesh.getPoints();
					for (int j = 0; j < triangles.length; j++) {
						Point3f p1 = points[triangles[j][0]];
						Point3f p2 = points[triangles[j][1]];
						Point3f p3 = points[triangles[j][2]];
						// Triangles are stored as consecutive triples. Pushing in reverse makes p1
						// pop first.
						Stack<Point3f> stack = new Stack<>();
						stack.push(p3);
						stack.push(p2);
						stack.push(p1); // first is then taken (last in first out)

						int d = processStack(stack, keptPoints);
						if (d > maxDepth) {
							maxDepth = d;
						}
					}
					countPts += writePoints(keptPoints, out);

				}
				at.resetPositionAndRotation();

			}
			// All good, flush and close the export stream
			out.flush();
			out.close();

			System.out.println("Max stack depth = "+maxDepth);
			System.out.println("Nb written points = "+countPts);
			StatusDispatcher.print(Translator.swap("PointCloudExport.saveFinished") + " : " + dirName + File.separator + fileName);
			return 0; // (telling everything was ok)
		} catch (Exception e) {
			Log.println(Log.ERROR, "PointCloudExport.execute ()", "Exception", e);
		}
		return 1;
	}


	/**
	 * Splits each triangle on the stack until no edge exceeds the resolution, then adds its
	 * corners to keptPoints. The stack size must stay a multiple of 3, or a pop throws. An edge
	 * exactly equal to the resolution is kept. Returns the largest stack size seen. Example at
	 * 100: an equilateral triangle of side 300 splits in 4 into sides of 150, and each of those
	 * splits again into sides of 75, giving 16 kept triangles.
	 */
	private int processStack(Stack<Point3f> stack, HashSet<Point3f> keptPoints) throws Exception {
		int maxDepth = 0;
		double res = this.resolution_cm;
		// at this point, should contain only triangles
		while (!stack.isEmpty()) {
			if (maxDepth < stack.size()) {
				maxDepth = stack.size();
			}
			Point3f p1 = stack.pop();
			Point3f p2 = stack.pop();
			Point3f p3 = stack.pop();
			float d12 = p1.distance(p2);
			float d13 = p1.distance(p3);
			float d23 = p2.distance(p3);
			if (d12 > res && d13 > res && d23 > res) {
				// split in 4
				splitIn4(p1, p2, p3, stack);
			} else if (d12 > res && d13 > res || d12 > res && d23 > res || d23 > res && d13 > res) {
				// split in 3
				if (d12 > res && d13 > res) {
					// The first argument is the vertex where the two long edges meet.
					splitIn3(p1, p2, p3, stack);
				} else if (d12 > res && d23 > res) {
					splitIn3(p2, p3, p1, stack);
				} else if (d23 > res && d13 > res) {
					splitIn3(p3, p1, p2, stack);
				}
			} else if (d12 > res || d13 > res || d23 > res) {
				// split in 2
				if (d12 > res) {
					// The first argument is the vertex opposite the long edge.
					splitIn2(p3, p2, p1, stack);
				} else if (d13 > res) {
					splitIn2(p2, p1, p3, stack);
				} else if (d23 > res) {
					splitIn2(p1, p2, p3, stack);
				}
			} else {
				// small enough: keep the 3 points
				keptPoints.add(p1);
				keptPoints.add(p2);
				keptPoints.add(p3);
			}
		}
		return maxDepth;
	}

	/**
	 * Halves edge p2-p3 at its midpoint, giving triangles (p1,p2,p23) and (p1,p23,p3). Each triple
	 * is pushed last vertex first.
	 */
	private void splitIn2(Point3f p1, Point3f p2, Point3f p3, Stack<Point3f> stack) {
		// p2-p3 is too long
		Point3f p23 = new Point3f((p2.x + p3.x) / 2, (p2.y + p3.y) / 2, (p2.z + p3.z) / 2);
		stack.push(p3);
		stack.push(p23);
		stack.push(p1);
		stack.push(p23);
		stack.push(p2);
		stack.push(p1);

	}

	/**
	 * p1 must be the vertex joining the two long edges p1-p2 and p1-p3. The result is triangles
	 * (p1,p12,p13), (p2,p3,p12) and (p3,p13,p12), which together cover the original.
	 */
	private void splitIn3(Point3f p1, Point3f p2, Point3f p3, Stack<Point3f> stack) {

		Point3f p12 = new Point3f((p1.x + p2.x) / 2, (p1.y + p2.y) / 2, (p1.z + p2.z) / 2);
		Point3f p13 = new Point3f((p1.x + p3.x) / 2, (p1.y + p3.y) / 2, (p1.z + p3.z) / 2);
		stack.push(p13);
		stack.push(p12);
		stack.push(p1);
		stack.push(p12);
		stack.push(p3);
		stack.push(p2);
		stack.push(p12);
		stack.push(p13);
		stack.push(p3);
	}

	/**
	 * Joins the three edge midpoints into three corner triangles plus the centre one, each with
	 * half-length edges.
	 */
	private void splitIn4(Point3f p1, Point3f p2, Point3f p3, Stack<Point3f> stack) {
		Point3f p12 = new Point3f((p1.x + p2.x) / 2, (p1.y + p2.y) / 2, (p1.z + p2.z) / 2);
		Point3f p13 = new Point3f((p1.x + p3.x) / 2, (p1.y + p3.y) / 2, (p1.z + p3.z) / 2);
		Point3f p23 = new Point3f((p2.x + p3.x) / 2, (p2.y + p3.y) / 2, (p2.z + p3.z) / 2);

		stack.push(p13);
		stack.push(p12);
		stack.push(p1);

		stack.push(p12);
		stack.push(p23);
		stack.push(p2);

		stack.push(p23);
		stack.push(p13);
		stack.push(p3);

		stack.push(p13); // center
		stack.push(p23);
		stack.push(p12);

	}

	private int writePoints(HashSet<Point3f> keptPoints, BufferedWriter out) throws IOException {
		for (Point3f pt : keptPoints) {
			out.write(getPointLine(pt));
		}
		return keptPoints.size();
	}


	private String getPointLine(Point3f p) {
		// Divides by 100 to write metres, e.g. x = 250 cm becomes 2.5 m.
		return f.format(p.x/100d) + "\t" + f.format(p.y/100d) + "\t" + f.format(p.z/100d) + "\n";
	}

}
