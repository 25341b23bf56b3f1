/*
 * Base node for growing plant parts. Age is measured against the default scheduler's current time,
 * and update runs the attribute, pruning and mutation steps in that order, with subclasses
 * overriding those hooks.
 */
package jeeb.lib.growth2;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.scheduler.Scheduler;

public abstract class PlantComponent extends ArchiNode {
	
	public static class PlantComponentFunctions {
		/**
		 * A default lifespan of Double.MAX_VALUE means the part is never pruned.
		 */
		public DoubleAgeFunction lifeSpanFunction = new ConstantDoubleAgeValue(Double.MAX_VALUE);
	}
	
	double initTime;
	protected transient PlantComponentFunctions functions = new PlantComponentFunctions();
	
	public PlantComponent(ArchiType type, double initTime) {
		super(type);
		this.initTime = initTime;
		set("InitTime", initTime);
	}
	
	public double getInitTime() {
		return initTime;
	}

	public double getAge() {
		// A part created at time 10 has age 15 when the scheduler is at 25.
		return Scheduler.getDefaultSimulator().time()-initTime;
	}
	
	public void setFunctions(PlantComponentFunctions functions) {
		this.functions = functions;
	}
	
	public void update() {
		updateAttributes();
		updatePruning();
		updateMutation();
	}
	protected void updateMutation() {
	}
	protected void updateAttributes() {
	}
	protected void updatePruning() {
		if(getAge() > functions.lifeSpanFunction.getValue(getAge()))
			try {
				selfPrune();
			} catch (ScaleException e) {
				e.printStackTrace();
			}
	}
		
}
