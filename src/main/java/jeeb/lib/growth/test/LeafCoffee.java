/*
 * Leaf marked normal-up whose length and diameter follow logistic curves of its age with rate 0.4
 * and midpoint 12, the diameter's ceiling being 2 and the length's 1.
 */
package jeeb.lib.growth.test;

import jeeb.lib.growth.Leaf;
import jeeb.lib.structure.ArchiNode;

public class LeafCoffee extends Leaf {

    public LeafCoffee(double initTime) {
        super(initTime);
        set(ArchiNode.defaultNormalUpAttribute, true);
    }

    public LeafCoffee(double initTime, String name) {
        super(initTime);
        setName(name);
        set(ArchiNode.defaultNormalUpAttribute, true);
    }

    public double computeLength() {
        return Logistic.getValue(1., .4, 12., getAge());
    }

    public double computeDiameter() {
        // At age 12 the diameter is 1.0 while the length is 0.5.
        return Logistic.getValue(2., .4, 12., getAge());
    }

}
