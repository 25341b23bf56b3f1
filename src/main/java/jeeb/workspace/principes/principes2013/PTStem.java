/*
 * Orients the stem and gives each metamer's ramifications an angle around it. updateGeometry
 * reseeds a generator from the palm seed, so repeated calls replay the same draws. It sets a
 * perturbed initial growth direction, then updates each metamer in order and assigns its
 * ramifications a phyllotaxy angle accumulated along the stem.
 */
package jeeb.workspace.principes.principes2013;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.structure.ArchiNode;

/**
 * A stem.
 * 
 */
public class PTStem extends PTArchiNode {
	protected Random randomGeom;

	/**
	 * Default constructor
	 * 
	 * @param plant
	 *            the parent plant
	 * @param initAge
	 *            the initial age
	 */
	public PTStem(PTPlant plant, float initAge) {
		super(plant, initAge);
		this.type = PTPlant.STEM;
	}

	/**
	 * Updates the geometry
	 */
	@Override
	public void updateGeometry(float currentPlantAge) {
		this.randomGeom = new Random(
				this.getParam().palmTreeParameter.palm_tree_random_seed);

		this.set(
				ArchiNode.defaultRotLocalYAttribute,
				PTUtil.gaussianSimulation(
						this.getParam().stemParameter.stem_growth_initial_direction,
						this.getParam().stemParameter.stem_growth_initial_direction_std,
						this.randomGeom));
		double theoricPhyllotaxy = 0.0;
		int pos = 1;

		Collection<ArchiNode> components = this.getLinkedComponents();
		for (ArchiNode c : components) {
			((PTMetamer) c).updateGeometry(currentPlantAge);
			// The theoretical angle is a running sum of the phyllotaxy curve at positions 1, 2,
			// 3…, so a constant 140 gives 140, 280, 420. Each metamer gets its own perturbation,
			// which is not carried over to the next.
			theoricPhyllotaxy += this.getParam().stemParameter.stem_phyllotaxy
					.evaluate(pos);
			double stemPhyllotaxy = PTUtil.gaussianSimulation(theoricPhyllotaxy,
					this.getParam().stemParameter.stem_phyllotaxy_std
							.evaluate(pos), this.randomGeom);

			ArrayList<ArchiNode> ram = c.getRamifications();
			for (ArchiNode r : ram) {

				// an arrow gets one more phyllotaxy step
				if (r.getType().equals(PTPlant.ARROW)) {
					// The extra step is added to stemPhyllotaxy itself, so ramifications of the
					// same metamer that come after an arrow carry it too.
					stemPhyllotaxy += this.getParam().stemParameter.stem_phyllotaxy
							.evaluate(pos);
				}
				r.set(ArchiNode.defaultRotBearerXAttribute, stemPhyllotaxy);
			}
			pos++;
		}

	}
}
