/*
 * Sets a floral organ's length, width and insertion angle from parameter functions of its
 * RelativeDistance attribute, choosing male-flower, female-flower or fruit functions by its type.
 * Outside the ONE_INFLO_2D case, each value gets Gaussian noise drawn from the random source of
 * the inflorescence reached through two bearers.
 */
package jeeb.workspace.principes.principes2013;

import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.workspace.principes.PTParameter.StructureComplexity;

public class PTFlower extends PTArchiNode {

	public PTFlower(PTPlant plant, float initAge, ArchiType type) {
		super(plant, initAge);
		this.type = type;
	}

	@Override
	public void updateGeometry(float currentPlantAge) {
		// The random source comes from the complex of the bearer's bearer, so the flower must sit
		// two levels below a PTInflo or the cast fails.
		Random random = ((PTInflo) this.getBearer().getBearer().getComplex()).randomGeom;
		// RelativeDistance must already be set on this node as a Double; if the value is missing,
		// the unboxing fails with a null pointer exception.
		double relativeDistance = ((Double) this.get("RelativeDistance"));

		PiecewiseFunction widthFuntion = null;
		PiecewiseFunction lengthFuntion = null;
		PiecewiseFunction widthFuntionStd = null;
		PiecewiseFunction lengthFuntionStd = null;
		PiecewiseFunction insertionFunction = null;
		PiecewiseFunction insertionFunctionStd = null;

		// get function based on types of floral organ
		if (this.type.equals(PTPlant.MFLOWER)) {
			widthFuntion = getParam().flowerParameter.male_flower_width;
			widthFuntionStd = getParam().flowerParameter.male_flower_width_std;
			lengthFuntion = getParam().flowerParameter.male_flower_length;
			lengthFuntionStd = getParam().flowerParameter.male_flower_length_std;
			insertionFunction = getParam().flowerParameter.male_flower_insertion_angle;
			insertionFunctionStd = getParam().flowerParameter.male_flower_insertion_angle_std;
		} else if (this.type.equals(PTPlant.FFLOWER)) {
			widthFuntion = getParam().flowerParameter.female_flower_width;
			widthFuntionStd = getParam().flowerParameter.female_flower_width_std;
			lengthFuntion = getParam().flowerParameter.female_flower_length;
			lengthFuntionStd = getParam().flowerParameter.female_flower_length_std;
			insertionFunction = getParam().flowerParameter.female_flower_insertion_angle;
			insertionFunctionStd = getParam().flowerParameter.female_flower_insertion_angle_std;
		} else {
			widthFuntion = getParam().flowerParameter.fruit_width;
			widthFuntionStd = getParam().flowerParameter.fruit_width_std;
			lengthFuntion = getParam().flowerParameter.fruit_length;
			lengthFuntionStd = getParam().flowerParameter.fruit_length_std;
			insertionFunction = getParam().flowerParameter.female_flower_insertion_angle;
			insertionFunctionStd = getParam().flowerParameter.female_flower_insertion_angle_std;
		}

		// simulate parameter
		double width = widthFuntion.evaluate(relativeDistance);
		double length = lengthFuntion.evaluate(relativeDistance);
		double insertion = insertionFunction.evaluate(relativeDistance);

		// if we are not in one inflo case
		if (!getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D)) {
			// add the white noise
			width = PTUtil.gaussianSimulation(width, widthFuntionStd.evaluate(relativeDistance), random);
			length = PTUtil.gaussianSimulation(length, lengthFuntionStd.evaluate(relativeDistance), random);
			insertion = PTUtil
					.gaussianSimulation(insertion, insertionFunctionStd.evaluate(relativeDistance), random);
		}

		// set new value
		this.setLength(length);
		this.setWidth(width);
		// no top diameter for a cylinder

		this.set(ArchiNode.defaultRotBearerYAttribute, insertion);

	}
}
