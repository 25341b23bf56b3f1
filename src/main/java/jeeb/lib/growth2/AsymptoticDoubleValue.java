/*
 * Saturating curve A·t/(B+t) rising toward A; with A=90 and B=15, age 15 gives 45.
 */
package jeeb.lib.growth2;

public class AsymptoticDoubleValue implements DoubleAgeFunction {
	final double A;
	final double B;
	
	public AsymptoticDoubleValue(double A, double B) {
		this.A = A;
		this.B = B;
	}
	
	@Override
	public double getValue(double time) {
		return A*(time/(B+time));
	}
}
