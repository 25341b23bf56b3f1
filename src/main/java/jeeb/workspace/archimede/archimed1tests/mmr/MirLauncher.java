/*
 * Runs one Mir after another, one per direction of an IncidentRadiation. Each Mir is kept in
 * direction order, and the optional listener is told after each one finishes. getImages only
 * returns images for Mirs that run has already executed. main is a demonstration: it builds a
 * small scene of two turbid cubes and an opaque tetrahedron, prints an OPF tree if it loads, and
 * sizes the pixel grid from the scene area. It then runs every direction, shows each image in a
 * tab, and prints each node's intercepted light and their sum.
 */
package jeeb.workspace.archimede.archimed1tests.mmr;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.archimed1.light.IncidentRadiation;
import jeeb.lib.archimed1.light.IncidentRadiationFactory;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.workspace.archimede.archimed1tests.radiativemodel.TurbidMedium;
import jeeb.workspace.archimede.archimed1tests.structure.Node;
import jeeb.workspace.archimede.archimed1tests.structure.Scene;
import jeeb.lib.archimed1.util.Time;

/** Launches and handles all the Mirs */
public class MirLauncher implements ListenedTo{
	
	private Scene scene;
	private IncidentRadiation incidentRadiation;
	
	private int xTableSize;
	private int yTableSize;
	private boolean toricity;
	private Listener listener;
	/**
	 * A null report stream silences all progress output.
	 */
	private PrintStream report;
	
	/**
	 * Filled by run, so repeated runs append further Mirs after the earlier ones.
	 */
	private List<Mir> mirs;
	
	
	public MirLauncher(Scene scene, IncidentRadiation incidentRadiation, 
			int xTableSize, int yTableSize, boolean toricity, Listener listener, PrintStream report) {
		this.scene = scene;
		this.incidentRadiation = incidentRadiation;
		this.xTableSize = xTableSize;
		this.yTableSize = yTableSize;
		this.toricity = toricity;
		this.listener = listener;
		this.report = report;
		mirs = new ArrayList<Mir>();
	}
	
	private void report(String s) {
		if (report == null) {
			return;
		}
		report.print(s);
	}
	
	/**
	 * The loop bound is getSize, so both arrays must hold at least that many entries. Mir d
	 * receives direction d and its directional share of the global light.
	 */
	public void run() {
		Vector3f[] directions = incidentRadiation.getDirections();
		float[] directionalGlobals = incidentRadiation.getDirectionalGlobals();
		for (int d = 0; d < incidentRadiation.getSize(); d++) {
			report("MIR [" + d + "]\n");
			Vector3f direction = directions[d];
			float directionalLight = directionalGlobals[d];
			Mir mir = new Mir(d, scene, xTableSize, yTableSize, direction,directionalLight, toricity);
			mirs.add(mir);
			//TODO launch in a thread?
			mir.execute();
			// The listener is called synchronously after the Mir has finished executing.
			if (listener != null) {
				listener.somethingHappened(this, mir);	
			}
		}
	}
	
	/**
	 * Images come back in the same order as the directions that were run.
	 */
	public List<BufferedImage> getImages(int colorOption){
		List<BufferedImage> images = new ArrayList<BufferedImage>();
		for (Mir m : mirs) {
			images.add(m.getImage(colorOption));
		}
		return images;
	}
	
	
	@Override
	public void addListener(Listener l) {

	}

	@Override
	public void removeListener(Listener l) {

	}

	@Override
	public void tellSomethingHappened(Object param) {

	}
	
	public static void main(String[] args) {
		// make the scene = List<Node>
				List<Node> nodes  = new ArrayList<Node>();
				//tree 1 node 1
				SimpleMesh mesh1;
				mesh1 = SimpleMeshFactory.makeCube();
				// The copy is taken before mesh1's points are raised, so printing both first-point
				// heights shows whether mesh2 is affected.
				SimpleMesh mesh2 = new SimpleMesh(mesh1);
				//elevate cube
				Point3f[] pts = {
						new Point3f(0, 0, 0), new Point3f(1, 0, 0), 
						new Point3f(1, 0, 1), new Point3f(0, 0, 1),
						new Point3f(0, 1, 0), new Point3f(1, 1, 0), 
						new Point3f(1, 1, 1), new Point3f(0, 1, 1)
				};
				// Lifts the unit cube by 0.5, so the two cubes overlap between heights 0.5 and 1
				// and give a stack of two open volumes.
				for(int i = 0; i < pts.length; i++) {
					pts[i].z += .5;
				}
				mesh1.setPoints(pts);
				System.out.println("archimed1tests");
				System.out.println("Mir mesh1.p0.z: " +  mesh1.getPoints()[0].z + " mesh2.p0.z: " + mesh2.getPoints()[0].z);
				// Both cubes use turbid media with different coefficients, so overlapping pixels
				// split interception between them.
				nodes.add(new Node(1, 1, mesh1, new TurbidMedium(0.5f)));
				Node node2 = new Node(2, 1, mesh2, new TurbidMedium(1.8f));
				nodes.add(node2);
				//tree 2 node 3
				SimpleMesh mesh3 = SimpleMeshFactory.makeTetrahedron();
				mesh3 = mesh3.getTranslatedCopy(new Point3f(0.25f, -0.05f, 0));
				Node node3 = new Node(3, 1, mesh3, new TranslucentModel(0f));
				nodes.add(node3);
				
				Scene scene = new Scene(nodes);
				scene.setPlotXYSizes(new Point2f(-1.5f, -1.5f), new Point2f(2.5f, 2.5f));
				
				//tree2
				String opfFile = "D:/Mes Donnees/workspace/jeeb/data/opf/mod_Rauh_14.opf";
				OPFLoader loader = new OPFLoader(opfFile);
				ArchiTree tree = null;
				// A tree that fails to load is only reported. The scene built above is still used.
				try {
					tree = loader.load();
				}catch(Exception e) {
					e.printStackTrace();
				}
				System.out.println(tree);
				if (tree != null) {
					Collection<ArchiNode> archiNodes = tree.getNodes();
					for (ArchiNode archiNode : archiNodes) {
						System.out.println(archiNode);
					}
				}
				
				//Incident Radiation
				float latitudeRadian = (float)Math.toRadians(45);
				float clearness = .5f;
				Time time1 = new Time(2012, 1, 1);
				Time time2 = new Time(2012, 10, 24);
				IncidentRadiation ir = 
						IncidentRadiationFactory.createTurtle(latitudeRadian, clearness, time1, time2);
			
				//Launcher
				int totalPixelsNumber = 90000;
				// Chooses a square pixel so the scene area is covered by about 90000 pixels. For
				// example, an area of 16 gives a side of 4/300, about 0.0133, so a 4-unit-wide
				// bounding box yields 300 columns.
				double pixelSize = Math.sqrt(scene.getArea()/totalPixelsNumber);
				int xTableSize = (int)((scene.getBoundingBox().max.x - scene.getBoundingBox().min.x)/pixelSize);
				int yTableSize = (int)((scene.getBoundingBox().max.y - scene.getBoundingBox().min.y)/pixelSize);
				
				boolean toricity = false;
				Listener listener = null;
				PrintStream report = System.out;
				
			MirLauncher ml = new MirLauncher(scene, ir, xTableSize, yTableSize, toricity, listener, report);
				
			ml.run();

			//display test	
			
			JFrame f = new JFrame("MirLauncher test");
			
			f.getContentPane().setLayout(new BorderLayout());
			int colorOption = 0;
			// Option 0 colours by height. Each tab shows one direction's image.
			List<BufferedImage> images = ml.getImages(colorOption);
			JTabbedPane tabs = new JTabbedPane();
			tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT );
			int cpt = 0;
			for(BufferedImage i : images) {
				JLabel l = new JLabel("Image", new ImageIcon(i), SwingConstants.RIGHT);
				tabs.add("Mir_" + cpt++, new JScrollPane(l));
			}
			
			//main pane
			f.getContentPane().add(tabs, BorderLayout.CENTER);
			
			f.setSize(500, 400);
			f.setVisible(true);
	
			System.out.println(ir.toString());
			double sum = 0;
			// Each node's intercepted light is read after run, so it reflects all directions.
			for (Node n : nodes) {
				double i = n.getInterceptedLight();
				sum += i;
				System.out.println("Mir, node_" + n.getId() + ": interceptedLight: " + i);
			}
			System.out.println("Mir, sum: " + sum);
	}

}
