/*
 * Maps an age to one double; implementations may ignore the age or be random.
 */
package jeeb.lib.growth2;

public interface DoubleAgeFunction {

	public double getValue(double age);
	
}
