package jeeb.lib.growth;

import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.scheduler.Scheduler;

/**
 * An organ whose length and diameter depend on its age, the time of the default simulator since
 * its creation.
 */
public abstract class PlantComponent extends GArchiNode {

	public PlantComponent(ArchiType type, double initTime) {
		super(type, initTime);
	}

	public double getAge() {
		return Scheduler.getDefaultSimulator().time() - initTime;
	}

	public abstract double computeLength();

	public abstract double computeDiameter();

}
