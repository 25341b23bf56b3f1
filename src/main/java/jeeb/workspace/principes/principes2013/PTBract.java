/*
 * Builds a bract nervure in two calls: computeTopology draws the length, creates the chain of
 * elements, and stores the random source, the element length and the total length in fields that
 * updateGeometry then reads. updateGeometry sets the insertion angle and the width and height
 * profiles along relative position. Outside the ONE_INFLO_2D case it also applies lateral
 * deviation, roll and age-driven bending. ONE_INFLO_2D uses mean parameter values with no Gaussian
 * noise.
 */
package jeeb.workspace.principes.principes2013;

import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;
import jeeb.workspace.principes.PTParameter.StructureComplexity;

public class PTBract extends PTArchiNode {

	private double bractLength;
	private Random random;
	private double elementLength;

	public PTBract(PTPlant plant, float initAge) {
		super(plant, initAge);
		this.type = PTPlant.BRACT;
	}

	public void computeTopology() {
		// The creation age, truncated, serves as the position on the stem for every per-position
		// parameter lookup.
		int current_position_on_stem = (int) this.initAge;

		// Kept in a field because updateGeometry draws from the same source, so computeTopology
		// must run before it.
		random = ((PTInflo) this.getBearer().getComplex()).randomGeom;

		if (getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D)) {
			bractLength = getParam().bractParameter.bract_nervure_length.evaluate(current_position_on_stem);
		} else {
			bractLength = PTUtil
					.gaussianSimulation(
							getParam().bractParameter.bract_nervure_length.evaluate(current_position_on_stem),
							getParam().bractParameter.bract_nervure_length_std.evaluate(current_position_on_stem), random);
		}

		// The element count truncates, e.g. a length of 10 with a unit of 3 gives 3 elements, each
		// 10/3 long.
		int nbElem = (int) (bractLength / getParam().palmTreeParameter.palm_geometry_length_unit2);
		for (int i = 0; i < nbElem; i++) {
			// create a new element of the nervure
			try {
				this.addComponent(new ArchiNode(PTPlant.BRACT_ELEMENT));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.elementLength = bractLength / nbElem;
		this.setLength(bractLength);
	}

	@Override
	public void updateGeometry(float currentPlantAge) {
		int current_position_on_stem = (int) this.initAge;
		// Age of the bract since its creation; the insertion angle and the bending depend on it
		// rather than on position.
		float currentAge = currentPlantAge - this.initAge;

		set(ArchiNode.defaultInsertionAttribute, InsertionAnglesDelegate.InsertionMode.CENTER);

		// Simulate mean insertion angle
		double insertionAngle = PTUtil.gaussianSimulation(getParam().bractParameter.bract_nervure_insertion_angle_mean
				.evaluate(currentAge), getParam().bractParameter.bract_nervure_insertion_angle_std
				.evaluate(currentAge), random);
		set(ArchiNode.defaultRotBearerYAttribute, -insertionAngle);

		// Simulate the width of the nervure.
		double bract_width = 0.0;
		if (getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D)) {
			bract_width = getParam().bractParameter.bract_nervure_diameter_width.evaluate(current_position_on_stem);
		} else {
			bract_width = PTUtil.gaussianSimulation(getParam().bractParameter.bract_nervure_diameter_width
					.evaluate(current_position_on_stem), getParam().bractParameter.bract_nervure_diameter_width_std
					.evaluate(current_position_on_stem), random);
		}

		// Simulate the height of the nervure.
		double bract_height = 0.0;
		if (getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D)) {
			bract_height = getParam().bractParameter.bract_nervure_diameter_height.evaluate(current_position_on_stem);
		} else {
			bract_height = PTUtil.gaussianSimulation(getParam().bractParameter.bract_nervure_diameter_height
					.evaluate(current_position_on_stem), getParam().bractParameter.bract_nervure_diameter_height_std
					.evaluate(current_position_on_stem), random);
		}

		double elem_width = 0.0;
		double elem_height = 0.0;
		try {
			
			Collection<ArchiNode> nervureComponents = this.getAllComponents();
			// With no components, geometry stops here, after only the insertion angle has been
			// set.
			if (nervureComponents == null)
				return;

			// Assign for each element of the nervure its start diameter,
			// and its end diameter for the last one
			double pos = 0.0;
			double posInPercentage = 0.0;
			for (ArchiNode node : nervureComponents) {
				// Start of each element as a percentage of the bract: with 3 elements of 10/3 in a
				// length of 10, the nodes get 0, 33.3 and 66.7.
				posInPercentage = (pos * this.elementLength) / this.bractLength * 100.0;

				// valeur de l'?paisseur au d?but de l'?l?ment
				elem_width = bract_width
						* getParam().bractParameter.bract_nervure_diameter_width_factor.evaluate(posInPercentage);
				elem_height = bract_height
						* getParam().bractParameter.bract_nervure_diameter_height_factor.evaluate(posInPercentage);

				// assign computed value at the begining of the segment
				node.set(ArchiNode.defaultWidthAttribute, elem_width);
				node.set(ArchiNode.defaultHeightAttribute, elem_height);

				node.set("RelativeDistance", posInPercentage);

				// Only the last element, which has no linked successor, also gets top width and
				// height from the factor functions at 100 percent, closing the profile at the tip.
				if (node.getLinkedSuccessor() == null) {
					// valeur de l'?paisseur au extr?mie le l'?l?ment
					elem_width = bract_width * getParam().bractParameter.bract_nervure_diameter_width_factor.evaluate(100);
					elem_height = bract_height * getParam().bractParameter.bract_nervure_diameter_height_factor.evaluate(100);

					// assign computed value at the end of the segment
					node.set(ArchiNode.defaultTopWidthAttribute, elem_width);
					node.set(ArchiNode.defaultTopHeightAttribute, elem_height);
				}
				pos++;
			}

			if (!getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D)) {


				// application des défaut
				double randomValue = random.nextDouble() * 100;
				// randomValue is uniform in [0,100), and the configured direction is kept only
				// when it falls below the frequency, so the frequency acts as a percentage: 70
				// keeps the direction 70% of the time and flips it otherwise.
				int wise = getParam().palmTreeParameter.palm_deviation_direction_wise;
				// Tirage en fonction de la frequence
				if (randomValue >= getParam().palmTreeParameter.palm_deviation_direction_frequency) {
					wise = -wise;
				}

				// déviation latérale
				PTUtil.computeTransformation(this, getParam().bractParameter.bract_nervure_lateral_deviation,
						getParam().bractParameter.bract_nervure_lateral_deviation_std,
						ArchiNode.defaultDeviationAttribute, bractLength, elementLength, wise, random);
				// déviation en roulis
				PTUtil.computeTransformation(this, getParam().bractParameter.bract_nervure_rotation_angle,
						getParam().bractParameter.bract_nervure_rotation_angle_std,
						ArchiNode.defaultRotLocalXAttribute, bractLength, elementLength, wise, random);

				// bending
				PiecewiseFunction bendingInterpolatedAngle = PTUtil.computeInterpolatedPiecewiseFunction(
						getParam().bractParameter.bract_nervure_initial_bending_angle,
						getParam().bractParameter.bract_nervure_final_bending_angle,
						getParam().bractParameter.bract_nervure_final_bending_angle_std, random,
						getParam().bractParameter.bract_nervure_bending_duration_angle, currentAge);
				// The bending angle comes from a function interpolated between the initial and
				// final bending by current age and the bending duration, and is then applied as
				// orthotropy along the nervure.
				PTUtil.computeTransformation(this, bendingInterpolatedAngle, null,
						ArchiNode.defaultOrthotropyAttribute, bractLength, elementLength, 1, random);
			}

			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
