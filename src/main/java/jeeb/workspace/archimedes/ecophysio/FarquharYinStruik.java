package jeeb.workspace.archimedes.ecophysio;

public class FarquharYinStruik {
	
	/**
	 * applyTemperature sets kc, ko, rd, gStar, vcMax and jMax, and computeJ sets j. ca, o2, gm,
	 * gb, g0 and fvpd must be set before assimYS; gm and gb must be non-zero.
	 */
	static double ca;
	static double o2;
	static double rd;
	static double gStar;
	static double vcMax;
	static double jMax;
	static double fvpd;
	static double gm;
	static double gb;
	static double g0;
	static double j;
	static double kc;
	static double ko;
	
	/**
	 * Defaults are values at tempCRef, where both temperature functions return 1.
	 */
	public static class LeafParameters {
		// Temperature response parameters
		double tempCRef = 25;
		double rdRef = 0.6;
		double rdHa = 46390;
		double gStarRef = 42.75;
		double gStarHa = 37830;
		double jMaxRef = 250;
		double jHa = 50300;
		double jHd = 152044;
		double jS = 495;
		double vcMaxRef = 200;
		double vcHa = 73637;
		double vcHd = 149252;
		double vcS = 486;
		double kcRef = 404.9;
		double kcHa = 79430;
		double koRef = 278.4;
		double koHa = 36380;
		
		// Parameters for ETR
		double abso = 0.85;		// Fraction of photons absorbed
		double fff = 0.15;		// Fraction of photons NOT transferred into electron flow
		double theta = 0.853;		// ETR [A2b: (I2+Jmax - SQRT(pow((I2+Jmax),2)-4*theta*I2*Jmax))/(2*theta);
	}
	
	
	public static double vpdAirLeafFromRh(double tCleaf, double tCCair, double rh) {
		// Saturation vapour pressure at the leaf minus actual vapour pressure of the air (kPa)
		double VPD = (0.6108 * Math.exp(17.27 * tCleaf / (tCleaf + 237.3)));
		VPD -= ((0.6108 * Math.exp(17.27 * tCCair / (tCCair + 237.3))) * rh / 100);
		return VPD;
	}
	
	
	/**
	 * Returns f / (1 - f), with f = 0.9 - 0.15 * vpd floored at 0.01. Example at vpd 0.634: f is
	 * about 0.805 and the result about 4.13. At f = 1 the division gives Infinity.
	 */
	static double fVPD(double vpd) {
		double a1 = 0.9;
		double b1 = 0.15;
		double fvpd = a1 - b1 * vpd;
		fvpd = Math.max(fvpd, 0.01);
		fvpd = 1 / fvpd - 1;
		fvpd = 1 / fvpd;
		return fvpd;
	}
	
	static double fVPD(double tC, double tCCair, double rh) {
		return fVPD(vpdAirLeafFromRh(tC, tCCair, rh));
	}
	
	
	static void applyTemperature(double tempCLeaf, LeafParameters l) {
		// Kc (Michaelis-Menten constant of Rubisco carboxylation in the absence of O2)
		kc = l.kcRef * temperatureFunctionHarley(tempCLeaf, l.tempCRef, l.kcHa); 
		
		// Ko (Michaelis-Menten constant of Rubisco oxygenation in the absence of CO2)
		ko = l.koRef * temperatureFunctionHarley(tempCLeaf, l.tempCRef, l.koHa);
		
		// Rd (Day mitochondrial dark respiration rate)
		rd = l.rdRef* temperatureFunctionHarley(tempCLeaf, l.tempCRef, l.rdHa);
		
		// Gamma * (Photo-respiratory CO2 compensation point in the absence of Rd)
		gStar = l.gStarRef * temperatureFunctionHarley(tempCLeaf, l.tempCRef, l.gStarHa);		
			
		// Vcmax
		vcMax = l.vcMaxRef * temperatureFunctionLeuning(tempCLeaf, l.tempCRef, l.vcHa, l.vcHd, l.vcS);
			
		// Jmax 
		jMax = l.jMaxRef * temperatureFunctionLeuning(tempCLeaf, l.tempCRef, l.jHa, l.jHd, l.jS);
	}
	
	/**
	 * Reads jMax, so applyTemperature must run first.
	 */
	static void computeJ(double pfd, LeafParameters l) {
		// Quantum efficiency of electron transport
		double i2 = pfd * l.abso * (1 - l.fff) / 2;

		// A2b: (I2+Jmax - SQRT(pow((I2+Jmax),2)-4*theta*I2*Jmax))/(2*theta);
		double i2j = i2 + jMax;
		j = (i2j - Math.sqrt(i2j * i2j - 4 * l.theta * i2 * jMax)) / (2 * l.theta);
	}
	
	static double pCoeff(double x1, double x2, double a, double b, double c, double d, double m) {
		double p = d + (x1 - rd) / gm + a * (1 / gm + 1 / gb);
		p += (g0 / gm + fvpd) * c;		
		return -p / m;
	}

	static double qCoeff(double x1, double x2, double a, double b, double c, double d, double m) {
		double q = d * (x1 - rd) + a * c;
		q += (g0 / gm + fvpd) * b;
		return q / m;
	}

	static double assimCJ(double x1, double x2) {
		double gmb = 1 / gm + 1 / gb;
		double a = g0 * (x2 + gStar) + (g0 / gm + fvpd) * (x1 - rd);
		double b = ca * (x1 - rd) - gStar * x1 - rd * x2;
		double c = ca + x2 + gmb * (x1 - rd);
		double d = x2 + gStar + (x1 - rd) / gm;		
		double m = 1 / gm + (g0 / gm + fvpd) * gmb * (1 / gm + 1 / gmb);
		m = (g0 / gm + fvpd) * gmb;
		m = m + 1 / gm;

		// Coefficients of the cubic equation A^3 + p A^2 + q A + r = 0
		double p = pCoeff(x1, x2, a, b, c, d, m);
		double q = qCoeff(x1, x2, a, b, c, d, m);
		double r = -a * b / m;
		
		// Trigonometric solution: first real root of the cubic equation
		double Q = (p * p - 3 * q) / 9;
		double U = (2 * p * p * p - 9 * (p * q) + 27 * r) / 54;
		// Needs Q > 0 and |U| <= Q^1.5, the three-real-root case; otherwise sqrt or acos gives
		// NaN.
		double phi = Math.acos(U / Math.sqrt(Q * Q * Q));
		// cos(phi/3) is at least 0.5 for phi in [0, pi], so this picks the smallest of the three
		// real roots.
		double A1 = -2 * Math.sqrt(Q) * Math.cos(phi / 3) - p / 3;

		return A1;
	}

	static double assimYS() {
		
		// A1C is for rubisco-limited Carbon assimilation using Eqs. (3), (4), and (7) of
		// Yin & Struik (2009) 
		
		// 3. X1C based on A1C/(1-Gamma*/Ci)=Vcmax*Ci/(Ci+Kmc)-Gamma*JMax/(4*Ci+8*Gamma*)+Rd  (7)
		double x1Ac = vcMax;
		// Example at 25 C: 404.9 * (1 + 210/278.4) is about 710.
		double x2Ac = kc * (1 + o2 / ko);
		// J*Ci/(4*Ci + 8*Gamma*) equals (J/4) * Ci/(Ci + 2*Gamma*), the same x1*Ci/(Ci + x2) form
		// as the rubisco limit.
		double x1Aj = j / 4.0;
		double x2Aj = 2 * gStar;

		double A1C = assimCJ(x1Ac, x2Ac);
		double A1J = assimCJ(x1Aj, x2Aj);
		
		// The lower limit sets the rate, with no smoothing between the two.
		double A2C = Math.min(A1C, A1J);
		
		return A2C;
		
}

	
	public static void main(String[] args) {
		LeafParameters params = new LeafParameters();

		// Initial parameters
		g0 = 0.02089956;
		gm = 1000;
		gb = 100;
		ca = 400;
		o2 = 210;
		double tempCAir = 25;
		double tempCLeaf = 30;
		double rh = 80;
		double pfd = 2000;
		
		// Run at 25 deg C
		tempCAir = 25;
		tempCLeaf = 25;
		
		// Leaf temperature stays fixed in the loop, so the temperature responses are applied once.
		applyTemperature(tempCLeaf, params);
		
		pfd = 2500;
		g0 = 0.16;
		
		
		for (rh = 10; rh <= 100; rh++) { 
			double vpd = vpdAirLeafFromRh(tempCLeaf, tempCAir, rh);
			
			// Stomatal conductance
			fvpd = fVPD(vpd);			
			
			computeJ(pfd, params);
			double assim = assimYS();
			
			System.out.println(rh + "\t" + assim + "\t" + vpd + "\t" + fvpd);
		}
		

	}
	
	
	private static double temperatureFunctionHarley(double tempC, double tempCRef, double ha) {
//			Equation A8a - A8j
			double tempKLeaf = tempC + 273.16;
			double tempKRef = tempCRef + 273.16;
			double r = 8.314; //Gas constant
			
			return Math.exp((ha/(r * tempKRef)) - (ha/(r * tempKLeaf)));
		} 

	private static double temperatureFunctionLeuning(double tempC, double tempCRef, double ha, double hd, double s) {
		double r = 8.314;
		double tempKRef = tempCRef + 273.16;
		double tempKLeaf = tempC + 273.16;
		double rTr = r * tempKRef;
		double numerator = 1 + Math.exp((s * tempKRef - hd) / (rTr));
		double expHaFracTtRefTleaf = Math.exp(ha / (rTr) * (1 - tempKRef / tempKLeaf));
		double denominator = 1 + Math.exp((s * tempKLeaf - hd) / (r * tempKLeaf));
		return numerator * expHaFracTtRefTleaf / denominator;
	}
	
}
