/*
 * Runs one Mir per direction of an incident radiation, keeping each executed Mir and its image.
 * run goes through the directions in order. For each one it turns the direction by the north
 * angle, builds and executes a Mir with the shared scene, table sizes and toricity, stores the
 * image and the Mir, then notifies the listener. getImages redraws the stored Mirs in any colour
 * option, so it has results only after run. main builds a small test scene, runs the launcher,
 * shows each image in a tab and prints the light intercepted per node.
 */
package jeeb.workspace.archimedes.mmr;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.archimed2.light.IncidentRadiation;
import jeeb.lib.archimed2.light.IncidentRadiationFactory;
import jeeb.workspace.archimedes.radiativemodel.PorousModel;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.lib.archimed2.util.Time;

public class MirLauncher implements ListenedTo {

	private Scene scene;
	private IncidentRadiation incidentRadiation;
	private int xTableSize;
	private int yTableSize;
	private boolean toricity;

	/**
	 * Clockwise angle from the scene's y axis to north; run rotates each direction around Z by its
	 * negative before building the Mir.
	 */
	private double yToNorthAngle_CW_rad;

	/**
	 * Images taken by this launcher's runs; main reads this list directly.
	 */
	private List<BufferedImage> images = new ArrayList<>();
	private int colorOption = 0;

	/**
	 * Optional; when null, run skips the notification after each Mir.
	 */
	private Listener listener;
	/**
	 * Optional text sink for report; null turns reporting off.
	 */
	private PrintStream report;

	/**
	 * Every executed Mir in direction order, kept so getImages can draw the images again.
	 */
	private List<Mir> mirs;
	
	public MirLauncher(Scene scene, IncidentRadiation incidentRadiation, int xTableSize, int yTableSize,
			boolean toricity, double yToNorthAngle_CW_rad, Listener listener,
			PrintStream report) {
		this.scene = scene;
		this.incidentRadiation = incidentRadiation;
		this.xTableSize = xTableSize;
		this.yTableSize = yTableSize;
		this.toricity = toricity;
		this.yToNorthAngle_CW_rad = yToNorthAngle_CW_rad;
		this.listener = listener;
		this.report = report;

		mirs = new ArrayList<Mir>();
	}

	private void report(String s) {
		if (report == null)
			return;

		report.print(s);
	}

	public void run() throws Exception {
		// Both arrays are read once and indexed together by d, so each must hold at least
		// getSize() entries.
		Vector3f[] directions = incidentRadiation.getDirections();
		float[] directionalGlobals = incidentRadiation.getDirectionalGlobals();

		for (int d = 0; d < incidentRadiation.getSize(); d++) {
			Vector3f direction = directions[d];
			// The vector is rotated in place before use; with a north angle of pi/2, rotZ(-pi/2)
			// turns (0,1,0) into (1,0,0).
			aroundZ(direction, -yToNorthAngle_CW_rad);
			float directionalLight = directionalGlobals[d];

			Mir mir = new Mir(d, scene, xTableSize, yTableSize,
					direction, directionalLight, toricity);
			mir.execute();
			// The image is taken with colorOption (always 0 here). The table is kept, so that
			// getImages can draw the image again in another colouring.
			images.add(mir.getImage(colorOption));
			mirs.add(mir);
			
			if (listener != null) {
				// Called once per direction, with the launcher and the finished Mir as arguments.
				listener.somethingHappened(this, mir);
			}
		}
	}
	
	// ///////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////
	// UTIL
	// ///////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////
	// Rotates the given tuple in place around the Z axis and returns it
	public Tuple3f aroundZ(Tuple3f o, double angle_rad) {
		Matrix3f mat = new Matrix3f();
		mat.setIdentity();
		mat.rotZ((float) angle_rad);
		// transform overwrites o with the rotated values, so the caller's object changes and the
		// same reference is returned.
		mat.transform(o);
		return o;
	}
	
	// ///////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////
	// GET
	// ///////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////

	public List<BufferedImage> getImages(int colorOption) {
		// This local list hides the field; it is rebuilt from the stored Mirs on every call
		// with the requested colorOption.
		List<BufferedImage> images = new ArrayList<BufferedImage>();
		
		// Calls getImage on each stored Mir in run order; before run this returns an empty list.
		for (Mir m : mirs) {
			images.add(m.getImage(colorOption));
		}
		
		return images;
	}
	
	// ///////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////
	// IMPLEMENTS ListenedTo
	// ///////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////
	@Override
	public void addListener(Listener l) {
	}

	@Override
	public void removeListener(Listener l) {
	}

	@Override
	public void tellSomethingHappened(Object param) {
	}

	// ///////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////
	// MAIN
	// ///////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////
	public static void main(String[] args) throws Exception {
		List<Node> nodes = new ArrayList<Node>();

		SimpleMesh mesh1 = SimpleMeshFactory.makeCube();
		// The copy is made before mesh1's points are replaced, so the println below shows whether
		// the copy follows that change.
		SimpleMesh mesh2 = new SimpleMesh(mesh1);

		 Point3f[] pts = {
		 new Point3f(0, 0, 0), new Point3f(1, 0, 0),
		 new Point3f(1, 0, 1), new Point3f(0, 0, 1),
		
		 new Point3f(0, 1, 0), new Point3f(1, 1, 0),
		 new Point3f(1, 1, 1), new Point3f(0, 1, 1)
		 };
		 for (int i = 0; i < pts.length; i++) {
			 Point3f p = pts[i];
			 // Lifts the unit cube by 0.5 in z before the points are set on mesh1, so p0.z becomes
			 // 0.5.
			 p.z += 0.5;
		 }
		 mesh1.setPoints(pts);
		 System.out.println("Mir mesh1.p0.z: " +
		 mesh1.getPoints()[0].z + " mesh2.p0.z: " + mesh2.getPoints()[0].z);
		
		float interceptance11 = 0;
		float interceptance12 = 0.5f;

		new Node(1, 1, mesh1, new TranslucentModel(interceptance11));

		 Node node2 = new Node(2, 1, mesh2, new PorousModel(interceptance12));
		nodes.add(node2);
		
		SimpleMesh mesh3 = SimpleMeshFactory.makeTetrahedron();
		// getTranslatedCopy returns a new mesh, which is reassigned, so the tetrahedron used is
		// shifted by (0.25, -0.05, 0).
		mesh3 = mesh3.getTranslatedCopy(new Point3f(.25f, -.05f, .0f));
		float interceptance3 = 0.5f;
		Node node3 = new Node(3, 1, mesh3, new TranslucentModel(interceptance3));
		nodes.add(node3);

		Scene scene = new Scene(nodes);
		// Sets x and y to -1.5..2.5, giving an area of 4 * 4 = 16 for the pixel size below.
		scene.setPlotXYSizes(new Point2f(-1.5f, -1.5f), new Point2f(2.5f, 2.5f));
		
		float latitudeRadian = (float) Math.toRadians(45.0);
		float clearness = 0.5f;
		Time beginTime = new Time(2012, 1, 1f);
		Time endTime = new Time(2012, 10, 24f);

		IncidentRadiation ir = IncidentRadiationFactory.createTurtle(latitudeRadian, clearness, beginTime, endTime);
		
		int totalPixelsNumber = 90000;
		// With area 16 and 90000 pixels, pixelSize is sqrt(16/90000) = 4/300, about 0.0133.
		double pixelSize = Math.sqrt(scene.getArea() / totalPixelsNumber);

		// A side of 4 divided by the pixel size gives about 300 cells; the int cast truncates, so
		// float rounding can drop one.
		int xTableSize = (int) ((scene.getBoundingBox().max.x - scene.getBoundingBox().min.x) / pixelSize);
		int yTableSize = (int) ((scene.getBoundingBox().max.y - scene.getBoundingBox().min.y) / pixelSize);

		boolean toricity = false;
		double yToNorthAngle_CW_rad = 0;
		Listener listener = null;
		PrintStream report = System.out;

		MirLauncher ml = new MirLauncher(scene, ir, xTableSize, yTableSize, toricity, yToNorthAngle_CW_rad, listener, report);
		// run must finish before the images and intercepted light are read below.
		ml.run();

		JFrame f = new JFrame("MirLauncher test");
		f.getContentPane().setLayout(new BorderLayout());
		JTabbedPane tabs = new JTabbedPane();
		tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		int cpt = 0;
		// Walks the images taken by this launcher's run.
		for (BufferedImage i : ml.images) {
			JLabel l = new JLabel("Image",
					new ImageIcon(i), SwingConstants.RIGHT);
			// Tabs are named Mir_0, Mir_1 and so on, following direction order.
			tabs.add("Mir_" + (cpt++), new JScrollPane(l));
		}

		f.getContentPane().add(tabs, BorderLayout.CENTER);

		f.setSize(500, 400);

		f.setVisible(true);

		// ///////////////////////////////// REPORT ////////////////////////////////
		System.out.println(ir.toString());
		double sum = 0;

		// Only nodes in this list are summed, so the node built from mesh1 above is not counted.
		for (Node n : nodes) {
			double i = n.getInterceptedLight();
			sum += i;
			System.out.println("Mir, node_" + n.getId() + ": interceptedLight: " + i);
		}
		System.out.println("Mir, sum: " + sum);
	}

}
