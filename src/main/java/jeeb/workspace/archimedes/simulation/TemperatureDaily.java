package jeeb.workspace.archimedes.simulation;

public class TemperatureDaily {
	
	// Daily temperature model parameters
	
	float tmin;
	float tmax;
	float hmin; // hour of the minimum temperature, start of the rising phase
	float hmax; // hour of the maximum temperature, end of the rising phase
	float hs; // sunset hour
	/**
	 * 0 gives a sunset temperature equal to tmax.
	 */
	float coeff; // weight of the next minimum in the sunset temperature
	float zClearness; // exponent of the night cooling curve

	TemperatureDaily(float tMin, float tMax, float hMin, float hMax, float hSunset,float c,float z)
	{
		tmin = tMin;
		tmax = tMax;
		hmin = hMin;
		hmax = hMax;
		hs = hSunset;
		coeff = c;
		zClearness = z;
	}
	
	/**
	 * Uses the default night curve, coeff 0.4 and zClearness 0.75.
	 */
	TemperatureDaily(float tMin, float tMax, float hMin, float hMax,float hSunset)
	{
		tmin = tMin;
		tmax = tMax;
		hmin = hMin;
		hmax = hMax;
		hs = hSunset;
		coeff = 0.4f;
		zClearness = 0.75f;
	}
}
