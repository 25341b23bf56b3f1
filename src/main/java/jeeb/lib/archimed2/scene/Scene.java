package jeeb.lib.archimed2.scene;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.geometry.shapes.ShapeUtils;
import jeeb.lib.archimed2.geometry.shapes.Sphere;
import jeeb.lib.archimed2.geometry.shapes.TriangulatedMesh;
import jeeb.lib.archimed2.raytracing.ArtNode;
import jeeb.workspace.archimedes.raytracing.RadiativeModel;
import jeeb.lib.archimed2.raytracing.interceptionmodel.TranslucentModel;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayIntersection;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Lambertian;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

/**
 * The ArtNodes of a ray tracing, their radiative models, and the box they lie in (the box of their
 * finite shapes, or a box set by the caller, or widened to a plot).
 */
public class Scene {

	/** reflectance of the default Lambertian surfaces (leaves and floor) */
	public static final float DEFAULT_REFLECTANCE = 0.5f;
	/** transparency of the porous surfaces */
	public static final float DEFAULT_TRANSPARENCY = 0.5f;

	private ArrayList<ArtNode> artNodes;
	private BoundingBox3f boundingBox;

	public Scene() {
		this(new ArrayList<ArtNode>());
	}

	public Scene(List<ArtNode> artNodes) {
		this.artNodes = new ArrayList<ArtNode>(artNodes);
		updateBoundingBox();
	}

	public List<ArtNode> getArtNodes() {
		return artNodes;
	}

	private void updateBoundingBox() {
		BoundingBox3f box = null;
		for (ArtNode node : artNodes) {
			for (Shape s : node.getShape()) {
				BoundingBox3f b = ShapeUtils.getBoundingBox(s);
				if (b == null) continue;
				if (box == null) {
					box = new BoundingBox3f(new Point3f(b.getMin()), new Point3f(b.getMax()));
				} else {
					box.update(b.getMin());
					box.update(b.getMax());
				}
			}
		}
		if (box == null) {
			box = new BoundingBox3f(new Point3f(0, 0, 0), new Point3f(1, 1, 1));
		}
		// a flat scene still gets some thickness
		if (box.getMax().z - box.getMin().z <= 0) {
			box.getMax().z = box.getMin().z + 1;
		}
		boundingBox = box;
	}

	public BoundingBox3f getBoundingBox() {
		return boundingBox;
	}

	public void setBoundingBox(BoundingBox3f boundingBox) {
		this.boundingBox = boundingBox;
	}

	/**
	 * Sets the horizontal extent of the box to the plot.
	 */
	public void setPlotBox(PlotBox plotBox) {
		boundingBox.getMin().x = plotBox.min.x;
		boundingBox.getMin().y = plotBox.min.y;
		boundingBox.getMax().x = plotBox.max.x;
		boundingBox.getMax().y = plotBox.max.y;
	}

	/** Lambertian surfaces of the default reflectance on every node. */
	public void applyLambertian() {
		applyLambertian(DEFAULT_REFLECTANCE, 0);
	}

	public void applyLambertian(float reflectance, float transmittance) {
		for (ArtNode node : artNodes) {
			node.setRadiativeModel(new RadiativeModel(new Lambertian(reflectance, transmittance), null));
		}
	}

	/**
	 * Porous Lambertian surfaces on every node: a ray goes through with the default transparency,
	 * else it meets a Lambertian surface of the default reflectance.
	 */
	public void applyPorous() {
		for (ArtNode node : artNodes) {
			node.setRadiativeModel(new RadiativeModel(new Lambertian(DEFAULT_REFLECTANCE, 0), new TranslucentModel(
					DEFAULT_TRANSPARENCY)));
		}
	}

	/** A Lambertian floor of the default reflectance. */
	public void addFloor() {
		addFloor(DEFAULT_REFLECTANCE, 0);
	}

	/**
	 * Adds a node covering the bottom of the box, facing up.
	 */
	public void addFloor(float reflectance, float transmittance) {
		Point3f min = boundingBox.getMin(), max = boundingBox.getMax();
		Point3f[] pts = {new Point3f(min.x, min.y, min.z), new Point3f(max.x, min.y, min.z),
				new Point3f(max.x, max.y, min.z), new Point3f(min.x, max.y, min.z)};
		ArtNode floor = new ArtNode(-1, artNodes.size());
		floor.setShape(new Shape[] {new TriangulatedMesh(pts, new int[][] {{0, 1, 2, 3}})});
		floor.setRadiativeModel(new RadiativeModel(new Lambertian(reflectance, transmittance), null));
		artNodes.add(floor);
	}

	/**
	 * Adds a node of spheres, Lambertian of the default reflectance, and widens the box to them.
	 */
	public void addSphere(Sphere[] spheres) {
		ArtNode node = new ArtNode(-1, artNodes.size());
		node.setShape(spheres);
		node.setRadiativeModel(new RadiativeModel(new Lambertian(DEFAULT_REFLECTANCE, 0), null));
		artNodes.add(node);
		updateBoundingBox();
	}

	/**
	 * Adds to the node met by the ray the energy it took: the whole intensity of an absorbed
	 * ray, or the part absorbed at a scattering.
	 */
	public void addAShot(Ray ray, RayShot rayShot) {
		RayIntersection inter = ray.getSurroundingContext().rayInter;
		if (inter == null || inter.artNodeVoxelID == null) {
			return;
		}
		float energy = rayShot.absorption() ? rayShot.getIntensity() : ray.getLastAbsorbedIntensity();
		artNodes.get(inter.artNodeVoxelID.nodeID).addEnergy(inter.artNodeVoxelID.shapeID, energy);
	}
}
