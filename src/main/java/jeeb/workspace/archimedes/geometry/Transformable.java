package jeeb.workspace.archimedes.geometry;

public interface Transformable {

	/**
	 * Applies the given Transformations to this object; nothing is returned.
	 */
	public void transform(Transformations transforms);
	
}
