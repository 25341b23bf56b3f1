package jeeb.lib.archimed2.instrument.emitters;

import javax.vecmath.Point2i;

import jeeb.lib.archimed2.raytracing.ray.Ray;

/**
 * A source which distributes rays one by one
 * 
 * 
 */
public abstract class Emitter implements Cloneable {
	/**
	 * Passed unchanged to every Ray the subclasses build.
	 */
	protected boolean launchPhoton = false;

	public abstract Ray getRay();

	public abstract int getRemainingRays();

	public abstract int getNumberOfRays();

	/** @return Size of the indices grid (width, height) */
	public abstract Point2i getIndicesGridSize();

	/** @return Grid index for the current rays */
	public abstract Point2i getCurrentIndices();

	@Override
	public Object clone() throws CloneNotSupportedException {

		// Field-by-field copy. The subclasses replace their ray lists and vectors so that clones
		// don't share a ray queue.
		return super.clone();
	}

	public void setLaunchPhoton(boolean launch) {
		this.launchPhoton = launch;
	}
}
