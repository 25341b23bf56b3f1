package jeeb.workspace.archimedes.instrument.emitters;

import java.util.ArrayList;

import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.geometry.Transformations;
import jeeb.lib.archimed2.geometry.utils.VectorUtils;
import jeeb.lib.archimed2.raytracing.ray.Ray;

/**
 * HemisphericalEmitter is an emitter class that aims at emitting rays from a
 * fisheye camera focus.
 */
public class HemisphericalEmitter extends Emitter {

  /**
   * Origin of the emitter
   */
  private Point3f             origin;

  /**
   * Intensity of the rays.
   */
  private float               intensity;

  /**
   * Center of the 2d sampling grid pattern.
   */
  private float               center;

  /**
   * Number of 'cells' in the 2d sampling grid pattern.
   */
  private int                 numberOfRays;

  /**
   * Diameter of the grid pattern in number of pixels.
   */
  private int                 nbPixelsInDiameter;

  /**
   * Current indices of the 2d grid pattern.
   */
  private Point2i             currentIndices;

  /**
   * Remaining indices of the 2d grid pattern.
   */
  private ArrayList<Point2i>  indices = new ArrayList<Point2i>();

  /**
   * Fov of the fish eyed camera in radians.
   */
  private double              angle;

  /**
   * Reference vertical axis of the emitter.
   */
  private Vector3f            verticalAxis;

  /**
   * Axis rotating the vertical axis onto the emitter direction.
   */
  private Vector3f            rotAxis;

  /**
   * Angle between the vertical axis and the emitter direction.
   */
  private float               rotAngle;

  /**
   * Basic constructor.
   */
  public HemisphericalEmitter(final Point3f origin,
      final Vector3f emitterDirection, final double angle,
      final int nbPixelsInDiameter) {
    this.origin = origin;
    this.angle = angle;
    this.nbPixelsInDiameter = nbPixelsInDiameter;
    System.out.println("radius in diameter:\t" + nbPixelsInDiameter);
    verticalAxis = new Vector3f(0, 0, 1);
    // Cells are tested at their centres (i+0.5, j+0.5) against this radius. For example, diameter
    // 4 gives center 2; the four corner cells lie at distance 2.12 and are dropped, leaving 12
    // rays.
    this.center = nbPixelsInDiameter / 2f;
    System.out.println(this.center);
    int n = 0;
    for (int i = 0; i < nbPixelsInDiameter; i++) {
      for (int j = 0; j < nbPixelsInDiameter; j++) {
        final float deltaX = i + 0.5f - this.center;
        final float deltaY = j + 0.5f - this.center;
        final double distToCenter = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        if (distToCenter < this.center) {
          this.indices.add(new Point2i(i, j));
          n++;
        }
      }
    }
    this.numberOfRays = n;
    System.out.println("nb pixels=\t" + this.numberOfRays);

    // rotAxis and rotAngle carry verticalAxis (+z) onto emitterDirection. The vecmath angle lies
    // in [0, π].
    this.rotAxis = VectorUtils.getOrthogonalVector(emitterDirection,
        this.verticalAxis);
    this.rotAngle = this.verticalAxis.angle(emitterDirection);

  }

  /**
   * Compute the new ray and returns it.
   */
  @Override public Ray getRay() {
    if (this.indices.size() == 0) {
      return null;
    }
    final int i = this.indices.get(0).x;
    final int j = this.indices.get(0).y;
    final float deltaX = i + 0.5f - this.center;
    final float deltaY = j + 0.5f - this.center;
    final double distToCenter = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    // Zenith grows linearly with distance from the centre and would reach π/2 at the rim. For
    // example, diameter 4, cell (0,1): 1.58/2·π/2 ≈ 1.24 rad.
    final float zenithAngle = (float) ((distToCenter / this.center) * Math.PI / 2.0);
    // angle is the full field of view. Cells within half of it get intensity 1; the rest are still
    // emitted, with -1.
    if (zenithAngle < this.angle / 2) {
      this.intensity = 1f;
    } else {
      this.intensity = -1f;
    }
    float azimuth = 0;
    // The guard avoids dividing by zero. atan lies in (-π/2, π/2); adding π for deltaY < 0, and 2π
    // for a negative result, puts azimuth in [0, 2π).
    if (deltaY != 0) {
      azimuth = (float) Math.atan(deltaX / deltaY);
      if (deltaY < 0) {
        azimuth += Math.PI;
      } else if (deltaX < 0) {
        azimuth += 2 * Math.PI;
      }
    } else {
      if (deltaX < 0) {
        azimuth = (float) (3.0 * Math.PI / 2.0);
      } else {
        azimuth = (float) (Math.PI / 2.0);
      }
    }
    final Vector3f rayDirection = new Vector3f(0, 0, 1);
    final Transformations transform = new Transformations();
    transform.setRotationAroundX(zenithAngle);
    transform.setRotationAroundZ(azimuth);
    transform.setRotationAroundAxis(this.rotAxis, this.rotAngle);
    transform.apply(rayDirection);
    // Copied before the removal so getCurrentIndices reports the ray being returned. It is null
    // until the first getRay.
    this.currentIndices = new Point2i(this.indices.get(0));
    this.indices.remove(0);
    // Every ray shares this origin instance.
    return new Ray(new LineSegment(this.origin, rayDirection,
        Float.MAX_VALUE), this.intensity);
  }

  /**
   * {@inheritDoc}
   */
  @Override public int getRemainingRays() {
    return this.indices.size();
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
  @Override public Point2i getIndicesGridSize() {
    return new Point2i(this.nbPixelsInDiameter, this.nbPixelsInDiameter);
  }

  /**
   * {@inheritDoc}
   */
  @Override public Point2i getCurrentIndices() {
    return this.currentIndices;
  }

  /**
   * {@inheritDoc}
   */
  @Override public Object clone() throws CloneNotSupportedException {
    final HemisphericalEmitter h = (HemisphericalEmitter) super.clone();
    h.indices = new ArrayList<Point2i>(this.indices);
    return h;
  }

}
