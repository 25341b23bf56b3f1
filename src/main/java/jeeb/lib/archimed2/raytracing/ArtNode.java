package jeeb.lib.archimed2.raytracing;

import java.util.Arrays;

import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.geometry.shapes.VolumicShape;
import jeeb.workspace.archimedes.raytracing.RadiativeModel;

/**
 * A scene element for the ray tracing: shapes, optional bounding shapes (a cheap pre-test, null
 * for none), a radiative model, and the energy absorbed by each shape (NaN until hit).
 */
public class ArtNode {

	private int ownerId;
	private int id;
	private Shape[] shapes = new Shape[0];
	private VolumicShape[] boundingShapes = new VolumicShape[0];
	private RadiativeModel radiativeModel;
	private float[] radiativeBalance = new float[0];

	/**
	 * @param ownerId the plant index in the scene
	 * @param id the node index in its plant
	 */
	public ArtNode(int ownerId, int id) {
		this.ownerId = ownerId;
		this.id = id;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public int getId() {
		return id;
	}

	public Shape[] getShape() {
		return shapes;
	}

	public void setShape(Shape[] shapes) {
		this.shapes = shapes;
		boundingShapes = new VolumicShape[shapes.length];
		radiativeBalance = new float[shapes.length];
		Arrays.fill(radiativeBalance, Float.NaN);
	}

	public VolumicShape[] getBoundingShape() {
		return boundingShapes;
	}

	public RadiativeModel getRadiativeModel() {
		return radiativeModel;
	}

	public void setRadiativeModel(RadiativeModel radiativeModel) {
		this.radiativeModel = radiativeModel;
	}

	/** energy absorbed by each shape, NaN for a shape never hit */
	public float[] getRadiativeBalance() {
		return radiativeBalance;
	}

	public void addEnergy(int shapeId, float energy) {
		if (Float.isNaN(radiativeBalance[shapeId])) {
			radiativeBalance[shapeId] = 0;
		}
		radiativeBalance[shapeId] += energy;
	}

	@Override
	public String toString() {
		return "ArtNode " + ownerId + "." + id;
	}
}
