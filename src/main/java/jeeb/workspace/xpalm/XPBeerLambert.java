/*
 * Estimates a plant's leaf area index and its intercepted radiation with Beer-Lambert extinction,
 * from the coefficient k, the plant density and the incoming solar radiation.
 */
package jeeb.workspace.xpalm;

public class XPBeerLambert implements LAIGetter, InterceptedRadiationGetter {
	
	private double k;
	private double density;
	private double solarRadiation;

	public XPBeerLambert(double k, double density, double solarRadiation) {
		this.k = k;
		this.density = density;
		this.solarRadiation = solarRadiation;
	}

	@Override
	public double getLAI(XPPlant plant) {
		// Leaf area 200 with density 100 gives an LAI of 200*100/10000 = 2.
		return plant.getLeafArea() * density / 10000.d ;
	}

	@Override
	public double	getInterceptedRadiation(XPPlant plant) {
		// The intercepted fraction 1-exp(-k·LAI) applies to solarRadiation/density, each plant's
		// share; with k=0.5 and LAI=2 that fraction is about 0.632.
		return (1 - Math.exp(-k * getLAI(plant) )) * (solarRadiation / density);
	}

}
