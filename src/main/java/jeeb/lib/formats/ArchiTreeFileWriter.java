package jeeb.lib.formats;

import jeeb.lib.structure.ArchiTree;

/**
 * A writer that saves an ArchiTree in a file.
 */
public interface ArchiTreeFileWriter {

	/** Writes the tree, returns true when it was written. */
	public boolean save(ArchiTree tree) throws Exception;

}
