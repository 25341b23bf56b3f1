/*
 * Marks an object that applies a set of Transformations to itself.
 */
package jeeb.workspace.archimedes.geometry;

import jeeb.lib.archimed2.geometry.Transformations;

public interface Transformable {

	public void transform(Transformations transforms);
	
}
