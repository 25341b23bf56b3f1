/*
 * Projects every scene node's mesh onto a ground grid along one light direction and keeps, for
 * each cell, the highest hit and its node. It then credits each cell's top node with part of the
 * light that falls on that cell. The constructor checks the table sizes and derives cell sizes
 * from the scene bounding box. execute must run before getImage, because projection fills the
 * pixel table that both interception and drawing read. Nodes carry values between steps through
 * keys: projectNodes stores "ratioArea", which lightPixelInterception reads back.
 */
package jeeb.workspace.archimedes.mmr;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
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
import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.workspace.archimedes.util.BoundingBox;

public class SimpleHit
{


	private int index;

	private Scene scene;


	/**
	 * Grid dimensions in cells along x and y; both are checked to be positive.
	 */
	private int xTableSize, yTableSize;
	private Vector3f direction;
	private float directionalLight;

	private boolean toricity;

	/**
	 * One entry per ground cell, holding the highest hit seen so far; null means nothing projected
	 * there.
	 */
	private PixelInfo pixTable[][];

	private float xPixelSize, yPixelSize;


	/**
	 * Throws before allocating anything if either table size is zero or negative, so a built
	 * SimpleHit always has a non-empty table.
	 */
	public SimpleHit(int index, Scene scene, int xTableSize, int yTableSize, Vector3f direction, float directionalLight, boolean toricity)
		throws Exception {

		this.index = index; 
		this.scene = scene;

		if (xTableSize <= 0)
			throw new Exception("Mir error, index: " + index + ", xTableSize: " +
				xTableSize + " must be greater than zero, aborted");

		if (yTableSize <= 0) throw new Exception("Mir error, index: " + index +
		", yTableSize: " + yTableSize + " must be greater than zero, aborted");

		this.xTableSize = xTableSize;
		this.yTableSize = yTableSize;

		this.direction = direction; // this direction must be normalized for
		// the good computing of interceptions and intercepting-surface
		this.directionalLight = directionalLight;

		this.toricity = toricity;

		pixTable =  new PixelInfo[xTableSize][yTableSize];

		BoundingBox bbox = scene.getBoundingBox();
		// Cell size is the bounding-box extent divided by the cell count; for example, x from 0 to
		// 10 with 100 cells gives 0.1.
		xPixelSize = (bbox.getMax().x-bbox.getMin().x)/xTableSize;
		yPixelSize = (bbox.getMax().y-bbox.getMin().y)/yTableSize;

	}

	/**
	 * Stores the node's objects projections and the sky direct light(s) interception on the pixel table
	 * 
	 */
	public void execute() {
		projectNodes();
		lightInterception();
	}

	private void projectNodes() {
		Collection<Node> nodes = scene.getNodes();
		for (Node node : nodes) {
			int id = node.getId();
			SimpleMesh mesh = node.getMesh();
			float projectArea[] = new float[2];
			// projectOnGround returns the cells the mesh covers, each with a height value in val,
			// and fills the two entries of projectArea.
			ArrayList<MeshProjectionTest.Pixel> shapeProjection =
				(new MeshProjectionTest()).projectOnGround(mesh,
					id, direction, scene.getBoundingBox().getMin(),
					xTableSize, yTableSize, xPixelSize, yPixelSize, projectArea);
			// Stays 0 when the second area is not positive, which avoids a division by zero and
			// gives that node no interception.
			float ratioArea = 0f;
			if (projectArea[1]>0){
				ratioArea = projectArea[0]/projectArea[1];
			}
			
			// Must be stored before lightInterception runs, since lightPixelInterception unboxes
			// this value for every hit of the node.
			node.set("ratioArea", ratioArea);
			for (MeshProjectionTest.Pixel pix : shapeProjection) {
				int i = pix.i;
				int j = pix.j;
				// In toric mode, cells that fall off one edge re-enter from the opposite edge; for
				// example, with 100 cells, i = -3 becomes 97 and i = 105 becomes 5.
				if (toricity) { 
					// wrap the pixel coordinates around the table
					while (i < 0)
						i += xTableSize;
					while (j < 0)
						j += yTableSize;
					while (i >= xTableSize)
						i -= xTableSize;
					while (j >= yTableSize)
						j -= yTableSize;
					if (pixTable[i][j] == null) {
						pixTable[i][j] = new PixelInfo(pix.val,
							node);
					} else if (pixTable[i][j].height < pix.val) {
						pixTable[i][j] = new PixelInfo(pix.val,
							node);
					}
				} else {
					// Without toricity, any cell outside the table is dropped.
					if(i>=0 && i< xTableSize && j >=0 && j< yTableSize){
						if (pixTable[i][j] == null) {
							pixTable[i][j] = new PixelInfo(pix.val,
								node);
						} else if (pixTable[i][j].height < pix.val) {
							pixTable[i][j] = new PixelInfo(pix.val,
								node);
						}
					}
				}
			}
		}
	}

	private void lightInterception() {
		// Each cell gets an equal share of the scene area; for example, an area of 9 over 90000
		// cells gives 0.0001 per cell.
		float pixelArea = scene.getArea()/(xTableSize*yTableSize);
		float pixelIrradiance = directionalLight*pixelArea;
		// For a normalized direction, the z component is the cosine of the zenith angle.
		float cosZenith = direction.getZ();
		for (int i = 0; i < xTableSize; i++) {
			for (int j = 0; j < yTableSize; j++) {
				lightPixelInterception(cosZenith, pixTable[i][j], pixelIrradiance);
			}
		}
	}

	/**
	 * compute direct radiation interception at the level of a pixel,
	 * i.e. interception through the objects on the pixel stack.
	 *
	 * @param cosZenith
	 *            cosine of radiation zenith angle : its vertical projection
	 * @param hit
	 *            the pixelInfo of the highest hit in the modelPixel stack at the
	 *            considered pixel coordinate.
	 * @param pixelIrradiance
	 *            the light received by the pixel
	 */
	public void  lightPixelInterception(float cosZenith,
		PixelInfo hit, float pixelIrradiance) {
		// A null cell received no projection, so it credits no node.
		if (hit != null) {
			Node node = hit.node;
			InterceptionModel model = node.getInterceptionModel();
			// The node's model must be a SurfacicInterceptionModel or this cast throws; entry 0 of
			// the result is used as the intercepted amount.
			float[] ip = (((SurfacicInterceptionModel) model).interception(pixelIrradiance));
			float intercepted = ip[0];

			Float ratioA = (Float) node.get("ratioArea");
			// Adds to the node's running total, so a node collects light from every cell it tops,
			// and from every SimpleHit run on the same node.
			node.addInterceptedLight(ratioA*intercepted);


		}
	}

	// ---------------------------------------------------------------------------------

	public BufferedImage getImage(int colorOption) {
		// Heights are coloured relative to the scene's z range from the bounding box.
		return SimpleHitImage.getImage(this.pixTable, colorOption,
			direction, scene.getBoundingBox().getMin().z, scene.getBoundingBox().getMax().z);
	}

	/**
	 * Splits the polygon into a fan of triangles from pts[0] and sums half the lengths of their
	 * edge cross products. For example, the unit square (0,0,0),(1,0,0),(1,1,0),(0,1,0) gives two
	 * crosses of length 1, so the area is 2/2 = 1. At least two points are required because pts[1]
	 * is read.
	 */
	public static float polygonArea(Point3f[] pts) {
		float area = 0.f;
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
		area /= 2;

		return area;
	}

	/**
	 * Gathers each face's points through its index path and adds that face's polygon area.
	 */
	public static float meshArea(SimpleMesh mesh) {
		float area = 0.f;

		for (int f = 0; f < mesh.getPaths().length; f++) {
			Point3f[] pts = new Point3f[mesh.getPaths()[f].length];
			int n = 0;
			for (int p : mesh.getPaths()[f]) {
				pts[n] = mesh.getPoints()[p];
				n++;
			}
			area += polygonArea(pts);
		}
		return area;
	}

	public void setArchinodeArea(Collection<Node> nodes){
		for (Node node : nodes){
			SimpleMesh mesh = node.getMesh();
			float area = meshArea(mesh);
			// Stored under "nodeArea", separate from the "ratioArea" key used by projection.
			node.set("nodeArea",area);
		}
	}

	public void clearPixTable() {
		for (int i=0; i< pixTable.length; i++){
			for (int j = 0; j< pixTable[i].length; j++){
				pixTable[i][j] = null;
			}
		}
		// After this call the table is gone, so execute and getImage can no longer be used on this
		// instance.
		pixTable = null;
	}

	/**
	 * Demo: loads an OPF tree, turns its mesh geometries into scaled nodes, adds a hull volume
	 * node, lights the scene vertically and shows three colourings.
	 */
	public static void main(String args[]) throws Exception {


		String fileName = PathManager.getInstallDir() + "/data/opf/mod_Rauh_14.opf";
		OPFLoader loader = new OPFLoader(fileName);
		ArchiTree tree = new ArchiTree();
		try {
			tree = loader.load();
		} catch (Exception e) {
			System.out.println("peux pas ouvrir le fichier");
			e.printStackTrace();
		}

		List<Node> nodes = new ArrayList<Node>();

		// Mesh node ids start at 4 and go up by one for each node added.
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
					nodes.add(new Node(1, nn, msh, new TranslucentModel(0)));
					nn++;

				}
			}
		}

		System.out.println("computing HullMesh");

		SimpleMesh mesh = HullMesh.getMesh(tree.getNodes());
		mesh.scale(0.01f);
		mesh = mesh.getTranslatedCopy(new Point3f(0.5f, 2.5f, 0));



		Node volume = new Node(2,1,mesh);

		InterceptionModel tm = new TranslucentModel(0.5f);
		volume.setInterceptionModel(tm);

		nodes.add(volume);

		// ----
		Scene s = new Scene(nodes);
		Vector3f direction = new Vector3f(0, 0, 1);
		direction.normalize();

		// Aims for about 90000 square cells: with an area of 9, pixelSize is sqrt(9/90000) = 0.01,
		// so a 3 by 3 box gives 300 by 300.
		int totalPixelsNumber = 90000;
		double pixelSize = Math.sqrt(s.getArea()/totalPixelsNumber);
		int xTableSize = (int) ((s.getBoundingBox().max.x-s.getBoundingBox().min.x)/pixelSize);
		int yTableSize = (int) ((s.getBoundingBox().max.y-s.getBoundingBox().min.y)/pixelSize);

		System.out.println("Pixel table size: " + xTableSize + " x "+ yTableSize + "\t(" + xTableSize*yTableSize + ")");

		float directionalLight = 1f; // 1 W/m2.

		SimpleHit m = new SimpleHit(0, s, xTableSize, yTableSize, direction, directionalLight,true);

		m.execute();

		ArrayList<BufferedImage> images = new ArrayList<BufferedImage>();

		// Options 0, 1 and 2 select the HEIGHT, TYPE and OVERLAPS colourings of SimpleHitImage.
		images.add(m.getImage(0));
		images.add(m.getImage(1));
		images.add(m.getImage(2));


		JTabbedPane tabs = new JTabbedPane();
		tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		int cpt = 0;
		JFrame f = new JFrame("Mir image test");


		for (BufferedImage i : images) {
			JLabel l = new JLabel("Image", new ImageIcon(i), JLabel.RIGHT);
			tabs.add("Mir_" + cpt++, new JScrollPane(l));
		}

		f.getContentPane().add(tabs, BorderLayout.CENTER);
		f.setSize(400, 400);

		f.setVisible(true);


		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		System.out.println(s.getBoundingBox());

	}



}
