/*
 * Builds one palm inflorescence and then shapes it. computeTopology must run first. It seeds a
 * generator from the plant seed and the stem index, picks the sex, and derives the stalk length
 * from the pedoncule and spikelet shares. It then cuts the stalk into equal elements and walks
 * along it to attach bracts and spikelets to those elements. updateGeometry then reuses the same
 * generator, stalkLength and elementLength to size each element, store its volume and biomass,
 * update the attached organs and, outside ONE_INFLO_2D mode, bend and twist the stalk; in that
 * mode most random draws are replaced by mean values.
 */
package jeeb.workspace.principes.principes2014;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;
import jeeb.workspace.principes.PTParameter.StructureComplexity;

/**
 * Inflorescence node typed PTPlant.INFLO; its components are stalk elements, and bracts and
 * spikelets hang from those elements as ramifications.
 */
public class PTInflo extends PTArchiNode {
	public enum Sexuality {MALE, FEMALE, HERMAPHRODITE, ABORTED};
	/**
	 * Created in computeTopology and shared with updateGeometry, so updateGeometry needs
	 * computeTopology to have run first; the fixed order of draws makes a given seed and stem
	 * position rebuild the same geometry.
	 */
	public Random randomGeom;
	/**
	 * Sum of pedonculeLength and spikeletsLength, set by computeStalkLength.
	 */
	private double stalkLength;
	/**
	 * stalkLength divided by the number of stalk elements; bract and spikelet placement divide
	 * positions by it to find their bearer element.
	 */
	private double elementLength;
	/**
	 * Stays null until computeTopology, and also after it when palm_tree_sex is not 0 to 3.
	 */
	private Sexuality sex;
	/**
	 * Absolute length of the bare part of the stalk, where spikelet placement begins.
	 */
	private double pedonculeLength;	
	private double spikeletsLength;

	public PTInflo(PTPlant plant, float initAge) {
		super(plant, initAge);
		setType(PTPlant.INFLO);
	}

	public Sexuality getSex() {
		return sex;
	}

	@Override
	public void updateGeometry(float currentPlantAge) {
		// The integer part of initAge serves as the inflorescence index on the stem for every
		// evaluate call below.
		int current_position_on_stem = (int) initAge; // position in index (not
														// in percentage)
		float currentAge = getAge();
		set(ArchiNode.defaultInsertionAttribute,
				InsertionAnglesDelegate.InsertionMode.BORDER);
		ArchiNode bearerMetamer = getBearer();
		// The stalk is set at 80% of the bearer's half width, e.g. a bearer 10 wide gives an
		// offset of 4; without a bearer no offset is set.
		if (bearerMetamer != null)
			set(ArchiNode.defaultBorderOffsetAttribute,
					bearerMetamer.getWidth() / 2.0 * 0.8);

		double insertionAngle = PTUtil
				.computeValueAccordingEvolution(
						getParam().infloParameter.stalk_insertion_angle_mean,
						getParam().infloParameter.stalk_insertion_angle_std,
						getParam().infloParameter.stalk_insertion_angle_evol,
						currentAge, randomGeom, current_position_on_stem);
		set(ArchiNode.defaultRotBearerYAttribute, insertionAngle);

		double inflo_width = 0;
		// ONE_INFLO_2D takes the mean width as is; other modes draw a Gaussian around it, which
		// consumes a value from randomGeom.
		if (getParam().palmTreeParameter.palm_structure_complexity
				.equals(StructureComplexity.ONE_INFLO_2D))
			inflo_width = getParam().infloParameter.stalk_diameter_width
					.evaluate(current_position_on_stem);
		else {
			inflo_width = PTUtil
					.gaussianSimulation(
							getParam().infloParameter.stalk_diameter_width
									.evaluate(current_position_on_stem),
							getParam().infloParameter.stalk_diameter_width_std
									.evaluate(current_position_on_stem),
							randomGeom);
		}

		double inflo_height = 0;
		// Same choice as for the width, applied to the height.
		if (getParam().palmTreeParameter.palm_structure_complexity
				.equals(StructureComplexity.ONE_INFLO_2D))
			inflo_height = getParam().infloParameter.stalk_diameter_height
					.evaluate(current_position_on_stem);
		else {
			inflo_height = PTUtil
					.gaussianSimulation(
							getParam().infloParameter.stalk_diameter_height
									.evaluate(current_position_on_stem),
							getParam().infloParameter.stalk_diameter_height_std
									.evaluate(current_position_on_stem),
							randomGeom);
		}

		double elem_width = 0;
		double elem_height = 0;

		try {
			Collection<ArchiNode> stalkComponents = getAllComponents();
			// With no components the method returns before any element, organ or deviation is
			// updated.
			if (stalkComponents == null)
				return;

			double pos = 0;
			double posInPercentage = 0;
			// Share of the stalk covered by one element, in percent: a stalk of 50 cut into
			// elements of 5 gives 10, so element k starts at 10k%.
			double componentLengthPercentage = (elementLength / stalkLength) * 100;

			for (ArchiNode node : stalkComponents) {
				// pos counts the elements already handled, so this is the relative position of the
				// element's base.
				posInPercentage = pos * componentLengthPercentage;
				elem_width = inflo_width
						* getParam().infloParameter.stalk_diameter_width_factor
								.evaluate(posInPercentage);
				elem_height = inflo_height
						* getParam().infloParameter.stalk_diameter_height_factor
								.evaluate(posInPercentage);

				node.set(ArchiNode.defaultWidthAttribute, elem_width);
				node.set(ArchiNode.defaultHeightAttribute, elem_height);
				node.set("RelativeDistance", posInPercentage);

				// compute volume
				double currentDiameter = elem_width;
				// Diameter evaluated one element further, i.e. at this element's top, so each
				// element tapers toward the next.
				double nextDiameter = inflo_width
						* getParam().infloParameter.stalk_diameter_width_factor
										.evaluate(posInPercentage
												+ componentLengthPercentage);
				double currentRadius = currentDiameter / 2;
				double nextRadius = nextDiameter / 2;

				// Volume of a truncated cone with the two radii; e.g. length 10 and radii 2 and 1
				// give 10π/3·(4+1+2) ≈ 73.3; the volume is divided by 1000 before the density is
				// applied.
				double volume = 1 / 3.0 * elementLength * java.lang.Math.PI
						* (Math.pow(currentRadius, 2) + Math.pow(nextRadius, 2) + currentRadius
						* nextRadius);
				double biomass = (volume / 1000)
						* getParam().palmTreeParameter.palm_inflostalk_density;

				node.set("Volume", volume);
				node.set("Biomass", biomass);

				// The element without a linked successor is the tip; it gets top dimensions from
				// the factors at 100% so the stalk closes its taper.
				if (node.getLinkedSuccessor() == null) {
					elem_width = inflo_width
							* getParam().infloParameter.stalk_diameter_width_factor
									.evaluate(100);
					elem_height = inflo_height
							* getParam().infloParameter.stalk_diameter_height_factor
									.evaluate(100);

					node.set(ArchiNode.defaultTopWidthAttribute, elem_width);
					node.set(ArchiNode.defaultTopHeightAttribute, elem_height);
				}

				pos++;

				// Bracts and spikelets carried by this element are updated after it is sized, with
				// the same plant age.
				ArrayList<ArchiNode> organs = node.getRamifications();
				for (ArchiNode sl : organs) {
					((PTArchiNode) sl).updateGeometry(currentPlantAge);
				}
			}

			// Lateral deviation, rotation and bending are applied only outside ONE_INFLO_2D mode.
			if (!getParam().palmTreeParameter.palm_structure_complexity
					.equals(StructureComplexity.ONE_INFLO_2D)) {
				// The configured direction is kept when a draw in [0,100) is at most the
				// frequency, and reversed otherwise; the frequency therefore acts as a percent
				// chance.
				double randomValue = (randomGeom.nextDouble() * 100.0);
				int wise = getParam().palmTreeParameter.palm_deviation_direction_wise;
				if (randomValue > getParam().palmTreeParameter.palm_deviation_direction_frequency)
					wise = -wise;

				// Lateral deviation along the stalk, scaled by its evolution factor at the current
				// age.
				PTUtil.computeTransformation(
						this,
						getParam().infloParameter.stalk_lateral_deviation,
						getParam().infloParameter.stalk_lateral_deviation_std,
						ArchiNode.defaultDeviationAttribute, stalkLength,
						elementLength, wise, getParam().infloParameter.stalk_lateral_deviation_evol
								.evaluate(currentAge), randomGeom);

				PTUtil.computeTransformation(this,
						getParam().infloParameter.stalk_rotation_angle,
						getParam().infloParameter.stalk_rotation_angle_std,
						ArchiNode.defaultRotLocalXAttribute, stalkLength,
						elementLength, wise, getParam().infloParameter.stalk_rotation_angle_evol
								.evaluate(currentAge), randomGeom);

				// Bending angle function moved from the initial toward the drawn final angle
				// according to the current age and the bending duration, then applied without std
				// and with unit factors.
				PiecewiseFunction bendingInterpolatedAngle = PTUtil
						.computeInterpolatedPiecewiseFunction(
								getParam().infloParameter.stalk_initial_bending_angle,
								getParam().infloParameter.stalk_final_bending_angle,
								getParam().infloParameter.stalk_final_bending_angle_std,
								randomGeom,
								getParam().infloParameter.stalk_bending_duration_angle,
								currentAge);
				PTUtil.computeTransformation(this, bendingInterpolatedAngle,
						null, ArchiNode.defaultOrthotropyAttribute,
						stalkLength, elementLength, 1, 1, randomGeom);
			}
		} catch (Exception e) {
			// On failure the trace is printed and the attributes already set stay in place.
			e.printStackTrace();
		}
	}

	public void computeTopology() throws Exception {
		// The integer part of initAge is used again as the stem index.
		int current_position_on_stem = (int) initAge; // position in index

		// Seed is the plant seed plus the stem index, then replaced by the generator's first
		// nextInt(100000) draw, so each inflorescence gets its own reproducible stream.
		randomGeom = new Random(getParam().palmTreeParameter.palm_tree_random_seed + current_position_on_stem);
		randomGeom.setSeed(randomGeom.nextInt(100000));
		// advance the generator by one draw
		randomGeom.nextDouble();

		// Codes: 0 male, 1 female, 2 chosen per inflorescence by frequency, 3 hermaphrodite; any
		// other value leaves sex unchanged.
		switch (getParam().palmTreeParameter.palm_tree_sex) {
		case 0:
			sex = Sexuality.MALE;
			break;
		case 1:
			sex = Sexuality.FEMALE;
			break;
		case 2:
			// Female when the female frequency at this stem index is at least a draw in [0,100);
			// e.g. a frequency of 30 with a draw of 42.5 gives male.
			double randomValue = (randomGeom.nextDouble() * 100.0);
			if (getParam().palmTreeParameter.palm_female_inflo_frequency
					.evaluate(current_position_on_stem) >= randomValue)
				sex = Sexuality.FEMALE;
			else
				sex = Sexuality.MALE;
			break;
		case 3:
			sex = Sexuality.HERMAPHRODITE;
			break;

		}

		// Must precede the element count, which reads stalkLength.
		computeStalkLength();

		// Number of elements is the floor of stalk length over the length unit, at least 1; e.g.
		// 47 over 10 gives 4 elements of 11.75.
		int nbElem = (int) (stalkLength / getParam().palmTreeParameter.palm_geometry_length_unit2);
		if (nbElem == 0)
			nbElem = 1;

		for (int i = 0; i < nbElem; i++)
			try {
				addComponent(new ArchiNode(PTPlant.STALK_ELEMENT));
			} catch (Exception e) {
				e.printStackTrace();
			}

		// Set after the elements exist and before bracts and spikelets, which need it to locate
		// their bearers.
		elementLength = stalkLength / nbElem;
		this.setLength(stalkLength);

		// Bracts are placed before spikelets; both draw from randomGeom, so swapping them changes
		// every later draw.
		computeBractAndSpikelet();
	}

	private void computeStalkLength() {
		int current_position_on_stem = (int) initAge;
		float currentAge = getAge();

		double stalkFinalLength = 0;
		if (getParam().palmTreeParameter.palm_structure_complexity
				.equals(StructureComplexity.ONE_INFLO_2D))
			stalkFinalLength = getParam().infloParameter.stalk_length
					.evaluate(current_position_on_stem);
		else {
			// Final stalk length before the relative shares are applied.
			stalkFinalLength = PTUtil.gaussianSimulation(
					getParam().infloParameter.stalk_length
							.evaluate(current_position_on_stem),
					getParam().infloParameter.stalk_length_std
							.evaluate(current_position_on_stem), randomGeom);
		}

		// Relative shares of pedoncule and spikelet zone, in percent, drawn for the current age.
		double pedonculeRelativeFinalLength = PTUtil
				.computeValueAccordingEvolution(
						getParam().spikeletParameter.pedoncule_localisation,
						getParam().spikeletParameter.pedoncule_localisation_std,
						getParam().spikeletParameter.pedoncule_localisation_evol,
						currentAge, randomGeom, current_position_on_stem);
		double spikeletsRelativeFinalLength = PTUtil
				.computeValueAccordingEvolution(
						getParam().spikeletParameter.spikelet_localisation,
						getParam().spikeletParameter.spikelet_localisation_std,
						getParam().spikeletParameter.spikelet_localisation_evol,
						currentAge, randomGeom, current_position_on_stem);

		// Example: length 200 with shares 30 and 50 gives a total of 80, so the stalk becomes 160;
		// the shares normalize to 37.5 and 62.5, giving a pedoncule of 60 and spikelets over 100.
		double totalRelativeFinalLength = pedonculeRelativeFinalLength
				+ spikeletsRelativeFinalLength;

		// real inflo length
		stalkFinalLength = stalkFinalLength * totalRelativeFinalLength / 100.0;

		// normalized relative length
		if (totalRelativeFinalLength != 100) {
			pedonculeRelativeFinalLength = pedonculeRelativeFinalLength
					/ totalRelativeFinalLength * 100.0;
			spikeletsRelativeFinalLength = spikeletsRelativeFinalLength
					/ totalRelativeFinalLength * 100.0;
		}

		pedonculeLength = pedonculeRelativeFinalLength * stalkFinalLength
				/ 100.0;
		spikeletsLength = spikeletsRelativeFinalLength * stalkFinalLength
				/ 100.0;

		// Equal to the scaled final length, since the normalized shares add up to 100.
		stalkLength = pedonculeLength + spikeletsLength;

		set("pedonculeLength", pedonculeLength);
		set("spikeletsLength", spikeletsLength);
	}

	private void computeBractAndSpikelet() throws Exception {
		addBract();
		addSpikelet();
	}

	public void addBract() {

		// Localisation function with jittered control point positions; an evaluated value of 1
		// marks a zone where bracts are placed.
		PiecewiseFunction bractLocalisation = computeBractLocalisation(
				getParam().bractParameter.bract_localisation,
				getParam().bractParameter.bract_localisation_std, randomGeom);

		Point2D.Double[] localisationCtrlPt = bractLocalisation
				.getControlPoints();

		PTParameter.BractParameter bractparam = getParam().bractParameter;
		// The walk starts at the first control point, converted from percent to absolute length.
		double currentPositionOnStalk = localisationCtrlPt[0].x * stalkLength
				/ 100.0;
		double currentRelativePositionOnStalk = localisationCtrlPt[0].x;
		int currentNbToAdd = 0;

		double meanPhyllotaxy = 0.0;

		double meanDistance = 0.0;
		double stdDistance = 0.0;
		double currentDistance = 0.0;
		double currentBractPhyllotaxyAngle = 0.0;

		int currentCtrlPtIndex = 0;
		Point2D.Double[] ctrlPts = bractLocalisation.getControlPoints();
		float currentAge = getAge();
		// The walk ends when it passes the stalk end or runs out of control points.
		while (currentPositionOnStalk < stalkLength
				&& currentCtrlPtIndex < ctrlPts.length) {

			int presence = (int) bractLocalisation
					.evaluate(currentRelativePositionOnStalk);

			// Inside a bract zone up to bract_number bracts are placed, each one a distance
			// further; the inner loop breaks once the stalk or the zone is left.
			if (presence == 1) {
				// number of bracts
				currentNbToAdd = bractparam.bract_number;

				// boucle sur le nombre de bractee a ajouter
				for (int i = 0; i < currentNbToAdd; i++) {

					// mean phyllotaxy according to position on strand
					meanPhyllotaxy = bractparam.bract_phyllotaxy_mean
							.evaluate(currentRelativePositionOnStalk);

					if (currentPositionOnStalk < stalkLength
							&& bractLocalisation
									.evaluate(currentRelativePositionOnStalk) == 1.0) {

						// bearer computation
						int bearerElemIndex = (int) (currentPositionOnStalk / elementLength);
						ArchiNode bearerElement = null;
						try {
							bearerElement = this
									.getLinkedComponent(bearerElemIndex);
							PTBract bract = new PTBract(plant, initAge);

							// Set on bract
							bract.set("RelativeDistance",
									currentRelativePositionOnStalk);
							bract.set(
									ArchiNode.defaultOffsetAttribute,
									currentPositionOnStalk
											- (bearerElemIndex * elementLength));

							bearerElement.addRamification(bract);
							bract.computeTopology();

							// The phyllotaxy angle accumulates the mean per bract, so the first
							// bract sits at 0, with noise added outside 2D mode.
							double phyllo = currentBractPhyllotaxyAngle;

							if (!getParam().palmTreeParameter.palm_structure_complexity
									.equals(StructureComplexity.ONE_INFLO_2D)) {
								phyllo = PTUtil
										.gaussianSimulation(
												currentBractPhyllotaxyAngle,
												bractparam.bract_phyllotaxy_std
														.evaluate(currentRelativePositionOnStalk),
												randomGeom);
							}

							bract.set(ArchiNode.defaultRotBearerXAttribute,
									phyllo);
							currentBractPhyllotaxyAngle += meanPhyllotaxy;

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						break;
					}

					PiecewiseFunction evolution = null;
					// Spacing is scaled by the pedoncule evolution while still within the
					// pedoncule, and by the spikelet evolution beyond it.
					if (currentPositionOnStalk <= pedonculeLength)
						evolution = getParam().spikeletParameter.pedoncule_localisation_evol;
					else
						evolution = getParam().spikeletParameter.spikelet_localisation_evol;

					// fonction d'evolution
					meanDistance = bractparam.bract_distance
							.evaluate(currentRelativePositionOnStalk)
							* evolution.evaluate(currentAge);
					stdDistance = bractparam.bract_distance_std
							.evaluate(currentRelativePositionOnStalk)
							* evolution.evaluate(currentAge);

					currentDistance = meanDistance;
					// The distance is jittered only outside 2D mode and only when its std is
					// nonzero.
					if (!getParam().palmTreeParameter.palm_structure_complexity
							.equals(StructureComplexity.ONE_INFLO_2D))
						if (stdDistance != 0)
							currentDistance = PTUtil.gaussianSimulation(
									meanDistance, stdDistance, randomGeom);

					currentPositionOnStalk += currentDistance;
					currentRelativePositionOnStalk = currentPositionOnStalk
							/ stalkLength * 100.0;
				}
				// After a zone the walk jumps to the next control point, whatever distance the
				// bracts covered.
				currentCtrlPtIndex++;
				if (currentCtrlPtIndex < ctrlPts.length) {
					currentRelativePositionOnStalk = ctrlPts[currentCtrlPtIndex].x;
					currentPositionOnStalk = (currentRelativePositionOnStalk * (stalkLength / 100.0));
				}
			} else {
				// Outside a zone the walk also moves on to the next control point.
				currentCtrlPtIndex++;
				if (currentCtrlPtIndex < ctrlPts.length) {
					currentRelativePositionOnStalk = ctrlPts[currentCtrlPtIndex].x;
					currentPositionOnStalk = (currentRelativePositionOnStalk * (stalkLength / 100.0));
				}
			}
		}
	}

	public void addSpikelet() throws Exception {

		double currentSpikeletPhyllotaxyAngle = 0.0;
		PTParameter.SpikeletParameter spikeparam = getParam().spikeletParameter;
		// Spikelet placement starts where the pedoncule ends.
		double currentPositionOnStalk = pedonculeLength; // start on stalk
															// element
		PiecewiseFunction evolution = getParam().spikeletParameter.spikelet_localisation_evol;
		double currentRelativePositionOnStalk = (pedonculeLength / stalkLength) * 100.0;
		int currentNbToAdd = 0;

		double meanPhyllotaxy = 0.0;

		double meanDistance = 0.0;
		double stdDistance = 0.0;
		double currentDistance = 0.0;
		float currentAge = getAge();
		int groupCpt = 0;

		// Each pass places one pseudo-verticil, a group of spikelets centred on
		// currentPositionOnStalk.
		while (currentPositionOnStalk < stalkLength) {

			// step 1 : number of spikelets in pseudo-verticell
			// according to position on strand
			if (!getParam().palmTreeParameter.palm_structure_complexity
					.equals(StructureComplexity.ONE_INFLO_2D)) {
				// Group size is a Gaussian draw truncated to an integer.
				currentNbToAdd = (int) PTUtil
						.gaussianSimulation(
								spikeparam.spikelet_pseudo_number_mean
										.evaluate(currentRelativePositionOnStalk),
								spikeparam.spikelet_pseudo_number_std
										.evaluate(currentRelativePositionOnStalk),
								randomGeom);
			} else {
				currentNbToAdd = (int) spikeparam.spikelet_pseudo_number_mean
						.evaluate(currentRelativePositionOnStalk);
			}

			// step 2 : boucle sur le nombre de pseudo-verticille d'epillets a
			// ajouter

			// set mean phyllotaxy according to position on strand
			meanPhyllotaxy = spikeparam.spikelet_phyllotaxy_mean
					.evaluate(currentRelativePositionOnStalk);

			// The angle accumulates before use, so the first group already sits at one mean step.
			currentSpikeletPhyllotaxyAngle += meanPhyllotaxy;

			double theoricalPhyllotaxy = 0.0;

			if (!getParam().palmTreeParameter.palm_structure_complexity
					.equals(StructureComplexity.ONE_INFLO_2D)) {
				theoricalPhyllotaxy = PTUtil.gaussianSimulation(
						currentSpikeletPhyllotaxyAngle,
						spikeparam.spikelet_phyllotaxy_std
								.evaluate(currentRelativePositionOnStalk),
						randomGeom);
			} else {
				theoricalPhyllotaxy = currentSpikeletPhyllotaxyAngle;
			}

			double theoricalinsertionAngle = 0.0;

			// Y
			if (!getParam().palmTreeParameter.palm_structure_complexity
					.equals(StructureComplexity.ONE_INFLO_2D))
				theoricalinsertionAngle = PTUtil
						.computeValueAccordingEvolution(
								spikeparam.spikelet_insertion_angle,
								spikeparam.spikelet_insertion_angle_std,
								spikeparam.spikelet_insertion_angle_evol,
								currentAge, randomGeom,
								currentRelativePositionOnStalk);
			else
				theoricalinsertionAngle = PTUtil
						.computeValueAccordingEvolution(
								spikeparam.spikelet_insertion_angle, null,
								spikeparam.spikelet_insertion_angle_evol,
								currentAge, randomGeom,
								currentRelativePositionOnStalk);

			double intra_distance = 0.0;
			intra_distance = spikeparam.spikelet_intra_pseudo_distance
					.evaluate(currentRelativePositionOnStalk)
					* evolution.evaluate(currentAge);

			// Shifts back by half the group's span, e.g. 5 spikelets 2 apart start 4 before the
			// centre and end 4 after it.
			double spikeletPositionOnStalk = currentPositionOnStalk
					- (intra_distance * ((currentNbToAdd - 1) / 2.0));
			double horizontal_divergence;
			if (!getParam().palmTreeParameter.palm_structure_complexity
					.equals(StructureComplexity.ONE_INFLO_2D))
				horizontal_divergence = PTUtil
						.computeValueAccordingEvolution(
								spikeparam.spikelet_divergence_horizontal_angle,
								spikeparam.spikelet_divergence_horizontal_angle_std,
								spikeparam.spikelet_divergence_evol,
								currentAge, randomGeom,
								currentRelativePositionOnStalk);
			else
				horizontal_divergence = spikeparam.spikelet_divergence_horizontal_angle
						.evaluate(currentRelativePositionOnStalk);

			double vertical_divergence;

			if (!getParam().palmTreeParameter.palm_structure_complexity
					.equals(StructureComplexity.ONE_INFLO_2D))
				vertical_divergence = PTUtil.computeValueAccordingEvolution(
						spikeparam.spikelet_divergence_vertical_angle,
						spikeparam.spikelet_divergence_vertical_angle_std,
						spikeparam.spikelet_divergence_evol, currentAge,
						randomGeom, currentRelativePositionOnStalk);
			else
				vertical_divergence = spikeparam.spikelet_divergence_vertical_angle
						.evaluate(currentRelativePositionOnStalk);

			// The draw sets the side toward which the horizontal spread runs, as for the stalk
			// deviation.
			double randomValue = (randomGeom.nextDouble() * 100.0);

			float wise = 1;
			if (randomValue > getParam().palmTreeParameter.palm_deviation_direction_frequency)
				wise = -wise;

			// Divergences are split into count−1 steps: horizontal goes from −h/2 to +h/2 times
			// wise, vertical from +v/2 down to −v/2; e.g. h=60 with 4 spikelets gives −30, −10,
			// 10, 30.
			double horizontal_divergence_incr = horizontal_divergence
					/ (currentNbToAdd - 1);
			double vertical_divergence_incr = vertical_divergence
					/ (currentNbToAdd - 1);

			double current_horizontal_insertion_angle = -(horizontal_divergence / 2);
			double current_vertical_insertion_angle = vertical_divergence / 2;

			horizontal_divergence_incr *= wise;
			current_horizontal_insertion_angle *= wise;

			// Placement stops early once a spikelet would fall at or past the stalk end, allowing
			// a tolerance of 1e-6.
			for (int i = 0; i < currentNbToAdd
					&& spikeletPositionOnStalk < stalkLength - 10e-7; i++) {

				// find bearer element
				int bearerElemIndex = (int) (spikeletPositionOnStalk / elementLength);
				ArchiNode bearerElement = null;

				try {
					bearerElement = this.getLinkedComponent(bearerElemIndex);

					PTSpikelet spike = new PTSpikelet(plant, initAge);

					spike.set("RelativeDistance", (spikeletPositionOnStalk
							/ stalkLength * 100.0));

					spike.set(ArchiNode.defaultOffsetAttribute,
							spikeletPositionOnStalk
									- (bearerElemIndex * elementLength));

					spike.set(ArchiNode.defaultRotBearerXAttribute,
							theoricalPhyllotaxy
									+ current_horizontal_insertion_angle);
					spike.set(ArchiNode.defaultRotBearerYAttribute,
							theoricalinsertionAngle
									+ current_vertical_insertion_angle);
					// PositionInGroup is 1-based and GroupName holds the group size;
					// DistanceFromPrevious holds the inter-group step for a group's first spikelet
					// and the intra spacing for the rest.
					spike.set("PositionInGroup", (i + 1));
					spike.set("GroupID", groupCpt);
					spike.set("GroupName", currentNbToAdd);
					spike.set("DistanceFromPrevious", currentDistance);

					bearerElement.addRamification(spike);
					spike.computeTopology();
					spikeletPositionOnStalk += intra_distance;
					currentDistance = intra_distance;

					current_horizontal_insertion_angle += horizontal_divergence_incr;
					current_vertical_insertion_angle -= vertical_divergence_incr;

				} catch (Exception e) {
					throw e;
				}
			}

			groupCpt++;

			// Inter verticille distance

			// fonction d'evolution
			meanDistance = spikeparam.spikelet_inter_pseudo_distance
					.evaluate(currentRelativePositionOnStalk)
					* evolution.evaluate(currentAge);
			stdDistance = spikeparam.spikelet_inter_pseudo_distance_std
					.evaluate(currentRelativePositionOnStalk)
					* evolution.evaluate(currentAge);

			currentDistance = meanDistance;
			if (!getParam().palmTreeParameter.palm_structure_complexity
					.equals(StructureComplexity.ONE_INFLO_2D))
				currentDistance = PTUtil.gaussianSimulation(meanDistance,
						stdDistance, randomGeom);

			// Rejecting a nonpositive step keeps the walk moving forward, so the loop ends.
			if (currentDistance <= 0)
				throw new Exception(
						"Spikelet inter-pseudo-verticille distance <= 0");

			currentPositionOnStalk += currentDistance;
			currentRelativePositionOnStalk = currentPositionOnStalk
					/ stalkLength * 100.0;

			// With a zero mean spacing, the position jumps to the first control point of the
			// distance function whose x lies beyond it.
			if (meanDistance == 0.0) {
				Point2D.Double[] ctrlPts = spikeparam.spikelet_inter_pseudo_distance
						.getControlPoints();
				for (int i = 0; i < ctrlPts.length; i++) {
					if (ctrlPts[i].x > currentPositionOnStalk) {
						currentPositionOnStalk = ctrlPts[i].x;
						currentRelativePositionOnStalk = currentPositionOnStalk
								/ stalkLength * 100.0;
						break;
					}
				}
			}
		}
	}

	/**
	 * Copies the mean function's control points, moving each x by a Gaussian draw with the std
	 * evaluated at that x while keeping its y; it takes one draw per control point.
	 */
	public PiecewiseFunction computeBractLocalisation(
			PiecewiseFunction localisation_mean,
			PiecewiseFunction localisation_std, Random generator) {
		PiecewiseFunction function = new PiecewiseFunction(false);
		double position = 0.0;
		Point2D.Double[] ctrlPt = localisation_mean.getControlPoints();
		for (int i = 0; i < ctrlPt.length; i++) {
			position = PTUtil.gaussianSimulation(ctrlPt[i].x,
					localisation_std.evaluate(ctrlPt[i].x), generator);
			function.addControlPoint(new Point2D.Double(position, ctrlPt[i].y));
		}
		return function;
	}
}
