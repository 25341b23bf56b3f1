package jeeb.lib.growth2;

/**
 * Logistic growth curve: rises from 0 toward the ceiling max, at the given rate, and reaches
 * max/2 at the inflexion time.
 */
public class LogisticDoubleValue implements DoubleAgeFunction {
	final double max;
	final double rate;
	final double inflexion;

	public LogisticDoubleValue(double max, double rate, double inflexion) {
		this.max = max;
		this.rate = rate;
		this.inflexion = inflexion;
	}

	@Override
	public double getValue(double time) {
		return max / (1 + Math.exp(-rate * (time - inflexion)));
	}
}
