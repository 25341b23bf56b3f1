package jeeb.lib.archimed1.mmr;

import javax.vecmath.Vector3f;

/**
 *		Direction vectors
 *		(may be a hexagonal sphere surrounding a 3D object)
 */
public interface DirectionList  {

	/** The direction vectors. */
	public abstract Vector3f[] getDirections();
	
	/** The directional values. Should be the same size as directions.length */
	public abstract float[] getDirectionalValues();
	
	/** This should be equal to directions.length and directionalValues.length */
	public abstract int getSize();
}
