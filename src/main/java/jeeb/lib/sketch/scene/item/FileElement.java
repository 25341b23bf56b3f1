package jeeb.lib.sketch.scene.item;

/**
 * An element described by files (e.g. the .opf of a plant).
 */
public interface FileElement {

	/** The name of the file of the element with the given extension (e.g. ".opf"), null if none. */
	public String getFile(String extension);

}
