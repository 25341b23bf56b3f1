package jeeb.workspace.archimedes.ecophysio;

public class StomatalConductanceVPD {
	
	double a1; 
	double d0;
	
	public double vpdFunction(double vpd) {
		// Halves a1 at vpd = d0. d0 defaults to 0 and must be set before use.
		return a1 / (1 + vpd / d0);
	}
	
	
	/**
	 * Compute saturated vapor pressure (in Pa) from temp in celsius.
	 * @param temperatureC
	 * @return saturated vapor pressure in Pa
	 */
	public double eSat(double temperatureC) {
		return 610.8 * Math.exp(17.27 * temperatureC / (temperatureC + 237.3));
	}

	/**
	 * VPD for leaf in Pa.
	 * @param tempLeaf, temperature of leaf in Celsius
	 * @param tempAir, temperature of air in Celsius
	 * @param rh relative humidity as a fraction; returns difference in vapor pressure in Pa.
	 */
	public double vpdLeaf(double tempLeaf, double tempAir, double rh) {
		double esLeaf = eSat(tempLeaf);
		// rh is a fraction (0.8, not 80), and eSat returns Pa.
		double ea = eSat(tempAir)  * rh;
		double VPD = esLeaf - ea;
		return VPD;
	}

	
	public static void main(String[] args) {
	}

}
