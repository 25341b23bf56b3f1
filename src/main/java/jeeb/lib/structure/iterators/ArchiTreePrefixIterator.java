package jeeb.lib.structure.iterators;

import java.util.Iterator;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;

/**
 * Iterates over a node and all the nodes below it, in prefix order (see ArchiTree.getNodes).
 */
public class ArchiTreePrefixIterator implements Iterator<ArchiNode> {

	private Iterator<ArchiNode> it;

	public ArchiTreePrefixIterator(ArchiNode start) {
		it = new ArchiTree(start).getNodes().iterator();
	}

	@Override
	public boolean hasNext() {
		return it.hasNext();
	}

	@Override
	public ArchiNode next() {
		return it.next();
	}

}
