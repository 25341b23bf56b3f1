/*
 * Tree node that records, for each position, whether a leaf or an axillary child sits there; both
 * arrays start all false. addRamification marks the slot last chosen by setLeafPosition or
 * setAxillaryPosition, picking the array by whether the child is named "Leaf". addLeaf sets the
 * slot but calls the superclass directly, so it marks nothing. getLeafPosition maps a leaf's rank
 * back to its slot.
 */
package jeeb.workspace.archimede.coffee;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

public class MetamerTest extends ArchiNode{
    short nbPositions;
    short currentLeafPos;
    short currentAxilPos;
    Boolean[] leaves;
    Boolean[] axillary;

    public MetamerTest(int itemId, short nb_pos) {
        super(itemId);
        nbPositions = nb_pos;
        axillary = new Boolean[nb_pos];
        leaves = new Boolean[nb_pos];
        for (int p=0;p<nb_pos;p++) {
            axillary[p] = false;
            leaves[p] = false;            
        }
    }
    
    public MetamerTest(int itemId, ArchiType type, short nb_pos) {
        super(itemId, type);
        nbPositions = nb_pos;
        axillary = new Boolean[nb_pos];
        leaves = new Boolean[nb_pos];
        for (int p=0;p<nb_pos;p++) {
            axillary[p] = false;
            leaves[p] = false;            
        }
    }
    
    public void addRamification(ArchiNode son) {
        super.addRamification(son);
        
        if ("Leaf".equals(son.getName()))
            leaves[currentLeafPos]=true;
        else
            axillary[currentAxilPos]=true;
    }
    
    public void setLeafPosition(int pos) {
        currentLeafPos = (short) pos;
    }
    
    public void setAxillaryPosition(int pos) {
        currentAxilPos = (short) pos;
    }
    
    public void addLeaf(ArchiNode leaf, int pos) {
        currentLeafPos = (short) pos;
        super.addRamification(leaf);
    }
    
    /**
     * Rank counts marked slots starting from -1: with leaves {false, true, true} and indexLeaf 1,
     * the count reaches 1 at slot 2, so 2 is returned; a rank past the last leaf gives -1.
     */
    public int getLeafPosition(int indexLeaf) {
        int index=-1;
        for (int p=0;p<nbPositions;p++) {
            if (leaves[p])
                index++;
           
            if (index == indexLeaf)
                return p;
        }
        
        return -1;
    }
}
