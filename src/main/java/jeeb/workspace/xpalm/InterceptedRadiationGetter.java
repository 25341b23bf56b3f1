package jeeb.workspace.xpalm;

/**
 * Gives one plant's intercepted radiation; XPBeerLambert and XPArchimed provide it.
 */
public interface InterceptedRadiationGetter {

	/**
	 * 
	 * @return intercepted Radiation in MJ
	 */
	public double getInterceptedRadiation(XPPlant plant) ;

}
