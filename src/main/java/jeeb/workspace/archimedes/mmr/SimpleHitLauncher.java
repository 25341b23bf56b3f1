/*
 * Runs one SimpleHit per incident radiation direction over a shared scene and collects one image
 * from each run. Before each run, the direction is rotated about the vertical axis by the negated
 * y-to-north angle. Each direction's own light value comes from the matching index of the
 * directional globals. Every SimpleHit is kept, so getImages can redraw all runs in another
 * colouring. Because all runs use the same nodes, intercepted light builds up on them across
 * directions. An optional listener is notified after each run, and an optional stream receives
 * progress lines.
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
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.lib.archimed2.util.Time;

public class SimpleHitLauncher implements ListenedTo {
	private Scene scene;
	private IncidentRadiation incidentRadiation;
	
	private int xTableSize;
	private int yTableSize;

	private boolean toricity;

	/**
	 * Angle from the y axis to north, clockwise, in radians; it is applied negated to each
	 * direction.
	 */
	private double yToNorthAngle_CW_rad;

	/**
	 * Images taken by this launcher's runs; main reads this list directly.
	 */
	private List<BufferedImage> images = new ArrayList<BufferedImage>();
	
	/**
	 * Colouring used for the images made during run; 0, 1 and 2 select height, type and overlaps.
	 */
	private int colorOption = 0; //use ColorOption ENUM

	private Listener listener; //gui-wise
	private PrintStream report;

	/**
	 * Every SimpleHit run so far, in direction order.
	 */
	private List<SimpleHit> mirs;

	public SimpleHitLauncher(Scene scene, IncidentRadiation incidentRadiation, int xTableSize,
		int yTableSize, boolean toricity, double yToNorthAngle_CW_rad, Listener listener, PrintStream report) {
		
		this.scene = scene;
		this.incidentRadiation = incidentRadiation;
		this.xTableSize = xTableSize;
		this.yTableSize = yTableSize;

		this.toricity = toricity;

		this.yToNorthAngle_CW_rad = yToNorthAngle_CW_rad;

		this.listener = listener; //gui-wise
		this.report = report; 

		mirs = new ArrayList<SimpleHit>();

	}

	/**
	 * A null report stream silences progress output.
	 */
	private void report(String s) {
		if (report == null)
			return;
		report.print(s);
	}

	public void run() throws Exception {

		Vector3f[] directions = incidentRadiation.getDirections();
		float[] directionalGlobals = incidentRadiation.getDirectionalGlobals();

		// The direction and light arrays are read at the same index d, up to getSize.
		for (int d = 0; d < incidentRadiation.getSize(); d++) {

			report("MIR [" + d + "]\n");

			Vector3f direction = directions[d];
			
			// Rotates the direction vector in place; for example, an angle of pi/2 turns (1,0,0)
			// into (0,-1,0).
			aroundZ(direction, -yToNorthAngle_CW_rad);
			
			float directionalLight = directionalGlobals[d];

			// Throws if either table size is not positive, which stops run at this direction.
			SimpleHit mir = new SimpleHit(d, scene, xTableSize, yTableSize, direction,
				directionalLight, toricity);

			mir.execute();

			images.add(mir.getImage(colorOption));
			// The pixel table is kept, so that getImages can draw the image again in another
			// colouring.
			mirs.add(mir);

			// Without a listener, the run proceeds silently apart from the report.
			if (listener != null)
				listener.somethingHappened(this, mir);

		}

	}

	/**
	 * Transforms the given tuple itself and returns that same object rather than a new one.
	 */
	public Tuple3f aroundZ(Tuple3f tuple, double angle_rad) {
		Matrix3f mat = new Matrix3f();
		mat.setIdentity();
		mat.rotZ((float) angle_rad);
		mat.transform(tuple);
		return tuple;
	}

	/**
	 * Redraws from each stored SimpleHit's pixel table.
	 */
	public List<BufferedImage> getImages(int colorOption) {
		// Builds a new list, leaving the images collected during run unchanged.
		List<BufferedImage> images = new ArrayList<BufferedImage>();
		for (SimpleHit m : mirs) {
			images.add(m.getImage(colorOption));
		}
		return images;
	}

	/**
	 * Registration does nothing; the only listener is the one passed to the constructor.
	 */
	@Override
	public void addListener(Listener l) {

	}

	@Override
	public void removeListener(Listener l) {

	}

	@Override
	public void tellSomethingHappened(Object param) {

	}

	/**
	 * Demo: builds a raised cube, a shifted cube copy and a tetrahedron, lights them with a turtle
	 * sky on a toric table, then shows the images and prints the light each node intercepted.
	 */
	public static void main(String[] args) throws Exception {

		List<Node> nodes = new ArrayList<Node>();

		SimpleMesh mesh1 = SimpleMeshFactory.makeCube();

		SimpleMesh mesh2 = new SimpleMesh(mesh1);

		Point3f[] pts = { new Point3f(0, 0, 0), new Point3f(1, 0, 0),
				new Point3f(1, 0, 1), new Point3f(0, 0, 1),
				new Point3f(0, 1, 0), new Point3f(1, 1, 0), new Point3f(1, 1, 1), new Point3f(0, 1, 1)};

		for (int i = 0; i < pts.length; i++) {
			// Raises the replacement cube points by 0.5, so mesh1 spans z from 0.5 to 1.5.
			pts[i].z += 0.5;
		}

		mesh1.setPoints(pts);

		System.out.println("Mir mesh1.p0.z: " + mesh1.getPoints()[0].z
			+ " mesh2.p0.z: " + mesh2.getPoints()[0].z);

		Node node1 = new Node(1, 1, mesh1, new TranslucentModel(0));

		mesh2 = mesh2.getTranslatedCopy(new Point3f(1,1,1));

		Node node2 = new Node(2, 1, mesh2, new TranslucentModel(0));

		nodes.add(node1);
		nodes.add(node2);

		SimpleMesh mesh3 = SimpleMeshFactory.makeTetrahedron();

		mesh3 = mesh3.getTranslatedCopy(new Point3f(0.25f,-0.5f,0f));
		
		Node node3 = new Node(3, 1, mesh3, new TranslucentModel(0));

		nodes.add(node3);
		
		Scene scene = new Scene(nodes);
		scene.setPlotXYSizes(new Point2f(-1.5f, -1.5f), new Point2f(2.5f, 2.5f));

		float latitudeRadian = (float) Math.toRadians(45);
		float clearness = 0.5f;

		Time time1 = new Time(2012, 1, 1f);
		Time time2 = new Time(2012, 10, 24f);

		IncidentRadiation ir = IncidentRadiationFactory.createTurtle(
			latitudeRadian, clearness, time1, time2);

		int totalPixelsNumber = 90000;
		double pixelSize = Math.sqrt(scene.getArea() / totalPixelsNumber);
		// The table is sized for about 90000 cells as in SimpleHit's demo; the int cast truncates,
		// so a side can end up one cell short.
		int xTableSize = (int) ((scene.getBoundingBox().max.x - scene
				.getBoundingBox().min.x) / pixelSize);
		int yTableSize = (int) ((scene.getBoundingBox().max.y - scene
				.getBoundingBox().min.y) / pixelSize);

		boolean toricity = true;
		double yToNorthAngle_CW_rad = 0;

		Listener listener = null;
		PrintStream report = System.out;

		SimpleHitLauncher ml = new SimpleHitLauncher(scene, ir, xTableSize,
			yTableSize, toricity, yToNorthAngle_CW_rad, listener, report);

		ml.run();

		JFrame f = new JFrame("MirLauncher test");
		f.getContentPane().setLayout(new BorderLayout());

		JTabbedPane tabs = new JTabbedPane();
		tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		int cpt = 0;
		// Reads the launcher's private image list directly, which works because main is in the
		// same class.
		for (BufferedImage i : ml.images) {
			JLabel l = new JLabel("Image", new ImageIcon(i), JLabel.RIGHT);
			tabs.add("Mir_" + cpt++, new JScrollPane(l));
		}

		f.getContentPane().add(tabs, BorderLayout.CENTER);
		f.setSize(500, 400);

		f.setVisible(true);

		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		System.out.println(ir.toString());

		double sum = 0;

		// Each node's total already sums its interception over every direction of the run.
		for (Node n : nodes) {
			double i = n.getInterceptedLight();
			sum += i;
			System.out.println("SimpleHit, node_" + n.getId()
					+ ": interceptedLight: " + i);
		}

		System.out.println("SimpleHit, sum: " + sum);

	}

}
