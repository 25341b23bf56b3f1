package jeeb.workspace.archimedes.instrument.emitters;

import java.util.ArrayList;

import javax.vecmath.Point2f;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.geometry.utils.VectorUtils;
import jeeb.lib.archimed2.raytracing.ray.Ray;

/**
 * The RectangularEmitter provides a way to iterate through emitted rays for
 * quads disposed in a grid instead of being radially centered on a circular
 * target. Note that divergence is uniform along that rectangular emission
 * plan...
 * 
 */
public class RectangularEmitter extends Emitter {

  /**
   * Origin where the emitter was created.
   */
  private Point3f            origin;

  /**
   * Divergence angle in this emitter, applies to rays.
   */
  private double             angle;

  /**
   * Intensity of rays in this emitter.
   */
  private float              intensity;

  /**
   * Width of the quad in which rays are emitted.
   */
  private float              width;

  /**
   * Height of the quad in which rays are emitted.
   */
  private float              height;

  /**
   * Array of the remaining positions to emit from.
   */
  private ArrayList<Point2f> positions;

  /**
   * Array of indices of the remaining positions.
   */
  private ArrayList<Point2i> indices;

  /**
   * Number of rays for that emitter.
   */
  private int                numberOfRays;

  /**
   * Coordinates system that is the base for rays directions computing.
   */
  private Vector3f[]         coordinatesSystem;

  /**
   * Grid dimensions, contains the 2 side's size of the positions structure.
   */
  private Point2i            gridSize;

  /**
   * Basic constructor. Note that the rectangular quad is always centered on the
   * given origin.
   * 
   * @param origin The origin of the emitter.
   * @param direction The direction of the emitter.
   * @param maxNumberOfRays The max number of rays. The real number will probably
   *          be lower.
   * @param angle The divergence angle of that emitter.
   * @param width The width of the rectangle to emit from, in the Oxy plane.
   * @param height The height of the rectangle to emit from, in the Oxy plane.
   * @param intensity The intensity of each ray in that emitter.
   */
  public RectangularEmitter(final Point3f origin, final Vector3f direction,
      final int maxNumberOfRays, final double angle, final float width,
      final float height, final float intensity) {

    // The rectangle is centred on origin.
    this.origin = origin;

    // Find a coordinate system with 'direction' vector as it's 'z' axis
    this.coordinatesSystem = VectorUtils.computeCoordinateSystem(direction);

    // Computing the step size between different rays
    final float step = (float) Math.sqrt(width * height / maxNumberOfRays);
    // nWidth·nHeight stays at most about maxNumberOfRays. For example, width 4, height 3 and 50
    // rays gives step 0.490 and an 8 by 6 grid, so 48 positions.
    final int nWidth = (int) (width / step);
    final int nHeight = (int) (height / step);

    // Populating positions with the (reals) corresponding positions
    this.positions = new ArrayList<Point2f>();
    this.indices = new ArrayList<Point2i>();
    // Leading null placeholder: after each getRay, indices.get(0) holds the indices of the ray
    // just emitted.
    this.indices.add(null);
    for (int x = 0; x < nWidth; x++) {
      for (int y = 0; y < nHeight; y++) {
        // Offsets are in world units, centred on 0 and spaced by step. They are normalised only
        // when directions are computed.
        this.positions.add(new Point2f(
            ((float) x - (nWidth - 1) / 2f) * step,
            ((float) y - (nHeight - 1) / 2f) * step));
        this.indices.add(new Point2i(x, y));
      }
    }

    // Updating number of rays and storing params
    this.numberOfRays = this.positions.size();
    this.intensity = intensity;
    this.width = width;
    this.height = height;
    this.angle = angle;

    this.gridSize = new Point2i(nWidth, nHeight);

  }

  /**
   * {@inheritDoc}
   */
  @Override public Ray getRay() {
    // Are there remaining rays in this emitter ?
    if (this.positions.size() != 0) {

      // Read before the removal below.
      final Point2f position = this.positions.get(0);

      final Vector3f xAxis = new Vector3f(this.coordinatesSystem[0]);
      final Vector3f yAxis = new Vector3f(this.coordinatesSystem[1]);
      final Vector3f zAxis = new Vector3f(this.coordinatesSystem[2]);

      // Normalizing position components along half diagonal of
      // the rectangle
      final float biggestSize = 0.5f * (float) Math.sqrt(this.width
          * this.width + this.height * this.height);
      // Dividing by the half diagonal maps a rectangle corner to radius 1. For example, width 4
      // and height 3 give a half diagonal of 2.5, and offset (1.5, 1.0) becomes (0.6, 0.4).
      final Vector3f uX = new Vector3f(xAxis);
      uX.scale(position.x / biggestSize);
      final Vector3f uY = new Vector3f(yAxis);
      uY.scale(position.y / biggestSize);
      final Vector3f uZ = new Vector3f(zAxis);
      // This is the cotangent, so a normalised radius r tilts the ray by atan(r·tan(angle)), and
      // only the corners approach angle. For angle 0 it is infinite, hence the branch below.
      uZ.scale(1.0f / (float) Math.tan(this.angle));

      // Init the new direction
      Vector3f rayDirection = new Vector3f();
      if (this.angle == 0.0d) {
        // In that case, the ray is straight along the z axis
        rayDirection = new Vector3f(zAxis);
      } else {
        // Otherwise, we sum up it's components, and normalize it
        rayDirection.add(uX);
        rayDirection.add(uY);
        rayDirection.add(uZ);
        rayDirection.normalize();
      }

      // Removing the position that has been managed
      this.positions.remove(0);
      // Drops the previous head (the null placeholder on the first call), leaving this ray's
      // indices at the front.
      this.indices.remove(0);

      // Computing starting point of the ray
      final Point3f startingPoint = new Point3f(this.origin);
      // Unlike the direction, the start point uses the raw offsets, so start points span the full
      // rectangle in the plane of the first two coordinate axes. xAxis and yAxis are copies, so
      // coordinatesSystem is untouched.
      xAxis.scale(position.x);
      yAxis.scale(position.y);
      startingPoint.add(xAxis);
      startingPoint.add(yAxis);

      // Creating and returning the ray
      return new Ray(new LineSegment(startingPoint, rayDirection,
          Float.MAX_VALUE), this.intensity);

    }

    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override public int getRemainingRays() {
    return this.positions.size();
  }

  /**
   * {@inheritDoc}
   */
  @Override public int getNumberOfRays() {
    return this.numberOfRays;
  }

  /**
   * {@inheritDoc}
   */
  @Override public Point2i getCurrentIndices() {
    // Copy of the last emitted ray's indices. Before the first getRay the head is the null
    // placeholder.
    return new Point2i(this.indices.get(0));
  }

  /**
   * {@inheritDoc}
   */
  @Override public Point2i getIndicesGridSize() {
    return this.gridSize;
  }

  /**
   * {@inheritDoc}
   */
  @Override public Object clone() {
    RectangularEmitter t = null;
    try {
      t = (RectangularEmitter) super.clone();
    } catch (final CloneNotSupportedException cnse) {
      System.err.println(System.err + "/" + cnse.getMessage());
    }
    t.origin = new Point3f(this.origin);
    t.coordinatesSystem = new Vector3f[3];
    t.coordinatesSystem[0] = new Vector3f(this.coordinatesSystem[0]);
    t.coordinatesSystem[1] = new Vector3f(this.coordinatesSystem[1]);
    t.coordinatesSystem[2] = new Vector3f(this.coordinatesSystem[2]);
    t.gridSize = new Point2i(this.gridSize);
    t.height = this.height;
    t.width = this.width;
    t.intensity = this.intensity;
    t.angle = this.angle;
    t.numberOfRays = this.numberOfRays;
    // These are shallow list copies. The clone consumes rays on its own while sharing the point
    // elements, which this class never modifies.
    t.indices = (ArrayList<Point2i>) this.indices.clone();
    t.positions = (ArrayList<Point2f>) this.positions.clone();
    return t;
  }

}
