/*
 * Base for plant organs that keep their creation age, read parameters through their owning plant,
 * and measure their own age as the plant's current age minus that creation age.
 */
package jeeb.workspace.principes.principes2013;

import jeeb.lib.structure.ArchiNode;

public abstract class PTArchiNode extends ArchiNode {
	protected float initAge;
	protected PTPlant plant;

	public PTArchiNode(PTPlant plant, float initAge) {
		super();
		this.initAge = initAge;
		this.plant = plant;
		set("InitAge", initAge);
	}

	protected PTParameter getParam() {
		return plant.getParameter();
	}

	protected float getAge() {
		return plant.getCurrentAge() - initAge;
	}

	public abstract void updateGeometry(float currentPlantAge);
}
