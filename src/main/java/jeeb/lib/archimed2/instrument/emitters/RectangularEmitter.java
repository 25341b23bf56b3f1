package jeeb.lib.archimed2.instrument.emitters;

import java.util.ArrayList;

import javax.vecmath.Point2f;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.geometry.utils.VectorUtils;
import jeeb.lib.archimed2.raytracing.ray.Ray;

/**
 * Represent a simple Rectangular emitter produce a source of ray which start
 * like from a plane Can be useful as an emitter of infinite ray source like the
 * Sun
 * 
 * 
 */
public class RectangularEmitter extends Emitter {

	private Point3f origin;
	private double angle;
	private float intensity;
	private float width, height;
	private ArrayList<Point2f> positions;
	private ArrayList<Point2i> indices;
	private int numberOfRays;

	private Vector3f[] coordinatesSystem;

	/** Number of cell in width and height */
	private Point2i gridSize;

	/**
	 * Create a Rectangular emitter
	 * 
	 * @param origin Centered origin of this rectangle
	 * @param direction The main Direction of angular cone
	 * @param maxNumberOfRays Maximum ray generated (may be less)
	 * @param angle The opening of the angular cone, use ZERO to get parallel ray
	 * @param width rectangle width
	 * @param height rectangle height
	 * @param intensity intensity assigned to each ray
	 */
	public RectangularEmitter(Point3f origin, Vector3f direction, int maxNumberOfRays, double angle, float width,
			float height, float intensity) {
		this.origin = origin;
		coordinatesSystem = VectorUtils.computeCoordinateSystem(direction);

		// each square cell of area (width * height) / maxNumberOfRays
		// is sampled with one ray
		// ( ie: 100m * 100m and 100 rays -> 10m * 10m per ray
		float step = (float) Math.sqrt(width * height / maxNumberOfRays);
		// Counts are floored, so the grid may have fewer than maxNumberOfRays cells. Zero rays or
		// a zero side leaves it empty, and getRay returns null at once.
		int nWidth = (int) (width / step);
		int nHeight = (int) (height / step);
		positions = new ArrayList<Point2f>();
		indices = new ArrayList<Point2i>();
		// Add an empty indice, for correspond with first empty position
		indices.add(null);
		for (int x = 0; x < nWidth; x++)
			for (int y = 0; y < nHeight; y++) {
				positions.add(new Point2f(((float) x - (nWidth - 1) / 2f) * step, ((float) y - (nHeight - 1)
						/ 2f) * step));
				indices.add(new Point2i(x, y));
			}
		this.numberOfRays = positions.size();
		this.intensity = intensity;
		this.width = width;
		this.height = height;
		this.angle = angle;
		this.gridSize = new Point2i(nWidth, nHeight);
	}

	@Override
	public Ray getRay() {
		if (positions.size() == 0) {
			return null;
		}

		Point2f position = positions.get(0);

		// Compute coordinate frame relative to the rectangle
		Vector3f xAxis = new Vector3f(coordinatesSystem[0]);
		Vector3f yAxis = new Vector3f(coordinatesSystem[1]);
		Vector3f zAxis = new Vector3f(coordinatesSystem[2]);

		// Half the diagonal; example: 6 × 8 gives 5. An offset equal to it maps to 1 and would
		// lean by angle from zAxis, while the center ray follows zAxis.
		float biggestSize = 0.5f * (float) Math.sqrt(width * width + height * height);

		Vector3f uX = new Vector3f(xAxis);
		uX.scale(position.x / biggestSize);
		Vector3f uY = new Vector3f(yAxis);
		uY.scale(position.y / biggestSize);
		Vector3f uZ = new Vector3f(zAxis);
		// tan(0) makes this infinite, hence the separate zero-angle branch.
		uZ.scale(1.0f / (float) Math.tan(this.angle));
		// Compute Direction
		Vector3f rayDirection = new Vector3f();
		// Zero gives parallel rays along the main direction.
		if (this.angle == 0) {
			rayDirection = new Vector3f(zAxis);
		} else {
			rayDirection.add(uX);
			rayDirection.add(uY);
			rayDirection.add(uZ);

			rayDirection.normalize();
		}

		// Removing both heads keeps indices one behind positions. After this call indices.get(0)
		// is the cell of the returned ray.
		positions.remove(0);
		indices.remove(0);
		Point3f startingPoint = new Point3f(this.origin);
		// Positions are already in the units of width and height, so no radius scaling is applied.
		// The axes are copies, so scaling them in place leaves coordinatesSystem intact.
		xAxis.scale(position.x);
		yAxis.scale(position.y);
		startingPoint.add(xAxis);
		startingPoint.add(yAxis);

		return new Ray(new LineSegment(startingPoint, rayDirection, Float.MAX_VALUE), this.intensity, launchPhoton);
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
	public Point2i getCurrentIndices() {
		// Cell of the last ray returned. Before the first getRay the head is the null placeholder.
		return new Point2i(this.indices.get(0));
	}

	@Override
	public Point2i getIndicesGridSize() {
		return this.gridSize;
	}

	@Override
	public Object clone() {
		RectangularEmitter t = null;
		try {
			t = (RectangularEmitter) super.clone();

		} catch (CloneNotSupportedException cnse) {
			/*
			 * should not happen as this class is Cloneable
			 */
			System.err.println(System.err + "/" + cnse.getMessage());
		}
		t.origin = new Point3f(origin);
		t.coordinatesSystem = new Vector3f[3];
		t.coordinatesSystem[0] = new Vector3f(coordinatesSystem[0]);
		t.coordinatesSystem[1] = new Vector3f(coordinatesSystem[1]);
		t.coordinatesSystem[2] = new Vector3f(coordinatesSystem[2]);
		t.gridSize = new Point2i(this.gridSize);
		t.height = this.height;
		t.width = this.width;
		t.intensity = this.intensity;
		t.angle = this.angle;
		t.numberOfRays = this.numberOfRays;
		// Shallow list copies let the clone consume the remaining rays on its own.
		t.indices = (ArrayList<Point2i>) this.indices.clone();
		t.positions = (ArrayList<Point2f>) this.positions.clone();
		return t;
	}
}
