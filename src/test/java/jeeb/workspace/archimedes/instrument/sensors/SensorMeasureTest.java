package jeeb.workspace.archimedes.instrument.sensors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jeeb.lib.archimed2.raytracing.ray.RayReturn;

import org.junit.jupiter.api.Test;

class SensorMeasureTest {

	/** The median order is the scattering order of the median return by distance. */
	@Test
	void medianOrderIsTheOrderOfTheMedianReturn() {
		SensorMeasure measure = new SensorMeasure();
		measure.addRayReturn(new RayReturn(1, 3, null, 4));
		measure.addRayReturn(new RayReturn(1, 1, null, 1));
		measure.addRayReturn(new RayReturn(1, 2, null, 1));
		assertEquals(1, measure.getMedianOrder());
	}
}
