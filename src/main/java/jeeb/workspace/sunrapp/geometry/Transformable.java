package jeeb.workspace.sunrapp.geometry;

import jeeb.lib.archimed2.geometry.Transformations;

/**
 * Interface of a Transformable object.
 */
public interface Transformable
{
	/**
	 * Applies the given Transformations to this object and returns nothing.
	 */
	public void transform(Transformations transformation);
}
