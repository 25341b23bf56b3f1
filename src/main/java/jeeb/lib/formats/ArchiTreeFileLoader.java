package jeeb.lib.formats;

import java.util.HashMap;

import jeeb.lib.structure.ArchiTree;

/**
 * A loader that reads an ArchiTree from a file.
 */
public interface ArchiTreeFileLoader {

	/** Reads the file and returns the tree. */
	public ArchiTree load() throws Exception;

	/** The tree read by the last load. */
	public ArchiTree getArchiTree();

	/** Number of nodes for each scale, or null when the loader does not count them. */
	public HashMap<Integer, Integer> getNbNodesByScale();

}
