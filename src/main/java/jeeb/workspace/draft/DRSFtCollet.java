package jeeb.workspace.draft;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * A collet node keeping a count of nodes in nbnodes.
 * 
 * It is a sub class of {@link ArchiNode}.
 * 
 */
public class DRSFtCollet extends ArchiNode {

    /**
     * Starts at 0 and changes only through inc(), by one per call.
     */
    int nbnodes = 0;

    /**
     * Class constructor
     * 
     * @param plant
     *            the {@link ArchiType} of the node.
     */
    public DRSFtCollet(ArchiType plant) {
        super(plant);
    }

    /**
     * increase nbnodes.
     */
    public void inc() {
        nbnodes++;
    }

}
