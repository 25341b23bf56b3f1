/*
 * Builds and shapes one palm inflorescence: a stalk of equal stalk elements that carries bracts
 * and spikelets. computeTopology must run first, because it creates randomGeom from the plant seed
 * plus the stem position index, picks the sex, draws the stalk length, creates the elements and
 * then places bracts and spikelets. updateGeometry later reads stalkLength, elementLength and
 * randomGeom to size each element, passes the age on to every attached organ and, outside
 * ONE_INFLO_2D mode, applies deviation, roll and bending. In ONE_INFLO_2D mode the mean parameter
 * values replace the gaussian draws, so fewer random values are consumed.
 */
package jeeb.workspace.principes.principes2013;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;

public class PTInflo extends PTArchiNode {
	
	/**
	 * Created in computeTopology and never reseeded afterwards, so every later draw, including
	 * each updateGeometry call, continues the same sequence.
	 */
	public Random randomGeom;
	private double stalkLength;
	/**
	 * Set to stalkLength divided by the element count, so the elements together cover exactly the
	 * drawn stalk length.
	 */
	private double elementLength;
	/**
	 * Assigned only in computeTopology; ABORTED is never assigned in this class, and the field
	 * stays null when palm_tree_sex is outside 0 to 3.
	 */
	private Sexuality sex;
	public enum Sexuality {
		MALE, FEMALE, HERMAPHRODITE, ABORTED
	};
	
	/**
	 * The initAge passed here also serves, truncated to an int, as this inflo's position index on
	 * the stem.
	 */
	public PTInflo(PTPlant plant, float initAge) {
		super(plant, initAge);
		setType(PTPlant.INFLO);	
	}
	
	public Sexuality getSex(){
		return this.sex;
	}

	@Override
	public void updateGeometry(float currentPlantAge) {

		// Truncating gives the per-position index for the stem parameter functions, e.g. initAge
		// 12.7 gives index 12.
		int current_position_on_stem = (int)initAge;
		// Age-dependent functions (insertion angle, bending duration) take this local age, while
		// width, height and length take the position index.
		float currentAge = currentPlantAge - initAge; // the age of inflo within his own time
		double insertionAngle = 0.0;
		// Drawn again on each call, so repeated updates advance randomGeom and may give a
		// different angle every time.
		insertionAngle = PTUtil.gaussianSimulation(getParam().infloParameter.stalk_insertion_angle_mean.evaluate(currentAge), getParam().infloParameter.stalk_insertion_angle_std.evaluate(currentAge), randomGeom);
		this.set(ArchiNode.defaultRotBearerYAttribute, insertionAngle);
		
		double inflo_width = 0.0;
		// In ONE_INFLO_2D mode the mean width is used as is; otherwise a gaussian value is drawn
		// around it with the std for the same position.
		if(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)){
			inflo_width = getParam().infloParameter.stalk_diameter_width.evaluate(current_position_on_stem);
		}
		else{
			inflo_width = PTUtil.gaussianSimulation(getParam().infloParameter.stalk_diameter_width.evaluate(current_position_on_stem), getParam().infloParameter.stalk_diameter_width_std.evaluate(current_position_on_stem), randomGeom); // not relative distance but position index for inflo (do not exceed the age of one inflo)
		}
		double inflo_height = 0.0;
		if(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)){
			inflo_height = getParam().infloParameter.stalk_diameter_height.evaluate(current_position_on_stem);
		}
		else
		{
			inflo_height = PTUtil.gaussianSimulation(getParam().infloParameter.stalk_diameter_height.evaluate(current_position_on_stem), getParam().infloParameter.stalk_diameter_height_std.evaluate(current_position_on_stem), randomGeom);
		}
		
		// Set the geometry for each stalk element
		double elem_width = 0.0;
		double elem_height = 0.0;
		try {
			Collection<ArchiNode> stalkComponents = this.getAllComponents();
			// With no components the method returns before any organ geometry or bending is
			// computed.
			if (stalkComponents == null) {
				return;
			}

			double pos = 0.0;
			double posInPercentage = 0.0;
			for (ArchiNode node : stalkComponents) {
				// Converts the element index to a percentage of the stalk, e.g. elementLength 2
				// and stalkLength 10 give 0, 20, 40, 60 and 80 for five elements.
				posInPercentage = (pos*elementLength/stalkLength)*100.0;//convert the index position in percentage : ie. [0%, 100%] of n possible positions
				elem_width = (inflo_width*getParam().infloParameter.stalk_diameter_width_factor.evaluate(posInPercentage));
				elem_height = (inflo_height*getParam().infloParameter.stalk_diameter_height_factor.evaluate(posInPercentage));
				node.set(ArchiNode.defaultWidthAttribute, elem_width);
				node.set(ArchiNode.defaultHeightAttribute, elem_height);	
				node.set("RelativeDistance",posInPercentage);
				// The element with no linked successor is the last one; its top uses the factor at
				// 100 percent, so the tip width reaches the value for the stalk's end.
				if(node.getLinkedSuccessor() == null) {
					elem_width = (inflo_width*getParam().infloParameter.stalk_diameter_width_factor.evaluate(100.0));
					elem_height = (inflo_height*getParam().infloParameter.stalk_diameter_height_factor.evaluate(100.0));
					node.set(ArchiNode.defaultTopWidthAttribute, elem_width);
					node.set(ArchiNode.defaultTopHeightAttribute, elem_height);
				}
				pos++;
				
				// update the geometry of organs which belong to the stalk element
				ArrayList<ArchiNode> organs = node.getRamifications();

				// Ramifications are the bracts and spikelets attached in computeTopology; the cast
				// requires every ramification of an element to be a PTArchiNode.
				for(ArchiNode sl : organs) {
					((PTArchiNode)sl).updateGeometry(currentPlantAge);
				}
			}

			// Stalk bending (3D mode only) -- variables initialization
			if(!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)) {
				//----------------- General parameters ------------------
				//---- Deviation : rotation + translation
				double randomValue = randomGeom.nextDouble()*100.0;
				int wise = getParam().palmTreeParameter.palm_deviation_direction_wise;
				// The draw lies in [0, 100), so the configured direction is kept with a
				// probability of palm_deviation_direction_frequency percent; e.g. frequency 70 and
				// a draw of 85 flip the sign.
				if(randomValue > getParam().palmTreeParameter.palm_deviation_direction_frequency) {
					wise = -wise;
				}							
				// Deviation and roll use the drawn direction, while bending below always passes 1.
				PTUtil.computeTransformation(this,getParam().infloParameter.stalk_lateral_deviation,getParam().infloParameter.stalk_lateral_deviation_std, ArchiNode.defaultDeviationAttribute,stalkLength, elementLength, wise,randomGeom);						
				//--- Roll (rotation on itself)
				PTUtil.computeTransformation(this,getParam().infloParameter.stalk_rotation_angle,getParam().infloParameter.stalk_rotation_angle_std, ArchiNode.defaultRotLocalXAttribute,stalkLength, elementLength, wise,randomGeom);
				//---- Bending (rotation on the axis orthogonal to the stalk)
				PiecewiseFunction bendingInterpolatedAngle = PTUtil.computeInterpolatedPiecewiseFunction(getParam().infloParameter.stalk_initial_bending_angle, getParam().infloParameter.stalk_final_bending_angle, getParam().infloParameter.stalk_final_bending_angle_std, randomGeom, getParam().infloParameter.stalk_bending_duration_angle, currentAge);
				// The bending function is built from the initial and final angles, the final
				// angle's std, the bending duration and the local age.
				PTUtil.computeTransformation(this,bendingInterpolatedAngle,null,ArchiNode.defaultOrthotropyAttribute,stalkLength, elementLength, 1, randomGeom);
			}
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so any geometry set before the failure
			// stays on the nodes.
			e.printStackTrace();
		}		
	}

	public void computeTopology() {

		int current_position_on_stem = (int)initAge; // Is it possible to convert the position "index" of each inflo in [0, 100] percentage when they develop in time?
		int nbElem = 0;
		
		// The random generator is seeded from the plant seed and the inflo position
		randomGeom = new Random(getParam().palmTreeParameter.palm_tree_random_seed + current_position_on_stem);
		// Replacing the seed with its own first draw and discarding one value still depends only
		// on seed and position, e.g. seed 5 at position 12 always starts from Random(17), so each
		// inflo is reproducible.
		randomGeom.setSeed(randomGeom.nextInt(100000));
		randomGeom.nextDouble();
		
		// Set sex for this inflo
		switch(getParam().palmTreeParameter.palm_tree_sex) {
			// Codes 0, 1 and 3 fix the sex; code 2 draws it per inflo.
			case 0:
				this.sex = Sexuality.MALE;
				break;
			case 1:
				this.sex = Sexuality.FEMALE;
				break;
			case 2:
				// Only this case consumes a random value, so the sex code shifts every later draw
				// for the stalk and its organs.
				double randomValue = randomGeom.nextDouble()*100.0;

				// The frequency is read as a percentage, e.g. 30 at this position makes a draw of
				// 25 FEMALE and a draw of 40 MALE.
				if(getParam().palmTreeParameter.palm_female_inflo_frequency.evaluate(current_position_on_stem) >= randomValue) {
					this.sex = Sexuality.FEMALE;
				}
				else this.sex = Sexuality.MALE;
				break;
			case 3:
				this.sex = Sexuality.HERMAPHRODITE;
				break;
		}
		
		// STALK

		// ----- Constant geometrical description -----
		if(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)) {
			// ONE_INFLO_2D takes the mean length; the other modes draw it with the position's std.
			stalkLength = getParam().infloParameter.stalk_length.evaluate(current_position_on_stem);
		}
		else {
			stalkLength = PTUtil.gaussianSimulation(getParam().infloParameter.stalk_length.evaluate(current_position_on_stem), getParam().infloParameter.stalk_length_std.evaluate(current_position_on_stem), randomGeom);	
		}
		
		// nb of elementary stalk -- the actual length of these elements can be influenced by another factor (i.e. : rotation)
		nbElem = (int)(stalkLength/getParam().palmTreeParameter.palm_geometry_length_unit2);
		
		// Topology : allocate element to compose our stalk
		for(int i=0;i<nbElem;i++) {
			try {
				// A failed addition is printed and the loop goes on, so fewer elements than
				// counted may exist while elementLength still divides by the count.
				this.addComponent(new ArchiNode(PTPlant.STALK_ELEMENT));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// E.g. stalkLength 10.5 and unit 2 give 5 elements of length 2.1; if the stalk is shorter
		// than one unit the count is 0, and the double division gives infinity, or NaN for length
		// 0.
		elementLength = stalkLength/nbElem;
		this.setLength(stalkLength);
		
		// Compute organs along the stalk, in this case, only bract and spikelet
		computeBractAndSpikelet();
	}
	
	private void computeBractAndSpikelet() {
		// Bracts are placed before spikelets, and both draw from randomGeom, so swapping the calls
		// changes every spikelet value.
		addBract();
		addSpikelet();
	}
	
	
	public void addBract() {
		
		// Control point x values are percentages of the stalk, jittered around the parameter's
		// points; y is read as presence, counting only when its int value is 1.
		PiecewiseFunction bractLocalisation = computeLocalisation(getParam().bractParameter.bract_localisation, getParam().bractParameter.bract_localisation_std,randomGeom);
		Point2D.Double[] localisationCtrlPt = bractLocalisation.getControlPoints();
		PTParameter.BractParameter bractparam = getParam().bractParameter;
		// Converts the first control point to a length, e.g. x 20 on a stalk of 50 gives 10.
		double currentPositionOnStalk = localisationCtrlPt[0].x * stalkLength/100.0;// get the first position firstly and after it, the position at the end set after each location.
		double currentRelativePositionOnStalk = localisationCtrlPt[0].x; //pro rata of the stalk length (between [0;100])
		int currentNbToAdd = 0;
		double meanPhyllotaxy = 0.0,
			   meanDistance = 0.0, stdDistance = 0.0, currentDistance = 0.0;


		// -- Phyllotaxy
		double currentBractPhyllotaxyAngle = 0.0;
		int currentCtrlPtIndex = 0;
		
		Point2D.Double[] ctrlPts = bractLocalisation.getControlPoints();
		// Walks the stalk by control point: a present interval gets up to bract_number bracts, and
		// then the walk jumps to the next control point.
		while(currentPositionOnStalk<stalkLength && currentCtrlPtIndex < ctrlPts.length) {
			int presence = (int)bractLocalisation.evaluate(currentRelativePositionOnStalk);
			if(presence == 1) { // Interval of flowering (...,1,1,1,1,1,1,....)
				currentNbToAdd = bractparam.bract_number;
				for(int i=0;i<currentNbToAdd;i++) {
					meanPhyllotaxy = bractparam.bract_phyllotaxy_mean.evaluate(currentRelativePositionOnStalk);
					
					// Position along the stalk (for bracts)
					if(!((currentPositionOnStalk<stalkLength)
						&& bractLocalisation.evaluate(currentRelativePositionOnStalk) == 1)) {
						break;
					}
					
					// The bearer is the element containing the position, e.g. position 7.3 with
					// elementLength 2 gives element 3 and an offset of 1.3 inside it.
					int bearerElemIndex = (int) (currentPositionOnStalk/elementLength);
					ArchiNode bearerElement = null;
					try {
						bearerElement = getLinkedComponent(bearerElemIndex);
						PTBract bract = new PTBract(plant, initAge);
						bract.set("RelativeDistance",currentRelativePositionOnStalk);
						bract.set(ArchiNode.defaultOffsetAttribute, currentPositionOnStalk-bearerElemIndex*elementLength);
						bract.set(ArchiNode.defaultRotLocalXAttribute,180);

						bearerElement.addRamification(bract);
						bract.computeTopology();
						
						// Compute the phyllotaxy to simulate a certain diversity within a population
						if(!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D))
						{
							// The jitter centres on the accumulated angle, so the mean phyllotaxy
							// acts as the step between successive bracts.
							double p = PTUtil.gaussianSimulation(currentBractPhyllotaxyAngle, bractparam.bract_phyllotaxy_std.evaluate(currentRelativePositionOnStalk), randomGeom);
							bract.set(ArchiNode.defaultRotBearerXAttribute, p);
						}
						// The angle wraps into [0, 360), e.g. 300 plus 137 gives 77.
						currentBractPhyllotaxyAngle = (currentBractPhyllotaxyAngle + meanPhyllotaxy )%360.0;
					} catch(Exception e) {
						e.printStackTrace();
					}
					
					meanDistance = bractparam.bract_distance.evaluate(currentRelativePositionOnStalk);
					stdDistance = bractparam.bract_distance_std.evaluate(currentRelativePositionOnStalk);
					currentDistance = meanDistance;
					if(!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D))
					{
						// A zero std skips the draw, so no random value is consumed and the mean
						// distance is used.
						if(stdDistance != 0.0) {
							currentDistance = PTUtil.gaussianSimulation(meanDistance, stdDistance, randomGeom);
						}	
					}
					currentPositionOnStalk += currentDistance;
					currentRelativePositionOnStalk = currentPositionOnStalk/stalkLength*100.0;
				}
				// Point to the next non-equality couple (i.e. : (...,1,1,1,1,0,},...)
				currentCtrlPtIndex++;
				// The next group starts at the next control point, wherever the last bract ended.
				if(currentCtrlPtIndex < ctrlPts.length) {
					currentRelativePositionOnStalk = ctrlPts[currentCtrlPtIndex].x;
					currentPositionOnStalk = currentRelativePositionOnStalk*(stalkLength/100.0);
				}
			}
			// Point to the next non-equality couple (i.e. : (...,0,1,1,1,1,1,},...)
			else {
				// An absent interval is skipped by moving straight to the next control point's
				// position.
				currentCtrlPtIndex++;
				if(currentCtrlPtIndex < ctrlPts.length) {
					currentRelativePositionOnStalk =  ctrlPts[currentCtrlPtIndex].x;
					currentPositionOnStalk = currentRelativePositionOnStalk*(stalkLength/100.0);
				}
			}
		}
		
	}

	public void addSpikelet() {
		
		PiecewiseFunction spikeletLocalisation = computeLocalisation(getParam().spikeletParameter.spikelet_localisation, getParam().spikeletParameter.spikelet_localisation_std,randomGeom);
		Point2D.Double[] localisationCtrlPt = spikeletLocalisation.getControlPoints();
		// -- Phyllotaxy
		double currentSpikeletPhyllotaxyAngle = 0.0;
		PTParameter.SpikeletParameter spikeparam = getParam().spikeletParameter;
		
		double currentPositionOnStalk = localisationCtrlPt[0].x * stalkLength/100.0;// get the first position firstly and after it, the position at the end set after each location.
		double currentRelativePositionOnStalk = localisationCtrlPt[0].x; //pro rata of the stalk length (between [0;100])
		int currentNbToAdd = 0;
		double meanPhyllotaxy = 0.0,
			   meanDistance = 0.0, stdDistance = 0.0, currentDistance = 0.0;
		
		int currentCtrlPtIndex = 0;
		int groupCpt = 0;
		Point2D.Double[] ctrlPts = spikeletLocalisation.getControlPoints();
		// In this walk a present interval is not left by index: the position advances by the
		// inter-group distance until the function reads absent, and only then does the control
		// point index move on.
		while(currentPositionOnStalk<stalkLength && currentCtrlPtIndex < ctrlPts.length) {
			int presence = (int)spikeletLocalisation.evaluate(currentRelativePositionOnStalk);
			if(presence == 1) { // Interval of flowering (...,1,1,1,1,1,1,....)
				// Outside ONE_INFLO_2D the group size is a gaussian draw truncated towards zero,
				// so a draw below 1 adds no spikelet to that group.
				if(!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D))
					currentNbToAdd = (int)PTUtil.gaussianSimulation(spikeparam.spikelet_pseudo_number_mean.evaluate(currentRelativePositionOnStalk), spikeparam.spikelet_pseudo_number_std.evaluate(currentRelativePositionOnStalk), randomGeom);
				else {
					currentNbToAdd = (int)spikeparam.spikelet_pseudo_number_mean.evaluate(currentRelativePositionOnStalk);
				}
				
				meanPhyllotaxy = spikeparam.spikelet_phyllotaxy_mean.evaluate(currentRelativePositionOnStalk);							
				// The angle accumulates across groups without wrapping to 360, unlike the bract
				// angle.
				currentSpikeletPhyllotaxyAngle += meanPhyllotaxy;
				
				//Phyllotaxy
				double theoricalPhyllotaxy = 0.0;
				if(!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)) {
					theoricalPhyllotaxy = PTUtil.gaussianSimulation(currentSpikeletPhyllotaxyAngle, spikeparam.spikelet_phyllotaxy_std.evaluate(currentRelativePositionOnStalk), randomGeom);
				}
				else {
					theoricalPhyllotaxy = currentSpikeletPhyllotaxyAngle;
				}
				//Insertion incline
				double theoricalinsertionAngle=0.0;
				if(!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)) {
					theoricalinsertionAngle = PTUtil.gaussianSimulation(spikeparam.spikelet_insertion_angle.evaluate(currentRelativePositionOnStalk), spikeparam.spikelet_insertion_angle_std.evaluate(currentRelativePositionOnStalk), randomGeom);
				}
				else {
					theoricalinsertionAngle = spikeparam.spikelet_insertion_angle.evaluate(currentRelativePositionOnStalk);				
				}

				//Adjust position
				double intra_distance = spikeparam.spikelet_intra_pseudo_distance.evaluate(currentRelativePositionOnStalk);
				// Centres the group on the current position, e.g. 3 spikelets with intra distance
				// 1 at position 10 sit at 9, 10 and 11.
				double spikeletPositionOnStalk = currentPositionOnStalk - intra_distance*((currentNbToAdd-1)/2.0);
				
				double horizontal_divergence = spikeparam.spikelet_divergence_horizontal_angle.evaluate(currentRelativePositionOnStalk);
				if(!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)) {
					double horizontal_divergence_std = spikeparam.spikelet_divergence_horizontal_angle_std.evaluate(currentRelativePositionOnStalk);
					horizontal_divergence = PTUtil.gaussianSimulation(horizontal_divergence,horizontal_divergence_std,randomGeom);
				}

				double vertical_divergence = spikeparam.spikelet_divergence_vertical_angle.evaluate(currentRelativePositionOnStalk);
				if(!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D)) {
					double vertical_divergence_std = spikeparam.spikelet_divergence_vertical_angle_std.evaluate(currentRelativePositionOnStalk);
					vertical_divergence = PTUtil.gaussianSimulation(vertical_divergence,vertical_divergence_std,randomGeom);
				}
				
				// Spreads the divergence over the gaps between spikelets, e.g. 40 degrees for 3
				// spikelets gives a step of 20 and angles -20, 0 and 20; a group of one divides by
				// zero, but its only spikelet uses just the starting angles.
				double horizontal_divergence_incr =  horizontal_divergence / (currentNbToAdd - 1);
				double vertical_divergence_incr =  vertical_divergence / (currentNbToAdd - 1);
				
				double current_horizontal_insertion_angle = -(horizontal_divergence/2.0);
				// Vertical angles start at half the divergence and decrease, e.g. 10 for 3
				// spikelets gives 5, 0 and -5.
				double current_vertical_insertion_angle = vertical_divergence/2.0;
				
				// Spikelets past the stalk end are dropped, so a group near the tip can be shorter
				// than its drawn size.
				for(int i=0;i<currentNbToAdd && (spikeletPositionOnStalk<stalkLength);i++) {
					
					int bearerElemIndex = (int) (spikeletPositionOnStalk/elementLength);
					ArchiNode bearerElement = null;
					try {
						bearerElement = getLinkedComponent(bearerElemIndex);
						PTSpikelet spike = new PTSpikelet(plant, initAge);
						spike.set("RelativeDistance",currentRelativePositionOnStalk);
						spike.set(ArchiNode.defaultOffsetAttribute, spikeletPositionOnStalk-bearerElemIndex*elementLength);

						spike.set(ArchiNode.defaultRotBearerXAttribute, theoricalPhyllotaxy + current_horizontal_insertion_angle);
						spike.set(ArchiNode.defaultRotBearerYAttribute, theoricalinsertionAngle + current_vertical_insertion_angle);
						// PositionInGroup counts from 1, GroupID numbers groups in stalk order,
						// and GroupName holds the group size.
						spike.set("PositionInGroup", i+1);
						spike.set("GroupID", groupCpt);
						spike.set("GroupName", currentNbToAdd);
						// Holds the distance drawn after the previous group, so the first group
						// records 0.
						spike.set("DistanceFromPrevious",currentDistance);
						bearerElement.addRamification(spike);
						spike.computeTopology();
						// Position and angles advance only after a successful addition, so after
						// an exception the next spikelet is tried at the same position.
						spikeletPositionOnStalk += intra_distance;
						current_horizontal_insertion_angle += horizontal_divergence_incr;
						current_vertical_insertion_angle -= vertical_divergence_incr;
						
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				groupCpt++;
				meanDistance = spikeparam.spikelet_inter_pseudo_distance.evaluate(currentRelativePositionOnStalk);
				stdDistance = spikeparam.spikelet_inter_pseudo_distance_std.evaluate(currentRelativePositionOnStalk);
				currentDistance = meanDistance;
				
				if(!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_INFLO_2D))
				{
					// In 3D mode a value is always drawn here, even when the std is zero, so
					// randomGeom advances once per group.
					currentDistance = PTUtil.gaussianSimulation(meanDistance, stdDistance, randomGeom);
				}				
				currentPositionOnStalk += currentDistance;
				currentRelativePositionOnStalk = currentPositionOnStalk/stalkLength*100.0;	
				

			}
			// Point to the next non-equality couple (i.e. : (...,1,0,0,0,0,0,},...)
			else {
				currentCtrlPtIndex++;
				if(currentCtrlPtIndex < ctrlPts.length) {
					currentRelativePositionOnStalk =  ctrlPts[currentCtrlPtIndex].x;
					currentPositionOnStalk = currentRelativePositionOnStalk*(stalkLength/100.0);
				}
			}
		}
	}
	
	/**
	 * Builds a localisation function whose control point positions are
	 * drawn around those of localisation_mean.
	 */
	public PiecewiseFunction computeLocalisation(PiecewiseFunction localisation_mean,PiecewiseFunction localisation_std, Random generator) {
		PiecewiseFunction function = new PiecewiseFunction(false);
		double position = 0.0f;
		Point2D.Double[] ctrlPt = localisation_mean.getControlPoints();
		for(int i=0;i<ctrlPt.length;i++) {
			// Each control point's x is drawn with the std evaluated at its own mean x, and its y
			// presence value is kept unchanged.
			position = PTUtil.gaussianSimulation(ctrlPt[i].x, localisation_std.evaluate(ctrlPt[i].x), generator);
			function.addControlPoint(new Point2D.Double(position,ctrlPt[i].y));
		}
		return function;
	}
}
