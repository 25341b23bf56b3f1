package jeeb.workspace.principes.principes2014;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;

/**
 * Frond
 * 
 *  @see PTUtil
 */
public class PTFrond extends PTArchiNode {

	/**
	 * Random simulator for geometric attributes
	 */
	protected Random randomGeom;

	/**
	 * PinnaeType values match the localisation codes 1 to 3.
	 */
	public enum PinnaeType {PINNAE1 , PINNAE2 , PINNAE3};
	public enum PinnaeWise {SL_RIGHT , SL_LEFT};

	/**
	 * frondLength is the sum of the four section lengths set by computeFrondLength.
	 */
	private double frondLength;
	
	private double elementLength;
	
	private double petioleLength;
	
	private double pinnae1Length;
	
	private double pinnae2Length;
	
	private double pinnae3Length;
	
	/**
	 * Constructor
	 * 
	 * @param plant The plant tree which contains this architectural element
	 * @param initAge Initial age for this element
	 */
	public PTFrond(PTPlant plant, float initAge)
	{
		super(plant, initAge);
		type = jeeb.workspace.principes.PTPlant.FROND;	
	}

	/**
	 * Only called the first time
	 * 
	 * @param stump Is it a stump type node or a frond ?
	 * 
	 * @throws Exception 
	 */
	public void computeTopology(boolean stump) throws Exception
	{
		int current_position_on_stem = (int) initAge;
		// The seed depends only on the palm seed and the position on the stem, so the same frond
		// always gets the same sequence. The first draw then reseeds the generator within
		// 0..99999.
		randomGeom = new Random(getParam().palmTreeParameter.palm_tree_random_seed + current_position_on_stem);
		// We try to generate more independant succession of numbers
		randomGeom.setSeed(randomGeom.nextInt(100000));
		// This draw shifts every later draw. Removing or moving it changes all geometry produced
		// for a given seed.
		randomGeom.nextDouble(); // we need to call nextDouble before nextGaussian for some reason			
		
		// This must run after randomGeom is seeded and runs for stumps too, so frondLength is also
		// set for stumpGeometry.
		computeFrondLength();		
		
		if (!stump)
		{
			// Compute the number of elements including the top node			
			int nbElem = (int) (frondLength / getParam().palmTreeParameter.palm_geometry_length_unit1);
			
			// At least one element must be present
			if (nbElem == 0) nbElem = 1;
	
			// Add nervure elements 
			for (int i=0; i<nbElem; i++) 
			{ 
				try {
					this.addComponent(new ArchiNode(jeeb.workspace.principes.PTPlant.NERVURE_ELEMENT));
				} catch (Exception e) {
					
					e.printStackTrace();
				} 
			}; 
	
			// nbElem is at least 1, so this never divides by zero. Example: frondLength 250 with a
			// unit of 20 gives 12 elements of 20.833.
			elementLength = frondLength / nbElem;
			
			this.setLength(frondLength);
			
			// Compute ramifications (spines and leaflets) on SL_LEFT wise
			computeSpinesAndLeaflet(PinnaeWise.SL_LEFT);
	
			// Compute ramifications (spines and leaflets) on SL_RIGHT wise
			computeSpinesAndLeaflet(PinnaeWise.SL_RIGHT);
		}
		else
		{
			// A stump keeps no nervure elements and elementLength stays 0. updateGeometry routes
			// it to stumpGeometry.
			this.setType(jeeb.workspace.principes.PTPlant.STUMP);		
		}		
	}
	

	/**
	 * Compute frond length (and dispatch it according localisation for spine & leaflet)
	 */
	public void computeFrondLength()
	{

		int current_position_on_stem = (int) initAge;
		float currentAge = getAge();

		// Compute final frond length
		double frondFinalLength = 0;
		// ONE_FROND_2D uses the mean only and takes no random draw.
		if (getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))
		{
			frondFinalLength = getParam().frondNervureParameter.frond_nervure_length.evaluate(current_position_on_stem); 
		}
		else
		{
			frondFinalLength = PTUtil.gaussianSimulation(getParam().frondNervureParameter.frond_nervure_length.evaluate(current_position_on_stem),
					getParam().frondNervureParameter.frond_nervure_length_std.evaluate(current_position_on_stem), randomGeom);						
		}

		// Each call may draw from randomGeom, so the order petiole, pinnae1, pinnae2, pinnae3
		// fixes the random sequence.
		double petioleRelativeFinalLength = PTUtil.computeValueAccordingEvolution(getParam().pinnaeParameter.petiole_localisation_mean, getParam().pinnaeParameter.petiole_localisation_mean_std, getParam().pinnaeParameter.petiole_localisation_evol, currentAge, randomGeom, current_position_on_stem);
		double pinnae1RelativeFinalLength = PTUtil.computeValueAccordingEvolution(getParam().pinnaeParameter.pinnae_1_localisation_mean, getParam().pinnaeParameter.pinnae_1_localisation_mean_std, getParam().pinnaeParameter.pinnae_1_localisation_evol, currentAge, randomGeom, current_position_on_stem);
		double pinnae2RelativeFinalLength = PTUtil.computeValueAccordingEvolution(getParam().pinnaeParameter.pinnae_2_localisation_mean, getParam().pinnaeParameter.pinnae_2_localisation_mean_std, getParam().pinnaeParameter.pinnae_2_localisation_evol, currentAge, randomGeom, current_position_on_stem );
		double pinnae3RelativeFinalLength = PTUtil.computeValueAccordingEvolution(getParam().pinnaeParameter.pinnae_3_localisation_mean, getParam().pinnaeParameter.pinnae_3_localisation_mean_std, getParam().pinnaeParameter.pinnae_3_localisation_evol, currentAge,  randomGeom, current_position_on_stem);
		
		// Must sum to 100 (if it's below, some element must be overwrited, else some elements must be cloned)
		double totalRelativeFinalLength = petioleRelativeFinalLength + pinnae1RelativeFinalLength + pinnae2RelativeFinalLength + pinnae3RelativeFinalLength;
		// The final length is scaled by the summed percentages before they are renormalised.
		// Example: petiole 20, pinnae1 20, pinnae2 30, pinnae3 10 give a total of 80; a simulated
		// length of 300 becomes 240, and the renormalised shares 25, 25, 37.5 and 12.5 give
		// lengths 60, 60, 90 and 30.
		frondFinalLength = (frondFinalLength * totalRelativeFinalLength) / 100;
				
		// Precondition: the four percentages must not sum to 0, or the divisions below yield NaN
		// lengths.
		if (totalRelativeFinalLength != 100) // good chance of being different from 100 when all percentage are different from 0
		{	
			petioleRelativeFinalLength = (petioleRelativeFinalLength / totalRelativeFinalLength) * 100;
			pinnae1RelativeFinalLength = (pinnae1RelativeFinalLength / totalRelativeFinalLength) * 100;
			pinnae2RelativeFinalLength = (pinnae2RelativeFinalLength / totalRelativeFinalLength) * 100;
			pinnae3RelativeFinalLength = (pinnae3RelativeFinalLength / totalRelativeFinalLength) * 100;			
		}		
		
		// Length must be superior or equal to 0
		petioleLength = (petioleRelativeFinalLength * frondFinalLength) / 100;	
		pinnae1Length = (pinnae1RelativeFinalLength * frondFinalLength) / 100;	
		pinnae2Length = (pinnae2RelativeFinalLength * frondFinalLength) / 100; 	
		pinnae3Length = (pinnae3RelativeFinalLength * frondFinalLength) / 100;

		frondLength = petioleLength + pinnae1Length + pinnae2Length + pinnae3Length;

		set("petioleLength", petioleLength);
		set("pinnae1Length", pinnae1Length);
		set("pinnae2Length", pinnae2Length);
		set("pinnae3Length", pinnae3Length);
	}	

	/**
	 * If type is STUMP
	 */
	public void stumpGeometry()
	{
		PTMetamer bearerMetamer = (PTMetamer) getBearer();
		// The cast requires the bearer to be a PTMetamer. Stumps take their position from it,
		// while fronds use initAge.
		int current_position_on_stem = bearerMetamer.getPositionInComplex() + 1;

		double currentAge = getAge();

		// Stump length
		double stumpLength = PTUtil.gaussianSimulation(getParam().stumpParameter.stump_length.evaluate(current_position_on_stem), getParam().stumpParameter.stump_length_std.evaluate(current_position_on_stem), randomGeom);

		// Frond widthInitial and height initial 
		double frond_width = 0;
		if (getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))
		{
			frond_width = getParam().frondNervureParameter.frond_nervure_diameter_width.evaluate(current_position_on_stem);				
		}
		else
		{
			frond_width = PTUtil.gaussianSimulation(getParam().frondNervureParameter.frond_nervure_diameter_width.evaluate(current_position_on_stem),
					getParam().frondNervureParameter.frond_nervure_diameter_width_std.evaluate(current_position_on_stem), randomGeom);						
		}
		// Height
		double frond_height = 0;
		if (getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))
		{
			frond_height = getParam().frondNervureParameter.frond_nervure_diameter_height.evaluate(current_position_on_stem);				
		}
		else
		{
			frond_height = PTUtil.gaussianSimulation(getParam().frondNervureParameter.frond_nervure_diameter_height.evaluate(current_position_on_stem),
					getParam().frondNervureParameter.frond_nervure_diameter_height_std.evaluate(current_position_on_stem), randomGeom);						
		}	
		
		// Compute width
		frond_width = frond_width * getParam().frondNervureParameter.frond_nervure_diameter_width_evol.evaluate(currentAge);
		// Compute height
		frond_height = frond_height * getParam().frondNervureParameter.frond_nervure_diameter_height_evol.evaluate(currentAge);	

		// Compute the factor according top position
		double posInPercentage = (stumpLength / frondLength) * 100;
		double topFactorWidth = getParam().frondNervureParameter.frond_nervure_diameter_width_factor.evaluate(posInPercentage); 
		double topFactorHeight = getParam().frondNervureParameter.frond_nervure_diameter_height_factor.evaluate(posInPercentage); 
		
		// Top diameter
		double top_width = frond_width * topFactorWidth;
		double top_height = frond_height * topFactorHeight;
		
		// Compute the factor according bottom position
		double baseFactorWidth = getParam().frondNervureParameter.frond_nervure_diameter_width_factor.evaluate(0); 
		double baseFactorHeight = getParam().frondNervureParameter.frond_nervure_diameter_height_factor.evaluate(0); 
	
		// Base diameter
		double base_width = frond_width * baseFactorWidth;
		double base_height = frond_height * baseFactorHeight;
		
		// Set geometry attributes
		set(ArchiNode.defaultTopWidthAttribute, top_width);
		set(ArchiNode.defaultTopHeightAttribute, top_height);
		set(ArchiNode.defaultWidthAttribute, base_width);
		set(ArchiNode.defaultHeightAttribute, base_height);

		this.setLength(stumpLength);
		
		// Volume of the truncated cone
		double currentRadius = base_width / 2;
		double nextRadius = top_width / 2;
		
		// Truncated cone volume h*pi/3*(r1^2 + r2^2 + r1*r2). Example: r1 = r2 = 1 and h = 3 give
		// 3*pi, the same as a cylinder.
		double volume = stumpLength * ((1d/3d) * Math.PI) * (Math.pow(currentRadius, 2)+ Math.pow(nextRadius, 2)+ (currentRadius * nextRadius));
		
		double biomass = 0;
		
		{
			biomass = (volume / 1000) * getParam().palmTreeParameter.palm_stump_density;
		}
		
		set("Volume", volume);	
		set("Biomass", biomass);
	}

	/**
	 * Update frond nervure 
	 * 
	 */
	@Override
	public void updateGeometry(float currentPlantAge)
	{
		// randomGeom is never reseeded here, so each call consumes further draws. The geometry at
		// a given age depends on how many updates ran before.
		int current_position_on_stem = (int) initAge;
		float currentAge = getAge();

		// Insertion angle
		double insertionAngle = PTUtil.computeValueAccordingEvolution(getParam().frondNervureParameter.frond_nervure_insertion_angle_mean, getParam().frondNervureParameter.frond_nervure_insertion_angle_std, getParam().frondNervureParameter.frond_nervure_insertion_angle_evol, currentAge, randomGeom, current_position_on_stem);
		set(jeeb.lib.structure.ArchiNode.defaultRotBearerYAttribute, insertionAngle);

		// Without sheath mode the frond is inserted on the bearer border at 80% of its radius; a
		// bearer width of 10 gives an offset of 4.
		if (!getParam().getSheathMode())
		{
			ArchiNode bearerMetamer = getBearer();
			if (bearerMetamer != null)
			{
				// Sheath width 
				double insertion_fraction = 0.8;
				set(jeeb.lib.structure.ArchiNode.defaultBorderOffsetAttribute, ((bearerMetamer.getWidth() / 2) * insertion_fraction));  
			}				
			set(jeeb.lib.structure.ArchiNode.defaultInsertionAttribute, InsertionAnglesDelegate.InsertionMode.BORDER);			
		}
		else
		{
			set(jeeb.lib.structure.ArchiNode.defaultInsertionAttribute, InsertionAnglesDelegate.InsertionMode.CENTER);			
		}
		
		// Insertion angle and mode are set before this return, so stumps get them too.
		if (getType().equals(jeeb.workspace.principes.PTPlant.STUMP))
		{
			stumpGeometry();		
			return;
		}   		
		
		// Frond nervure widthInitial and height initial 
		double frond_width = 0;
		if (getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))
		{
			frond_width = getParam().frondNervureParameter.frond_nervure_diameter_width.evaluate(current_position_on_stem);				
		}
		else
		{
			frond_width = PTUtil.gaussianSimulation(getParam().frondNervureParameter.frond_nervure_diameter_width.evaluate(current_position_on_stem),
					getParam().frondNervureParameter.frond_nervure_diameter_width_std.evaluate(current_position_on_stem), randomGeom);						
		}
		// Height
		double frond_height = 0;
		if (getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))
		{
			frond_height = getParam().frondNervureParameter.frond_nervure_diameter_height.evaluate(current_position_on_stem);				
		}
		else
		{
			frond_height = PTUtil.gaussianSimulation(getParam().frondNervureParameter.frond_nervure_diameter_height.evaluate(current_position_on_stem),
					getParam().frondNervureParameter.frond_nervure_diameter_height_std.evaluate(current_position_on_stem), randomGeom);						
		}

		// Compute width
		frond_width = frond_width * getParam().frondNervureParameter.frond_nervure_diameter_width_evol.evaluate(currentAge);
		// Compute height
		frond_height = frond_height * getParam().frondNervureParameter.frond_nervure_diameter_height_evol.evaluate(currentAge);	
		
		double elem_width =0, elem_height=0;
		
		try {
			// Get all nervure elements
			Collection<ArchiNode> nervureComponents = getAllComponents(new EqualTypeCondition(jeeb.workspace.principes.PTPlant.NERVURE_ELEMENT));
			// On null the ramifications and deviations below are left untouched.
			if (nervureComponents == null) return;

			double pos = 0;
			
			// This variable will be used to compute width and height
			double posInPercentage = 0; 
			
			// Example: elementLength 20 on frondLength 240 gives 8.333%, so element k starts at
			// k*8.333%.
			double componentLengthPercentage = (elementLength / frondLength) * 100;
			
			// Compute the diameter of nervure elements 
			for (ArchiNode node : nervureComponents) 
			{
				// Compute the factor according top position
				posInPercentage = pos * componentLengthPercentage;
				elem_width =  frond_width * getParam().frondNervureParameter.frond_nervure_diameter_width_factor.evaluate(posInPercentage); 
				elem_height = frond_height * getParam().frondNervureParameter.frond_nervure_diameter_height_factor.evaluate(posInPercentage); 
				
				// Set geometry attributes
				node.set(ArchiNode.defaultWidthAttribute, elem_width);
				node.set(ArchiNode.defaultHeightAttribute, elem_height);
				node.set("RelativeDistance" , posInPercentage);
				
				// Volume of the truncated cone
				double currentDiameter = elem_width;
				// Evaluated at the element's end. The volume uses width only; height does not
				// enter it.
				double nextDiameter = frond_width * getParam().frondNervureParameter.frond_nervure_diameter_width_factor.evaluate(posInPercentage+componentLengthPercentage); 
				double currentRadius = currentDiameter / 2;
				double nextRadius = nextDiameter / 2;
				
				double volume = elementLength * ((1d/3d) * Math.PI) * (Math.pow(currentRadius, 2)+ Math.pow(nextRadius, 2)+ (currentRadius * nextRadius));
				double biomass = 0;
				
				biomass = (volume / 1000) * getParam().palmTreeParameter.palm_frondnervure_density;
				
				node.set("Volume", volume);	
				node.set("Biomass", biomass);
				
				// pos is the element index in the order the collection yields.
				pos++;
				
				// If no successor then it's the top element
				if (node.getLinkedSuccessor() == null) 
				{
					// Compute the factor according top position
					elem_width =  frond_width * getParam().frondNervureParameter.frond_nervure_diameter_width_factor.evaluate(100); 
					// The top element also receives top dimensions taken at 100%.
					elem_height = frond_height * getParam().frondNervureParameter.frond_nervure_diameter_height_factor.evaluate(100); 
					
					node.set(jeeb.lib.structure.ArchiNode.defaultTopWidthAttribute, elem_width);
					node.set(jeeb.lib.structure.ArchiNode.defaultTopHeightAttribute, elem_height);					
				}
			}

			// update spines and leaflets
			for (ArchiNode node : nervureComponents)
			{
				// Ramifications are updated only after every element diameter has been set.
				ArrayList<ArchiNode> spinesAndLeaflets = node.getRamifications();

				for (ArchiNode sl : spinesAndLeaflets)
				{
					((PTArchiNode)sl).updateGeometry(currentPlantAge);
				}
			}

			if (!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))
			{								
				// Choose the deviation direction
				double randomValue = randomGeom.nextDouble() * 100;
				int wise = getParam().palmTreeParameter.palm_deviation_direction_wise;
				// The frequency is a percentage: with 70, about 70% keep the configured direction
				// and the rest reverse it.
				if (randomValue > getParam().palmTreeParameter.palm_deviation_direction_frequency)
				{
					wise = -wise;
				}

				// Lateral deviation
				PTUtil.computeTransformation(this, getParam().frondNervureParameter.frond_nervure_lateral_deviation, getParam().frondNervureParameter.frond_nervure_lateral_deviation_std, ArchiNode.defaultDeviationAttribute, frondLength, elementLength, wise, getParam().frondNervureParameter.frond_nervure_lateral_deviation_evol.evaluate(currentAge), randomGeom);

				// Rotation
				PTUtil.computeTransformation(this, getParam().frondNervureParameter.frond_nervure_rotation_angle, getParam().frondNervureParameter.frond_nervure_rotation_angle_std, ArchiNode.defaultRotLocalXAttribute, frondLength, elementLength, wise, getParam().frondNervureParameter.frond_nervure_rotation_angle_evol.evaluate(currentAge), randomGeom);

				// Bending angle
				PiecewiseFunction bendingInterpolatedAngle = PTUtil.computeInterpolatedPiecewiseFunction(getParam().frondNervureParameter.frond_nervure_initial_bending_angle, getParam().frondNervureParameter.frond_nervure_final_bending_angle,
						getParam().frondNervureParameter.frond_nervure_final_bending_angle_std, randomGeom, getParam().frondNervureParameter.frond_nervure_bending_duration_angle, currentAge);
				
				// No std, wise 1 and factor 1 are passed because the interpolated function already
				// holds the random part.
				PTUtil.computeTransformation(this, bendingInterpolatedAngle, null, ArchiNode.defaultOrthotropyAttribute, frondLength, elementLength, 1, 1, randomGeom);
			}
		} catch (Exception e1) {
			// Any failure is printed and the remaining steps are skipped.
			e1.printStackTrace();
		}		
	}	

	/**
	 * Compute spines and leaflets for one frond
	 * 
	 * @param pinnaeWise Left or right
	 * @throws Exception 
	 *  
	 */
	private void computeSpinesAndLeaflet(PinnaeWise pinnaeWise) throws Exception
	{
		PiecewiseFunction[] pinnaeGroupProbabilityFunctions = 	{ getParam().pinnaeParameter.pinnae_group_probability_1,
				getParam().pinnaeParameter.pinnae_group_probability_2,
				getParam().pinnaeParameter.pinnae_group_probability_3,
				getParam().pinnaeParameter.pinnae_group_probability_4};

		// Distance functions
		PiecewiseFunction intraGroupDistances = null;
		PiecewiseFunction intraGroupDistancesStd = null;
		PiecewiseFunction interGroupDistances = null;
		PiecewiseFunction interGroupDistancesStd = null;

		// Inter and intra groups distances
		intraGroupDistances = getParam().pinnaeParameter.pinnae_intra_groups_distance;
		intraGroupDistancesStd = getParam().pinnaeParameter.pinnae_intra_groups_distance_std;
		interGroupDistances = getParam().pinnaeParameter.pinnae_inter_groups_distance;
		interGroupDistancesStd = getParam().pinnaeParameter.pinnae_inter_groups_distance_std;

		PiecewiseFunction pinnaeLocalisation = computeLocalisation();		
		Point2D.Double[] localisationCtrlPt = pinnaeLocalisation.getControlPoints();

		// Set on the first point
		double currentPositionOnFrond = (localisationCtrlPt[0].x * frondLength) / 100; 
		double currentRelativePositionOnFrond = localisationCtrlPt[0].x; 			
		int groupCpt = 1;
		int currentNbToAdd = 0;
		double meanDistance = 0, stdDistance = 0;
		double currentDistance = 0;
		int pinnaeType = 0;

		float currentAge = getAge();

		// Positions are in absolute length units. The parameter functions below are evaluated at
		// currentRelativePositionOnFrond, a percentage of frondLength.
		while (currentPositionOnFrond < frondLength)
		{
			// One draw is taken on every pass, including petiole passes, which keeps the random
			// sequence aligned across passes.
			double randomValue = randomGeom.nextDouble() * 100;
			pinnaeType = (int) pinnaeLocalisation.evaluate(currentPositionOnFrond);
				
			// Check for evolution function
			PiecewiseFunction evolution = null;
			// Codes 0, 1 and 2 select their own evolution function; code 3 and any other value
			// fall to pinnae 3.
			if (pinnaeType == 0)
			{
				evolution = getParam().pinnaeParameter.petiole_localisation_evol;
			}
			else
			{
				if (pinnaeType == 1)
				{
					evolution = getParam().pinnaeParameter.pinnae_1_localisation_evol;
				}
				else
				{
					if (pinnaeType == 2)
					{
						evolution = getParam().pinnaeParameter.pinnae_2_localisation_evol;
					}
					else
					{
						evolution = getParam().pinnaeParameter.pinnae_3_localisation_evol;
					}							
				} 
			}

			if (pinnaeType != 0) // It's a specific configuration
			{
				// Returns the number of pinnae in the group, chosen from the four group
				// probability functions.
				currentNbToAdd = PTUtil.findGroup(pinnaeGroupProbabilityFunctions, currentRelativePositionOnFrond, randomValue);

				// Add currentNbToAdd spine and leaflet
				for (int i=0; i<currentNbToAdd; i++)
				{
					// Manage distance between pinnae
					if (i!=0) // Don't need to compute distance for the first pinna of the group
					{
						// Distances are scaled by the evolution function of the current section at
						// the current age.
						meanDistance = intraGroupDistances.evaluate(currentRelativePositionOnFrond) * evolution.evaluate(currentAge);
						stdDistance = intraGroupDistancesStd.evaluate(currentRelativePositionOnFrond) * evolution.evaluate(currentAge);

						// Get random distance
						currentDistance = meanDistance;						
						if (!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))
						{
							currentDistance = PTUtil.gaussianSimulation(meanDistance, stdDistance, randomGeom);							
						}

						// Do types correspond ?
						int nextPinnaeType = (int) pinnaeLocalisation.evaluate(currentPositionOnFrond + currentDistance);

						// we're between spine and leaflet
						if (nextPinnaeType != pinnaeType) 
						{
							// Break to the next leaf
							break;
						}
						// Determine a new position on the frond
						currentPositionOnFrond = currentPositionOnFrond + currentDistance;
						
						// Past the frond tip the rest of the group is dropped.
						if (currentPositionOnFrond >= frondLength) break;
						
						// Recompute current position relative frond lenght
						currentRelativePositionOnFrond = (currentPositionOnFrond / frondLength) * 100;
					}

					// Get the bearer element according current position on the frond, get its index
					int bearerElemIndex = (int) (currentPositionOnFrond / elementLength);
					ArchiNode bearerElement = null;
					try { 
						// The bearer index is floor(position / elementLength). Example: position
						// 45 with elementLength 20 gives element 2 and an offset of 5 on it.
						bearerElement = this.getLinkedComponent(bearerElemIndex);

					// Create a spine or leaflet according pinnae chosen type
					ArchiNode spineOrLeaflet = null;

					switch (pinnaeType)
					{
					case 1 : 
						spineOrLeaflet = new PTSpineLeaflet(plant, initAge, PinnaeType.PINNAE1, pinnaeWise);						
						break;
					case 2 : 
						spineOrLeaflet = new PTSpineLeaflet(plant, initAge, PinnaeType.PINNAE2, pinnaeWise);						
						break;
					case 3 : 
						spineOrLeaflet = new PTSpineLeaflet(plant, initAge, PinnaeType.PINNAE3, pinnaeWise);						
						break;						
					default:
						break;
					} 

					// Breaking point
					randomValue = randomGeom.nextDouble() * 100;
					// The pinna is marked broken with a probability given as a percentage at this
					// relative position.
					if (randomValue < getParam().pinnaeParameter.pinnae_breaking_point_frequency.evaluate(currentRelativePositionOnFrond)) spineOrLeaflet.set("Broken", 1.0d);

					// Set pinnae attribute
					spineOrLeaflet.set("PositionInGroup", (i+1));
					spineOrLeaflet.set("GroupID", groupCpt);					
					// GroupName holds the group size.
					spineOrLeaflet.set("GroupName", currentNbToAdd);
					spineOrLeaflet.set("RelativeDistance", currentRelativePositionOnFrond);
					// For the first pinna of a group this still holds the inter-group distance
					// that led here, or 0 for the very first pinna.
					spineOrLeaflet.set("DistanceFromPrevious", currentDistance);

					
					// Single pinna
					if (currentNbToAdd == 1) 
					{					
						// Orientation codes: single pinna 0, first of a group 1, last of a group
						// -1, middle 0.
						spineOrLeaflet.set("OrientationType", 0);
					}
					// Top position first pinnae
					else if (i == 0)
					{
						spineOrLeaflet.set("OrientationType", 1);						
					}
					// Low position decreasing
					else if (i == currentNbToAdd-1) 
					{					
						spineOrLeaflet.set("OrientationType", -1);
					}
					// Horizontal
					else 
					{ 					
						spineOrLeaflet.set("OrientationType", 0);
					}
					
					// Relative position on the bearer element 
					spineOrLeaflet.set(ArchiNode.defaultOffsetAttribute, currentPositionOnFrond - (bearerElemIndex * elementLength) ); 					

					// Add spine leaflet to the element
					bearerElement.addRamification(spineOrLeaflet);
					
					} catch (Exception e) {
						
						// A failure on one pinna is printed and the loop goes on with the next
						// one.
						e.printStackTrace();
					}
					
				}
				
				// Manage distance between 2 pinnae groups
				groupCpt++;		
				meanDistance = interGroupDistances.evaluate(currentRelativePositionOnFrond) * evolution.evaluate(currentAge);
				stdDistance = interGroupDistancesStd.evaluate(currentRelativePositionOnFrond) * evolution.evaluate(currentAge);
				
				// Get random distance
				currentDistance = meanDistance;
				// Simulate according current distributions
				if (!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))
				{
					currentDistance = PTUtil.gaussianSimulation(meanDistance, stdDistance, randomGeom);				
				}
				
				// Issue for simulation according standard deviation
				if (currentDistance <= 0.001)
				{
					// Aborts computeTopology for this frond. A distance at or below 0.001 would
					// keep the position from advancing and the loop from ending.
					throw new Exception(new StringBuilder("Pinnae inter-group distance <= 0.001. Current age = ").append(currentAge).append(". Mean distance = ").append(meanDistance)
							.append(". Std distance = ").append(stdDistance).append(". Groupe = ").append(currentNbToAdd).append(". RelativePosition = ").append(currentRelativePositionOnFrond).toString());
				}
				
				// Do types correspond ?
				int nextPinnaeType = (int) pinnaeLocalisation.evaluate(currentPositionOnFrond + currentDistance);

				// we're between two pinnae group
				if (nextPinnaeType != pinnaeType) 
				{
					// On a section change the walk jumps to the next section boundary instead of
					// stepping by the drawn distance.
					currentPositionOnFrond = findNextLocalisation(pinnaeLocalisation, currentPositionOnFrond);
				}
				else
				{
					// Determine a new position on the frond
					currentPositionOnFrond = currentPositionOnFrond + currentDistance;					
				}
				// Recompute current position relative frond lenght
				currentRelativePositionOnFrond = (currentPositionOnFrond / frondLength) * 100;				
			}
			else // we're between petool and the first pinnae
			{
				// There is some part of pinnae in the next part of frond that the algorithm haven't allocated
				if (currentRelativePositionOnFrond >= 99.999999)
				{
					break;
				}
				// The petiole section carries no pinnae, so the walk jumps straight to the next
				// boundary.
				currentPositionOnFrond = findNextLocalisation(pinnaeLocalisation, currentPositionOnFrond);
				currentRelativePositionOnFrond = (currentPositionOnFrond / frondLength) * 100;
			}
		}

		// If it's the last middle pinnae:
		Point2D.Double[] ctrlPt = getParam().pinnaeParameter.pinnae_middle_horizontal_insertion_angle.getControlPoints();
		// The tip leaflet is added once, on the left pass only, and only when the last control
		// point of the middle horizontal insertion angle is exactly at 100.
		if (pinnaeWise == PinnaeWise.SL_LEFT && ctrlPt[ctrlPt.length-1].x == 100)
		{	
			currentDistance = frondLength - currentPositionOnFrond;				
			
			// Add a supplementary leaflet at the tip, on the last element
			ArchiNode bearerElement = this.getLastComponent();
			PTSpineLeaflet finalLeaflet = new PTSpineLeaflet(plant, initAge, PinnaeType.PINNAE2, pinnaeWise);

			finalLeaflet.set("PositionInGroup", 1);
			// groupCpt already points one past the last group id used.
			finalLeaflet.set("GroupID", groupCpt);					
			finalLeaflet.set("GroupName", 1);
			finalLeaflet.set("RelativeDistance", 100.0);
			finalLeaflet.set("DistanceFromPrevious", currentDistance);
			
			// Horizontal
			finalLeaflet.set("OrientationType", 0);					
			
			// Relative position on the bearer element 
			finalLeaflet.set(ArchiNode.defaultOffsetAttribute, elementLength ); 															

			finalLeaflet.set(jeeb.lib.structure.ArchiNode.defaultInsertionAttribute, InsertionAnglesDelegate.InsertionMode.CENTER);			

			// Add spine leaflet to the element
			bearerElement.addRamification(finalLeaflet);	
		}
	}

	/**
	 * Find the first control point of the localisation function located after the current position
	 * 
	 * @param pinnaeLocalisation localisation function of the pinnae types
	 * @param currentPositionOnFrond current position on the frond
	 * @return the next control point position, or the current position if there is none
	 */
	public double findNextLocalisation(PiecewiseFunction pinnaeLocalisation, double currentPositionOnFrond)
	{
		// When no control point lies beyond the position, the position is returned unchanged.
		double newPositionOnFrond = currentPositionOnFrond;

		// Check points position
		Point2D.Double[] ctrlPts = pinnaeLocalisation.getControlPoints();
		for (int i=0; i<ctrlPts.length; i++)
		{
			// Strictly greater, so a position lying on a control point moves to the following one.
			if (ctrlPts[i].x > currentPositionOnFrond) 
			{									
				newPositionOnFrond =  ctrlPts[i].x;								
				break;
			}
		}
		
		return newPositionOnFrond;
	}

	public double getElementLength() {
		return elementLength;
	}

	/**
	 * Compute pinnae localisation according mean and std frond length
	 * 
	 * @return function giving the pinnae type (0 for petiole) along the frond
	 */
	public PiecewiseFunction computeLocalisation()
	{
		// Control points are in absolute length units, not percent, and their value is the section
		// code (0 for petiole, 1 to 3 for pinnae). A section of zero length gets no point.
		// Example: lengths 60, 60, 90, 30 give points (0,0), (60,1), (120,2), (210,3).
		PiecewiseFunction function = new PiecewiseFunction(false);

		double cumulLength = petioleLength;
		
		// The petiole point is only added for a nonzero length, but cumulLength starts at
		// petioleLength either way.
		if (petioleLength != 0) 				
		{
			function.addControlPoint(0, 0); // petiole
		}
		
		if (pinnae1Length > 0)
		{
			function.addControlPoint(cumulLength, 1);
			cumulLength = cumulLength + pinnae1Length;
		}

		if (pinnae2Length > 0)
		{
			function.addControlPoint(cumulLength, 2); 
			cumulLength = cumulLength + pinnae2Length;
		}

		if (pinnae3Length > 0)
		{
			function.addControlPoint(cumulLength, 3);
		}

		return function;
	}	
}
