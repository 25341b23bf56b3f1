package jeeb.lib.structure;

import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A tree of dated nodes, which gives the tree as it is at a date.
 */
public class DatedArchiTree extends ArchiTree {

	private static final long serialVersionUID = 1L;

	/**
	 * A new tree holding the nodes that exist at the date (dated on or before it, with a
	 * complex, predecessor or bearer that exists), with their attribute values at that date.
	 */
	public ArchiTree getTreeForDate(Date date) throws ArchiNode.ScaleException {
		ArchiTree t = new ArchiTree();
		t.setName(getName());
		if (getRoot() == null) {
			return t;
		}
		Map<ArchiNode, ArchiNode> copies = new IdentityHashMap<ArchiNode, ArchiNode>();
		for (ArchiNode n : getNodes()) {
			if (n instanceof DatedArchiNode && ((DatedArchiNode) n).getDate().after(date)) {
				continue;
			}
			ArchiNode c = n instanceof DatedArchiNode ? ((DatedArchiNode) n).getNodeForDate(date) : n.clone();
			if (n == getRoot()) {
				t.setRoot(c);
				copies.put(n, c);
				continue;
			}
			if (n.getLinkedPredecessor() != null && copies.containsKey(n.getLinkedPredecessor())) {
				// the successor joins the complex of its predecessor
				copies.get(n.getLinkedPredecessor()).addSuccessor(c);
				copies.put(n, c);
				continue;
			} else if (n.getLinkedBearer() != null && copies.containsKey(n.getLinkedBearer())) {
				copies.get(n.getLinkedBearer()).addRamification(c);
			} else if (n.getLinkedBearer() != null || n.getLinkedPredecessor() != null) {
				continue;
			}
			if (n.getLinkedComplex() != null) {
				ArchiNode complex = copies.get(n.getLinkedComplex());
				if (complex == null) {
					continue;
				}
				complex.addComponent(c, n.getLinkedPredecessor() == null && n.getLinkedBearer() == null);
			}
			copies.put(n, c);
		}
		return t;
	}

}
