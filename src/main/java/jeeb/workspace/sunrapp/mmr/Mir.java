package jeeb.workspace.sunrapp.mmr;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.mmr.PixelInfo;
import jeeb.workspace.archimedes.mmr.PixelTable;
import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TurbidMedium;
import jeeb.workspace.archimedes.radiativemodel.VolumicInterceptionModel;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.Scene;
import jeeb.workspace.archimedes.util.BoundingBox;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

/**
 * Projects every node mesh onto a pixel grid over the scene bounding box along direction, then
 * passes the directional value down each pixel's stack of hits. execute must run before getImage
 * or any pixel counting.
 */
public class Mir implements MirProgressInterface {

	private int index;
	private Scene scene;
	private int xTableSize;
	private int yTableSize;
	private Vector3f direction;
	private float directionalLight;
	private boolean toricity;
	private PixelTable table; // list of nodes touched by projection Meshes for
								// each pixel
	private float xPixelSize;
	private float yPixelSize;

	/**
	 * Both resolutions must be positive. Pixel size is the bounding-box extent over the
	 * resolution, e.g. a width of 10 at 200 pixels gives 0.05.
	 */
	public Mir(int index, Scene scene, int xResolution, int yResolution, Vector3f direction, float directionalLight, boolean toricity) throws Exception {
		this.index = index;
		this.scene = scene;

		if (xResolution <= 0) {
			throw new Exception("Mir error, index: " + index + ", xTableSize: " + xResolution + " must be greater than zero, aborted");
		}
		if (yResolution <= 0) {
			throw new Exception("Mir error, index: " + index + ", yTableSize: " + yResolution + " must be greater than zero, aborted");
		}
		this.xTableSize = xResolution;
		this.yTableSize = yResolution;
		this.direction = direction;
		this.directionalLight = directionalLight;
		this.toricity = toricity;
		table = new PixelTable(xResolution, yResolution);
		
		BoundingBox bbox = scene.getBoundingBox();
		xPixelSize = (bbox.getMax().x - bbox.getMin().x) / xResolution;
		yPixelSize = (bbox.getMax().y - bbox.getMin().y) / yResolution;
	}

	public void execute() {
		projectNodes();
		lightInterception();
	}

	/**
	 * Projection of all meshes of nodes
	 */
	private void projectNodes() {
		// Creating of a table containing each Pixel of the bounding box
		// initialization for projection of all meshes

		// table initialization:
		int id = 0; // to distinguish node projections
		Collection<Node> nodes = scene.getNodes();
		for (Node node : nodes) {
			id = node.getId();
			SimpleMesh mesh = node.getMesh();
			float[] projectArea = new float[2]; // projectArea[0] illumatedArea, projectArea[1] top Area
			ArrayList<MeshProjection.Pixel> shapeProjection = new MeshProjection().projectOnGround(mesh, id,
				direction, 
				scene.getBoundingBox().getMin(), xTableSize, yTableSize, xPixelSize, yPixelSize, projectArea);
			// Ratio of illuminated to top area; it stays 0 when the top area is 0, which avoids a
			// division by zero. Surface interception is weighted by it, so projection must come
			// before interception.
			float ratioArea = 0;
			if (projectArea[1] > 0) {
				ratioArea = projectArea[0] / projectArea[1];
			}
			node.set("ratioArea", ratioArea);
			for (MeshProjection.Pixel pix : shapeProjection) {
				// we add a PixelInfo object containing the node and the height
				// of the ray hit
				int i = pix.i;
				int j = pix.j;

				// Toric scenes wrap indices back into the grid: with 100 columns, i = -1 becomes
				// 99 and i = 205 becomes 5. Without toricity, out-of-grid pixels are dropped.
				if (toricity) {
					while (i < 0) {
						i += xTableSize;
					}
					while (j < 0) {
						j += yTableSize;
					}
					while (i >= xTableSize) {
						i -= xTableSize;
					}
					while (j >= yTableSize) {
						j -= yTableSize;
					}
					ArrayList<PixelInfo> stack = table.pixTable[i][j];
					stack.add(new PixelInfo(pix.val, node));
				} else {
					if ((i >= 0) && (i < xTableSize)) {
						if ((j >= 0) && (j < yTableSize)) {
							ArrayList<PixelInfo> stack = table.pixTable[i][j];
							stack.add(new PixelInfo(pix.val, node));
						}
					}
				}
			}
		}
		for (int i = 0; i < xTableSize; i++) {
			for (int j = 0; j < yTableSize; j++) {
				// sort according to z value
				table.pixTable[i][j].trimToSize();
				table.pixTable[i][j].trimToSize();
				// lightPixelInterception and setLitPixels treat index 0 as the first element the
				// ray meets, so this order drives the whole stack walk.
				Collections.sort(table.pixTable[i][j]);
			}
		}
	}

	/**
	 * light interception by all elements for all pixels
	 */
	private void lightInterception() {
		// Scene area is shared evenly by the pixels. An area of 100 on a 10 x 10 grid gives 1 per
		// pixel, so each pixel receives directionalLight * 1.
		float pixelArea = scene.getArea() / (xTableSize * yTableSize);
		float pixelIrradiance = directionalLight * pixelArea;
		float cosZenith = direction.getZ();
		for (int i = 0; i < xTableSize; i++) {
			for (int j = 0; j < yTableSize; j++) {
				lightPixelInterception(cosZenith, table.pixTable[i][j], pixelIrradiance);
			}
		}
	}

	/**
	 * light interception by all elements for one pixel (stack, with possibly
	 * volume models)
	 */
	public void lightPixelInterception(float cosZenith, ArrayList<PixelInfo> stack, float pixelIrradiance) {
		float angle_rad = (float) Math.acos(cosZenith);
		float transmitted = pixelIrradiance;
		ArrayList<Node> volumes = new ArrayList<Node>();
		double upperInterceptHeight = 0.0;
		for (int s = 0; s < stack.size(); s++) {
			PixelInfo hit = stack.get(s);
			Node node = hit.node;
			InterceptionModel model = node.getInterceptionModel();
			// On the first hit no volume is open yet, so nothing is attenuated above it.
			if (s > 0) {
				// interception by volumes before collision
				// apply interception law on each volume in the ascending
				// sorted array
				if (volumes.size() > 0) {
					// first is the top one
					float kExtTotal = 0f;
					// The path through open volumes is the height drop between consecutive hits
					// over cosZenith. Heights 2.0 then 1.5 with cosZenith 0.5 give 1.0.
					double pathlength = (upperInterceptHeight - hit.height) / cosZenith;
					for (Node vol : volumes) {
						VolumicInterceptionModel vModel = (VolumicInterceptionModel) vol.getInterceptionModel();
						kExtTotal += vModel.getKExtLinear(angle_rad);
					}
					// beam normal intensity downstream from all the previous
					float[] ip = TurbidMedium.interception(transmitted, kExtTotal, (float) pathlength);
					float totalInterception = ip[0];
					transmitted = ip[1];
					// this intercepted value goes to the compartments
					// proportionally to their kExtLinear
					for (Node vol : volumes) {
						VolumicInterceptionModel vModel = (VolumicInterceptionModel) vol.getInterceptionModel();
						// The volume interception is split by each volume's share of kExtTotal, so
						// the shares add back up to totalInterception.
						float intercepted = vModel.getKExtLinear(angle_rad) / kExtTotal * totalInterception;
						vol.addInterceptedValue(intercepted);
					}
				}
				// existing volumes are below the considered surface
			}
			upperInterceptHeight = hit.height;
			// A volumic node toggles: its first hit opens it and its next hit closes it, so its
			// mesh must give entry and exit hits in pairs per pixel.
			if (model instanceof VolumicInterceptionModel) {
				if (volumes.contains(node)) {
					volumes.remove(node);
				} else {
					volumes.add(node);
				}
			} else {
				// Any non-volumic model is cast to SurfacicInterceptionModel. ip[0] is kept by the
				// node and ip[1] continues to the lower hits.
				float[] ip = ((SurfacicInterceptionModel) model).interception(transmitted);
				float intercepted = ip[0];
				float passingThrough = ip[1];
				Float areaRatio = (Float) node.get("ratioArea");
				node.addInterceptedValue(intercepted * areaRatio);
				transmitted = passingThrough;
			}
		}
	}

	/**
	 * an image of the light interception map, colored according to
	 * colorOption
	 */
	@Override
	public BufferedImage getImage(int colorOption) {
		return MirImage.getImage(table, colorOption, direction, scene.getBoundingBox().getMin().z, scene.getBoundingBox().getMax().z);
	}

	/**
	 * Fan triangulation around point 0, summing the absolute triangle areas, so it is exact for
	 * convex planar polygons. It needs at least two points, and two give 0. For a unit square, two
	 * cross products of length 1 sum to 2, giving an area of 1.
	 */
	public static float polygonArea(Point3f[] pointList) {
		float area = 0f;
		Vector3f triangleArea = new Vector3f(new Point3f(0f, 0f, 0f));
		/* Compute area as a fan of triangles around the first point */
		Vector3f vec1 = new Vector3f(pointList[1]);
		vec1.sub(pointList[0]);// v1 = substraction with start point coordinate
		for (int n = 1; n < pointList.length - 1; n++) {
			Vector3f vec2 = new Vector3f(pointList[n + 1]);
			vec2.sub(pointList[0]);// substraction with first coordinate
			triangleArea.cross(vec1, vec2); // the norm of the cross product is
											// twice the area of the triangle
			area += triangleArea.length();
			vec1.set(vec2);
		}
		area /= 2f; // get the real area by dividing by 2
		return area;
	}

	public static float meshArea(SimpleMesh mesh) {
		float area = 0f;
		for (int f = 0; f < mesh.getPaths().length; f++) {
			int n = 0;
			Point3f[] pts = new Point3f[mesh.getPaths()[f].length];
			for (int p : mesh.getPaths()[f]) {
				pts[n] = mesh.getPoints()[p];
				n++;
			}
			float subArea = polygonArea(pts);
			area += subArea;
		}
		return area;
	}

	/**
	 * stores the mesh area of each node in its "nodeArea" attribute
	 */
	public void setArchinodeArea(Collection<Node> nodes) {
		for (Node node : nodes) {
			SimpleMesh mesh = node.getMesh();
			float area = meshArea(mesh);
			node.set("nodeArea", area);
		}
	}

	private void addLitPixelsAttribute(Collection<Node> nodes, int nbDirections) {
		for (Node node : nodes) {
			int[] lit = new int[nbDirections];
			node.set("LitPixels", lit);
		}
	}

	/**
	 * Counts, per direction, the pixels where a node is the top element. Nodes need the
	 * "LitPixels" array with a length above direction.
	 */
	private void setLitPixels(Collection<Node> nodes, int direction) {
		for (int i = 0; i < xTableSize; i++) {
			for (int j = 0; j < yTableSize; j++) {
				ArrayList<PixelInfo> stack = table.pixTable[i][j];
				if (stack.size() > 0) {
					Node nd = table.pixTable[i][j].get(0).node;
					int[] litPix = (int[]) nd.get("LitPixels");
					litPix[direction]++;
				}
			}
		}
	}

	private void setNbPixels(Collection<Node> nodes, int direction) {
		for (int i = 0; i < xTableSize; i++) {
			for (int j = 0; j < yTableSize; j++) {
				ArrayList<PixelInfo> stack = table.pixTable[i][j];
				if (stack.size() > 0) {
					// The set counts a node once per pixel even when it has several hits there.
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

	public Point3f computePointsBarycentre(SimpleMesh mesh) {
		Point3f barycenter = new Point3f();
		for (Point3f pt : mesh.getPoints()) {
			barycenter.add(pt);
		}
		// Mean of all mesh points. An empty point array gives NaN coordinates.
		barycenter.scale(1f / mesh.getPoints().length);
		return barycenter;
	}

	public PixelTable getTable() {
		return table;
	}

	@Override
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

	@Override
	public void clearTable() {
		for (int i = 0; i < table.getXSize(); i++) {
			for (int j = 0; j < table.getYSize(); j++) {
				table.pixTable[i][j].clear();
			}
		}
		// The table is unusable afterwards: image or counting methods would meet a null pixTable.
		table.pixTable = null;
	}

}
