package jeeb.workspace.archimedes.instrument.sensors;

import java.util.ArrayList;
import java.util.Collections;

import jeeb.lib.archimed2.raytracing.ray.RayReturn;

public class SensorMeasure {

	private ArrayList<RayReturn> returns;

	public SensorMeasure() {
		returns = new ArrayList<RayReturn>();
	}

	public void addRayReturn(RayReturn rayReturn) {
		returns.add(rayReturn);
	}

	public ArrayList<RayReturn> getRayReturns() {
		return returns;
	}

	public float getTotalIntensity() {
		float total = 0;
		for (int i=0; i<returns.size(); i++) {
			total += returns.get(i).intensity;
		}
		return total;
	}
	public float getMedianOrder() {
		// Sorts the shared list in place by distance, which reorders what getRayReturns hands out.
		// median is the rank of the median return, counted from 1: 5 returns give 3; none give 0.
		Collections.sort(returns);
		int n = returns.size(); 
		int median = (int) Math.round(n / 2.0);
		return median == 0 ? 0 : returns.get(median - 1).getReturnOrder();
    
	}

	
}
