package jeeb.workspace.xpalm;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The class implementing in console the daily weather data of the project.
 * REMARK : All the properties are public because we consider that they may be 
 * used quite often during the computation.
 * 
 */
public class XPDailyMeteoData {
	/** day of the month */
	public int dom;
	/** month of the year */
	public int moy;
	/** year */
	public int year;
	/**
	 * Filled only by the constructor. computeET0 can raise tMax to tMin, and it does so for good.
	 */
	public double tMin;
	public double tMax;
	public double rhMin;
	public double rhMax;
	public double windSpeed;
	public double solarRadiation;
	public double rainFall; //mm
	/**
	 * Set only by computeEfficientThermalTime. It stays 0 until that is called.
	 */
	public double dailyEfficientThermalTime;
	/**
	 * Set only by computeET0, and overwritten on each call.
	 */
	public double VPD; //vapour pressure deficit (kPa)
	public double ET0;

	
	/**
	 * DailyMeteo constructor
	 * @param dom   day of the month 
	 * @param moy   month of the year
	 * @param year  year
	 * @param tMax  maximum temperature
	 * @param tMin  minimum temperature
	 * @param rhMax maximum relative humidity
	 * @param rhMin minimum relative humidity
	 * @param windSpeed
	 * @param solarRadiation
	 * @param rainFall 
	 */
	public XPDailyMeteoData(int dom, int moy, int year, double tMax, double tMin,
			double rhMax, double rhMin, double windSpeed, 
			double solarRadiation, double rainFall) {
		this.dom       = dom;
		this.moy       = moy;
		this.year      = year;
		this.tMin      = tMin; 
		this.tMax      = tMax; 
		this.rhMin     = rhMin;
		this.rhMax     = rhMax;
		this.windSpeed = windSpeed;
		this.solarRadiation = solarRadiation;
		this.rainFall  = rainFall;
	}
	
	/**
	 * Compute the efficient thermal time function
	 * @param efficientThermalTimeFunction the function chosen for the computation
	 */
	public void computeEfficientThermalTime(XPEfficientThermalTimeFunction efficientThermalTimeFunction) {
		// Uses the current tMin and tMax. If computeET0 already ran, tMax may have been raised to
		// tMin.
		dailyEfficientThermalTime = efficientThermalTimeFunction.computeEfficientThermalTime(tMin, tMax);
	}
	
	/** Computing ET0  */
	public void computeET0() {
		Date date = new Date(year - 1900, moy - 1, dom);
		GregorianCalendar daysCalendar = new GregorianCalendar();
	    daysCalendar.setTime(date);
	    // doy (1 to 366) drives the solar declination and Earth-Sun distance below.
	    int doy = daysCalendar.get(Calendar.DAY_OF_YEAR); 
		
		// Both means are taken before the clamps below, so they use the raw values.
		double tMoy = (tMax+tMin)/2.;
		double hMoy = (rhMin+rhMax)/2.;
		// These clamps write back to the fields, not to locals.
		if (tMin>tMax) tMax = tMin;
		if (rhMin>rhMax) rhMax = rhMin;
		
		double decli = 0.409*Math.sin(0.0172*doy-1.39);
		// Sunset hour angle in radians. acos gives NaN when its argument leaves [-1, 1].
		double sunPos = Math.acos(-Math.tan(XPMeteo.LATRAD)*Math.tan(decli));
		
		double sundist = 1+0.033*Math.cos(2*Math.PI/365*doy);
		// (24*60/PI) * solar constant
		double rayExtra = 37.586031360582005*sundist*(sunPos* Math.sin(decli)* Math.sin(XPMeteo.LATRAD)+Math.cos(decli)* Math.cos(XPMeteo.LATRAD)* Math.sin(sunPos));
		
		double Rgmax = 0.7502*rayExtra; // (atmospheric clarity)*extra-terestrial radiation
		double dayLenght = 7.64*sunPos;
		
		double PAR = 0.48*solarRadiation; // Radiation Actif Photosynthétique
		
		// Mean of saturation pressure at tMax and tMin. 0.3054 is 0.6108 / 2, so the two terms
		// average.
		double esat = 0.3054*(Math.exp(17.27*tMax/(tMax+237.3)) + Math.exp(17.27*tMin/(tMin+237.3))); // [kPa]
	    // tMax is paired with rhMin and tMin with rhMax.
	    double ea   = 0.3054*(Math.exp(17.27*tMax/(tMax+237.3))*rhMin/100 + Math.exp(17.27*tMin/(tMin+237.3))*rhMax/100);// [kPa]
	    VPD = esat - ea;
		
		double ratioRg = 0;
		// Caps the ratio at 1 when measured radiation exceeds clear-sky radiation.
		if (solarRadiation>Rgmax) ratioRg = 1;
		else ratioRg = solarRadiation/Rgmax;
		// Uses ea, so VPD and ea must be computed first.
		double Rn = 0.77*solarRadiation-(1.35*ratioRg-0.35)*(0.34-0.14*Math.pow(ea, 0.5))
		    *(Math.pow(tMax+273.16, 4)+Math.pow(tMin+273.16, 4))*2.45015*Math.pow(10, -9);
		
		double Tlat = 2.501-2.361*Math.pow(10, -3)*tMoy;
		double pent_vap_sat = (4098*(0.6108*Math.exp(17.27*tMoy/(tMoy+237.3))))/Math.pow(tMoy+237.3,2);
		double Kpsy = 0.165119*Math.pow(0.999778156996587, 5.26);
		double erad = 0.408*Rn*pent_vap_sat/(pent_vap_sat+Kpsy*(1+0.34*windSpeed)); // =ETrad 
		double eaero = (900/(tMoy+273.16))*((esat-ea)*windSpeed)*Kpsy/(pent_vap_sat+Kpsy*(1+0.34*windSpeed)); //=ETaero
		ET0 = erad + eaero;
	}
}
