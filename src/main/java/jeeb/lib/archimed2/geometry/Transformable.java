/*
 * Declares one operation that applies a Transformations object to the implementor.
 */
package jeeb.lib.archimed2.geometry;

public interface Transformable
{
	public void transform(Transformations t);
}
