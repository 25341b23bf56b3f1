package jeeb.workspace.archimedes.instrument.emitters;

import java.util.ArrayList;

import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.raytracing.ray.Ray;

/**
 * Aims at emitting rays thanks to a rotating emitter.
 * 
 */
public class TlsEmitter extends Emitter {

  /**
   * Origin of the emitter, since it's a rotating emitter it is supposed to have
   * its origin vector at the center of rotation
   */
  private Point3f            origin;

  /**
   * Array of indices of the remaining positions.
   */
  private ArrayList<Point2i> indices;

  /**
   * Number of rays for that emitter.
   */
  private int                numberOfRays;

  /**
   * Grid dimensions, contains the 2 side's size of the positions structure.
   */
  private Point2i            gridSize;

  /**
   * Minimal angle along azimuth
   */
  private double             azimuthMin;

  /**
   * Rotation step along horizontal axis
   */
  private double             azimuthStep;

  /**
   * Minimal angle along zenith
   */
  private double             zenithMin;

  /**
   * Rotation step along vertical axis
   */
  private double             zenithStep;

  /**
   * This constructor initializes a rotating emitter by computing the grid of
   * azimuth and zenith indices.
   * 
   * @param origin The center of rotation of the emitter
   * @param azimuthMin The minimal azimuth
   * @param azimuthMax The maximal azimuth
   * @param azimuthStep The step between two azimuths
   * @param zenithMin The minimal zenith
   * @param zenithMax The maximal zenith
   * @param zenithStep The step between two zeniths
   */
  public TlsEmitter(final Point3f origin, final double azimuthMin,
      final double azimuthMax, final double azimuthStep,
      final double zenithMin, final double zenithMax, final double zenithStep) {

    // Storing origin
    this.origin = origin;

    // Storing other parameters
    this.azimuthMin = azimuthMin;
    this.azimuthStep = azimuthStep;
    this.zenithMin = zenithMin;
    this.zenithStep = zenithStep;

    // Computing number of azimuths and zeniths
    final int nbAzimuths = (int) ((azimuthMax - azimuthMin) / azimuthStep);
    // Truncation makes each range half-open: min, min+step, and so on, below max. For example, 0
    // to 1 with step 0.25 gives 4 azimuths, from 0 to 0.75. A range shorter than one step gives
    // none.
    final int nbZeniths = (int) ((zenithMax - zenithMin) / zenithStep);

    // Storing these in the grid size
    this.gridSize = new Point2i(nbAzimuths, nbZeniths);

    this.numberOfRays = nbAzimuths * nbZeniths;

    // Setting up indices
    this.indices = new ArrayList<Point2i>();
    // Azimuth-major order: every zenith of one azimuth is emitted before the next azimuth.
    for (int a = 0; a < nbAzimuths; a++) {
      for (int z = 0; z < nbZeniths; z++) {
        // Unlike the other emitters, there is no leading null. indices.get(0) is the ray getRay
        // will emit next, and getCurrentIndices throws IndexOutOfBoundsException once all rays are
        // used.
        this.indices.add(new Point2i(a, z));
      }
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override public Ray getRay() {

    // If all rays have been managed, then return null
    if (this.indices.size() == 0) {
      return null;
    }

    // Getting next indices
    final int a = this.indices.get(0).x;
    final int z = this.indices.get(0).y;

    // Computing corresponding polar coordinates
    final float azimuth = (float) (this.azimuthMin + a * this.azimuthStep);
    final float zenith = (float) (this.zenithMin + z * this.zenithStep);

    // A fresh copy per ray, so rays don't share the origin instance.
    final Point3f startingPoint = new Point3f(this.origin);
    final Vector3f rayDirection = polarToCartesian(zenith, azimuth);

    // Removing these indices
    this.indices.remove(0);

    // Creating and returning the ray
    return new Ray(new LineSegment(startingPoint, rayDirection,
        Float.MAX_VALUE), 1f);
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
  @Override public Point2i getCurrentIndices() {
    return new Point2i(this.indices.get(0));
  }

  /**
   * {@inheritDoc}
   */
  @Override public Point2i getIndicesGridSize() {
    return this.gridSize;
  }

  /**
   * Converts polar coordinates to a cartesian direction vector
   * 
   * @param zenith zenith
   * @param azimuth azimuth
   * @return the direction vector
   */
  public Vector3f polarToCartesian(final float zenith, final float azimuth) {

    final Point3f dir = new Point3f();
    // Zenith is measured from +z and azimuth from +x toward +y, giving a unit vector. For example,
    // zenith π/2 with azimuth π/2 gives (0, 1, 0), and zenith 0 gives +z for any azimuth.
    dir.z = (float) Math.cos(zenith);
    // x and y both take sin(zenith) first, then each is scaled by its own azimuth term.
    dir.x = dir.y = (float) Math.sin(zenith);
    dir.x = (float) (dir.x * Math.cos(azimuth));
    dir.y = (float) (dir.y * Math.sin(azimuth));

    return new Vector3f(dir);
  }

  /**
   * {@inheritDoc}
   */
  @Override public Object clone() throws CloneNotSupportedException {
    final TlsEmitter t = (TlsEmitter) super.clone();
    t.indices = new ArrayList<Point2i>(this.indices);
    return t;
  }
}
