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
 * This class extends the emitters, and allows to define conical emitters which
 * are used to simulate a divergent laser.
 * 
 */
public class ConicalEmitter extends Emitter {

  /**
   * Origin of the emitter
   */
  private Point3f                   origin;

  /**
   * Divergence angle of the beam
   */
  private double                    angle;

  /**
   * Radius of the cone's base
   */
  private float                     baseRadius;

  /**
   * Intensity of the rays
   */
  private float                     intensity;

  /**
   * Normalized positions of the rays in the plane at z=0
   */
  private ArrayList<Point2f>        normalizedPositions;

  /**
   * Indices of the rays
   */
  private ArrayList<Point2i>        indices;

  /**
   * Number of rays
   */
  private int                       numberOfRays;

  /**
   * Stores the coordinates system, represented as ordered vectors, defining the
   * plan z=0 of the target point cloud according to the normal constraints
   */
  private Vector3f[]                coordinatesSystem;

  /**
   * Size of the square sampling grid
   */
  private Point2i                   gridSize;

  /**
   * Instantiate a conical emitter using the given parameters. The gridSize
   * corresponding attribute will be used to define an evenly distributed
   * pattern shared between rays, along the called "grid". It's position between
   * [-1,+1] intervals along the gridSize.x direction will define the angle of
   * the considered ray along the 'x' direction of the coordinate system. The
   * same applies for the vertical direction with gridSize.y and 'y'...
   * 
   * @param origin The origin or the beam with which it was emitted
   * @param direction The direction of the emitter
   * @param maxNumberOfRays The max number of rays of the emitter
   * @param angle The divergence angle of the emitter
   * @param baseRadius The radius of the laser cone at z=0
   * @param intensity The intensity of the rays.
   */
  public ConicalEmitter(final Point3f origin, final Vector3f direction,
      final int maxNumberOfRays, final double angle, final float baseRadius,
      final float intensity) {
    // Storing params
    this.origin = origin;
    this.angle = angle;
    this.baseRadius = baseRadius;
    this.intensity = intensity;

    // Computing number of rays on each side of the grid square
    final double pointsNumberInGridDBL = maxNumberOfRays * (4d / Math.PI);
    // Grid points kept inside the unit disc are about π/4 of the square, so the square holds
    // maxNumberOfRays·4/π points. For example, 100 rays gives 127.3 points, a side of 11.28, which
    // is floored to 11, for 121 grid points.
    final double pointsNumberBySideDBL = Math.sqrt(pointsNumberInGridDBL);
    final int pointsNumberBySide = (int) Math.floor(pointsNumberBySideDBL);

    this.normalizedPositions = new ArrayList<Point2f>();
    this.indices = new ArrayList<Point2i>();
    // A leading null keeps indices one entry behind normalizedPositions. Each getRay removes the
    // head of both lists, so afterwards indices.get(0) holds the indices of the ray just emitted.
    // Before the first getRay the head is this null.
    this.indices.add(null);

    // Populating positions
    final double centerOffset = (pointsNumberBySide - 1) / pointsNumberBySideDBL;
    // Each coordinate is (2x - n + 1) / side, symmetric about 0 with spacing 2/side. For example,
    // n 11 and side 11.28: x=0 gives -0.887 and x=5 gives 0.
    for (int x = 0; x < pointsNumberBySide; x++) {
      for (int y = 0; y < pointsNumberBySide; y++) {
        final double px = 2 * x / pointsNumberBySideDBL - centerOffset;
        final double py = 2 * y / pointsNumberBySideDBL - centerOffset;
        final double r = Math.sqrt(px * px + py * py);
        // Only points strictly inside the unit disc are kept and the square's corners are dropped,
        // so the ray count usually differs from maxNumberOfRays.
        if (r < 1.0d) {
          this.normalizedPositions.add(new Point2f((float) px, (float) py));
          this.indices.add(new Point2i(x, y));
        }
      }
    }
    // The grid size is the full square side, although only the disc cells are emitted.
    this.gridSize = new Point2i(pointsNumberBySide, pointsNumberBySide);

    this.numberOfRays = this.normalizedPositions.size();

    // Finding a coordinate system with 'direction' vector as it's 'z' axis
    this.coordinatesSystem = VectorUtils.computeCoordinateSystem(direction);
  }

  /**
   * {@inheritDoc}
   */
  @Override public Ray getRay() {

    // Are there remaining rays in this emitter ?
    if (this.normalizedPositions.size() != 0) {

      // Read before the removal below.
      final Point2f position = this.normalizedPositions.get(0);

      final Vector3f xAxis = new Vector3f(this.coordinatesSystem[0]);
      final Vector3f yAxis = new Vector3f(this.coordinatesSystem[1]);
      final Vector3f zAxis = new Vector3f(this.coordinatesSystem[2]);

      final Vector3f uX = new Vector3f(xAxis);
      uX.scale(position.x);
      final Vector3f uY = new Vector3f(yAxis);
      uY.scale(position.y);
      final Vector3f uZ = new Vector3f(zAxis);
      // This is the cotangent, so a position at radius r leaves the axis by atan(r·tan(angle)).
      // The full angle is reached only at the rim r=1, which is excluded. For example, angle 0.1
      // rad and r 0.5 gives 0.05 rad. For angle 0 this factor is infinite, hence the branch below.
      uZ.scale(1f / (float) Math.tan(this.angle));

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
      this.normalizedPositions.remove(0);
      // Drops the previous head (the null placeholder on the first call), leaving this ray's
      // indices at the front.
      this.indices.remove(0);

      // Computing starting point of the ray
      final Point3f startingPoint = new Point3f(this.origin);
      // xAxis and yAxis are local copies, so scaling them leaves coordinatesSystem intact. The
      // start points fill a disc of radius baseRadius around origin, in the plane of the first two
      // axes.
      xAxis.scale(position.x * this.baseRadius);
      yAxis.scale(position.y * this.baseRadius);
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
    return this.normalizedPositions.size();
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
    // The stored instance, not a copy.
    return this.gridSize;
  }

  /**
   * {@inheritDoc}
   */
  @Override public Object clone() {
    ConicalEmitter c = null;
    try {
      // Emitter implements Cloneable, so Object.clone does not throw here.
      c = (ConicalEmitter) super.clone();
    } catch (final CloneNotSupportedException cnse) {
      System.err.println(System.err + "/" + cnse.getMessage());
    }
    c.origin = new Point3f(this.origin);
    c.coordinatesSystem = new Vector3f[3];
    c.coordinatesSystem[0] = new Vector3f(this.coordinatesSystem[0]);
    c.coordinatesSystem[1] = new Vector3f(this.coordinatesSystem[1]);
    c.coordinatesSystem[2] = new Vector3f(this.coordinatesSystem[2]);
    c.gridSize = new Point2i(this.gridSize);
    c.baseRadius = this.baseRadius;
    c.intensity = this.intensity;
    c.angle = this.angle;
    c.numberOfRays = this.numberOfRays;
    // These are shallow list copies. The clone consumes rays on its own while sharing the point
    // elements, which this class never modifies.
    c.indices = (ArrayList<Point2i>) this.indices.clone();
    c.normalizedPositions = (ArrayList<Point2f>) this.normalizedPositions.clone();
    return c;
  }

}
