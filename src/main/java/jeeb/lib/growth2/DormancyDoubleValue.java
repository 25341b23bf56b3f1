/*
 * Ignores age and returns A plus a uniform random part below B on each call.
 */
package jeeb.lib.growth2;

public class DormancyDoubleValue implements DoubleAgeFunction {
	
	final double A,B;

	public DormancyDoubleValue(double A, double B) {
		this.A = A;
		this.B = B;
	}
	
	@Override
	public double getValue(double time) {
		return A + B * Math.random();
	}
}
