package jeeb.workspace.archimedes.mmr;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.util.PathManager;
import jeeb.lib.archimed1.util.HullMesh;
import jeeb.workspace.archimedes.leafinclination.LeafInclinationDistribution;
import jeeb.workspace.archimedes.leafinclination.LidfEllipsoidal;
import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.workspace.archimedes.radiativemodel.TurbidMedium;
import jeeb.workspace.archimedes.radiativemodel.VolumicInterceptionModel;
import jeeb.workspace.archimedes.util.BoundingBox;

/**
 * This mirParameters contains the data of a <B>M</B>iniature <B>i</B>lluminated <B>r</B>eplica.
 Each Mir belongs to a scene, and is aimed at a particular demand :
 - particular direction
 - table pixel size
 */
public class Mir {

	// constants
	private int index; // index of the mir
	private Scene scene; //  scene containing the mir
	private int xTableSize;
	private int yTableSize; // dimension pixel table

	// data
	private Vector3f direction; // (x,y,z) , normalized, represents the direction of the light in the scene,
	// developed for a directional light coming from the "sun", but applicable to all directional light
	private float directionalLight; // Flux photonique at the surface
	private boolean toricity;
	private PixelTable table;
	private float xPixelSize;
	private float yPixelSize; // pixel dimensions derived from the scene bounding box and the table size


	/**
	 * The constructor with all the parameters of the mir.
	 * <p>
	 * The pixel size is computed from the scene bounding box and the dimensions of pixel table.
	 * <p>
	 * A volumic scene :
	 - <b>scene</b>
	 * The directional light :
	 - <b>direction</b>
	 - <b>directionalLight</b>
	 * The pixel table :
	 - by its dimensions
	 > <b>xTableSize, yTableSize</b>
	 * The options :
	 - <b>toricity</b>
	 * @param xTableSize
	 * @param yTableSize
	 * @param direction
	 * @param directionalLight
	 * @param toricity
	 * @throws Exception
	 */
	public Mir(int index, Scene scene, int xTableSize, int yTableSize, Vector3f direction, float directionalLight,
			   boolean toricity) throws Exception
	{
		// The table sizes are checked before anything uses them, because both pixel sizes and the
		// pixel area divide by them.
		this.index = index;
		this.scene = scene;
		if(xTableSize <= 0)
			throw(new Exception("Mir error, index: " + index + ", xTableSize: " + xTableSize +
					" must be greater than zero, aborted"));
		if(yTableSize <= 0)
			throw(new Exception("Mir error, index: " + index + ", yTableSize: " + yTableSize +
					" must be greater than zero, aborted"));
		this.xTableSize = xTableSize;
		this.yTableSize = yTableSize;
		this.direction = direction;
		this.directionalLight = directionalLight;
		this.toricity = toricity;

		table = new PixelTable(xTableSize, yTableSize);
		// initialiser xPixelSize et yPixelSize
		BoundingBox bbox = scene.getBoundingBox();
		// World extent covered by one pixel, e.g. a bounding box 10 wide over 1000 columns gives
		// 0.01. Every projection and the ground wrap below assume this grid starts at the box
		// minimum.
		xPixelSize = (bbox.getMax().x - bbox.getMin().x) / xTableSize;
		yPixelSize = (bbox.getMax().y - bbox.getMin().y) / yTableSize;

	}

	/**
	 * Link the scene, direction and light setting with each node and build a table
	 * reporting all overlaps : this table contains for each pixel a list of samples, each sample <{@link PixelInfo}>
	 * reports a piece of illuminated surface.
	 * Lighting is then computed following indirectly all nodes, and the list of samples.
	 */
	public void execute() {
		// 1) projection3D de la scene selon la direction en parametre,
		// creation d un tableau de pixels contenant les nodes vus et les arias projetees
		projectNodes();

		// 2) calcul de l interception des nodes appartenant a un meme pixel
		lightInterception();

	}

	/**
	 * Each node is projected along the light direction onto the ground. It gives a shape as the parallel
	 * projection or "silhouette" of that node. This shape is discretized using pixels from the pixel table,
	 * and the pixels which belong to the shape are {@link MeshProjectionTest.Pixel}
	 * Each node projects on several pixels.
	 */
	private void projectNodes() {
		Collection<Node> nodes = scene.getNodes();
		for (Node node : nodes) {
			int id = node.getId();

			SimpleMesh mesh = node.getMesh();
			// projectOnGround fills both slots. Their ratio is kept per node, and a zero
			// denominator leaves the ratio at 0 instead of dividing by zero.
			float projectAreas[] = new float[2];
			// trouver la surface projetée sur le sol depuis le sommet du mesh
			ArrayList<MeshProjectionTest.Pixel> shapeProjection = new MeshProjectionTest().projectOnGround(mesh, id, direction,
					scene.getBoundingBox().getMin(), xTableSize, yTableSize, xPixelSize, yPixelSize, projectAreas);

			float ratioArea = 0;
			if (projectAreas[1] > 0)
				ratioArea = projectAreas[0] / projectAreas[1];

			// lightPixelInterception reads this attribute for every surfacic sample, so every node
			// must pass through this loop before interception runs.
			node.set("ratioArea", ratioArea);


			for (MeshProjectionTest.Pixel pix : shapeProjection) { // a node projects on some pixels of the pixel table
				int i = pix.i;
				int j = pix.j;
				// Ajouter le mesh a la liste des nodes vus par le pixel
				if (toricity) {
					// we move i,j between [0..xTableSize[, [0..yTableSize[
					while (i < 0)
						i += xTableSize;
					while (j < 0)
						j += yTableSize;
					while (i >= xTableSize) {
						i -= xTableSize;
					}
					while (j >= yTableSize) {
						j -= yTableSize;
					}

					// With toricity every projected pixel is kept. Without it, pixels falling
					// outside the table are dropped.
					ArrayList<PixelInfo> stack = table.pixTable[i][j];
					stack.add(new PixelInfo(pix.val, node));
					continue;
				}

				// No toricity
				if (((i >= 0) && (i < xTableSize) && (j >= 0) && (j < yTableSize))) {

					ArrayList<PixelInfo> stack = table.pixTable[i][j];
					stack.add(new PixelInfo(pix.val, node));
				}

			} // for (Pixel pix : shapeProjection)
		}

		for (int i = 0; i < xTableSize; i++) {
			for (int j = 0; j < yTableSize; j++) {
				table.pixTable[i][j].trimToSize();
				table.pixTable[i][j].trimToSize();
				// Sorting must finish before lightInterception, which walks each stack from its
				// first element down.
				Collections.sort(table.pixTable[i][j]); // sort by altitude, from highest to lowest
			}
		}
	}

	/**
	 * All pixel stacks (sorted from highest to lowest element) are processed one after the other,
	 * each one independently of the others.
	 */
	private void lightInterception() {

		// Ground area of one pixel, e.g. area 90 over 900 x 1000 pixels gives 1e-4. The light per
		// unit area times this area gives the flux entering the top of each pixel.
		float pixelArea = scene.getArea() / (xTableSize * yTableSize);
		float pixelIrradiance = directionalLight * pixelArea;
		// The direction is normalized, so its z component is the cosine of the zenith angle. It
		// must lie in [-1, 1] for acos, and pathlength divides by it.
		float cosZenith = direction.getZ();
		for (int i = 0; i < xTableSize; i++) {
			for (int j = 0; j < yTableSize; j++) {
				lightPixelInterception(cosZenith, table.pixTable[i][j], pixelIrradiance);
			}
		}
	}

	/**
	 * Propagates the light of one pixel down its stack of samples, adding the intercepted light
	 * to the volumic and surfacic nodes crossed.
	 * @param stack the list of overlaps
	 * @param pixelIrradiance
	 */
	public void lightPixelInterception(float cosZenith, ArrayList<PixelInfo> stack, float pixelIrradiance) {

		float angle_rad = (float) Math.acos(cosZenith);
		float transmitted = pixelIrradiance; // of the pixel, accumulating

		ArrayList<Node> volumes = new ArrayList<Node>();
		// The initial 0 is never read, because the volume block needs s > 0.
		double upperInterceptHeight = 0;

		for (int s = 0; s < stack.size(); s++) {
			PixelInfo hit = stack.get(s);
			Node node = hit.node;

			InterceptionModel model = node.getInterceptionModel();

			// Interaction with the volumes crossed since the previous sample, if any
			if ((s > 0) && (volumes.size() > 0)) {
				// volume interception
				// k total cumule
				float kExtTotal = 0;
				// lets assume that volumic nodes are continuous along the pixel
				double pathlength = (upperInterceptHeight - hit.height) / cosZenith;

				for (Node vol : volumes) {
					VolumicInterceptionModel vModel = (VolumicInterceptionModel) vol.getInterceptionModel();
					kExtTotal += vModel.getKExtLinear(angle_rad);
				}

				// Index 0 is the flux intercepted over the path and index 1 the flux passing on to
				// the next sample.
				float[] ip = TurbidMedium.interception(transmitted, kExtTotal, (float) pathlength);
				float totalInterception = ip[0];
				transmitted = ip[1];

				// share the interception between volumes proportionally to their kext
				for (Node vol : volumes) {
					VolumicInterceptionModel vModel = (VolumicInterceptionModel) vol.getInterceptionModel();
					// Split in proportion to extinction. kExt 0.3 and 0.1 sharing 0.8 receive 0.6
					// and 0.2.
					float intercepted = (vModel.getKExtLinear(angle_rad) / kExtTotal) * totalInterception;
					vol.addInterceptedLight(intercepted);
				}
			}

			// Stamp so that the height of the next node is relative to the current one
			upperInterceptHeight = hit.height;

			// Samples of one volumic node toggle its membership: the first opens the volume and
			// the next closes it. It absorbs only along the path between them.
			if (model instanceof VolumicInterceptionModel) {
				if (volumes.contains(node))
					volumes.remove(node);
				else
					volumes.add(node);
			} else { // Surfacic
				// Only the intercepted part is used. It is scaled by the node's projected-area
				// ratio and subtracted, and the clamp keeps the flux reaching lower samples
				// non-negative.
				float[] ip = ((SurfacicInterceptionModel) model).interception(transmitted);
				float intercepted = ip[0];

				Float tAreaPix = (Float) node.get("ratioArea");
				intercepted = intercepted * tAreaPix;

				node.addInterceptedLight(intercepted);
				transmitted -= intercepted;
				transmitted = Math.max(0, transmitted);

			} // if surfacic or volumic interaction

		}

	}

	public BufferedImage getImage(int colorOption) {
		return MirImage.getImage(table, colorOption, direction, scene.getBoundingBox().getMin().z,
				scene.getBoundingBox().getMax().z);
	}

	/**
	 * Compute the area of a planar polygon given its points.<br>
	 * The polygon is split into triangles sharing the first point; the area of each triangle
	 * is half the norm of the vector product of its two edges from the first point.
	 *
	 * @param pts Point3f[]
	 * @return float
	 */
	public static float polygonArea(Point3f[] pts) {
		// Fan of triangles from pts[0], summing the absolute cross-product lengths. This gives the
		// true area for convex planar polygons. The unit square gives (1 + 1) / 2 = 1. Two points
		// give 0, and fewer than two throw.
		float area = 0.0f;
		Vector3f triangleArea = new Vector3f(new Point3f(0, 0, 0));

		Vector3f vec1 = new Vector3f(pts[1]);
		vec1.sub(pts[0]);

		Vector3f vec2;
		for (int n = 1; n < pts.length - 1; n++) {
			vec2 = new Vector3f(pts[n + 1]);
			vec2.sub(pts[0]);
			triangleArea.cross(vec1, vec2);
			area += triangleArea.length();
			vec1.set(vec2);
		}

		area = area / (float) 2;
		return (area);
	}

	/**
	 * Sum of the areas of the polygons defining the mesh
	 *
	 * @param mesh SimpleMesh
	 * @return float
	 */
	public static float meshArea(SimpleMesh mesh) {
		float area = 0;
		for (int f = 0; f < mesh.getPaths().length; f++) {
			// Paths hold indices into getPoints(), turned here into the points of one face.
			Point3f[] pts = new Point3f[mesh.getPaths()[f].length];
			int n = 0;
			for (int p : mesh.getPaths()[f]) { // transform the point indices of the path into points
				pts[n] = mesh.getPoints()[p];
				n++;
			}
			area += polygonArea(pts);
		}

		return area;
	}

	public void setArchinodeArea(Collection<Node> nodes) {
		for (Node node : nodes) {
			SimpleMesh mesh = node.getMesh();
			float area = meshArea(mesh);
			node.set("nodeArea", area);
		}

	} // setArchinodeArea()

	/**
	 * Ajouter l attribut "LitPixels" : un compteur par direction
	 * @param nodes
	 */
	private void addLitPixelsAttribute(Collection<Node> nodes, int nbDirections) {
		for (Node node : nodes) {
			// One counter per direction index, so setLitPixels must be given an index below
			// nbDirections and must run after this.
			int[] lit = new int[nbDirections];
			node.set("LitPixels", lit);
		}
	}

	/**
	 * Counts, for the given direction index, the pixels where each node is the topmost one
	 * @param nodes
	 * @param direction
	 */
	private void setLitPixels(Collection<Node> nodes, int direction) {
		for (int i = 0; i < xTableSize; i++) {
			for (int j = 0; j < yTableSize; j++) {
				ArrayList<PixelInfo> stack = table.pixTable[i][j];
				if (stack.size() > 0) {
					// After sorting, element 0 is the topmost sample, so only the node seen first
					// from the light is counted.
					Node nd = table.pixTable[i][j].get(0).node;
					int[] litPix = (int[]) nd.get("LitPixels");
					litPix[direction]++;
				}
			}
		}
	}

	// counts, for the given direction index, the pixels on which each node is projected
	private void setNbPixels(Collection<Node> nodes, int direction) {
		for (int i = 0; i < xTableSize; i++) {
			for (int j = 0; j < yTableSize; j++) {
				ArrayList<PixelInfo> stack = table.pixTable[i][j];
				if (stack.size() > 0) {
					// A set, so a node with several samples in one pixel, like a volume opening
					// and closing, counts that pixel once. Each node must already hold an int[]
					// under "NbPixels".
					HashSet<Node> nds = new HashSet<Node>();
					for (PixelInfo info : stack) {
						Node nd = info.node;
						nds.add(nd);
					}
					for (Node nd : nds) {
						int[] nbPix = (int[]) nd.get("NbPixels");
						nbPix[direction]++;
					}
				}
			}
		}
	}

	/**
	 * Average position of the mesh points
	 * @param mesh
	 */
	public Point3f computePointsBarycentre(SimpleMesh mesh) {
		Point3f barycenter = new Point3f();
		for (Point3f pt : mesh.getPoints()) {
			barycenter.add(pt);
		}
		// An empty point array scales by 1/0, giving NaN coordinates.
		barycenter.scale(1f / (float) mesh.getPoints().length);
		return barycenter;
	}

	// {{{ accessors

	public PixelTable getTable() {
		return table;
	}

	public int getIndex() {
		return index;
	}

	public Scene getScene() {
		return scene;
	}

	public int getxTableSize() {
		return xTableSize;
	}

	public int getyTableSize() {
		return yTableSize;
	}

	public boolean isToricity() {
		return toricity;
	}

	public float getxPixelSize() {
		return xPixelSize;
	}

	public float getyPixelSize() {
		return yPixelSize;
	}

	public void clearTable() {
		for (int i = 0; i < table.getXSize(); i++) {
			for (int j = 0; j < table.getYSize(); j++) {
				table.pixTable[i][j].clear();
			}
		}
		// After this the table must not be used again. Projection, interception, images and pixel
		// counts all index pixTable.
		table.pixTable = null;
	} // clearTable()
	// }}}

	public static void main(String[] args) throws Exception {
		// load a spatialized tree
		String fileName = PathManager.getInstallDir() + "/data/opf/mod_Rauh_14.opf";
		OPFLoader loader = new OPFLoader(fileName);

		ArchiTree tree = new ArchiTree();
		try {
			// If loading fails, the empty tree created above is kept and the run goes on with no
			// leaf nodes.
			tree = loader.load();
		} catch (Exception e) {
			System.out.println("peux pas ouvrir le fichier");
			e.printStackTrace();
		}

		List<Node> nodes = new ArrayList<Node>();
		int nn = 4;
		for (ArchiNode nd : tree.getNodes()) {
			SimpleGeometry sg = nd.getGeometry();
			if (sg != null && sg instanceof MeshGeometry) {

				MeshGeometry meshGeom = (MeshGeometry) sg;
				Mesh mesh = meshGeom.getTransformedMesh();

				SimpleMesh sm = new SimpleMesh(mesh.getPoints());
				if (sm.getPoints().length > 2) {
					SimpleMesh msh = new SimpleMesh(sm.getPoints());
					msh.scale(0.01f);
					nodes.add(new Node(1, nn, msh, new TranslucentModel(0f)));
					nn++;
				}
			}
		}

		System.out.println("computing HullMesh");
		SimpleMesh mesh = HullMesh.getMesh(tree.getNodes());
		mesh.scale(0.01f);
		mesh = mesh.getTranslatedCopy(new Point3f(0.5f, 2.5f, 0f));

		Node volume = new Node(2,1,mesh);
		LeafInclinationDistribution lidf = new LidfEllipsoidal(2f);
		float lad = 0.4f;
		InterceptionModel tm = new TurbidMedium(lidf,lad);
		volume.setInterceptionModel(tm);
		nodes.add(volume);

		Scene s = new Scene(nodes);
		Vector3f direction = new Vector3f(-0.25f, -0.4f, 1.15f);
		direction.normalize();

		int totalPixelsNumber = 900 * 1000;
		// Square pixels chosen so the table holds about 900 000 cells. Area 90 gives a side of
		// 0.01, and each table dimension is its bounding box extent over that side.
		double pixelSize = Math.sqrt(s.getArea() / totalPixelsNumber);
		int xTableSize = (int) ((s.getBoundingBox().max.x - s.getBoundingBox().min.x) / pixelSize);
		int yTableSize = (int) ((s.getBoundingBox().max.y - s.getBoundingBox().min.y) / pixelSize);
		System.out.println(
				"Pixel table size: " + xTableSize + " x " + yTableSize + "\t(" + xTableSize * yTableSize + ")");
		float directionalLight = 1f;

		Mir m = new Mir(0, s, xTableSize, yTableSize, direction, directionalLight, true);
		m.execute();

		ArrayList<BufferedImage> images = new ArrayList<BufferedImage>();
		images.add(m.getImage(0));
		images.add(m.getImage(1));
		images.add(m.getImage(2));

		JTabbedPane tabs = new JTabbedPane();
		tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		int cpt = 0;
		JFrame f = new JFrame("Mir image test");
		for (BufferedImage i : images) {
			JLabel l = new JLabel("Image", new ImageIcon(i), javax.swing.SwingConstants.RIGHT);
			tabs.add("Mir_" + cpt++, new JScrollPane(l));
		}
		f.getContentPane().add(tabs, BorderLayout.CENTER);
		f.setSize(400, 400);
		f.setVisible(true);

		System.out.println(s.getBoundingBox());
	}

}
