package jeeb.workspace.archimede.meteo;

/**
 * Properties of moist air around a leaf.
 */
public class Air {

	/**
	 * Saturated water vapour pressure (kPa) at the given temperature (°C), FAO-56 formula.
	 */
	public static float waterVaporSat_FAO(float temperatureC) {
		return (float) (0.6108 * Math.exp(17.27 * temperatureC / (temperatureC + 237.3)));
	}

	/**
	 * Vapour pressure deficit (Pa) of air at the given temperature (°C) and relative humidity (%).
	 */
	public static float vpd_vs_rh(float temperatureC, float rh) {
		return waterVaporSat_FAO(temperatureC) * (1f - rh / 100f) * 1000f;
	}

	/**
	 * Boundary-layer conductance (mol m-2 s-1) of a flat leaf in free convection, from the
	 * leaf-to-air temperature difference (°C) and the leaf characteristic dimension (m).
	 */
	public static float gb_leaf_free(float leafTemperatureC, float airTemperatureC, float leafDimension) {
		float dT = Math.abs(leafTemperatureC - airTemperatureC);
		return (float) (0.05 * Math.pow(dT / leafDimension, 0.25));
	}

}
