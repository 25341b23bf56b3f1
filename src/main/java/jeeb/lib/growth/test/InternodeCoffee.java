/*
 * Internode marked normal-up whose length grows logistically with its age and whose diameter is
 * one seventh of its length.
 */
package jeeb.lib.growth.test;

import jeeb.lib.growth.Internode;
import jeeb.lib.structure.ArchiNode;

public class InternodeCoffee extends Internode {

    public InternodeCoffee(double initTime) {
        super(initTime);
        set(ArchiNode.defaultNormalUpAttribute, true);
    }

    public InternodeCoffee(double initTime, String name) {
        super(initTime);
        setName(name);
        set(ArchiNode.defaultNormalUpAttribute, true);
    }

    public double computeLength() {
        // Age 12 gives 1 / (1 + e^0) = 0.5, half the ceiling of 1.
        return Logistic.getValue(1., .4, 12., getAge());
    }

    public double computeDiameter() {
        return getLength() / 7;
    }

}
