package jeeb.workspace.archimedes.instrument.emitters;

import javax.vecmath.Point2i;

import jeeb.lib.archimed2.raytracing.ray.Ray;

/**
 * Emitter class implements a way to retrieve rays one by one sequentially.
 */
public abstract class Emitter implements Cloneable {

  /**
   * This method retrieves the next Ray to emit or the current emitter and
   * remove it from the Rays to manage. If there are no more Rays left to
   * retrieve, the method returns null.
   * 
   * @return the next ray to trace
   */
  public abstract Ray getRay();

  /**
   * This method tells the current number of Rays.
   * 
   * @return the number of rays left to emit by this emitter
   */
  public abstract int getRemainingRays();

  /**
   * This method returns the total number of rays assigned to this emitter.
   * 
   * @return the number of rays assigned to this emitter.
   */
  public abstract int getNumberOfRays();

  /**
   * This method tells how the points are distributed in the grid. Indeed, some
   * grids are not perfect squares and dispositions of points must be taken into
   * account in order to register the rays' intensity in the correct pixel.
   * 
   * @return Point2i the grid
   */
  public abstract Point2i getIndicesGridSize();

  /**
   * This method returns the pixel's indices associated with the ray handled
   * through the {@link Emitter#getRay()} method.
   * 
   * @return the indices of the pixel the ray is coming from.
   */
  public abstract Point2i getCurrentIndices();

  /**
   * {@inheritDoc}
   */
  @Override public Object clone() throws CloneNotSupportedException {
    // Object.clone succeeds because this class implements Cloneable. The copy is shallow, so each
    // subclass replaces the lists it consumes, so that a clone emits its rays on its own.
    return super.clone();
  }

}
