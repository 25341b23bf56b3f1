/*
 * Holds a double with a lower and an upper bound. setValue clamps the value into the bounds, while
 * changing a bound widens it when needed so the current value stays inside.
 */
package jeeb.workspace.gloups.kernel;

import java.io.Serializable;

public class GLValueLimitation implements Serializable {

    protected double maxValue;

    protected double minValue;

    protected double value;

    public GLValueLimitation() {
        maxValue = Double.MAX_VALUE;
        // The lower bound defaults to -Double.MAX_VALUE, the most negative finite double, so
        // setValue leaves negatives and zero as they are.
        minValue = -Double.MAX_VALUE;
        value = 0.0;
    }

    public GLValueLimitation(double value) {
        maxValue = Double.MAX_VALUE;
        minValue = -Double.MAX_VALUE;
        this.value = value;
    }

    public GLValueLimitation(double min, double max) {
        maxValue = max;
        minValue = min;
        value = 0.0;
    }

    /**
     * The constructors store the value as given without clamping, so (0, 10, 20) holds 20 and
     * isInRange(20) is false.
     */
    public GLValueLimitation(double min, double max, double value) {
        maxValue = max;
        minValue = min;
        this.value = value;
    }

    public GLValueLimitation(GLValueLimitation valueRange) {
        maxValue = valueRange.maxValue;
        minValue = valueRange.minValue;
        value = valueRange.getValue();
    }

    @Override
    public GLValueLimitation clone() {
        return new GLValueLimitation(this.minValue, this.maxValue,
                this.value);
    }

    public double setMaxValue(double maxValue) {
        // The new maximum never drops below the current value: with value 8, setMaxValue(5) leaves
        // the maximum at 8 and returns it.
        this.maxValue = Math.max(maxValue, value);
        return this.maxValue;
    }

    public double setMinValue(double minValue) {
        this.minValue = Math.min(minValue, value);
        return this.minValue;
    }

    public double setValue(double value) {
        // For example, bounds 0 to 10 turn 12 into 10 and −3 into 0, and the clamped value is
        // returned.
        this.value = Math.min(maxValue, Math.max(value, minValue));
        return this.value;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getValue() {
        return value;
    }

    /**
     * Both bounds are inclusive.
     */
    public boolean isInRange(double value) {
        if ((value <= maxValue) && (value >= minValue)) {
            return true;
        } else {
            return false;
        }
    }
}
