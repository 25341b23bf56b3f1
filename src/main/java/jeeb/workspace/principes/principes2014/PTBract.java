/*
 * Models a bract nervure on an inflorescence axis. computeTopology must run before updateGeometry:
 * it takes the random generator from the bearer's PTInflo complex, draws bractLength, splits it
 * into elements and stores elementLength, and updateGeometry relies on all three. updateGeometry
 * reads the bract's "RelativeDistance" to draw the insertion angle. It then sizes each element
 * with the width and height factor curves at its percent position and stores each element's
 * frustum volume and biomass. Outside ONE_INFLO_2D mode it also applies lateral deviation,
 * rotation and bending; in that mode no standard deviation curves are used for the length or
 * diameters.
 */
package jeeb.workspace.principes.principes2014;

import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;

/**
 * Class designed in modeling PTInflos' bracts living in the palm trees reproductive axis 
 *
 */
public class PTBract extends PTArchiNode {
		
	private double bractLength;
	private Random random;
	private double elementLength;
	
	public PTBract(PTPlant plant,float initAge){
		
		super(plant,initAge);
		
		type = PTPlant.BRACT;
		
	}
	
	public void computeTopology(){
			
		// The integer part of initAge is the position index for the length and diameter curves.
		final int current_position_on_stem = (int)initAge;
			
		final float currentAge = getAge();

		random=((PTInflo)getBearer().getComplex()).randomGeom ;

		// Parametrage longueur
		if(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)){
			// No standard deviation curve is passed in ONE_INFLO_2D mode, so the length uses only
			// the mean curve and its age evolution.
			bractLength = PTUtil.computeValueAccordingEvolution(getParam().bractParameter.bract_nervure_length, null, getParam().bractParameter.bract_nervure_length_evol, currentAge,random, current_position_on_stem);
		}
		else {
			bractLength = PTUtil.computeValueAccordingEvolution(getParam().bractParameter.bract_nervure_length, getParam().bractParameter.bract_nervure_length_std, getParam().bractParameter.bract_nervure_length_evol, currentAge,random, current_position_on_stem);
		}
		
		// For example, a bractLength of 25 with unit2 of 10 gives 2 elements of 12.5 each;
		// anything shorter than one unit gives 1 element.
		int nbElem=(int)(bractLength/getParam().palmTreeParameter.palm_geometry_length_unit2);
		
		if(nbElem==0)
			nbElem=1;
				
		for(int i=0;i<nbElem;i++){
			try {
				addComponent(new ArchiNode(PTPlant.BRACT_ELEMENT));
				
			} catch (Exception e){e.printStackTrace();}
		}
		
		// Elements split the length evenly, so elementLength may differ from the geometry unit.
		elementLength=bractLength/nbElem;
		setLength(bractLength);
	}
		
	public void updateGeometry(final float currentPlantAge){
		
		final int current_position_on_stem = (int)initAge;
	
		final float currentAge = getAge();
			
		// "RelativeDistance" must already hold a Double; if it is absent, unboxing the null throws
		// a NullPointerException.
		double relativeDistance = (Double)get("RelativeDistance");
		
		// Parametrage insertion points
		set(ArchiNode.defaultInsertionAttribute, InsertionAnglesDelegate.InsertionMode.CENTER);
						
		// The insertion angle is negated before it is stored as the rotation around the bearer's Y
		// axis.
		final double insertionAngle= PTUtil.computeValueAccordingEvolution(getParam().bractParameter.bract_nervure_insertion_angle_mean, getParam().bractParameter.bract_nervure_insertion_angle_std, getParam().bractParameter.bract_nervure_insertion_angle_evol, currentAge, random, relativeDistance);
		
		set(ArchiNode.defaultRotBearerYAttribute, -insertionAngle);
					
		// Parametrage diametre
		
		double bract_width	= 0.0d;
		if(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)){
			bract_width	=  getParam().bractParameter.bract_nervure_diameter_width.evaluate(current_position_on_stem);
		}else{
			bract_width = PTUtil.gaussianSimulation( getParam().bractParameter.bract_nervure_diameter_width.evaluate(current_position_on_stem),  getParam().bractParameter.bract_nervure_diameter_width_std.evaluate(current_position_on_stem), random);
		}

		double bract_height = 0.0d;
		
		if(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)){
			bract_height =  getParam().bractParameter.bract_nervure_diameter_height.evaluate(current_position_on_stem);
		}else{
			bract_height = PTUtil.gaussianSimulation( getParam().bractParameter.bract_nervure_diameter_height.evaluate(current_position_on_stem),  getParam().bractParameter.bract_nervure_diameter_height_std.evaluate(current_position_on_stem), random);
		}

		double elem_width=0.0d, elem_height=0.0d;


		// Any exception is printed, and the remaining geometry steps of this call are skipped.
		try {
			Collection<ArchiNode> nervureComponents= getAllComponents();
			if(nervureComponents== null){
				return ;
			}
			
			double pos=0.0,posInPercentage=0.0;
			// Each element's share of the bract in percent; with 4 elements this is 25.
			double componentLengthPercentage= (elementLength/bractLength)*100.0d;
			
			for(ArchiNode node : nervureComponents){
				
				// Element starts fall at 0, 25, 50 and 75 percent for 4 elements, which is where
				// the factor curves are evaluated.
				posInPercentage= pos*componentLengthPercentage;
				
				elem_width 	= bract_width*getParam().bractParameter.bract_nervure_diameter_width_factor.evaluate(posInPercentage);
				elem_height =  bract_height* getParam().bractParameter.bract_nervure_diameter_height_factor.evaluate(posInPercentage);

				node.set(ArchiNode.defaultWidthAttribute, elem_width);
				node.set(ArchiNode.defaultHeightAttribute, elem_height);
				node.set("RelativeDistance", posInPercentage);
				
				final double currentDiameter = elem_width;
				// The width at the start of the next element; for the last element this is the
				// factor at 100 percent.
				final double nextDiameter = bract_width*getParam().bractParameter.bract_nervure_diameter_width_factor.evaluate(posInPercentage+componentLengthPercentage);
				final double currentRadius = currentDiameter/2.0d;
				final double nextRadius = nextDiameter/2.0d;
				// Frustum volume over one element length; dividing by 1000 before applying the
				// density gives the biomass.
				final double volume = elementLength*(Math.PI/3)*(Math.pow(currentRadius,2)+Math.pow(nextRadius,2)+currentRadius*nextRadius);
				final double biomass = volume/1000d*getParam().palmTreeParameter.palm_bract_density;
				node.set("Volume", volume);
				node.set("Biomass", biomass);

				//Adapt the top width of last elementArchinode
				if(node.getLinkedSuccessor()==null){
					// The last element has no successor, so its top is the bract width scaled
					// by the factor at 100 percent.
					elem_width 	=  bract_width*getParam().bractParameter.bract_nervure_diameter_width_factor.evaluate(100.0d);
					elem_height =  bract_height*getParam().bractParameter.bract_nervure_diameter_height_factor.evaluate(100.0d);
					
					node.set(ArchiNode.defaultTopWidthAttribute, elem_width);
					node.set(ArchiNode.defaultTopHeightAttribute, elem_height);
				}

				pos++;
			}
			
	
			if(!(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D))){
			
				// Parametrage deviation
				double randomValue = random.nextDouble()*100.0d; 
				// The random draw runs from 0 to 100. Draws at or above the frequency reverse the
				// direction; for example, with a frequency of 70 about 30 percent of bracts turn
				// the other way.
				int wise = getParam().palmTreeParameter.palm_deviation_direction_wise;
				
				if(randomValue>= getParam().palmTreeParameter.palm_deviation_direction_frequency){
					wise=-wise;
				}
				
				// Deviation and rotation use the same direction sign, so a reversed bract reverses
				// both.
				PTUtil.computeTransformation( this, getParam().bractParameter.bract_nervure_lateral_deviation, getParam().bractParameter.bract_nervure_lateral_deviation_std, ArchiNode.defaultDeviationAttribute,
						 bractLength, elementLength, wise, getParam().bractParameter.bract_nervure_lateral_deviation_evol.evaluate(currentAge), random);
				
				PTUtil.computeTransformation( this, getParam().bractParameter.bract_nervure_rotation_angle, getParam().bractParameter.bract_nervure_rotation_angle_std, ArchiNode.defaultRotLocalXAttribute,
						 bractLength, elementLength, wise, getParam().bractParameter.bract_nervure_rotation_angle_evol.evaluate(currentAge), random);
				
				// Parametrage courbure
				
				final PiecewiseFunction bendingInterpolatedAngle =PTUtil.computeInterpolatedPiecewiseFunction(getParam().bractParameter.bract_nervure_initial_bending_angle, getParam().bractParameter.bract_nervure_final_bending_angle, getParam().bractParameter.bract_nervure_final_bending_angle_std, random,  getParam().bractParameter.bract_nervure_bending_duration_angle , currentAge);
			
				// The bending curve is built from the initial and final angles, the final angle's
				// standard deviation, the bending duration and the current age.
				PTUtil.computeTransformation(this, bendingInterpolatedAngle, null, ArchiNode.defaultOrthotropyAttribute,
						 bractLength, elementLength, 1, 1.0, random);


			}
		}catch (Exception e){e.printStackTrace();}
	}
}
