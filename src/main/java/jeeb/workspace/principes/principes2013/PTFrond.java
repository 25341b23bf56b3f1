/*
 * Builds one palm frond's rachis and its spines and leaflets, then sets their geometry.
 * computeTopology must run first: it creates the per-frond random generator, draws frondLength,
 * cuts it into equal nervure elements (elementLength) and places pinnae groups on the left side
 * and then the right side. updateGeometry then reads those fields. It sets the insertion, sizes
 * each element from factor functions taken at its percentage distance along the frond, and updates
 * the pinnae hung on it. In 3D it also applies deviation, rotation and bending. A frond turned
 * into a stump skips elements and pinnae and gets its size from stumpGeometry instead.
 */
package jeeb.workspace.principes.principes2013;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;
import jeeb.workspace.principes.PTParameter.StructureComplexity;

/*************************************************************
 **************   FRONDE : NERVURE    ****************
 ************************************************************/
public class PTFrond extends PTArchiNode {

	/**
	 * The switch in computeSpinesAndLeaflet maps localisation values 1, 2 and 3 to these types.
	 */
	public enum PinnaeType {
		PINNAE1, PINNAE2, PINNAE3
	};

	/**
	 * Side of the rachis a pinna is placed on. Both sides are computed, but the tip leaflet is
	 * only added for SL_LEFT.
	 */
	public enum PinnaeWise {
		SL_RIGHT, SL_LEFT
	};

	/**
	 * Created in computeTopology and drawn from again in updateGeometry and stumpGeometry. The
	 * order of all these draws therefore shapes every random value that follows.
	 */
	protected Random randomGeom;
	/**
	 * Total rachis length drawn in computeTopology. Every percentage position along the frond is
	 * computed relative to it.
	 */
	private double frondLength;
	/**
	 * frondLength divided by the element count. It converts a distance along the frond into the
	 * index of the bearing element and an offset within it.
	 */
	private double elementLength;

	/*
	 * Constructeur
	 */
	public PTFrond(PTPlant plant, float initAge) {
		super(plant, initAge);
		// computeTopology may later replace this type with STUMP.
		type = PTPlant.FROND;

	}

	public void computeTopology(boolean stump) throws Exception {

		// position counted from the base
		int current_position_on_stem = (int) initAge;
		// The seed combines the plant seed with the integer stem position, so a frond at the same
		// position with the same plant seed gets the same sequence. The generator is then reseeded
		// from its own first draw, and one further double is discarded before use.
		this.randomGeom = new Random(getParam().palmTreeParameter.palm_tree_random_seed + current_position_on_stem);
		randomGeom.setSeed(randomGeom.nextInt(100000));
		randomGeom.nextDouble();

		// In ONE_FROND_2D mode the mean length is used without noise. In every other mode it is
		// drawn from a Gaussian with the position's standard deviation.
		if (getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_FROND_2D)) {
			this.frondLength = getParam().frondNervureParameter.frond_nervure_length
					.evaluate(current_position_on_stem);
		} else {
			this.frondLength = PTUtil
					.gaussianSimulation(getParam().frondNervureParameter.frond_nervure_length
							.evaluate(current_position_on_stem),
							getParam().frondNervureParameter.frond_nervure_length_std
									.evaluate(current_position_on_stem), randomGeom);
		}

		if (!stump) {

			// ajout de la topologie (elements de nervure)
			int nbElem = (int) (this.frondLength / getParam().palmTreeParameter.palm_geometry_length_unit1);
			for (int i = 0; i < nbElem; i++) {
				// Failures are printed and not rethrown, so the loop keeps adding the remaining
				// elements.
				try {
					addComponent(new ArchiNode(PTPlant.NERVURE_ELEMENT));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			elementLength = this.frondLength / nbElem;
			setLength(frondLength);

			// dispacement des folioles/epines
			computeSpinesAndLeaflet(PinnaeWise.SL_LEFT);
			computeSpinesAndLeaflet(PinnaeWise.SL_RIGHT);

		} else // stump
		{
			// A stump keeps the drawn frondLength but gets no elements or pinnae. updateGeometry
			// sends it to stumpGeometry.
			setType(PTPlant.STUMP);
		}
	}

	/**
	 * Needs a PTMetamer bearer because of the cast. Unlike computeTopology, the position here is
	 * the bearer's position in its complex plus one.
	 */
	public void stumpGeometry() {
		PTMetamer bearerMetamer = (PTMetamer) getBearer();
		int current_position_on_stem = bearerMetamer.getPositionInComplex() + 1;
		// The stump length is always drawn from a Gaussian, even in ONE_FROND_2D mode.
		double stumpLength = PTUtil.gaussianSimulation(
				getParam().stumpParameter.stump_length.evaluate(current_position_on_stem),
				getParam().stumpParameter.stump_length_std.evaluate(current_position_on_stem), this.randomGeom);

		// -diameter
		double frond_width = 0;

		if (getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_FROND_2D)) {
			frond_width = getParam().frondNervureParameter.frond_nervure_diameter_width
					.evaluate(current_position_on_stem);
		} else {
			frond_width = PTUtil.gaussianSimulation(
					getParam().frondNervureParameter.frond_nervure_diameter_width.evaluate(current_position_on_stem),
					getParam().frondNervureParameter.frond_nervure_diameter_width_std
							.evaluate(current_position_on_stem), this.randomGeom);
		}
		// -height
		double frond_height = 0;
		if (getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_FROND_2D)) {
			frond_height = getParam().frondNervureParameter.frond_nervure_diameter_height
					.evaluate(current_position_on_stem);
		} else {
			frond_height = PTUtil.gaussianSimulation(
					getParam().frondNervureParameter.frond_nervure_diameter_height.evaluate(current_position_on_stem),
					getParam().frondNervureParameter.frond_nervure_diameter_height_std
							.evaluate(current_position_on_stem), this.randomGeom);
		}

		// Mise a jour de la géométrie
		double posInPercentage = (stumpLength / this.frondLength) * 100;
		//
		double top_width = frond_width
				* getParam().frondNervureParameter.frond_nervure_diameter_width_factor.evaluate(posInPercentage);
		double top_height = frond_height
				* getParam().frondNervureParameter.frond_nervure_diameter_height_factor.evaluate(posInPercentage);
		//
		double base_width = frond_width
				* getParam().frondNervureParameter.frond_nervure_diameter_width_factor.evaluate(0)
				* getParam().stumpParameter.stump_width_factor.evaluate(initAge);
		double base_height = frond_height
				* getParam().frondNervureParameter.frond_nervure_diameter_height_factor.evaluate(0)
				* getParam().stumpParameter.stump_height_factor.evaluate(initAge);

		// ================= Ajout des attributs geoemtriques
		// static top and bottom parameters
		set(ArchiNode.defaultTopWidthAttribute, top_width);
		set(ArchiNode.defaultTopHeightAttribute, top_height);
		set(ArchiNode.defaultWidthAttribute, base_width);
		set(ArchiNode.defaultHeightAttribute, base_height);
		// Replaces the frond length, so the stump is drawn only as long as its own drawn length.
		setLength(stumpLength);
	}

	/*************************************************************
	 **************** FRONDE : NERVURE POSITIONNEMENT
	 * ****************
	 ************************************************************/

	@Override
	public void updateGeometry(float currentPlantAge) {

		// position counted from the base
		int current_position_on_stem = (int) initAge;
		// Age of this frond since its creation. The insertion angle functions are evaluated
		// against this age, while the size functions use the stem position.
		float currentAge = currentPlantAge - initAge;

		// Ajout des attributs geometriques
		// 1). Orientation/rotation of the frond: Gaussian simulation
		double insertionAngle = PTUtil.gaussianSimulation(
				getParam().frondNervureParameter.frond_nervure_insertion_angle_mean.evaluate(currentAge),
				getParam().frondNervureParameter.frond_nervure_insertion_angle_std.evaluate(currentAge), this.randomGeom);
		set(ArchiNode.defaultRotBearerYAttribute, insertionAngle);
		// displacement
		ArchiNode bearerMetamer = getBearer();
		// The frond is inserted on the bearer's border at 80 % of its half width. The offset is
		// left unset when there is no bearer.
		if (bearerMetamer != null)
			set(ArchiNode.defaultBorderOffsetAttribute, bearerMetamer.getWidth() / 2. * 0.8);
		set(ArchiNode.defaultInsertionAttribute, InsertionAnglesDelegate.InsertionMode.BORDER);

		// A stump returns here, so it gets no element sizing, pinnae update, deviation, rotation
		// or bending.
		if (getType().equals(PTPlant.STUMP)) {
			stumpGeometry();
			// best computed in 3D (non applati)
			return;
		}

		// 2). Size of the frond element: Gaussian simulation
		double frond_width = 0;
		if (getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_FROND_2D)) {
			frond_width = getParam().frondNervureParameter.frond_nervure_diameter_width
					.evaluate(current_position_on_stem);
		} else {
			frond_width = PTUtil.gaussianSimulation(
					getParam().frondNervureParameter.frond_nervure_diameter_width.evaluate(current_position_on_stem),
					getParam().frondNervureParameter.frond_nervure_diameter_width_std
							.evaluate(current_position_on_stem), this.randomGeom);
		}

		double frond_height = 0;
		if (getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_FROND_2D)) {
			frond_height = getParam().frondNervureParameter.frond_nervure_diameter_height
					.evaluate(current_position_on_stem);
		} else {
			frond_height = PTUtil.gaussianSimulation(
					getParam().frondNervureParameter.frond_nervure_diameter_height.evaluate(current_position_on_stem),
					getParam().frondNervureParameter.frond_nervure_diameter_height_std
							.evaluate(current_position_on_stem), this.randomGeom);
		}

		double elem_width = 0;
		double elem_height = 0;

		// 3). Metamers longueur size/height/width
		try {

			// Visualisation
			Collection<ArchiNode> nervureComponents = getAllComponents(new EqualTypeCondition(
					PTPlant.NERVURE_ELEMENT));
			if (nervureComponents == null)
				return;

			double pos = 0;
			double posInPercentage = 0;

			// pos counts elements already handled and is used before it is incremented, so the
			// first element sits at 0 %.
			for (ArchiNode node : nervureComponents) {

				// distance par rapport à l'origine du rachis
				posInPercentage = (pos * elementLength / frondLength) * 100;

				// For example, with 25 elements of 10.12 on a 253 frond, element k sits at k*4 %,
				// so the last one is at 96 %. Its width is frond_width times the width factor at
				// that percentage.
				elem_width = frond_width
						* getParam().frondNervureParameter.frond_nervure_diameter_width_factor
								.evaluate(posInPercentage);

				elem_height = frond_height
						* getParam().frondNervureParameter.frond_nervure_diameter_height_factor
								.evaluate(posInPercentage);
				// set the frond nervure element geometry
				node.set(ArchiNode.defaultWidthAttribute, elem_width);
				node.set(ArchiNode.defaultHeightAttribute, elem_height);
				// set the distance attribute (as percentage) for visual
				// display
				node.set("RelativeDistance", posInPercentage);
				// Must stay after the RelativeDistance assignment, otherwise every element would
				// be shifted one step toward the tip.
				pos++;

				// static top and bottom parameters
				if (node.getLinkedSuccessor() == null) {
					// set the topWidth and topHeigth if it is the last
					// element
					elem_width = elem_width
							* getParam().frondNervureParameter.frond_nervure_diameter_width_factor.evaluate(100);
					// Only the element with no linked successor, the tip, gets top dimensions.
					// They equal its own base dimensions multiplied again by the factor at 100.
					elem_height = elem_height
							* getParam().frondNervureParameter.frond_nervure_diameter_height_factor.evaluate(100);
					node.set(ArchiNode.defaultTopWidthAttribute, elem_width);
					node.set(ArchiNode.defaultTopHeightAttribute, elem_height);
				}

				// mise a jour des epines et folioles
				ArrayList<ArchiNode> spinesAndLeaflets = node.getRamifications();

				// Each pinna is cast to PTArchiNode and updated with the same plant age, after its
				// bearing element has been sized.
				for (ArchiNode sl : spinesAndLeaflets)
					((PTArchiNode) sl).updateGeometry(currentPlantAge);
			}

			// creation des deviations + rotations
			if (!getParam().palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_FROND_2D)) {
				// rotation initiale (seulement pour 3D)
				double randomValue = randomGeom.nextDouble() * 100;
				// A percentage draw above palm_deviation_direction_frequency flips the configured
				// direction. With a frequency of 70, about 30 % of fronds deviate the other way.
				// The same sign drives both the lateral deviation and the x rotation.
				int wise = getParam().palmTreeParameter.palm_deviation_direction_wise;
				if (randomValue > getParam().palmTreeParameter.palm_deviation_direction_frequency)
					wise = -wise;

				// For simulating the sagging (gravity effect) of the frond:
				// lateral deviation along the frond nervure elements
				PTUtil.computeTransformation(this,
						getParam().frondNervureParameter.frond_nervure_lateral_deviation,
						getParam().frondNervureParameter.frond_nervure_lateral_deviation_std,
						ArchiNode.defaultDeviationAttribute, frondLength, elementLength, wise, randomGeom);

				// en fonction de la position, allow a similar random rotation
				// around x axis
				PTUtil.computeTransformation(this,
						getParam().frondNervureParameter.frond_nervure_rotation_angle,
						getParam().frondNervureParameter.frond_nervure_rotation_angle_std,
						ArchiNode.defaultRotLocalXAttribute, frondLength, elementLength, wise, randomGeom);

				// Vertical bending
				// computation of the piecewise bending angle
				PiecewiseFunction bendingInterpolatedAngle = PTUtil.computeInterpolatedPiecewiseFunction(
						getParam().frondNervureParameter.frond_nervure_initial_bending_angle,
						getParam().frondNervureParameter.frond_nervure_final_bending_angle,
						getParam().frondNervureParameter.frond_nervure_final_bending_angle_std, randomGeom,
						getParam().frondNervureParameter.frond_nervure_bending_duration_angle, currentAge);
				// Bending passes no std function and a fixed direction of 1, so the random flip
				// above never reverses it. The interpolated angle function depends on currentAge.
				PTUtil.computeTransformation(this, bendingInterpolatedAngle, null,
						ArchiNode.defaultOrthotropyAttribute, frondLength, elementLength, 1, randomGeom);

			}

		} catch (Exception e1) {
			// Errors are only printed, so elements handled before the failure keep their new
			// geometry.
			e1.printStackTrace();
		}

	}

	/**
	 * Walks one side of the frond from the first localisation control point and reads the
	 * localisation value as the pinna type. A value of 0 marks a gap, and the walk jumps to the
	 * next control point. Any other value starts a group: its size is drawn by findPinnaeGroup,
	 * members are spaced by intra-group distances, and the next group starts one inter-group
	 * distance further on. The walk ends at frondLength or when no control point lies ahead.
	 */
	private void computeSpinesAndLeaflet(PinnaeWise pinnaeWise) throws Exception {
		//
		// better to store the group probability function to make it
		// easier to compute the mean value
		PiecewiseFunction[] pinnaeGroupProbabilityFunctions = {
				getParam().pinnaeParameter.pinnae_group_probability_1,
				getParam().pinnaeParameter.pinnae_group_probability_2,
				getParam().pinnaeParameter.pinnae_group_probability_3,
				getParam().pinnaeParameter.pinnae_group_probability_4 };
		//
		PiecewiseFunction intraGroupDistances = null;
		PiecewiseFunction intraGroupDistancesStd = null;
		PiecewiseFunction interGroupDistances = null;
		PiecewiseFunction interGroupDistancesStd = null;
		//
		intraGroupDistances = getParam().pinnaeParameter.pinnae_intra_groups_distance;
		intraGroupDistancesStd = getParam().pinnaeParameter.pinnae_intra_groups_distance_std;
		interGroupDistances = getParam().pinnaeParameter.pinnae_inter_groups_distance;
		interGroupDistancesStd = getParam().pinnaeParameter.pinnae_inter_groups_distance_std;

		// computation of the pinnae localisation piecewise function
		PiecewiseFunction pinnaeLocalisation = computeLocalisation(
				getParam().pinnaeParameter.pinnae_localisation_mean_type,
				getParam().pinnaeParameter.pinnae_localisation_mean_std, this.randomGeom);

		/*************************************************************
		 **************** PLACEMENT DES PINNULES ****************
		 ************************************************************/
		// placement first group (manual procedure)
		Point2D.Double[] localisationCtrlPt = pinnaeLocalisation.getControlPoints();
		// Control point abscissas are percentages. A first abscissa of 5 on a frond of 200 starts
		// the walk at distance 10. The localisation is drawn anew for each side, so left and right
		// get independently shifted control points.
		double currentPositionOnFrond = (localisationCtrlPt[0].x * this.frondLength) / 100; // distance
		double currentRelativePositionOnFrond = localisationCtrlPt[0].x;
		int groupCpt = 1;
		int currentNbToAdd = 0;
		double meanDistance = 0;
		double stdDistance = 0;
		double currentDistance = 0;
		int pinnaeType = 0;
		while (currentPositionOnFrond < frondLength) {

			// Drawn on every iteration, including gap jumps, so gaps also advance the random
			// sequence.
			double randomValue = this.randomGeom.nextDouble() * 100;
			pinnaeType = (int) pinnaeLocalisation.evaluate(currentRelativePositionOnFrond);
			// pour les espaces avec a valeur localisation = 0, on avance 1
			// cran à chaque fois
			if (pinnaeType == 0) {
				// on aura jamais 2 0 de suite donc pas besoin d'autre test
				if (currentRelativePositionOnFrond < 99.999999) {
					// jump to the next control point ahead
					Point2D.Double[] ctrlPts = pinnaeLocalisation.getControlPoints();
					double previousRelativePosition = currentRelativePositionOnFrond;
					for (int i = 0; i < ctrlPts.length; i++) {
						if (ctrlPts[i].x > currentRelativePositionOnFrond) {
							currentRelativePositionOnFrond = ctrlPts[i].x;
							currentPositionOnFrond = currentRelativePositionOnFrond * (frondLength / 100.0);
							break;// out from the loop
						}
					}
					// If no control point lies beyond the current one, the position is unchanged
					// and the walk stops.
					if (currentRelativePositionOnFrond == previousRelativePosition)
						break;// no control point ahead
				} else
					break;// no more peak ahead
			} // return value !=0
			else {
				// let compute the group organization
				currentNbToAdd = findPinnaeGroup(pinnaeGroupProbabilityFunctions, currentRelativePositionOnFrond,
						randomValue);
				// The first member sits at the current position. Each later member first moves
				// forward by an intra-group distance and stops the group if that passes the frond
				// end.
				for (int i = 0; i < currentNbToAdd; i++) {
					if (i != 0) {
						meanDistance = intraGroupDistances.evaluate(currentRelativePositionOnFrond);
						stdDistance = intraGroupDistancesStd.evaluate(currentRelativePositionOnFrond);
						currentDistance = meanDistance;
						if (!getParam().palmTreeParameter.palm_structure_complexity
								.equals(StructureComplexity.ONE_FROND_2D))
							currentDistance = PTUtil.gaussianSimulation(meanDistance, stdDistance, this.randomGeom);
						currentPositionOnFrond += currentDistance;
						if (currentPositionOnFrond >= frondLength)
							break; // out of the loop
						currentRelativePositionOnFrond = (currentPositionOnFrond / frondLength) * 100;
					}

					// For example, position 37.5 with elementLength 10 selects element 3, and the
					// pinna offset set below is 7.5.
					int bearerElemIndex = (int) (currentPositionOnFrond / elementLength);

					ArchiNode bearerElement = null;
					try {
						bearerElement = getLinkedComponent(bearerElemIndex);

						// The type is evaluated again at each member's own position, so one group
						// can span a change of localisation value.
						pinnaeType = (int) pinnaeLocalisation.evaluate(currentRelativePositionOnFrond);
						ArchiNode spineOrLeaflet = null;
						switch (pinnaeType) {
						case 1:
							spineOrLeaflet = new PTSpineLeaflet(plant, initAge, PinnaeType.PINNAE1, pinnaeWise);
							break;
						case 2:
							spineOrLeaflet = new PTSpineLeaflet(plant, initAge, PinnaeType.PINNAE2, pinnaeWise);
							break;
						case 3:
							spineOrLeaflet = new PTSpineLeaflet(plant, initAge, PinnaeType.PINNAE3, pinnaeWise);
							break;
						default:
							break;
						}
						spineOrLeaflet.set("PositionInGroup", i + 1);
						spineOrLeaflet.set("GroupID", groupCpt);
						// The group size is stored under GroupName.
						spineOrLeaflet.set("GroupName", currentNbToAdd);
						spineOrLeaflet.set("RelativeDistance", currentRelativePositionOnFrond);
						// For a group's first member this is the preceding inter-group distance,
						// or 0 for the very first group.
						spineOrLeaflet.set("DistanceFromPrevious", currentDistance);

						// A group of 3 gets orientations 1, 0 and -1. A single pinna and middle
						// members get 0.
						if (currentNbToAdd == 1)
							spineOrLeaflet.set("OrientationType", 0);
						else if (i == 0)
							spineOrLeaflet.set("OrientationType", 1);
						else if (i == currentNbToAdd - 1)
							spineOrLeaflet.set("OrientationType", -1);
						else
							spineOrLeaflet.set("OrientationType", 0);

						// ajout de l'attribut offset entre l'epine et le bord
						// de la fronde
						spineOrLeaflet.set(ArchiNode.defaultOffsetAttribute, currentPositionOnFrond
								- bearerElemIndex * elementLength);

						// Errors while attaching are printed, and the walk continues with the next
						// member.
						bearerElement.addRamification(spineOrLeaflet);

					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} // fin du groupe
					// compter le nombre de groupe
				groupCpt++;
				// new distance : from the distribution
				meanDistance = interGroupDistances.evaluate(currentRelativePositionOnFrond);
				// The inter-group distance is evaluated at the last member's position. It is a
				// fixed mean in ONE_FROND_2D and a Gaussian draw otherwise.
				stdDistance = interGroupDistancesStd.evaluate(currentRelativePositionOnFrond);
				currentDistance = meanDistance;
				if (!getParam().palmTreeParameter.palm_structure_complexity
						.equals(StructureComplexity.ONE_FROND_2D))
					currentDistance = PTUtil.gaussianSimulation(meanDistance, stdDistance, this.randomGeom);
				currentPositionOnFrond += currentDistance;
				currentRelativePositionOnFrond = (currentPositionOnFrond / frondLength) * 100;

			} // fin du else (return != 0)
		} // fin du while

		// add a final leaflet at the tip (left side only) when the insertion
		// angle function reaches 100 %
		Point2D.Double[] ctrlPt = getParam().pinnaeParameter.pinnae_middle_horizontal_insertion_angle
				.getControlPoints();
		// The tip leaflet is added only on the left side, and only when the last control point of
		// the middle horizontal insertion angle function lies at 100. It hangs at the end of the
		// last element, offset by elementLength, with CENTER insertion.
		if (pinnaeWise == PinnaeWise.SL_LEFT && ctrlPt[ctrlPt.length - 1].x == 100) {
			// add last leaflet
			currentDistance = frondLength - currentPositionOnFrond;
			//
			ArchiNode bearerElement = this.getLastComponent();
			PTSpineLeaflet finalLeaflet = new PTSpineLeaflet(plant, initAge, PinnaeType.PINNAE2, pinnaeWise);
			finalLeaflet.set("PositionInGroup", 1);
			finalLeaflet.set("GroupID", groupCpt + 1);
			finalLeaflet.set("GroupName", 1);
			finalLeaflet.set("RelativeDistance", 100.0);
			finalLeaflet.set("DistanceFromPrevious", currentDistance);
			finalLeaflet.set("OrientationType", 0);
			// pour rattacher a la fronde
			finalLeaflet.set(ArchiNode.defaultOffsetAttribute, elementLength);
			finalLeaflet.set(ArchiNode.defaultInsertionAttribute, InsertionAnglesDelegate.InsertionMode.CENTER);
			bearerElement.addRamification(finalLeaflet);
		}
	}

	/**
	 * Adds up the percentage probabilities for group sizes 1 to 4 at this position until the sum
	 * passes randomValue, and returns how many were added as the group size. For example, with 50,
	 * 30, 20, 0 and a random value of 65: the sum is 50 after size 1, 65 is not below it, the sum
	 * reaches 80 after size 2, so 2 is returned. If all four are used and randomValue is still not
	 * below the sum, 4 is returned when the sum is at least 99, and otherwise an exception is
	 * thrown.
	 */
	public int findPinnaeGroup(PiecewiseFunction[] groupProbabilityFunctions, double currentRelativePositionOnBearer,
			double randomValue) throws Exception {
		int currentGroupIndex = 0;
		double groupProbability = 0;
		// The index test forces at least one probability to be added, even when randomValue is 0.
		while (currentGroupIndex == 0 || (randomValue >= groupProbability)) {
			if (currentGroupIndex <= 3)
				groupProbability += groupProbabilityFunctions[currentGroupIndex]
						.evaluate(currentRelativePositionOnBearer);
			else if (groupProbability >= 99) // pour compenser l'absence de
												// 100.00000
				break;
			else
				throw new Exception("Pinnae group frequency sum != 100 %");
			currentGroupIndex++;
		}
		return currentGroupIndex;
	}

	/**
	 * computeLocalisation: builds a localisation function whose control point
	 * abscissas are drawn from a Gaussian around the mean ones
	 * 
	 * @param localisation_mean
	 * @param localisation_std
	 * @param generator
	 * @return the simulated localisation function
	 */
	public PiecewiseFunction computeLocalisation(PiecewiseFunction localisation_mean,
			PiecewiseFunction localisation_std, Random generator) {
		PiecewiseFunction function = new PiecewiseFunction(false);
		double position = 0;

		Point2D.Double[] ctrlPt = localisation_mean.getControlPoints();
		for (int i = 0; i < ctrlPt.length; i++) {
			// Only each abscissa is jittered, with the std evaluated at that abscissa. The
			// ordinate, which is the pinna type value, is copied unchanged.
			position = PTUtil.gaussianSimulation(ctrlPt[i].x, localisation_std.evaluate(ctrlPt[i].x), generator);
			function.addControlPoint(new Point2D.Double(position, ctrlPt[i].y));
		}

		return function;
	}

}
