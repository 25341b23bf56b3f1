/*
 * Converts a plant's intercepted radiation, taken from any InterceptedRadiationGetter, into a CH2O
 * amount using the radiation use efficiency and climatic efficiency fixed at construction.
 */
package jeeb.workspace.xpalm;

public class CH2OSource  {
	
	private double ch2ORUE;
	private double climaticEfficiency;
	
	public CH2OSource(double ch2ORUE, double climaticEfficiency) {
		this.ch2ORUE = ch2ORUE;
		this.climaticEfficiency = climaticEfficiency;
	}

	// intercepted radiation scaled by 10, then by ch2ORUE and climaticEfficiency
	public double getCH2O(XPPlant plant, InterceptedRadiationGetter irGetter) {
		return irGetter.getInterceptedRadiation(plant) * 10.d * ch2ORUE * climaticEfficiency;
	}
	
}
