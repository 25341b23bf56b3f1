/*
 * Builds and updates one spikelet of an inflorescence. computeTopology derives the spikelet length
 * from parameter functions and its relative distance, splits it into equal-length element
 * components on the first call, then places flower, female flower or fruit organs along those
 * elements. updateGeometry later gives each element a width, a truncated-cone volume and biomass,
 * and an alternating zigzag rotation, updates the organs the elements bear, and sets a final
 * stiffness. Every random draw uses the generator of the PTInflo that is the complex of the
 * bearer, so results depend on call order. The relative distance attribute must be set before
 * either method runs, because both read it as a double.
 */
package jeeb.workspace.principes.principes2014;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate.InsertionMode;
import jeeb.workspace.principes.PTParameter.StructureComplexity;
import jeeb.workspace.principes.principes2014.PTInflo.Sexuality;

public class PTSpikelet extends PTArchiNode {

	/** Reference on the relative distance of the element from the base of the spikelet. */
	public static final String relativeDistanceAttribute = "RelativeDistance";
	
	/**
	 * Length of each spikelet element.
	 */
	private double elementLength;
	
	/**
	 * initAge is later truncated to an int and used as the spikelet's position on the stem when
	 * evaluating length and width functions.
	 */
	public PTSpikelet(PTPlant plant,float initAge) {
		super(plant, initAge);
		this.type = PTPlant.SPIKELET;
	}
	
	/**
	 * Length is lengthRatio at the relative distance times the evolved maximum length for the
	 * current age and stem position. Requires that the bearer's complex is a PTInflo and that the
	 * relative distance attribute is set.
	 */
	public void computeTopology() throws Exception{
		Random random = ((PTInflo) getBearer().getComplex()).randomGeom;
		
		PiecewiseFunction lengthEvol = null, maxLength = null, lengthStd = null, lengthRatio = null;
		
		maxLength = getParam().spikeletParameter.spikelet_length;
		lengthRatio = getParam().spikeletParameter.spikelet_length_ratio;
		lengthStd = getParam().spikeletParameter.spikelet_length_std;
		lengthEvol = getParam().spikeletParameter.spikelet_length_evol;
	
		// Truncation keeps only the whole part, so an initAge of 3.7 is read as position 3.
		int posOnStem = (int)initAge;
		
		float currentAge = getAge();
		
		double relativeDistance = (double) get(relativeDistanceAttribute);
		
		double length = 0d;
		
		// In the ONE_INFLO_2D mode the standard deviation is passed as null, which gives a value
		// with no random spread. Every other mode uses the std function and takes the absolute
		// value, so a negative draw still gives a positive length.
		if(getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D)){
			length = lengthRatio.evaluate(relativeDistance) 
					* PTUtil.computeValueAccordingEvolution(maxLength, null, lengthEvol, currentAge, random, posOnStem);
		}
		else{
			length = Math.abs( 
					lengthRatio.evaluate(relativeDistance) 
					* PTUtil.computeValueAccordingEvolution(maxLength, lengthStd, lengthEvol, currentAge, random, posOnStem));
		}
		setLength(length);
		
		// Adding components to the spikelet only at creation of the complex
		if(!hasLinkedComponents()){
			// The element count is the length divided by the geometry unit, rounded down and
			// raised to at least 1. For example, a length of 10.5 with a unit of 2 gives 5
			// elements. The count is fixed at the first call, and later calls keep it even if the
			// length changes.
			int nbElem = (int) (length / getParam().palmTreeParameter.palm_geometry_length_unit3);
			if(nbElem == 0){
				nbElem = 1;
			}
			try {
				for(int i=0;i<nbElem;i++){
					addComponent(new ArchiNode(PTPlant.SPIKELET_ELEMENT));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// updateGeometry uses this stored length for element volumes, so it keeps the value
			// from the first call. With 10.5 and 5 elements it is 2.1.
			elementLength = length / nbElem; 
		}
		
		/* Flowers and fruits */
		computeFruitsAndFlowers();
	}

	/**
	 * Width is the maximum width at the stem position times the width ratio at the relative
	 * distance. In ONE_INFLO_2D it is used directly, and in other modes it is the absolute value
	 * of a Gaussian draw around it. The element loop then scales this width by the shape function
	 * at each element's percentage position.
	 */
	@Override
	public void updateGeometry(float currentPlantAge) {
		

		Random random = ((PTInflo) getBearer().getComplex()).randomGeom;
		
		double relativeDistance = (double) get(relativeDistanceAttribute);

		/* SPIKELET / FLOWER SUPPORT*/
		
		PiecewiseFunction widthStd = null, 
				maxWidth = null, widthRatio = null, shapeWidth = null;
		
		/* Get width parameters */
		maxWidth = getParam().spikeletParameter.spikelet_width;
		widthRatio = getParam().spikeletParameter.spikelet_width_ratio;
		widthStd = getParam().spikeletParameter.spikelet_width_std;
		shapeWidth = getParam().spikeletParameter.spikelet_width_shape;
		
		set(defaultInsertionAttribute, InsertionMode.CENTER);
		
		/* Max width regarding position on stem */
		int posOnStem = (int)initAge;
		double maxCurrentWidth = maxWidth.evaluate(posOnStem);

		/* Width of the spikelet regarding the max width and the spikelet position on the rachis */
		double width = 0d;
		
		if(getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D)){
			width = widthRatio.evaluate(relativeDistance) * maxCurrentWidth;
		}
		else{
			/* Random Generation of the width with normal Distribution */
			width = Math.abs(PTUtil.gaussianSimulation(widthRatio.evaluate(relativeDistance) * maxCurrentWidth, widthStd.evaluate(relativeDistance), random));
		}
		
		// pos is the element index. posInPercentage is pos / nbElem * 100, so 4 elements sit at 0,
		// 25, 50 and 75.
		double pos = 0;
		double posInPercentage = 0;
		
		/* Apply this width on the whole elements */
		Collection<ArchiNode> components = getLinkedComponents();
		
		if(components == null){
			System.out.println("Spikelet components NULL !! ?");
		}
		
		int nbElem = components.size();
		
		double elem_width = 0;
		float currentAge = getAge();
		
		for(ArchiNode node : components){

			posInPercentage = (pos/nbElem) * 100;
			
			elem_width = width * shapeWidth.evaluate(posInPercentage);
			node.set(defaultWidthAttribute, elem_width);
			node.set(relativeDistanceAttribute, posInPercentage);
			
			/* Volume of a truncated cone */
			double currentRadius = elem_width / 2;
			// The next radius is the shape at the start of the following element, capped at 100 %.
			// With 4 elements and pos = 3 this gives min(4, 4) / 4 * 100 = 100, which closes the
			// last cone at the tip shape.
			double nextRadius = (width * shapeWidth.evaluate(Math.min((pos+1), nbElem) / nbElem * 100) / 2);
			
			double volume = elementLength * (Math.PI / 3) 
					* (Math.pow(currentRadius, 2) + Math.pow(nextRadius, 2) + currentRadius * nextRadius);
			
			// The volume is divided by 1000 before being multiplied by the stump density
			// parameter.
			double biomass = (volume / 1000) * getParam().palmTreeParameter.palm_stump_density;
			
			node.set("Volume", volume);
			node.set("Biomass", biomass);
		
			/* Apply zigzag */
			double zigzag = getParam().spikeletParameter.spikelet_zigzag.evaluate(posInPercentage);
			// Even indices get +zigzag and odd indices get -zigzag around the local Z axis, so
			// consecutive elements bend in opposite directions.
			if(pos % 2 == 0){
				
				node.set(ArchiNode.defaultRotLocalZAttribute, zigzag);
			}
			else{
				node.set(ArchiNode.defaultRotLocalZAttribute, -zigzag);
			}
			
			/* Top dimensions of the last element */
			if(pos == nbElem -1){
				// Only the last element gets a top width and height, both equal to width times the
				// shape at 100 %.
				node.set(PTArchiNode.defaultTopWidthAttribute, width * shapeWidth.evaluate(100));
				node.set(PTArchiNode.defaultTopHeightAttribute, width * shapeWidth.evaluate(100));
			}
			
			
			/* Update Flowers */
			@SuppressWarnings("unchecked")
			ArrayList<ArchiNode> flowers  = node.getRamifications();
			
			// Organs hanging on this element are updated after the element's own width is set.
			for(ArchiNode f : flowers){
				((PTArchiNode)f).updateGeometry(currentPlantAge);
			}
			pos+=1;
		}

		// No stiffness is computed in ONE_SPIKELET_2D. In other modes an exception is printed and
		// stiffness is left unchanged.
		if(!(getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_SPIKELET_2D))){
			/* ********* Final spikelet orientation (after creation) */
			double bendingInterpolatedAngle;
			try {
				bendingInterpolatedAngle = PTUtil.computeValueAccordingEvolution(
						getParam().spikeletParameter.spikelet_final_stiffness,
						getParam().spikeletParameter.spikelet_final_stiffness_std,
						getParam().spikeletParameter.spikelet_stiffness_evol,
						currentAge, random, relativeDistance);
				
				set(defaultStiffnessAttribute, bendingInterpolatedAngle);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}
	
	/**
	 * Computes flowers and fruits locations
	 * @throws Exception 
	 */
	private void computeFruitsAndFlowers() throws Exception{
		
		// Walks from a random start position to the spikelet end one group at a time. For each
		// group it draws a group size, places that many organs spaced by intra-group distances,
		// and then jumps by an inter-group distance. All distances are scaled by the length
		// evolution at the spikelet age.
		Random random = ((PTInflo)getBearer().getComplex()).randomGeom;
		
		Sexuality sex;
		
		// The inflorescence sex selects one of three parameter sets below: MALE, FEMALE or
		// HERMAPHRODITE.
		sex = ((PTInflo)getBearer().getComplex()).getSex();
		
		double age = getAge();
		
		double spikeletLength = getLength();
		// This local value hides the field. It is recomputed from the current length and component
		// count, and it maps a position to the index of its bearer element.
		double elementLength = spikeletLength / getLinkedComponents().size();
		PiecewiseFunction evolution = getParam().spikeletParameter.spikelet_length_evol;
		
		PiecewiseFunction flowerGroupFrequencies[] = null;
		PiecewiseFunction intraGroupDistances = null, intraGroupDistancesStd = null;
		PiecewiseFunction interGroupDistances = null, interGroupDistancesStd = null;
		double flowerBeginLocalisation = 0;
		
		PiecewiseFunction phyllotaxyParamMean = null, phyllotaxyParamStd = null;
		
		/* Distinguish male and female flowers */
		
		if(sex.equals(Sexuality.MALE)){
			
			flowerGroupFrequencies = new PiecewiseFunction[]{
					getParam().flowerParameter.flower_male_group_frequency_1, 
					getParam().flowerParameter.flower_male_group_frequency_2,
					getParam().flowerParameter.flower_male_group_frequency_3,
					getParam().flowerParameter.flower_male_group_frequency_4,
			};
			
			// distance_3 and distance_4 serve as intra-group mean and std, and distance_1 and
			// distance_2 as inter-group mean and std. The same pairing holds for the female and
			// mixed sets.
			intraGroupDistances = getParam().flowerParameter.flower_male_distance_3;
			intraGroupDistancesStd = getParam().flowerParameter.flower_male_distance_4;

			interGroupDistances = getParam().flowerParameter.flower_male_distance_1;
			interGroupDistancesStd = getParam().flowerParameter.flower_male_distance_2;
			
			phyllotaxyParamMean = getParam().flowerParameter.male_flower_phyllotaxy_mean;
			phyllotaxyParamStd = getParam().flowerParameter.male_flower_phyllotaxy_std;
			
			flowerBeginLocalisation = computeFlowerLocalisation(
					getParam().flowerParameter.flower_male_localisation_type_mean, 
					getParam().flowerParameter.flower_male_localisation_type_std,
					random);
			
		}
		else if(sex.equals(Sexuality.FEMALE)){
			
			flowerGroupFrequencies = new PiecewiseFunction[]{
					getParam().flowerParameter.flower_female_group_frequency_1, 
					getParam().flowerParameter.flower_female_group_frequency_2,
					getParam().flowerParameter.flower_female_group_frequency_3,
					getParam().flowerParameter.flower_female_group_frequency_4,
			};
			
			intraGroupDistances = getParam().flowerParameter.flower_female_distance_3;
			intraGroupDistancesStd = getParam().flowerParameter.flower_female_distance_4;

			interGroupDistances = getParam().flowerParameter.flower_female_distance_1;
			interGroupDistancesStd = getParam().flowerParameter.flower_female_distance_2;
			
			phyllotaxyParamMean = getParam().flowerParameter.female_flower_phyllotaxy_mean;
			phyllotaxyParamStd = getParam().flowerParameter.female_flower_phyllotaxy_std;
			
			
			flowerBeginLocalisation = computeFlowerLocalisation(
					getParam().flowerParameter.flower_female_localisation_type_mean, 
					getParam().flowerParameter.flower_female_localisation_type_std,
					random);

		}
		else if(sex.equals(Sexuality.HERMAPHRODITE)){
			
			flowerGroupFrequencies = new PiecewiseFunction[]{
					getParam().flowerParameter.flower_mixt_group_frequency_1, 
					getParam().flowerParameter.flower_mixt_group_frequency_2,
					getParam().flowerParameter.flower_mixt_group_frequency_3,
					getParam().flowerParameter.flower_mixt_group_frequency_4,
			};
			
			intraGroupDistances = getParam().flowerParameter.flower_mixt_distance_3;
			intraGroupDistancesStd = getParam().flowerParameter.flower_mixt_distance_4;

			interGroupDistances = getParam().flowerParameter.flower_mixt_distance_1;
			interGroupDistancesStd = getParam().flowerParameter.flower_mixt_distance_2;

			phyllotaxyParamMean = getParam().flowerParameter.mixt_flower_phyllotaxy_mean;
			phyllotaxyParamStd = getParam().flowerParameter.mixt_flower_phyllotaxy_std;
			
			flowerBeginLocalisation = computeFlowerLocalisation(
					getParam().flowerParameter.flower_mixt_localisation_type_mean, 
					getParam().flowerParameter.flower_mixt_localisation_type_std,
					random);

		}
		
		// The start localisation is a percentage of the length. For example, 20 on a length of 50
		// starts at 10.
		double currentPositionOnSpikelet = flowerBeginLocalisation * spikeletLength / 100;
		double currentRelativePositionOnSpikelet = flowerBeginLocalisation;
		
		// Cpt to design group ID of a flower
		int groupCpt = 1;
	
		/* Variables to Generate fruit/flower group */
		int currentNbToAdd = 0; 
		
		/* Variables for the distances */
		double meanDistance = 0;
		double stdDistance = 0;
		double currentDistance = 0;
		
		/* Random number in [0,100] used to draw the group size and the sex */
		double random_number = 0;

		/** Variable to compute the phyllotaxy */
		double phylloStable = 0.0f;
		
		// Each iteration creates one group. The loop stops once the position reaches the spikelet
		// length.
		while(currentPositionOnSpikelet < spikeletLength){
			int i=0;

			/* Pick a random number in [0,100] */
			random_number = random.nextDouble() * 100;
			
			/* Get the number of elements in the group of flowers */
			currentNbToAdd = PTUtil.findGroup(flowerGroupFrequencies, currentRelativePositionOnSpikelet, random_number);

			// The first organ of a group sits at the current position, and each later one advances
			// by an intra-group distance. If a step reaches the end, the group is cut short by the
			// break.
			for(i=0;i<currentNbToAdd;i++){
				
				if(i!=0){
					/* Intra Group distance */
					meanDistance = intraGroupDistances.evaluate(currentRelativePositionOnSpikelet) 
							* evolution.evaluate(age);
					stdDistance = intraGroupDistancesStd.evaluate(currentRelativePositionOnSpikelet) 
							* evolution.evaluate(age);
					
					currentDistance = meanDistance;
					
					if(!getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D)){
						currentDistance = PTUtil.gaussianSimulation(meanDistance, stdDistance, random);
					}

					currentPositionOnSpikelet += currentDistance;
					
					if(currentPositionOnSpikelet >= spikeletLength){
						break;
					}
					
					currentRelativePositionOnSpikelet = (currentPositionOnSpikelet / spikeletLength * 100);
				}
				
				/**
				 * When position of the flower/fruit on the spikelet is computed, compute position of the bearer element of the spikelet.
				 */
				int bearerElemIndex = (int)(currentPositionOnSpikelet / elementLength);
				ArchiNode bearerElement = null;
				
				try {
					// The element index is the position divided by elementLength, rounded down.
					// For example, 7.3 with elements of 2 gives index 3. Any exception here is
					// printed, and this organ is skipped.
					bearerElement = getLinkedComponent(bearerElemIndex);
					
					ArchiNode flower = null;
					Sexuality currentSex = sex;
					
					// A mixed inflorescence makes each organ female when the ratio function at
					// this position is at least a uniform draw in [0,100), and male otherwise.
					if(currentSex.equals(Sexuality.HERMAPHRODITE)){
						/* Draw undetermined sex */
						random_number = random.nextDouble() * 100;
						/* Male / Female flower choice */
						if(getParam().flowerParameter.flower_mixt_localisation_ratio_type
								.evaluate(currentRelativePositionOnSpikelet) >= random_number)
							currentSex = Sexuality.FEMALE;
						else
							currentSex = Sexuality.MALE;
					}
					
					/* ********* MALE ************** */
					if(currentSex.equals(Sexuality.MALE)){
						// A male flower exists only while age is within its life span. Past that
						// age no organ is added.
						if(age <= getParam().flowerParameter.male_flower_life_span.evaluate(currentRelativePositionOnSpikelet)){		
							
							flower = new PTFlower(plant, initAge, PTPlant.MFLOWER);
						}
					}
			
					/* ********* FEMALE ************ */
					else if(currentSex.equals(Sexuality.FEMALE)){
						if(age <= getParam().flowerParameter.female_flower_life_span.evaluate(currentRelativePositionOnSpikelet)){
							// Within its life span a female position holds a female flower. After
							// that it holds a fruit only if isFruit succeeds, and otherwise
							// nothing.
							flower = new PTFlower(plant, initAge, PTPlant.FFLOWER);
						}
						else{
							/* after life-span of the female flower, check if it becomes a fruit */
							if(isFruit(currentRelativePositionOnSpikelet, random)){
								flower = new PTFlower(plant, initAge, PTPlant.FRUIT);
							}
						}
					}
					
					//Phyllotaxie
					phylloStable += phyllotaxyParamMean.evaluate(currentRelativePositionOnSpikelet);
					
					// The phyllotaxy angle has already accumulated for this slot even if no organ
					// was created, so empty slots still advance the rotation of later organs.
					if(flower != null){
						
						if(!getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D))
							flower.set(ArchiNode.defaultRotBearerXAttribute, 
									PTUtil.gaussianSimulation(phylloStable, 
											(Double) phyllotaxyParamStd.evaluate(currentRelativePositionOnSpikelet), random));
								
						else{
							flower.set(ArchiNode.defaultRotBearerXAttribute, phylloStable);
						}
						
						flower.set("PositionInGroup", i+1);
						flower.set("GroupID", groupCpt);
						flower.set("GroupName", currentNbToAdd);
						flower.set("RelativeDistance", currentRelativePositionOnSpikelet);
						flower.set("DistanceFromPrevious", currentDistance);
						/* Remove distances from previous elements */
						flower.set(defaultOffsetAttribute, currentPositionOnSpikelet - (bearerElemIndex * elementLength));
						
						// The offset is measured from the start of the bearer element. For
						// example, 7.3 - 3 * 2 = 1.3.
						bearerElement.addRamification(flower);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The group ID increases once per group, even when none of its slots produced an
			// organ.
			groupCpt +=1;
			
			/* Inter group distance */
			meanDistance = interGroupDistances.evaluate(currentRelativePositionOnSpikelet) 
					* evolution.evaluate(age);
			stdDistance = interGroupDistancesStd.evaluate(currentRelativePositionOnSpikelet)
					* evolution.evaluate(age);
			
			currentDistance = meanDistance;
			
			if(!getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D)){
				currentDistance = PTUtil.gaussianSimulation(meanDistance, stdDistance, random);
			}
				
			
			// A non-positive or tiny inter-group step would keep the while loop from advancing.
			// The exception aborts the whole computeTopology call.
			if(currentDistance <= 0.001){
				throw new Exception("Fruit/Flower inter-group distance <= 0.001. Current age = "+age+". "
						+ "Mean distance = "+meanDistance+". "
								+ "Std distance = "+stdDistance+". "
										+ "Groupe = "+currentNbToAdd+". "
												+ "RelativePosition = "+currentRelativePositionOnSpikelet);
			}

			currentPositionOnSpikelet += currentDistance;
			currentRelativePositionOnSpikelet = (currentPositionOnSpikelet / spikeletLength * 100);
		}
	}
	
	/**
	 * Test if the flower will become a fruit.
	 * @param currentRelativePositionOnSpikelet
	 * @param random
	 * @return
	 */
	private boolean isFruit(double currentRelativePositionOnSpikelet, Random random){
		// The probability is read as a percentage. A value of 30 beats a uniform draw in [0,100)
		// about 30 % of the time.
		double proba = getParam().flowerParameter.female_flower_fruit_proba.evaluate(currentRelativePositionOnSpikelet);
		
		if(proba >= random.nextDouble() * 100){
			return true;
		}
		return false;
	}
	
	/**
	 * Compute the localisation of a flower.
	 * @param localisation_mean
	 * @param localisation_std
	 * @param generator
	 * @return
	 */
	public double computeFlowerLocalisation(PiecewiseFunction localisation_mean, PiecewiseFunction localisation_std, Random generator){
		// The mean is evaluated at the spikelet's relative distance on its bearer, and a Gaussian
		// with the matching std is drawn around it. The result is a percentage of the spikelet
		// length where flower placement starts.
		double position;
		
		double relativePositionOnTheStalk = (double) get(relativeDistanceAttribute);
		
		position = localisation_mean.evaluate(relativePositionOnTheStalk);
		position = PTUtil.gaussianSimulation(position, localisation_std.evaluate(relativePositionOnTheStalk), generator);
	
		return position;
	}

}
