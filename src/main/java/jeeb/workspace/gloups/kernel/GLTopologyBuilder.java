package jeeb.workspace.gloups.kernel;

import java.io.Serializable;

import jeeb.lib.structure.ArchiTree;

/**
 * GLTopologyBuilder is responsible for building organ topology in plant GU
 * After the build(), the tree structure topology is stored in topology field
 */
public abstract class GLTopologyBuilder implements Serializable {

    protected int maxGrowthUnitNumber;

    protected ArchiTree topology;

    /**
     * The base builder reports 0. Subclasses override it to report their counts.
     */
    public int getGUNumber() {
        return 0;
    }

    public int getFunctionalLeafNumber() {
        return 0;
    }

    public GLTopologyBuilder(GLPlantParameter param) {
        maxGrowthUnitNumber = param.maxGrowthUnitNumber;
        topology = new ArchiTree();
    }

    public GLTopologyBuilder() {
        // Without parameters, the growth unit cap defaults to 100.
        maxGrowthUnitNumber = 100;
        topology = new ArchiTree();
    }

    /**
     * Implementations fill topology for the given chronological age and year.
     */
    public abstract void build(int chronoAge, int year);

    /**
     * Return a ArchiTree of the plant structure
     */
    public ArchiTree getTopology() {
        return topology;
    }

    public ArchiTree setTopology(ArchiTree t) {
        topology = t;
        return t;
    }

    /**
     * Prunes the whole tree from its root. A null topology is skipped.
     */
    public void clear() throws Exception {
        if (topology != null) {
            topology.pruneNode(topology.getRoot());
        }
    }
}
