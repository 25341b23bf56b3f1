/*
 * Builds a disc of sample points from a square grid when constructed, then hands out one ray per
 * getRay call by consuming the head of the position list. Each ray starts on a disc of baseRadius
 * around origin and leans away from the emitter's third axis by less than angle. The indices list
 * starts with an extra null entry, so getCurrentIndices reports the grid cell of the ray just
 * returned only when it is called after getRay.
 */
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
 * Represent a conical emitter: rays start from a disc of the given base radius
 * and spread around the main direction within the given opening angle
 * 
 * 
 */
public class ConicalEmitter extends Emitter {

	private Point3f origin;
	private double angle;
	private float baseRadius;
	private float intensity;
	/** Positions relative to the frame */
	private ArrayList<Point2f> normalizedPositions;
	/** Indices in the points grid */
	private ArrayList<Point2i> indices;
	private int numberOfRays;

	private Vector3f[] coordinatesSystem;

	/** Number of cell in width and height */
	private Point2i gridSize;

	public ConicalEmitter(Point3f origin, Vector3f direction, int maxNumberOfRays, double angle, float baseRadius,
			float intensity) {
		this.origin = origin;
		this.angle = angle;
		this.baseRadius = baseRadius;
		this.intensity = intensity;
		// Square grid whose inscribed disc holds about maxNumberOfRays points
		double pointsNumberInGridDBL = maxNumberOfRays * (4.0 / Math.PI);
		double pointsNumberBySideDBL = Math.sqrt(pointsNumberInGridDBL);
		int pointsNumberBySide = (int) Math.floor(pointsNumberBySideDBL);
		this.normalizedPositions = new ArrayList<Point2f>();
		indices = new ArrayList<Point2i>();
		// Add an empty indice, for correspond with first empty position
		indices.add(null);
		// Centres the grid on zero: x = 0 maps to -centerOffset and x = n - 1 maps to
		// +centerOffset. For 11 per side this offset is about 0.886.
		double centerOffset = ((pointsNumberBySide - 1.0) / pointsNumberBySideDBL);
		for (int x = 0; x < pointsNumberBySide; x++) {
			for (int y = 0; y < pointsNumberBySide; y++) {
				double px = (2 * x) / pointsNumberBySideDBL - centerOffset;
				double py = (2 * y) / pointsNumberBySideDBL - centerOffset;
				double r = Math.sqrt(px * px + py * py);
				// Keeps only points strictly inside the unit disc, so the corners of the grid are
				// dropped.
				if (r < 1.0) {
					this.normalizedPositions.add(new Point2f((float) px, (float) py));
					this.indices.add(new Point2i(x, y));
				}
			}
		}
		this.gridSize = new Point2i(pointsNumberBySide, pointsNumberBySide);
		this.numberOfRays = this.normalizedPositions.size();
		// getRay treats the third vector as the cone axis and the first two as the disc plane.
		this.coordinatesSystem = VectorUtils.computeCoordinateSystem(direction);
	}

	@Override
	public Ray getRay() {
		if (this.normalizedPositions.size() == 0) {
			return null;
		}

		Point2f position = normalizedPositions.get(0);

		// Coordinate frame of the emitter
		Vector3f xAxis = new Vector3f(coordinatesSystem[0]);
		Vector3f yAxis = new Vector3f(coordinatesSystem[1]);
		Vector3f zAxis = new Vector3f(coordinatesSystem[2]);

		Vector3f uX = new Vector3f(xAxis);
		uX.scale(position.x);
		Vector3f uY = new Vector3f(yAxis);
		uY.scale(position.y);
		Vector3f uZ = new Vector3f(zAxis);
		// An axial length of 1/tan(angle) against a lateral offset below 1 keeps each ray's
		// deviation under angle.
		uZ.scale(1.0f / (float) Math.tan(this.angle));
		// Compute Direction
		Vector3f rayDirection = new Vector3f();
		// With a zero angle, tan is 0 and the axial length would be infinite, so the axis is used
		// directly to give parallel rays.
		if (this.angle == 0) {
			rayDirection = new Vector3f(zAxis);
		} else {
			rayDirection.add(uX);
			rayDirection.add(uY);
			rayDirection.add(uZ);
			rayDirection.normalize();
		}
		// Both lists are dropped together, so the position list and the offset indices list stay
		// in step.
		normalizedPositions.remove(0);
		indices.remove(0);
		Point3f startingPoint = new Point3f(this.origin);
		// Scaling the axes in place is harmless here because uX and uY were copied from them
		// earlier.
		xAxis.scale(position.x * baseRadius);
		yAxis.scale(position.y * baseRadius);
		startingPoint.add(xAxis);
		startingPoint.add(yAxis);

		return new Ray(new LineSegment(startingPoint, rayDirection, Float.MAX_VALUE), this.intensity, launchPhoton);
	}

	@Override
	public int getRemainingRays() {
		return this.normalizedPositions.size();
	}

	@Override
	public int getNumberOfRays() {
		return numberOfRays;
	}

	@Override
	public Point2i getCurrentIndices() {
		// This is only valid after getRay has removed the leading null entry.
		return new Point2i(this.indices.get(0));
	}

	@Override
	public Point2i getIndicesGridSize() {
		return this.gridSize;
	}

	@Override
	public Object clone() {
		ConicalEmitter c = null;
		try {
			c = (ConicalEmitter) super.clone();

		} catch (CloneNotSupportedException cnse) {
			/*
			 * should not happen as this class is Cloneable
			 */
			System.err.println(System.err + "/" + cnse.getMessage());
		}
		// The clone gets its own copies of origin, axes and lists, so drawing rays from it leaves
		// this emitter's remaining rays unchanged.
		c.origin = new Point3f(origin);
		c.coordinatesSystem = new Vector3f[3];
		c.coordinatesSystem[0] = new Vector3f(coordinatesSystem[0]);
		c.coordinatesSystem[1] = new Vector3f(coordinatesSystem[1]);
		c.coordinatesSystem[2] = new Vector3f(coordinatesSystem[2]);
		c.gridSize = new Point2i(this.gridSize);
		c.baseRadius = this.baseRadius;
		c.intensity = this.intensity;
		c.angle = this.angle;
		c.numberOfRays = this.numberOfRays;
		c.indices = (ArrayList<Point2i>) this.indices.clone();
		c.normalizedPositions = (ArrayList<Point2f>) this.normalizedPositions.clone();
		return c;
	}
}
