/*
 * Age function that ignores its argument and always returns the stored constant.
 */
package jeeb.lib.growth2;

public class ConstantDoubleAgeValue implements DoubleAgeFunction {

	private final double constant;
	
	public ConstantDoubleAgeValue(double constant) {
		this.constant = constant;
	}
	
	@Override
	public double getValue(double time) {
		return constant;
	}

}
