package jeeb.workspace.draft;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.lib.structure.conditions.EqualTypeCondition;

/**
 * the plant to be managed by the DRAFt software 
 * <p> it mainly extends the ArchiTree.</p> 
 * 
 */


public class DRAFtPlant extends ArchiTree implements Serializable {

    /**
     * get the trunk of the tree
     * @return the trunk
     */
    public ArchiNode getTrunk() {
        // The trunk is taken as the root's first component.
        return this.getRoot().getFirstComponent();
    }
    
    /**
     * removes the existing leaves and adds new ones on the axes
     */
    public void addLeaves() {
        // All existing leaves are pruned before any are added, so calling this again does not
        // stack leaves.
        Collection<ArchiNode> l;
        try {
            l = this.getRoot().getDescendants(new EqualTypeCondition(DRAFtType.LEAF));
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        }

        // A failure while pruning stops the pruning, but new leaves are still added below.
        Iterator<ArchiNode> iter = l.iterator();
        try {
            while (iter.hasNext()) {
                ArchiNode leaf = iter.next();
                leaf.selfPrune();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            l = this.getRoot().getDescendants(new EqualScaleCondition((short) 2));
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        iter = l.iterator();
        while (iter.hasNext()) {
            // Every scale-2 node is cast to DRAFtAxe; only axes with linked components get leaves.
            DRAFtAxe r = (DRAFtAxe) iter.next();
            if (r.hasLinkedComponents()) {
                r.addLeaves();
            }
        }
    }
}
