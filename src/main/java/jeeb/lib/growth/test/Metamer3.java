/*
 * Abstract metamer that is itself a coffee internode: build() runs from the constructor and hangs
 * buds' axes and leaves directly on this node.
 */
package jeeb.lib.growth.test;

import jeeb.lib.growth.Leaf;
import jeeb.lib.growth.VegetativeBud;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

public abstract class Metamer3 extends InternodeCoffee {

    public Metamer3(ArchiType type, double initTime) {
        super(initTime);

        set("initTime", initTime);
        build();
    }

    abstract protected void build();

    /**
     * Fixing age at 0 pins the inherited length at 1 / (1 + e^4.8), about 0.008.
     */
    public double getAge() {
        return 0;
    }

    protected void addBud(VegetativeBud bud) {
        ArchiNode axisBud = bud.getAxis();
        addRamification(axisBud);
    }

    protected void addLeaf(Leaf leaf) {
        addRamification(leaf);
    }

}
