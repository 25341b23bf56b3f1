/*
 * Holds a plant tree whose root has the trunk as its first ramification and the root system as its
 * second, and rebuilds leaves in two passes: prune all leaves, then regrow them.
 */
package jeeb.workspace.doubleDraft;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.lib.structure.conditions.EqualTypeCondition;

public class DoubleDraftPlant 
	extends ArchiTree
	implements Serializable {
	
	
	public ArchiNode getTrunk()     {return getRoot().getRamifications().get(0);}
	public ArchiNode getRootSystem()     {return getRoot().getRamifications().get(1);}
	
	/**
	 * If a descendant query fails, the exception is printed and the method returns; a failure
	 * while pruning stops the remaining pruning but still goes on to regrowth.
	 */
	public void addLeaves() {
		Collection<ArchiNode> l;
		try {
			l = getRoot().getDescendants(new EqualTypeCondition(DoubleDraftType.LEAF));
		} catch (Exception e) {e.printStackTrace(); return;}
		Iterator<ArchiNode> iter = l.iterator();
		try {
			while (iter.hasNext()){
				ArchiNode leaf = iter.next();
				leaf.selfPrune();
			} 
		} catch (Exception e) {e.printStackTrace();}
		try {
			l = getRoot().getDescendants(new EqualScaleCondition(2));
		} catch (Exception e) {e.printStackTrace(); return;}
		iter = l.iterator();
		while (iter.hasNext()) {
			// Every scale-2 node is cast to DoubleDrafttAxe; only axes with linked components get
			// leaves again.
			DoubleDrafttAxe r = (DoubleDrafttAxe) iter.next();
			if (r.hasLinkedComponents()) {
				r.addLeaves();
			}
		}
	}	
	
}
