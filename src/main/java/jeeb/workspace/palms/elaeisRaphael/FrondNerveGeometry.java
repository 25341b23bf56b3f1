package jeeb.workspace.palms.elaeisRaphael;

import java.util.Random;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.TicketDispenser;

/** Generates a frond, as a sequence of ArchiNodes
 * @see ArchiNode, ArchiType
 */
public class FrondNerveGeometry {

	/**
	 * Static, so every construction replaces the parameters and generator shared by all instances
	 * and by static helpers such as rachisHeight.
	 */
	static ElaeisParameters prms;

	static Random rnd;

	// final rachis length of the last computed frond
	static float rachisFinalLength;

	float rachisLength;
	
	public FrondNerveGeometry(ElaeisParameters parameters) {
		prms = parameters;
		// The same seed repeats the same sequence of draws. Reordering or adding draws in
		// computeStructure therefore changes every frond that follows.
		rnd = new Random(prms.seed);
	}

	protected ArchiNode computeStructure(TicketDispenser uniqueIdDispenser, ElaeisArchiTree tree, double frondRank)
			throws ArchiNode.ScaleException {
	
		// Example: rank 10 with the default 80 emitted leaves gives 70.
		double nbLeaf = prms.nbLeafEmitted - frondRank;
		ElaeisParameters parameters = tree.parameters;
	
		// 30% chance of the frond to be right (-1), 70% to be left (+1)
		int leftRight = 1;
		if (rnd.nextDouble() > 0.7) {
			leftRight = -1;
		}
		// the side is inverted when the mean divergence angle is positive
		if (parameters.frondPhyllo_M > 0) {
			// With the default mean of 137.5 the inversion always happens, so 70% of fronds end up
			// at -1.
			leftRight = leftRight * -1;
		}
		
		// Compute the final rachis length before its actual expansion
		rachisFinalLength = (float) (rachisLength(nbLeaf) + MathFunctions.normalDeviationDraw(parameters.rachisLength_SDP, rnd));

		// Create the node corresponding to the frond
		ArchiType FROND = new ArchiType("Frond", 2);
		ArchiNode frond = new ArchiNode(uniqueIdDispenser.getNext(), FROND);

		// Set the frond insertion angle
		double yAngle = frondInsertionAngle(frondRank);
		// vAngle starts at the insertion angle so that dVertAngle spreads the change from
		// insertion to C point declination evenly over the petiole sections.
		double vAngle = yAngle;
		frond.set(ArchiNode.defaultRotBearerYAttribute, yAngle);

		// Number of ArchiNodes to create for the petiole
		int nbPetioleSections = 15;
		// Placeholder replaced in the first pass. At n == 1 the horizontal angle lands on the
		// section made at n == 0 ("pet0"), because the new section is created after that check.
		ArchiNode petiole = new ArchiNode();
		
		// Uses the final, unexpanded rachis length, so the petiole is not shortened by the 0.7
		// factor that ranks below 2 get.
		double petioleFinalLength = (parameters.petioleRachisRatio_M
									+ (parameters.petioleRachisRatio_SD * MathFunctions.normalRandomDraw(rnd)))
										* rachisFinalLength;

		double widthCpoint; // mean width at intersection petiole/rachis
		
		// expand the rachis according to which frond in consideration
		rachisLength = rachisExpansion(frondRank, rachisFinalLength);
		frond.set("rachisLength", rachisLength);
		
		// width of the rachis at C point
		widthCpoint = widthAtCpoint(rachisLength, parameters.frondCpointWidthIntercept, parameters.frondCpointWidthSlope);
		
		double petioleLength = petioleFinalLength ;
		frond.set("petioleLength", petioleLength);

		double petioleSegmentLength = petioleLength / nbPetioleSections;

		// compute C point declination according to frond rank
		double cPointAngle = MathFunctions.linear(frondRank, prms.decliCintercept, prms.decliCslope);
		cPointAngle += MathFunctions.normalDeviationDraw(prms.cPointAngle_SDP, rnd);
		cPointAngle = Math.abs(cPointAngle);

		// halve the C point declination of the youngest fronds
		if (frondRank < 3) {
			// Applied after the absolute value and before the A point angle, so the A point angle
			// also follows the halved value.
			cPointAngle *= 0.5;
		}
		frond.set("Cangle", cPointAngle);

		// compute A point declination according to C point
		double aPointAngle = MathFunctions.logistic(cPointAngle, parameters.decMaxA,
				parameters.decSlopeA, prms.decInflA);
		frond.set("angleA", aPointAngle);

		// Example: insertion angle 40 and C angle 10 give (10 - 40) / 15 = -2 per section.
		float dVertAngle = (float) (cPointAngle - vAngle) / nbPetioleSections;

		// mean height at C point
		double frondCpointHeight = parameters.heightWidthCRatio * widthCpoint;

		// creation of the petiole by parts (ArchiNodes)
		// evaluation of sectionnal geometrical properties
		for (int n = 0; n < nbPetioleSections; n++) {
			if (n == 1) {
				petiole.set("HorizontalAngle", MathFunctions.normalDeviationDraw(5.0, rnd));
			}

			// Create a new metamer to describe the current section
			petiole = new ArchiNode(uniqueIdDispenser.getNext(),
					new ArchiType("Petiole", ArchiType.METAMER.getScale()));

			// Compute the width of the section
			double petioleWidth = petioleWidth(widthCpoint, (float) n / nbPetioleSections, parameters);

			// Compute the height of the section
			double petioleHeight = petioleHeight((float) n / nbPetioleSections, frondCpointHeight, parameters);

			// Set the section geometry
			petiole.set("Width", petioleWidth);
			petiole.set("Height", petioleHeight);
			petiole.set("Length", petioleSegmentLength);
			
			// Update the vertical angle
			vAngle += dVertAngle;
			// Each section stores only its increment; the rotations add up along the chain of
			// sections.
			petiole.set(ArchiNode.defaultRotLocalYAttribute, dVertAngle);
			petiole.setName("pet" + n);

			frond.addComponent(petiole);
		}

		// Number of sectionnal ArchiNodes to create
		int nbRachisSections = 100;

		// maximum final lateral angle
		float deviationFinal = (float) Math.toRadians((float) Math.abs(prms.rachisDevFinalAngle_M
								+ MathFunctions.normalDeviationDraw(prms.rachisDevFinalAngle_SD, rnd)));
		
		// estimate the deviation coefficient
		float devCoef = (float) Math.abs(prms.rachisDevCoef);
		
		// Section length is the same for all sections
		float rachisSegmentLength = rachisLength / (nbRachisSections + 1);
		
		// Torsion angle
		double rachisTwistFinal = prms.rachisTwistFinalAngle_M
				+ MathFunctions.normalDeviationDraw(prms.rachisTwistFinalAngle_SD, rnd);
		
		// estimate the twist coefficient
		double rachisTwistCoef = parameters.rachisTwistCoef;
		
		// Angles between the two successive sections
		double deviAngle = 0.0;
		
		
		System.out.println("-----------frondRank--------------\t"+frondRank);
		System.out.println("cPointAngle\t"+ cPointAngle);
		System.out.println("rachisLength\t"+ rachisLength);
		System.out.println("rachisTwistFinal \t"+rachisTwistFinal);
		System.out.println("deviationFinal \t"+deviationFinal);
		
		
		// convert angles to radians
		float decliC = (float) Math.toRadians(cPointAngle);
		float decliA = (float) Math.toRadians(aPointAngle);
		
		// coef curvature means for this frond, is it very curved or very straight?
		float curveCoef;
		if (frondRank < 1) {
			// frond too young, the curve is the less possible
			curveCoef = -0.95f;
		} else {
			// bounded below by -0.1
			curveCoef = (float) Math.max(-0.1, prms.coefCurve);
		}
		// At position 0 the curvature equals decliC, so the first rachis section gets a zero
		// vertical increment. vAngle is in radians from here on.
		vAngle = (float) rachisCurvature(decliC, decliA, 0f, curveCoef);
		
		
		System.out.println("decliC\t" + Math.toDegrees(decliC));
		System.out.println("decliA\t"+Math.toDegrees(decliA));
		System.out.println("curveCoef\t"+curveCoef);

		// Inclusive bound: 101 sections, from position 0 to position 1.
		for (int n = 0; n <= nbRachisSections; n++) {
			ArchiNode rachis = new ArchiNode(uniqueIdDispenser.getNext(),
					new ArchiType("Rachis", ArchiType.METAMER.getScale()));
			rachis.setName("rac" + Integer.toString(n));
			
			// Compute the width of the section
			double width = rachisWidth((double) n / nbRachisSections, widthCpoint, parameters);

			// Compute the height of the section
			double height = rachisHeight((float) n / nbRachisSections, frondCpointHeight);

			// Set the section geometry
			rachis.set("Width", width);
			rachis.set("Height", height);
			rachis.set("Length", rachisSegmentLength);
			
			// Compute current torsion
			float twist = rachisTwist(n, leftRight, rachisTwistFinal,rachisTwistCoef);
			
			// position in the rachis (normalized): 0 being base, 1 the tip
			float position = (float) n / nbRachisSections;
			float angle = (float) rachisCurvature(decliC, decliA, position,	curveCoef);
			// Previous minus current, so a declination that grows along the rachis gives a
			// negative increment.
			dVertAngle = ((float)vAngle) - angle;
			vAngle = angle;
			
			double currentAngle =rachisDeviation(
					position,
					leftRight,
					deviationFinal,
					0.0f, // initial deviation
					devCoef);

					// Only the change since the previous section is stored; the increments sum to
					// the current deviation.
					double deltaAngle = currentAngle - deviAngle; // relative to the previous section
					rachis.set("HorizontalAngle", -Math.toDegrees(deltaAngle));
					rachis.set("Orthotropy",Math.toDegrees(dVertAngle));
					deviAngle = currentAngle;
			
			
			rachis.set(ArchiNode.defaultRotLocalXAttribute, -twist);		
			
			frond.addComponent(rachis);
		}

		return frond;
	}
	
	
private double widthAtCpoint(double rachisLength, double cPointWidthIntercept,	double cPointWidthSlope) {
		return MathFunctions.linear(rachisLength, cPointWidthIntercept, cPointWidthSlope);
	}
	
	/** Compute the insertion angle of a frond from its rank (logistic function)
	 * @param rankFrond the rank of the frond
	 * @return an angle for the current computed frond in the current tree
	 */
	public static double frondInsertionAngle(double rankFrond) {
		return MathFunctions.logistic(rankFrond, 90, 0.05, 40.);
	}

	/**
	 * Compute the final rachis length as a linear function of the number of leaves
	 * 
	 * @param leafNb leaf number
	 * @return an absolute length of the final rachis
	 */
	protected float rachisLength(double leafNb) {	
		return MathFunctions.linear(leafNb,
				prms.rachisLengthIntercept, prms.rachisLengthSlope);
	}

	/**
	 * Computes the width at the current position on the rachis, linearly
	 * interpolated between the width at C point and the tip width.
	 * 
	 * @param relativePosition is the relative position on the rachis
	 * @param cPointWidth is the width of the rachis at C point
	 * @param parameters model parameters
	 * @return width for integration into an ArchiNode
	 */
	public double rachisWidth(double relativePosition, double cPointWidth, ElaeisParameters parameters) {
		
		double rachisWidth;
		
		// Example: width 3 at C point, tip width 0.3 and position 0.5 give 1.5 + 0.15 = 1.65.
		rachisWidth = cPointWidth * (1-relativePosition);
		rachisWidth += parameters.frondtipWidth * relativePosition;
		
		return rachisWidth;
	}

	/**
	 * Calculates the height of the rachis at a relative position.
	 * 
	 * @param relativePosition is the relative position in the rachis
	 * @param cPointHeight is the height at C
	 * @return height for integration into an ArchiNode
	 */
	public static float rachisHeight(float relativePosition, double cPointHeight) {
		// define to what extent is the tappering
		double dilatationFactor = prms.rachisHeightTappering;
		// With the default -0.8456 the tip keeps 1 - 0.8456 = 0.1544 of the C point height, and
		// position 0.5 keeps 1 - 0.8456/8 ≈ 0.894 of it.
		double rachisHeight = ((1.0 + dilatationFactor*Math.pow(relativePosition,3.)));	// in terms of [0;Cpoint]
		rachisHeight *= cPointHeight;
		
		return (float) rachisHeight;
	}

	/**
	 * Compute the height of the petiole at a relative position, decreasing
	 * from the frond base height to the height at C point.
	 * 
	 * @param relativePosition
	 * @param cPointHeight
	 * @param parameters 
	 * @return height for integration into an ArchiNode
	 */
	public static double petioleHeight(double relativePosition, double cPointHeight, ElaeisParameters parameters) {
		
		double height = parameters.frondBaseHeight;
		// Example: base 10, C height 2 and position 0.25 give 10 - 8 * 0.5 = 6.
		height -= (parameters.frondBaseHeight - cPointHeight) * Math.sqrt(relativePosition);

		return height;
	}

	/**
	 * Compute the width of the petiole at a relative position, decreasing
	 * from the frond base width to the width at C point.
	 * 
	 * @param cPointWidth width at cpoint
	 * @param relativePosition 0 lower 1 upper [0;1]
	 * @param parameters model parameters
	 * @return a width as physical size
	 */
	private double petioleWidth(double cPointWidth, float relativePosition, ElaeisParameters parameters) {
		
		double width = parameters.frondBaseWidth;
		// The 0.17 exponent front-loads the drop. At 1/15, 0.0667^0.17 ≈ 0.63, so the first step
		// already covers about 63% of the base-to-C difference.
		width -= (parameters.frondBaseWidth - cPointWidth) * Math.pow(relativePosition, 0.17);

		return width;
	}
	
	/**
	 * Returns the twist increment between sections segment-1 and segment. The fixed divisor 100
	 * must equal nbRachisSections. Over segments 1 to 100 the increments telescope to -side *
	 * final, and the caller negates each one. The default exponent is 3 * 0.443 ≈ 1.33.
	 */
	public static float rachisTwist(int segment, int side, double rachisTwistFinal_deg, double rachisTwistCoef) {
		
		if(segment == 0) {
			return 0;
		} else {
			double rPos1 = ((double)(segment))/100;
			double rPos2 = ((double)(segment-1))/100;
			
			double angle = rachisTwistFinal_deg*Math.pow(rPos2, 3*rachisTwistCoef);
			angle -= rachisTwistFinal_deg*Math.pow(rPos1, 3*rachisTwistCoef);
			angle *= (float)side;
			return (float)angle;
		}

	}
	
	/**
	 * Compute the expansion of the petiole at a frond rank with a logistic function
	 * 
	 * @param initialRank rank of the frond
	 * @param petioleFinalLength final length of the petiole
	 * @param steepness increase/decrease rate
	 * @param startFraction fraction of the final length at rank 0
	 * @return the expanded petiole length
	 */
	protected float petioleExpansion(double initialRank, double petioleFinalLength,	double steepness, double startFraction) {

		// midRank makes the factor at rank 0 equal startFraction, since 1 / (1 + (1-f)/f) = f.
		// startFraction must lie strictly between 0 and 1, and 0.5 gives midRank 0.
		double midRank = (1.0 / (4 * steepness))
				* Math.log((1 - startFraction) / startFraction);
		double expansionFactor = 1 / (1 + Math.exp(4 * steepness * (midRank - initialRank)));

		return (float) (petioleFinalLength * expansionFactor);
	}
	protected float rachisExpansion(double frondRank, float rachisFinalLength) {
		
		double expansionFactor;
		// Ranks 0 and 1 get 70% of the final length.
		if (frondRank < 2) {
			expansionFactor = 0.7;
		} else {
			expansionFactor = 1;
		}
		
		return (float)(rachisFinalLength * expansionFactor);
		
	}
	
	/**
	 * Compute the curvature at position "position" of a rachis according to
	 * its Cpoint declination and Tip declination
	 * 
	 * @param decliC_rad :declination of a rachis at Cpoint, radians
	 * @param decliA_rad :declination at a rachis at Tip, radians
	 * @param relativePosition :in [0;1]
	 * @param coefCurv : coefficient of curvature
	 * @return running declination value
	 */
	public double rachisCurvature(float decliC_rad,
			float decliA_rad, float relativePosition, float coefCurv) {
		// Position 0 returns decliC and position 1 returns decliA. The denominator 1 + c*p² stays
		// positive for c above -1, which both -0.95 and the -0.1 floor meet. Example: c = 0.5 and
		// p = 0.5 give 1.5 * 0.25 / 1.125 ≈ 0.333 of the way from C to A.
		return ((1 + (coefCurv))	* (relativePosition * relativePosition) 
				/ (1 + coefCurv * (relativePosition * relativePosition)))	* ((decliA_rad - decliC_rad))
				+ decliC_rad;
	}

	/**
	 * Computes the horizontal angle (in the XZ plane) deviation at current
	 * position, given an initial angle and a final angle.
	 * 
	 * @param relativePosition in [0;1] position of a segment in a rachis
	 * @param side 1 or -1, side of the deviation
	 * @param rachisDevFinal_rad deviation angle reached at the tip of the rachis
	 * @param rachisDevInitial_rad initial deviation angle at the base of the rachis
	 * @param rachisDevCoef deviation coefficient
	 * @return the lateral angle value
	 */
	public static float rachisDeviation(float relativePosition, int side ,float rachisDevFinal_rad, float rachisDevInitial_rad, float rachisDevCoef) {
		 float deltaAngle = ((1 + rachisDevCoef)	* (relativePosition * relativePosition) 
				/ (1 + rachisDevCoef * (relativePosition * relativePosition)))	* ((rachisDevFinal_rad - rachisDevInitial_rad))
				+ rachisDevInitial_rad;
		 // The side flips the whole result, the initial deviation included.
		 deltaAngle *= (float) side ;
		 
		 return deltaAngle;
	}
	
}
