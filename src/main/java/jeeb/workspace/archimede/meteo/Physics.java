package jeeb.workspace.archimede.meteo;

/**
 * Physical constants and unit conversions.
 */
public class Physics {

	public static final float ZERO_CELSIUS_K = 273.15f;

	/** Celsius to Kelvin. */
	public static float toKelvin(float temperatureC) {
		return temperatureC + ZERO_CELSIUS_K;
	}

}
