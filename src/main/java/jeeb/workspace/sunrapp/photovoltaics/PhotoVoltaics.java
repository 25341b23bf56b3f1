package jeeb.workspace.sunrapp.photovoltaics;

//------------------------------------------------------------------------------------------------
// Description: 
//    A set of photovoltaic maths functions 
//			
//------------------------------------------------------------------------------------------------

public class PhotoVoltaics {
    /**
     * Elementary charge in coulombs; k below is the Boltzmann constant in J/K.
     */
    private static final double q = 1.6E-19f;
    private static final double k = 1.38E-23f;
	
    /**Get the cell temperature
     * @param tAir : the ai ambient temperature in K
     * @param NOCT: the NOCT (Normal Operating Cell Temperature) 
     * @param g : the solar irradiance in W/m^2
     * @return The cell temperature in K (Kelvin)
     * 
     * This function get the cell temperature given from the ambient temperature and from the module NOCT
     * Tcell = Tair + (NOCT - 20)*1.25E-3*G
     */
    public static float getCellTemperature(float tAir,float NOCT,float g){
	// Example: tAir 293.15 K, NOCT 45 and g 800 give 293.15 + 25*1.25E-3*800 = 318.15 K.
	float tCell = tAir + (NOCT - 20.0f)*1.25E-3f*g;
	return tCell;
    }

/**Get the cell temperature
     * @param tAir : the ai ambient temperature in K
     * @param NOCT: the NOCT (Normal Operating Cell Temperature) 
     * @param g : the solar irradiance in W/m^2
     * @return The cell temperature in K (Kelvin)
     *  @param efficiencyModule The module efficiency, as a fraction (0.15 for 15 %)
     * @param absorption : the cover absorption coefficient infra-red, 
     * @param transmission : the cover transmission coefficient to the infra-red
     * 
     * This function get the cell temperature given from the ambient temperature and from the module NOCT
     * Tcell = Tair + (NOCT - 20)*1.25E-3*G*(1 - efficiencyModule/(absorption*transmission))
     * If absorption*transmission is 0, the simple formula is used.
     */
    public static float getCellTemperature(float tAir,float NOCT,float g, float efficiencyModule,float absorption,float transmission){
		float tCell;
		// A zero product would divide by zero, so it falls back to the simple formula.
		if(absorption*transmission != 0){
			tCell = tAir + (NOCT - 20.0f)*1.25E-3f*g*(1 - (efficiencyModule/(absorption*transmission)));
		}
		else{
			tCell = getCellTemperature(tAir,NOCT,g);
		}
		return tCell;
    }
    
    /**Get the PV current form the irradiance
     * @param g : the solar irradiance in W/m^2
     * @param gRef The GRef in W/m^2, often 1000W/m^2
     * @param alpha The alpha coefficient, to take in account the temperature in A/K
     * @param tCurrent The current cell temperature in K
     * @param tRef The reference cell temperature in K, often 25C = 298.15K
     * @return The cell current in A
     * 
     * i=G/GRef*(IRef+alpha(Tcurrent-Tref))
     * GRef often 1000W/m^2
     * alpha ~0.08A/k for small modules
     * Tref often 298.15K (=25C)
     * iRef given in the module documentation at (tRef, gRef)
     */
    public static float getIFromIrradiance(float g,float gRef,float iRef, float alpha,float tCurrent,float tRef)
    {
	// Example: g 500, gRef 1000, iRef 8.41, alpha 0.08, tCurrent 294.15, tRef 299.15 give
	// 0.5*(8.41 - 0.4) = 4.005 A.
	float i=(g/gRef)*(iRef+alpha*(tCurrent-tRef));
	return i;
    }

    /** Get the Diode reverse saturation current I0 from environement current (Temperature and I@GRef)
     * @param i0Ref ref Current, cf  CDE, Module charatertistic
     * @param tCurrent The current temperature
     * @param tRef The reference temperature
     * @param gamma
     * @param EGap The band gap energy
     * @return The saturation current I0
     * 
     * This function gives the diode saturation current form the effects of the temperature
     * (single solar cell model)
     * gamma is the 1.2 factor in dark conditions
     */
    public static float getInverseSaturationCurrent(float i0Ref, float tCurrent,float tRef,float gamma,float EGap) {
	// Cube of the temperature ratio; the exponent divides by the Boltzmann constant k.
	float r = (tCurrent/tRef);
	r *= r*r; //Puissance 3
	float i = (float) (i0Ref*r*Math.exp(((EGap*q)/(gamma*k))*(1/tRef - 1/tCurrent)));  
	return i;
    }

    /** Get the IV Cuve according to the Ideal Equation
     * @param iL The diode forward current
     * @param i0 The diode saturation current
     * @param v The diode voltage
     * @param t The cell temperature in K
     * @param n The number of cell used
     * @param gamma Cf 
     * @return The IV curve diod current
     * 
     * I=IL-I0*(exp(qV/(nGamma*k*t))-1)
     */
    public static float getIVCurveIdealCell(float iL,float i0,float t,float v,float n, float gamma) {
	// k*t/q is the thermal voltage: at t = 300 K it is about 0.0259 V, so with n = gamma = 1 a 0.5
	// V bias gives exp(19.3).
	float i = (float) (iL-i0*(Math.exp(q*v/(n*gamma*k*t))-1));
	return i;
    }

    /** Get the IV curve current of the single diode model with series and shunt resistances
     * @param iPh
     * @param i0
     * @param v
     * @param iF
     * @param rs
     * @param rsh
     * @param t
     * @param n
     * @param gamma
     * @return 
     */
    public static float getIVCurve(float iPh,float i0,float v,float iF,float rs,float rsh,float t,float n, float gamma) {
	float i = 0;
	// rsh must be nonzero; zero gives an infinite or NaN current.
	float iSh = (v+iF*rs)/rsh;
	float vT = (float) (k*t/q);
	float T = (v+iF*rs)/(n*vT);
	float expT=(float) Math.exp(T);
	float iD = (float) (i0*(Math.exp(q*(v+iF*rs)/(n*gamma*k*t))-1));
	// iF appears on the right side, so one call evaluates the equation once for that current
	// rather than solving for it.
	i = iPh - iD-iSh;
	return i;
    }
    
    /**Get the open pole voltage
     * @param t The cell temperature in K
     * @param n The number of cell used
     * @param iL The diode forward current
     * @param i0 The diode saturation current
     * @return the open pole voltage
     * 
     *  IL=ImV/Ns </br>
    Uoc=Ns*k*temperature/q*log(IL/I0+1);
     */

	public static float getUoc(float t,float n,float iL,float i0)
	{
		float u=0;
		// Example: n 1, t 300 K, iL/i0 = 1E9 give 0.0259*ln(1E9 + 1), about 0.536 V. i0 of zero
		// gives an infinite voltage.
		u=(float) (n*k*t/q*Math.log((iL/i0)+1));
		return u;
	}
	
	public static float getUocFromCarrierConcentration(float t, float na, float dn,float ni)
	{
		float u=0;
		
		// The log argument must be positive; zero gives -Infinity and a negative value gives NaN.
		u=(float) (k*(t/q)*Math.log((na+dn)*dn/(ni*ni)));
			
		return u;
	}

	
	

	
	
	/** A tool function to normalise the Uoc value
	 * @param uoc
	 * @param n
	 * @param t
	 * @return
	 */
	private static float getUocNormalized(float uoc, float n, float t)
	{
		// Divides by the thermal voltage: uoc 0.6 V, n 1, t 300 K give about 23.19.
		float u = (float) (q*uoc/(n*k*t));
		return u;
	}
	/** Get the fill factor from the normalised Uoc value
	 * @param uoc
	 * @param n
	 * @param t
	 * @return
	 */
	public static float fillFactor(float uoc, float n,  float t)
	{
		float uocNormalised = getUocNormalized(uoc,n, t);
		// Example: a normalised Uoc of 23.19 gives (23.19 - ln 23.91)/24.19, about 0.827.
		float ff = (float) ((uocNormalised-Math.log(0.72+uocNormalised))/(1+uocNormalised));
				 return ff;
	}

	
	
	
	/** Get the fill factor
	 * @param uoc
	 * @param isc
	 * @param ump
	 * @param imp
	 * @return
	 */
	public static float fillFactor(float uoc, float isc, float ump, float imp)
	{
		float ff = (imp*ump);
			// If uoc*isc is zero, the result is Infinity or NaN.
			ff/=(uoc*isc);
		return ff;
	}
	
	
	/** Get the diod current
	 * @param volt
	 * @param i
	 * @param rS
	 * @param bT
	 * @return always 0
	 */
	public static float getID(float volt, float i, float rS, float bT)
	{
		return 0;
	}

	
	/** Get the maximum power of a solar module
	 * @param uoc
	 * @param isc
	 * @param ff
	 * @return
	 */
	public static float getPMax(float uoc, float isc, float ff)
	{
			float pmax=0;
			pmax = uoc*isc*ff;
		
		return pmax;
	}
	
	/** Get the voltage on the shunt resistance
	 * @param u The global voltage
	 * @param i The measured current
	 * @param rs 
	 * @return
	 */
	public static float getUsh(float u, float i, float rs)
	{
		return u + i*rs;
	}
	
	/** Get the Shunt Resistance current
	 * @param u
	 * @param i
	 * @param rs
	 * @param rsh
	 * @return
	 */
	public static float getIsh(float u, float i, float rs, float rsh)
	{
		// rsh must be nonzero.
		return (u +  i*rs)/rsh;
	}
	
	
	/** Get the delivered power from a PV cell
	 * @param areaCell
	 * @param irradiance
	 * @param efficiencyCurrent
	 * @return
	 */
	public static float getDeliveredPower(float areaCell, float irradiance, float efficiencyCurrent){
		return areaCell*irradiance*efficiencyCurrent;
	}
	
	/** Get the current Efficiency according to the current Cell Temperature
	 * @param tCell The current cell temperature
	 * @param temperatureR The reference cell temperature
	 * @param efficiency The ref cell efficiency
	 * @param efficiencyPowerTemperature The efficiency power decrement according to the temperature
	 * @return The efficiency according the cell temperature
	 * efficiencyTemperature in 0.005K-1
	 */
	public float getEfficiencyAccordingTemperature( float tCell,float temperatureR, float efficiency, float efficiencyPowerTemperature){
		// Unlike the other helpers this method is not static. Example: efficiency 0.15,
		// coefficient 0.005, 20 K above reference gives 0.15*0.9 = 0.135.
		float efficiencyCurrent = efficiency *( 1- efficiencyPowerTemperature*(tCell-temperatureR));
		return efficiencyCurrent;
	}

	/** Some tests
	 * @param args
	 */
	public static void main(String[] args) {
	    	float timeStep =0.5f;
		float irradiance=0.1f;
		
		// Turns MJ/m^2 per step into W/m^2: 0.1/(0.5*3600/1E6) is about 55.6 W/m^2.
		float factor=timeStep*3600/1E6f;
		float iWM2=irradiance/factor;
		
		// MODULE Charatertistic
	    	float gRef=1000f;
	    	float iRef=8.41f;
	    	float alpha=0.08f;
	    	float tCurrent=294.15f;
	    	float tRef=299.15f;
	    	float eGap = 1.12f;
    		float iPhotoCurrent=getIFromIrradiance(iWM2, gRef,iRef,alpha,tCurrent,tRef);
		System.out.println("PhotoCurrent = "+iPhotoCurrent+"A");
		float diodeReverse = getInverseSaturationCurrent(iRef,tCurrent,tRef,1.0f,eGap);
		System.out.println("The diode reverse stauration current = "+diodeReverse);
		float intensity = 0.01f;
		float rSerie=30;
		float rShunt= 0.1f;
		float n=72f;
		float current = 0.01f;
	}
}
