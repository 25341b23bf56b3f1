package jeeb.workspace.archimedes.instrument.emitters;

import java.util.ArrayList;

import javax.vecmath.Point2f;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.raytracing.ray.Ray;

/**
 * This emitter class allows to create emitters where rays are all parallels and
 * originated on a plane parallel to the Oxy plane.
 * 
 */
public class HorizontalParallelEmitter extends Emitter {

  /**
   * Direction of the emitter, common direction for all rays contained in this
   * object
   */
  private Vector3f           direction;

  /**
   * Center of the plane where rays are emitted
   */
  private Point3f            center;

  /**
   * Current cell position where the next ray will be emitted
   */
  private Point3f            currentCellPosition;

  /**
   * Intensity of the emitter, or more precisely, the intensity of the rays in
   * this emitter
   */
  private float              intensity;

  /**
   * Positions of the rays in the plane (centered)
   */
  private ArrayList<Point2f> positions;

  /**
   * Indices of the positions of the rays in the 2 dimensions sampling grid
   */
  private ArrayList<Point2i> indices;

  /**
   * Number of rays in the emitter (as showed by getNumberOfRays)
   */
  private int                numberOfRays;

  /**
   * Size of the sampling grid
   */
  private Point2i            gridSize;

  /**
   * This constructor initialize an horizontal parallel emitter by computing the
   * centered array of positions.
   * 
   * @param targetBoundingBox The bounding box of the target that is being
   *          emitted to
   * @param direction The direction of the rays in this emitter
   * @param maxNumberOfRays The max number of rays
   * @param intensity The intensity of the rays in this emitter
   */
  public HorizontalParallelEmitter(final BoundingBox3f targetBoundingBox,
      final Vector3f direction, final int maxNumberOfRays, final float intensity) {

    // calcul de la surface de la bbox en 2d
    final Point3f bboxSize = new Point3f(targetBoundingBox.getMax());
    bboxSize.sub(targetBoundingBox.getMin());

    final float width = bboxSize.x;
    final float height = bboxSize.y;

    // Square cells of side step keep nWidth·nHeight at most about maxNumberOfRays. For example,
    // width 10, height 4 and 100 rays gives step 0.632 and a 15 by 6 grid, so 90 rays.
    final float step = (float) Math.sqrt(width * height / maxNumberOfRays);
    final int nWidth = (int) (width / step);
    final int nHeight = (int) (height / step);

    this.positions = new ArrayList<Point2f>();
    this.indices = new ArrayList<Point2i>();
    // Leading null placeholder: after each getRay, indices.get(0) holds the indices of the ray
    // just emitted.
    this.indices.add(null);
    for (int x = 0; x < nWidth; x++) {
      for (int y = 0; y < nHeight; y++) {
        // Offsets are in world units, centred on 0. For example, nWidth 4 with step 0.5 gives
        // -0.75, -0.25, 0.25, 0.75.
        this.positions.add(new Point2f(
            ((float) x - (nWidth - 1) / 2f) * step,
            ((float) y - (nHeight - 1) / 2f) * step));
        this.indices.add(new Point2i(x, y));
      }
    }

    this.gridSize = new Point2i(nWidth, nHeight);

    // center of the scene, a bit of magic added to ensure that we
    // are starting the emission plane above the cloud
    final float margin = 0.5f;

    // Rays start at the centre of the bbox footprint, margin units above its top, so the emission
    // plane lies above the target.
    this.center = new Point3f(
        0.5f * (targetBoundingBox.getMax().x + targetBoundingBox.getMin().x),
        0.5f * (targetBoundingBox.getMax().y + targetBoundingBox.getMin().y),
        targetBoundingBox.getMax().z + margin);

    // Stored without copying; every ray is built with this same instance.
    this.direction = direction;
    this.numberOfRays = this.positions.size();
    this.intensity = intensity;
  }

  /**
   * {@inheritDoc}
   */
  @Override public Ray getRay() {

    // Are there remaining rays in this emitter ?
    if (this.positions.size() != 0) {
      // Must run before the removal, since it reads positions.get(0).
      computeStartingPoint();

      // Removing the position that has been managed
      this.positions.remove(0);
      this.indices.remove(0);

      // Creating and returning the ray
      return new Ray(new LineSegment(this.currentCellPosition, this.direction,
          Float.MAX_VALUE), this.intensity);

    }

    return null;
  }

  /**
   * Getter of the current cell's position
   * 
   * @return the starting point of the last emitted ray
   */
  public Point3f getCurrentCellPosition() {
    // Null until the first getRay.
    return this.currentCellPosition;
  }

  /**
   * Computes the starting point of the emitter ray in the classic case.
   */
  private void computeStartingPoint() {

    final Point2f position = this.positions.get(0);

    // Computing starting point of the ray
    this.currentCellPosition = new Point3f(this.center);
    // These are the world x and y axes whatever the direction, so the emission plane is always
    // horizontal.
    final Vector3f xAxis = new Vector3f(1f, 0f, 0f);
    xAxis.scale(position.x);
    final Vector3f yAxis = new Vector3f(0f, 1f, 0f);
    yAxis.scale(position.y);
    this.currentCellPosition.add(xAxis);
    this.currentCellPosition.add(yAxis);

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
  @Override public Point2i getIndicesGridSize() {
    return this.gridSize;
  }

  /**
   * {@inheritDoc}
   */
  @Override public Point2i getCurrentIndices() {
    // The stored instance, not a copy. It is null before the first getRay.
    return this.indices.get(0);
  }

  /**
   * {@inheritDoc}
   */
  @Override public Object clone() {
    HorizontalParallelEmitter h = null;
    try {
      h = (HorizontalParallelEmitter) super.clone();
    } catch (final CloneNotSupportedException cnse) {
      System.err.println(System.err + "/" + cnse.getMessage());
    }
    // currentCellPosition stays shared with the original, but getRay assigns a new point rather
    // than modifying it.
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
