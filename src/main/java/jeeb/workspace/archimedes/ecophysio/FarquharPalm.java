package jeeb.workspace.archimedes.ecophysio;

import javax.vecmath.Point2d;

public class FarquharPalm {
	
	static double abso;
	static double o2;
	static double kd;
	static double i2;
	static double fff;
	static double gStar;
	static double gStarRef;
	static double gStarHa;
	static double rd;
	static double rdRef;
	static double rdHa;
	static double kc;
	static double kcRef;
	static double kcHa;
	static double ko;
	static double koRef;
	static double koHa;
	static double vcMax;
	static double vcMaxRef;
	static double Hav;
	static double Hdv;
	static double sv;
	static double j;
	static double jMax;
	static double jMaxRef;
	static double haJ;
	static double hdJ;
	static double sj;
	static double theta;
	static double wc;
	static double wj;
	static double gsCO2;
	static double gbCO2;
	static double ci;
	static double ca;
	double tref = 25; //Celsius
	static double r = 8.314; //Gas constant
	static double tempRef = 25;

	
	static {
		abso = 0.85;
		o2 = 210; //microbar
		kd = 1.56;
		fff = 0.15;
		gStarRef = 42.75;
		gStarHa = 37830;
		rdRef = 0.6;
		rdHa = 46390;
		kcRef = 404.9;
		kcHa = 79430;
		koRef = 278.4;
		koHa = 36380;
		vcMaxRef = 200;
		Hav = 73637;
		Hdv = 149252;
		sv = 486;
		jMaxRef = 250;
		haJ = 50300;
		hdJ = 152044;
		sj = 495;
		theta = 0.853;
	}
	
	/**
	 * Writes the shared static fields i2, kc, ko, jMax, gStar, vcMax, wc, wj and rd. computeWj
	 * reads i2 and gStar, so both must be set before it runs. ci must be non-zero.
	 */
	static double assimilationNet(double ci, double pfd, double tempCLeaf) {		
		// Eq. A3a of Johnson & Berry (2021): light absorbed by photosystem II, i2
		i2 = pfd * abso * (1 - fff) / 2.0;
		// Eq. A8b of Johnson & Berry (2021): kc temperature
		kc = kcRef * temperatureFunctionHarley(kcHa, tempCLeaf);
		// Eq. A8c of Johnson & Berry (2021): ko temperature
		ko = koRef * temperatureFunctionHarley(koHa, tempCLeaf);
		// Eq. A8e of Johnson & Berry (2021): jMax temperature
		jMax = jMaxRef * temperatureFunctionLeuning(haJ, hdJ, sj, tempCLeaf);
		// Eq. A8f of Johnson & Berry (2021): gStar temperature
		gStar = gStarRef * temperatureFunctionHarley(gStarHa, tempCLeaf);
		// Eq. A8g of Johnson & Berry (2021): vcMax temperature
		vcMax = vcMaxRef * temperatureFunctionLeuning(Hav, Hdv, sv, tempCLeaf);

		// Eq. A7a of Johnson & Berry (2021): rubisco-limited rate
		wc = computeWc(ci);
		
		// Eq. A7b of Johnson & Berry (2021): electron transport-limited rate
		wj = computeWj(ci, tempCLeaf);
		
		// Eq. A8i & A8j of Johnson & Berry (2021): rd temperature
		rd = rdRef * temperatureFunctionHarley(rdHa, tempCLeaf);		
		// Below ci = gStar the gross term turns negative. The result is not floored here; main
		// clamps it to -rd.
		return Math.min(wc, wj) * (1 - gStar / ci) - rd;
	}

	private static double computeWc(double ci) {
	    return vcMax * ci
	        / (ci + kc * (1 + o2 / ko));
	    }

	private static double computeWj(double ci, double tempCLeaf) {
		// Eq. A8e of Johnson & Berry (2021): jMax temperature
		jMax = jMaxRef * temperatureFunctionLeuning(haJ, hdJ, sj, tempCLeaf);
		
		// Eq. A2b of Johnson & Berry (2021): compute j
		double i2j = i2 + jMax;
		// This is the smaller root of theta*J^2 - (i2 + jMax)*J + i2*jMax = 0. Example at 25 C and
		// pfd 1000: i2 = 361.25 and jMax = 250, giving j of about 208, below both.
		j = (i2j - Math.sqrt(i2j * i2j - 4 * theta * i2 * jMax)) / (2 * theta); 

		// Eq. A2a of Johnson & Berry (2021): compute Aj
		return j * ci / (4 * ci + 8 * gStar);
	}
	
	
	/**
	 * Reuses wc, wj, gStar and rd left by the last assimilationNet call, so it only holds after
	 * one.
	 */
	public static double computeAn(double ci) {
		return Math.min(wc, wj) * (1 - gStar / ci) - rd; 
	}
	
	public static double computeCi(double an) {
		// gsCO2 and gbCO2 must both be non-zero; (gs + gb)/(gs * gb) is the summed resistance 1/gs
		// + 1/gb.
		return ca - an * (gsCO2 + gbCO2) / (gsCO2 * gbCO2);
	}

	private static double temperatureFunctionHarley(double ha, double tempC) {
		//		Equation A8a - A8j
		double tempKLeaf = tempC + 273.16;
		double tempKRef = tempRef + 273.16;
		
		// Equals 1 at tempRef. Example for rd at 35 C: exp(46390/8.314 * (1/298.16 - 1/308.16)) is
		// about 1.84, so rd is about 1.10.
		return Math.exp((ha/(r * tempKRef)) - (ha/(r * tempKLeaf)));
	} 
	
	private static double temperatureFunctionLeuning(double ha, double hd, double s, double temperature) {
		// Equation 6
		double tempKRef = tempRef + 273.16;
		double tempKLeaf = temperature + 273.16;
		double rTr = r * tempKRef;
		// Equals 1 at tempRef. The denominator grows fast once s*T passes hd, so the value falls
		// off at high temperature.
		double numerator = 1 + Math.exp((s * tempKRef - hd) / (rTr));
		double expHaFracTtRefTleaf = Math.exp(ha / (rTr) * (1 - tempKRef / tempKLeaf));
		double denominator = 1 + Math.exp((s * tempKLeaf - hd) / (r * tempKLeaf));
		return numerator * expHaFracTtRefTleaf / denominator;
	}

	
	public static Point2d solveQuadratic(double a, double b, double c) {
		double delta = b * b - 4 * a * c; 
		// a must be non-zero, and a negative delta makes both roots NaN. x gets the +sqrt root, y
		// the -sqrt root.
		double s1 = (-b + Math.sqrt(delta)) / (2 * a);
		double s2 = (-b - Math.sqrt(delta)) / (2 * a);
		return new Point2d(s1, s2); 
	}

	/**
	 * The smoothing model of Farquhar system as presented in Eq. A19a in Johnson & Berry (2021)
	 * 
	 * @param beta : empirical coefficient
	 * @param wc : rubisco-limited rate
	 * @param wj : electron transport-limited rate
	 * @return both roots of the quadratic
	 */
	public static Point2d dangSmoothing(double wc, double wj, double beta) {
		double a = beta;
		double b = -(wc + wj);
		double c = wc * wj;
		return solveQuadratic(a, b, c);
	}
	
	public static double fvpd(double vpd) {
		double a1 = 57.0890003;
		double d0 = 521.3490518;
		// Gives a1*e at vpd 0 and a1 at vpd = d0.
		return a1 * Math.exp(1 - vpd / d0);
	}
	
	public static double bwbl(double ci,
							double Tleaf,
							double vpd, //kPa
							double A,
							double g0,
							double a1,
							double Do,
							double rd,
							double Gstar) {
		double fvpd = a1 * Math.exp(1 - vpd / Do);			// 1. VPD response
		// ci must differ from Gstar; near it the conductance grows without bound.
		double gsw = g0 + fvpd * (A + rd) / (ci - Gstar);	// 2. stomatal conduct
		return gsw;
		}
	
	/**
	 * Compute VPD of leaf
	 * @param Tleaf
	 * @param Tcuv
	 * @param rh
	 */
	public static double vpd(double Tleaf, double Tcuv, double rh) {
		// Saturation vapour pressure at the leaf minus that of the air scaled by rh in percent.
		// The factor 1000 turns kPa into Pa.
		double VPD = (0.6108 * Math.exp(17.27 * Tleaf / (Tleaf + 237.3)) -
				0.6108 * Math.exp(17.27 * Tcuv / (Tcuv + 237.3)) * rh / 100) * 1000.;		 
		return VPD;
	}
	
	public static void main(String[] args) {
		
		
		double tempAirC = 35;
		double tempLeafC = tempAirC;
		double pfd = 500;
		double cs = 360;
		double ci = 300;
		double assim = 0;
		
		double g0 = 0.02089956;
		double gsw = g0;
		double a1 = 57.03093745;
		double d0 = 521.32311227;
		double vpd = 0;
	
		
		ca = cs;
		
		pfd = 1000;
		
		double rh = 80;
		
		System.out.println("rh\tassim");
		
		double percent, assimOld = 0;
		
		// ci and assim carry over from one rh step to the next, so each solve starts from the
		// previous answer.
		for (rh = 10; rh <= 100; rh++) {
			for (int iter = 0; iter < 50; iter++) {
				
				vpd = vpd(tempLeafC, tempAirC, rh);
				
				// On the first pass assim and rd are 0, so gsw is g0 and ci comes out equal to cs.
				gsw = bwbl(ci,  tempLeafC,  vpd,  assim,  g0,  a1,  d0,  rd,  gStar);
				ci = cs - kd * assim / gsw;
				
				ci = Math.min(cs, ci);
	
				if (ci <= 0) {
					// A tiny positive ci keeps gStar/ci finite, and the leaf is treated as
					// respiring only.
					ci = 1e-10;
					assim = -rd;
					break;
				} else {
					assim = assimilationNet(ci, pfd, tempLeafC);
				}
	
				assim = Math.max(assim, -rd);
								
				 // Stop if assimilation moves less than 1%
				if (iter > 1) {
					// The check is skipped for the first two iterations. If assim is 0 the ratio
					// is not finite, so the loop goes on, up to 50 passes.
					percent = 100 * (assim - assimOld) / assim;
					if (Math.abs(percent) < 1) {
						break;
					}
				}
				
				assimOld = assim;
			}
			
			System.out.println(rh + "\t" + assim);
		}
	}
	
}
