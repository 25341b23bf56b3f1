package jeeb.lib.archimed2.instrument.emitters;

import java.util.ArrayList;

import javax.vecmath.Point2f;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

/**
 * This emitter doesn't hit point directly. It launch rays from a parallel
 * position near a canopy top. The center is not the actual averaged center from
 * the laser points; This position has been elevated to avoid ray launched from
 * inside the canopy.
 * 
 * 
 */
public class HorizontalParallelEmitter extends Emitter {

	private Vector3f direction;
	private Point3f center;
	private Point3f currentCellPosition;
	private float intensity;
	private ArrayList<Point2f> positions;
	private ArrayList<Point2i> indices;
	private int numberOfRays;

	/**
	 * Number of cell in width (x) and height (y)
	 */
	private Point2i gridSize;

	/**
	 * Generate for each ray a parallel position shifted from the center of the
	 * bounding box of the laser points covering the canopy. The ray start points
	 * are raised above the top of the bounding box by a margin, in order to avoid
	 * ray which starts from inside the canopy
	 * 
	 * @param targetBoundingBox bounding box of the target laser point cloud
	 * @param direction direction for all rays
	 * @param maxNumberOfRays maximum ray generated
	 * @param intensity intensity assigned to each ray
	 */
	public HorizontalParallelEmitter(BoundingBox3f targetBoundingBox, Vector3f direction, int maxNumberOfRays,
			float intensity) {
		Point3f bboxSize = new Point3f(targetBoundingBox.getMax());
		bboxSize.sub(targetBoundingBox.getMin());
		float width = bboxSize.x;
		float height = bboxSize.y;
		// One ray per square cell of side step, with counts floored. Example: a 20 × 10 box with
		// 50 rays gives step 2 and a 10 × 5 grid. Zero rays or a zero-width box leaves the grid
		// empty.
		float step = (float) Math.sqrt(width * height / maxNumberOfRays);
		int nWidth = (int) (width / step);
		int nHeight = (int) (height / step);
		positions = new ArrayList<Point2f>();
		indices = new ArrayList<Point2i>();
		// Add an empty indice, for correspond with first empty position
		indices.add(null);
		for (int x = 0; x < nWidth; x++)
			for (int y = 0; y < nHeight; y++) {
				// Shift start positions relative to the center, avoid Z component
				positions.add(new Point2f(((float) x - (nWidth - 1) / 2f) * step,
						((float) y - (nHeight - 1) / 2f) * step));
				indices.add(new Point2i(x, y));
			}

		this.gridSize = new Point2i(nWidth, nHeight);
		// Ray starting points raised by a margin above the bounding box top
		float margin = 0.5f;
		// Only z gets the margin; x and y are the middle of the box.
		center = new Point3f(0.5f * (targetBoundingBox.getMax().x + targetBoundingBox.getMin().x),
				0.5f * (targetBoundingBox.getMax().y + targetBoundingBox.getMin().y),
				(targetBoundingBox.getMax().z) + margin);

		// Stored without copying, so every ray is built with this same instance.
		this.direction = direction;
		this.numberOfRays = positions.size();
		this.intensity = intensity;
	}

	@Override
	public Ray getRay() {
		if (positions.size() == 0) {
			return null;
		}

		computeStartingPoint();

		// Removing both heads keeps indices one behind positions. After this call indices.get(0)
		// is the cell of the returned ray.
		positions.remove(0);
		indices.remove(0);
		return new Ray(new LineSegment(currentCellPosition, direction, Float.MAX_VALUE), this.intensity, launchPhoton);
	}

	/**
	 * Null before the first getRay. Each call builds a fresh point, so earlier returned values
	 * don't change.
	 */
	public Point3f getCurrentCellPosition() {
		return currentCellPosition;
	}

	private void computeStartingPoint() {
		Point2f position = positions.get(0);

		// Shift the center along the horizontal axes
		currentCellPosition = new Point3f(center);
		// Offsets follow the world x and y axes, not the ray direction. The start points therefore
		// always form a horizontal plane at the raised height.
		Vector3f xAxis = new Vector3f(1, 0, 0);
		xAxis.scale(position.x);
		Vector3f yAxis = new Vector3f(0, 1, 0);
		yAxis.scale(position.y);

		currentCellPosition.add(xAxis);
		currentCellPosition.add(yAxis);
	}

	@Override
	public int getRemainingRays() {
		return this.positions.size();
	}

	@Override
	public int getNumberOfRays() {
		return numberOfRays;
	}

	@Override
	public Point2i getIndicesGridSize() {

		return this.gridSize;
	}

	@Override
	public Point2i getCurrentIndices() {

		// Returns the stored instance, not a copy. Null before the first getRay.
		return this.indices.get(0);
	}

	@Override
	public Object clone() {
		HorizontalParallelEmitter h = null;
		try {
			h = (HorizontalParallelEmitter) super.clone();

		} catch (CloneNotSupportedException cnse) {
			/*
			 * should not happen as this class is Cloneable
			 */
			System.err.println(System.err + "/" + cnse.getMessage());
		}
		// currentCellPosition stays shared with the original. computeStartingPoint replaces it
		// instead of mutating it, so the two don't affect each other.
		h.center = new Point3f(this.center);
		h.gridSize = new Point2i(this.gridSize);
		h.direction = new Vector3f(this.direction);
		h.intensity = this.intensity;
		h.numberOfRays = this.numberOfRays;
		h.indices = (ArrayList<Point2i>) this.indices.clone();
		h.positions = (ArrayList<Point2f>) this.positions.clone();
		return h;
	}
}
