/*
 * Sets the length, width, insertion angle, volume and biomass of a flower, with its type choosing
 * the parameter curves. The random generator comes from the PTInflo complex two bearers up. All
 * curves are evaluated at the flower's "RelativeDistance". Male flowers use the mean curves, with
 * Gaussian noise added outside ONE_INFLO_2D mode. Any other type follows the female curves through
 * their age evolution.
 */
package jeeb.workspace.principes.principes2014;

import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * Classe modelisant les fleurs du palmier (peut etre instanciee comme fleur mâle ou femelle).
 *
 */
public class PTFlower extends PTArchiNode {
	
	/**
	 * Constructeur de la classe.
	 * @param plant . PTPlant.
	 * @param age . L'age d'initialisation de la fleur.
	 * @param type . Le type de fleur.
	 */
	public PTFlower(PTPlant plant,float age, ArchiType type){
		
		super(plant,age);
			
		// The type replaces the one inherited from ArchiNode; it decides both the parameter set
		// and the density used for biomass.
		this.type=type;
		
	}

	/**
	 * Met a jour la geometrie.
	 * @see jeeb.workspace.principes.principes2014.PTArchiNode#updateGeometry(float)
	 */
	public void updateGeometry(final float currentPlantAge){
		
		// Parametrage insertion points
		final Random random= ((PTInflo)getBearer().getBearer().getComplex()).randomGeom;
		
		// This must already hold a Double, or unboxing throws a NullPointerException.
		final double relativeDistance = (Double)get("RelativeDistance");
		
		PiecewiseFunction widthFuntion =null,lengthFuntion=null, widthFuntionStd=null,lengthFuntionStd=null,insertionFunction =null,insertionFunctionStd=null;
		// Any type other than MFLOWER takes the female curves, including types that later get the
		// fruit density.
		if(type.equals(PTPlant.MFLOWER)){
			
			widthFuntion = getParam().flowerParameter.male_flower_width;
			widthFuntionStd = getParam().flowerParameter.male_flower_width_std;
			lengthFuntion = getParam().flowerParameter.male_flower_length;
			lengthFuntionStd = getParam().flowerParameter.male_flower_length_std;
			insertionFunction = getParam().flowerParameter.male_flower_insertion_angle;
			insertionFunctionStd = getParam().flowerParameter.male_flower_insertion_angle_std;

		} else {
			
			widthFuntion = getParam().flowerParameter.female_flower_width;
			widthFuntionStd = getParam().flowerParameter.female_flower_width_std;
			lengthFuntion = getParam().flowerParameter.female_flower_length;
			lengthFuntionStd = getParam().flowerParameter.female_flower_length_std;
			insertionFunction = getParam().flowerParameter.female_flower_insertion_angle;
			insertionFunctionStd = getParam().flowerParameter.female_flower_insertion_angle_std;
		}
		

		double width=0.0d,length=0.0d;
		
		if(type.equals(PTPlant.MFLOWER)){
			width=widthFuntion.evaluate(relativeDistance);
			length=lengthFuntion.evaluate(relativeDistance);			
			double insertion= insertionFunction.evaluate(relativeDistance);
			// Noise is added only outside ONE_INFLO_2D mode; in that mode the mean curves are used
			// as they are.
			if(!(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D))){
				width = PTUtil.gaussianSimulation(width, widthFuntionStd.evaluate(relativeDistance),random);
				length = PTUtil.gaussianSimulation(length, lengthFuntionStd.evaluate(relativeDistance),random);
				insertion = PTUtil.gaussianSimulation(insertion, insertionFunctionStd.evaluate(relativeDistance),random);
			}
			
			setLength(length);
			setWidth(width);
			set(ArchiNode.defaultRotBearerYAttribute, insertion);
			
		} else { // FFlower a continuer !!!
			
			width=0.0d;length=0.0d;
			
			double insertion= insertionFunction.evaluate(relativeDistance);
			// The age is plant age − initAge + 1; for example, a plant age of 10 with an initAge
			// of 7 gives 4.
			double age = getAge(); 
			// In ONE_INFLO_2D mode the insertion angle stays at its mean, and no standard
			// deviation curve is passed for width or length.
			if(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)){
				width=PTUtil.computeValueAccordingEvolution(widthFuntion, null, getParam().flowerParameter.female_flower_width_evol, age, random,relativeDistance);
				length=PTUtil.computeValueAccordingEvolution(lengthFuntion, null, getParam().flowerParameter.female_flower_length_evol, age, random,relativeDistance);
			} else {
				width=PTUtil.computeValueAccordingEvolution(widthFuntion, widthFuntionStd, getParam().flowerParameter.female_flower_width_evol,age, random, relativeDistance);
				length=PTUtil.computeValueAccordingEvolution(lengthFuntion, lengthFuntionStd, getParam().flowerParameter.female_flower_length_evol, age, random,relativeDistance);
				insertion = PTUtil.gaussianSimulation(insertion, insertionFunctionStd.evaluate(relativeDistance),random);
			}
			
			setLength(length);
			setWidth(width);
			
			set(ArchiNode.defaultRotBearerYAttribute,insertion);
		}
		
		// Modele simplifie
		double volume = 4/3d*Math.PI*length*width*width;
		set("Volume", volume);
		// The volume is divided by 1000 before the density is applied. For example, length 2 and
		// width 1 give a volume of about 8.38, so the biomass is 0.00838 × density.
		double biomass = 0.0;
		// MFLOWER and FFLOWER each have their own density, and any other type uses the fruit
		// density.
		if(type.equals(PTPlant.MFLOWER)){
			biomass = volume/1000d*getParam().palmTreeParameter.palm_maleflower_density;
		} else if(type.equals(PTPlant.FFLOWER)){
			biomass = volume/1000d*getParam().palmTreeParameter.palm_femaleflower_density;
		} else {
			biomass = volume/1000d*getParam().palmTreeParameter.palm_fruit_density;
		}
		set("Biomass", biomass);
	}
}
