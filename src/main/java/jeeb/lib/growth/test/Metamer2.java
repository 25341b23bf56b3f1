/*
 * Abstract growth node built by subclasses in build(): addInternode adds a component, while addBud
 * and addLeaf attach buds' axes and leaves to the first component, taken as the internode. addBud
 * gives the bud this node's start time, and age is the default simulator's time minus that start.
 */
package jeeb.lib.growth.test;

import jeeb.lib.growth.GArchiNode;
import jeeb.lib.growth.Internode;
import jeeb.lib.growth.Leaf;
import jeeb.lib.growth.VegetativeBud;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.scheduler.Scheduler;

public abstract class Metamer2 extends GArchiNode {

    public Metamer2(ArchiType type, double initTime) {
        super(type, initTime);

        set("initTime", initTime);
        // build() runs here, before subclass field initializers, so overrides must not depend on
        // their own fields.
        build();
    }

    abstract protected void build();

    protected double getAge() {
        return Scheduler.getDefaultSimulator().time() - initTime;
    }

    protected void addBud(VegetativeBud bud) {
        ArchiNode axisBud = bud.getAxis();
        getInternode().addRamification(axisBud);
        bud.setInitTime(initTime);
    }

    protected void addLeaf(Leaf leaf) {
        getInternode().addRamification(leaf);
    }

    protected void addInternode(Internode en) {
        try {
            addComponent((ArchiNode) en);
        } catch (ScaleException e) {
            e.printStackTrace();
        }
    }

    /**
     * build must add the internode first, or this cast fails.
     */
    public Internode getInternode() {
        return (Internode) getFirstComponent();
    }

}
