package jeeb.workspace.xpalm;

/** The default efficient thermal time function */
public class XPDefaultEfficientThermalTimeFunction extends XPEfficientThermalTimeFunction {
	
	/**
	 * The method divides by tOpt1 - tBase and tLim - tOpt2, so these pairs must differ.
	 */
	private double tBase;
	private double tOpt1;
	private double tOpt2;
	private double tLim;
	
	/**
	 * Constructor
	 * 
	 * @param tBase  base temperature 
	 * @param tOpt1  optimal temperature 1
	 * @param tOpt2  optimal temperature 2
	 * @param tLim   limit temperature
	 */
	public XPDefaultEfficientThermalTimeFunction(double tBase, double tOpt1, double tOpt2, double tLim) {
		this.tBase = tBase;
		this.tOpt1 = tOpt1;
		this.tOpt2 = tOpt2;
		this.tLim = tLim;
	}
	
	/* (non-Javadoc)
	 * @see jeeb.workspace.xpalm.XPEfficientThermalTimeFunction#computeEfficientThermalTime(double, double)
	 */
	@Override
	public double computeEfficientThermalTime(double tMin, double tMax) {
		// v weights the part below tOpt1 and w the part above tOpt2. Each stays 0 when the day
		// never reaches that range.
		double v = 0;
		double w = 0;
		double y = 0;
		double s2 = 0;
		double m1 = 0;
		double m2 = 0;
		
		//left weighting v = (((min(tOpt1,tMax)+tMin)/2)-tBase)/(tOpt1-tBase);
		if (tMin < tOpt1) v = (((Math.min(tOpt1, tMax)+tMin)/2)-tBase)/(tOpt1-tBase);
		else v = 0;
		
		//right weighting w = (tLim-((tMax+MAX(tOpt2,tMin))/2))/(tLim-tOpt2);
		if (tMax > tOpt2) w = (tLim-((tMax+Math.max(tOpt2,tMin))/2))/(tLim-tOpt2);
		else w = 0;
		
		//intermediary e-days
		//s2 = if(tMax >= tOpt1,if(tMax <= tOpt2,tMax-maximum(tOpt1,tMin),if(tMin >= tOpt2,0,tOpt2-maximum(tOpt1,tMin))),0);
		if(tMax < tOpt1) s2 = 0;
		else if (tMax < tOpt2) s2 = tMax-Math.max(tOpt1,tMin);
		else if (tMin > tOpt2) s2 = 0;
		else s2 = tOpt2-Math.max(tOpt1,tMin);
		
		//m1 = v*(min(tOpt1,tMax)-tMin);//SI tMin > tOpt :: m1 = 0
		m1 = v*(Math.min(tOpt1,tMax)-tMin);
		
		//m2 = w*(tMax-max(tMin,tOpt2));//SI tMax < tOpt :: m2 = 0
		m2 = w*(tMax-Math.max(tMin,tOpt2));
		
		//y = 0 SI tMax<tBase ou tMin>tLim
		//y : efficient e days
		// y = if( or(tMax<tBase,tMin>tLim), 0,((m1+m2+s2)/(tMax-tMin))*(tOpt1-tBase));
		if (tMax < tBase) y = 0;
		else if (tMin > tLim) y = 0;
		else y = ((m1+m2+s2)/(tMax-tMin))*(tOpt1-tBase);
		// Example with tBase 10, tOpt1 20, tOpt2 30, tLim 40, tMin 15, tMax 25: v = 0.75, w = 0,
		// s2 = 5, m1 = 3.75, y = 8.75 / 10 * 10 = 8.75.
		return y;
	}
	
}
