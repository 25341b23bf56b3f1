/*
 * Builds the leaflets of one frond side as ArchiNode ramifications of the frond's rachis sections.
 * computeStructure draws the leaflet count. leafletsGrouping then splits the leaflets into groups
 * and sets each one's plane, and leafletsPosition places them along the rachis. computeLeaflet
 * gives each leaflet its angles, stiffness, length and a five-part blade outline. All draws come
 * from one static generator that every constructor call reseeds, so the results for a given seed
 * depend on the order of these calls and on which instance was built last.
 */
package jeeb.workspace.palms.elaeisRaphael;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.vecmath.Point3d;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.TicketDispenser;

/**
 * The leaflets of one side of a frond, as in elaeis.FrondStructure and elaeis.LeafletGeometry,
 * with the parameters of this package: the number of leaflets follows the logistic
 * (nbMax, nbSlope, nbInfl) of the final rachis length, positions are regular with a Dispo_SDP
 * deviation, then grouped, shrunk in groups and rescaled on the rachis.
 */
public class FrondStructure {

	static Random rnd;

	/**
	 * Working record for one leaflet. group stays -1 until grouping. plane is 1 for the first
	 * leaflet of a group and 0 or -1 for the others, and angleRadial uses it to pick the radial
	 * angle bounds.
	 */
	static class LeafletInfo {
		int group = -1;
		int groupSize;
		float position;
		int plane = 0;
	}

	public FrondStructure(ElaeisParameters params) {
		rnd = new Random(params.seed);
	}

	/**
	 * The expected group size is the inverse of the high share of the tenth that holds relPos, and
	 * its fraction is rounded up at random with its own probability. A share of 0.4 gives 2.5, so
	 * 2 or 3 with equal chance; 0.25 gives exactly 4. A relPos in or beyond the last tenth uses
	 * the last key.
	 */
	private int drawGroupSize(double relPos, HashMap<Integer, Point3d> leafletTypeFrequencies) {
		int segment = Math.min((int) (relPos * 10), leafletTypeFrequencies.size() - 1);
		double sizeD = 1 / leafletTypeFrequencies.get(segment).x;
		int sizeI = (int) sizeD;
		if (rnd.nextDouble() < sizeD - sizeI) sizeI++;
		return sizeI;
	}

	private void leafletsGrouping(ElaeisParameters parameters, ArrayList<LeafletInfo> leaflets) {
		int nbLeaflets = leaflets.size();
		int group = 0;
		for (int l = 0; l < nbLeaflets; l++) {
			double relPos = (double) l / (double) nbLeaflets;
			// The drawn size is cut to the number of leaflets left, so the last group never runs
			// past the end.
			int groupSize = Math.min(drawGroupSize(relPos, parameters.leafletTypeFrequencies), nbLeaflets - l);
			Point3d frequencies = parameters.leafletTypeFrequencies.get(Math.min((int) (relPos * 10),
					parameters.leafletTypeFrequencies.size() - 1));
			for (int f = 0; f < groupSize; f++) {
				LeafletInfo leaflet = leaflets.get(l + f);
				leaflet.group = group;
				leaflet.groupSize = groupSize;
				leaflet.plane = 1;
				// Only the followers in a group get a draw: low (-1) with probability z/(y+z), the
				// low share over low plus medium, and medium (0) otherwise.
				if (f > 0) {
					if (rnd.nextDouble() > (frequencies.y / (frequencies.y + frequencies.z)))
						leaflet.plane = -1;
					else
						leaflet.plane = 0;
				}
			}
			// Jumps to the group's last member, so the loop's l++ lands on the first leaflet of
			// the next group.
			l = l + groupSize - 1;
			group++;
		}
	}

	/**
	 * Needs groupSize set by leafletsGrouping first, because the second loop advances by
	 * groupSize.
	 */
	private void leafletsPosition(ElaeisParameters parameters, float rachisLength, ArrayList<LeafletInfo> leaflets) {
		int nbLeaflets = leaflets.size();
		for (int rank = 0; rank < nbLeaflets; rank++) {
			// Positions start regular at (rank+1)/n, and each is shifted by a normal deviation
			// given as a percent of itself; Dispo_SDP times 100 is that percent.
			double r = (rank + 1.0) / nbLeaflets;
			r += MathFunctions.normalDeviationPercentDraw(r, parameters.Dispo_SDP * 100, rnd);
			leaflets.get(rank).position = (float) (r * rachisLength);
		}
		// groups are shrunk, then positions are stretched back on the rachis
		float ratio = 2;
		float lastLeafletPos = 0;
		// Inside a group the spacing is one unit, and the gap before the group's first leaflet is
		// ratio units. The distance from the last placed leaflet to the group's last drawn
		// position is split into ratio + size - 1 units. Starting from 0 with a group of 3 that
		// ends at 10, the unit is 2.5 and the leaflets go to 5, 7.5 and 10.
		for (int l = 0; l < nbLeaflets;) {
			int groupSize = leaflets.get(l).groupSize;
			float totalSpacing = leaflets.get(l + groupSize - 1).position - lastLeafletPos;
			float intraGroupSpacing = totalSpacing / (ratio + groupSize - 1);
			lastLeafletPos += intraGroupSpacing * ratio;
			leaflets.get(l).position = lastLeafletPos;
			for (int p = 1; p < groupSize; p++) {
				lastLeafletPos += intraGroupSpacing;
				leaflets.get(l + p).position = lastLeafletPos;
			}
			l += groupSize;
		}
		// Moves the first leaflet to 0 and stretches so the last lands at rachisLength. A zero
		// span, as with a single leaflet, keeps the factor at 1.
		float offset = leaflets.get(0).position;
		float span = leaflets.get(nbLeaflets - 1).position - offset;
		float rescaleFactor = span > 0 ? rachisLength / span : 1;
		for (LeafletInfo leaflet : leaflets)
			leaflet.position = (leaflet.position - offset) * rescaleFactor;
	}

	/**
	 * The frond's linked components must hold the petiole sections first and then the rachis
	 * sections, as the index rachisSegment + nbPetioleSections requires.
	 */
	protected void computeStructure(TicketDispenser uniqueIdDispenser, ElaeisParameters parameters, ArchiNode frond,
			double frondRank, int side, FrondNerveGeometry frondNerveGeom) throws Exception {
		ArrayList<LeafletInfo> leaflets = new ArrayList<LeafletInfo>();
		// The count is the logistic of the static final rachis length, shifted by a percent
		// deviation; below 1 the side gets no leaflets.
		int nbLeaflets = (int) MathFunctions.logistic(FrondNerveGeometry.rachisFinalLength, parameters.nbMax,
				parameters.nbSlope, parameters.nbInfl);
		nbLeaflets = (int) (nbLeaflets + MathFunctions.normalDeviationPercentDraw(nbLeaflets, parameters.nbLeaflets_SDP, rnd));
		if (nbLeaflets < 1) return;
		for (int l = 0; l < nbLeaflets; l++)
			leaflets.add(new LeafletInfo());
		leafletsGrouping(parameters, leaflets);
		leafletsPosition(parameters, frondNerveGeom.rachisLength, leaflets);

		int nbRachisSections = 100;
		int nbPetioleSections = 15;
		// The rachis is cut into nbRachisSections + 1 equal segments.
		float rachisSegmentLength = frondNerveGeom.rachisLength / (nbRachisSections + 1);
		ArchiType LEAFLET = new ArchiType("Leaflet", 2);

		double pointB = parameters.pointBrelativePosition_M
				+ MathFunctions.normalDeviationDraw(parameters.pointBrelativePosition_SD, rnd);
		// Each maximum is the value at point B divided by the relative profile at B, so a leaflet
		// at relative position B gets exactly the linear length or width.
		double leafletLengthMax = MathFunctions.linear(frondNerveGeom.rachisLength, parameters.lenfletLengthAtBIntercept,
				parameters.leafletLengthAtBSlope)
				/ relativeLeafletLength(pointB, parameters.lengthFirst, parameters.lengthLast, parameters.posLengthMax);
		double leafletWidthMax = MathFunctions.linear(frondNerveGeom.rachisLength, parameters.bWidthIntercept,
				parameters.bWidthSlope)
				/ relativeLeafletWidth(pointB, parameters.widthFirst, parameters.widthLast, parameters.posWidthMax);

		for (int n = 0; n < leaflets.size(); n++) {
			LeafletInfo leafletInfo = leaflets.get(n);
			// The segment index is clamped to nbRachisSections. The offset is the leaflet's
			// distance from the end of its segment and is at most zero: with segments of 2 and a
			// position of 5, the segment is 2 and the offset is 5 - 6 = -1.
			int rachisSegment = Math.min((int) (leafletInfo.position / rachisSegmentLength), nbRachisSections);
			double offset = leafletInfo.position - rachisSegmentLength * (rachisSegment + 1);
			ArchiNode rachis = frond.getLinkedComponent(rachisSegment + nbPetioleSections);
			ArchiNode leaflet = new ArchiNode(uniqueIdDispenser.getNext(), LEAFLET);
			leaflet.set("Offset", offset);
			leaflet.set("Plane", leafletInfo.plane);
			// relPos uses the stretched position, so it runs from 0 to 1 along the leaflets, while
			// the rank fraction n / size is passed separately.
			double relPos = frondNerveGeom.rachisLength > 0 ? leafletInfo.position / frondNerveGeom.rachisLength : 0;
			computeLeaflet(uniqueIdDispenser, leaflet, (double) n / leaflets.size(), frondRank, parameters, side,
					leafletLengthMax, leafletWidthMax, relPos, leafletInfo.plane);
			rachis.addRamification(leaflet);
		}
	}

	private void computeLeaflet(TicketDispenser uniqueIdDispenser, ArchiNode leaflet, double normLeafletRank,
			double frondRank, ElaeisParameters prms, int side, double leafletLengthMax, double leafletWidthMax,
			double relPos, int plane) throws Exception {
		leaflet.setName("leaflet");
		double hAngle = angleAxial(relPos, side, prms);
		double vAngle = angleRadial(relPos, plane, side, prms);
		double stiffness = prms.leafletStiffness + (rnd.nextDouble() - 0.5) * prms.leafletStiffness_SD;
		// The angle and stiffness draws above happen either way, so the random sequence does not
		// depend on the rank. Below rank 1 a leaflet stands at 90 degrees radially with no axial
		// angle. From rank 1 to 2 the axial angle is scaled by 0.2 times the rank. Both cases get
		// stiffness 10000 + 20000 (2 - rank), which is 20000 at rank 1.5.
		if (frondRank < 2) {
			if (frondRank < 1) {
				vAngle = 90;
				hAngle = 0;
			} else {
				hAngle *= frondRank * 0.2;
			}
			stiffness = 10000.0 + 20000.0 * (2.0 - frondRank);
		}
		leaflet.set(ArchiNode.defaultRotBearerXAttribute, vAngle);
		leaflet.set(ArchiNode.defaultRotBearerZAttribute, hAngle);
		leaflet.set(ArchiNode.defaultStiffnessAttribute, stiffness);
		leaflet.set(ArchiNode.defaultTaperingAttribute, 0.5);
		leaflet.set(ArchiNode.defaultRotLocalXAttribute, (float) (10 * side));
		leaflet.set("Side", side);
		leaflet.set("RelativePosition", relPos);
		leaflet.set("LeafletRank", normLeafletRank);

		double length = leafletLengthMax * relativeLeafletLength(relPos, prms.lengthFirst, prms.lengthLast, prms.posLengthMax);
		leaflet.set("Length", length);
		double widthMax = leafletWidthMax * relativeLeafletWidth(relPos, prms.widthFirst, prms.widthLast, prms.posWidthMax);

		// plate's shape: a beta outline scaled to keep its area
		double xm = MathFunctions.linear(relPos, prms.xm_intercept, prms.xm_slope);
		double ym = MathFunctions.linear(relPos, prms.ym_intercept, prms.ym_slope);
		// Control abscissas run from 0.01 to 1, placed around xm. y at each of the first five
		// points is the normalised beta value, and the outline closes at (1, 0).
		double[] x = { 0.01, xm * 9.0 / 20.0, xm * 7.0 / 4.0, xm + (1.0 - xm) * 7.0 / 10.0, xm + (1.0 - xm) * 11.0 / 12.0, 1.0 };
		double[] y = new double[6];
		PiecewiseFunction pf = new PiecewiseFunction(true);
		for (int i = 0; i < 5; i++) {
			y[i] = MathFunctions.betaDistributionNorm(x[i], xm, ym);
			pf.addControlPoint(x[i], y[i]);
		}
		pf.addControlPoint(1, 0);
		// Scales the widths so the polygon's area equals the beta curve's integral.
		double scalingFactor = MathFunctions.betaDistributionNormIntegral(xm, ym) / MathFunctions.PiecewiseFunctionArea(pf);
		// Part i spans x[i] to x[i+1] of the length, with the width at x[i]. The fifth part ends
		// with zero top width and height, which closes the tip. Since x starts at 0.01, the parts
		// cover 99% of the length.
		for (int i = 0; i < 5; i++) {
			ArchiNode leafletPart = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("ls", (short) 3));
			leafletPart.setWidth(y[i] * scalingFactor * widthMax);
			leafletPart.setLength((x[i + 1] - x[i]) * length);
			if (i == 4) {
				leafletPart.set("TopWidth", 0);
				leafletPart.set("TopHeight", 0);
			}
			leaflet.addComponent(leafletPart);
		}
	}

	/**
	 * Two parabolas that meet at 1 at posLengthMax with zero slope; the value is lengthFirst at x
	 * = 0 and lengthLast at x = 1.
	 */
	private static double relativeLeafletLength(double x, double lengthFirst, double lengthLast, double posLengthMax) {
		if (x < posLengthMax)
			return lengthFirst + x * 2 * (1 - lengthFirst) / posLengthMax + x * x * (lengthFirst - 1) / (posLengthMax * posLengthMax);
		return (lengthLast - 1) / ((1 - posLengthMax) * (1 - posLengthMax))
				* (x * x - 2 * posLengthMax * x + posLengthMax * posLengthMax) + 1;
	}

	/**
	 * Two lines that meet at 1 at posWidthMax; the value is widthFirst at 0 and widthLast at 1.
	 */
	private static double relativeLeafletWidth(double x, double widthFirst, double widthLast, double posWidthMax) {
		if (x < posWidthMax)
			return widthFirst + x * (1 - widthFirst) / posWidthMax;
		return x * (widthLast - 1) / (1 - posWidthMax) + (1 - posWidthMax * widthLast) / (1 - posWidthMax);
	}

	/**
	 * Computes sqrt(C² + Lx + Kx³), with L = 2·slope·|C| and K chosen so the angle is |C| at x = 0
	 * and |A| at x = 1. A percent deviation is then added, and the side sets the sign.
	 */
	private static double angleAxial(double relativePos, int side, ElaeisParameters param) {
		double cSquared = param.leafletAxialAngleC * param.leafletAxialAngleC;
		double linearTerm = param.leafletAxialAngleSlope * 2.0 * Math.sqrt(cSquared);
		double cubicTerm = param.leafletAxialAngleA * param.leafletAxialAngleA - cSquared - linearTerm;
		double angle = Math.sqrt(cSquared + linearTerm * relativePos + cubicTerm * relativePos * relativePos * relativePos);
		angle = angle + MathFunctions.normalDeviationPercentDraw(angle, param.leafletAxialAngle_SDP, rnd);
		return angle * side;
	}

	/**
	 * One parabola rises from a0 at 0 to its extremum aMax at xm. A second parabola starts at aMax
	 * at xm, with zero slope there, and falls to 0 at 1.
	 */
	private static double angleRadialBoundaries(double relPos, double a0, double aMax, double xm) {
		double B1 = (a0 - aMax) / (xm * xm);
		double C1 = -2.0 * B1 * xm;
		double A2 = -aMax / ((xm - 1) * (xm - 1));
		double B2 = -2.0 * A2 * xm;
		double C2 = -B2 - A2;
		if (relPos < xm) return a0 + C1 * relPos + B1 * relPos * relPos;
		return C2 + B2 * relPos + A2 * relPos * relPos;
	}

	/**
	 * High (1) and low (-1) leaflets each use their own upper and lower bounds, while medium (0)
	 * lies between the high lower bound and the low upper bound. Both bounds peak at mid rachis,
	 * and the angle is drawn uniformly between them and signed by side.
	 */
	private static double angleRadial(double relPos, int leafletType, int side, ElaeisParameters prms) {
		double a0Sup, aMaxSup, a0Inf, aMaxInf;
		if (leafletType == 1) {
			a0Sup = prms.leafletRadialHighA0Sup; aMaxSup = prms.leafletRadialHighAmaxSup;
			a0Inf = prms.leafletRadialHighA0Inf; aMaxInf = prms.leafletRadialHighAmaxInf;
		} else if (leafletType == -1) {
			a0Sup = prms.leafletRadialLowA0Sup; aMaxSup = prms.leafletRadialLowAmaxSup;
			a0Inf = prms.leafletRadialLowA0Inf; aMaxInf = prms.leafletRadialLowAmaxInf;
		} else {
			a0Sup = prms.leafletRadialHighA0Inf; aMaxSup = prms.leafletRadialHighAmaxInf;
			a0Inf = prms.leafletRadialLowA0Sup; aMaxInf = prms.leafletRadialLowAmaxSup;
		}
		double angleMax = angleRadialBoundaries(relPos, a0Sup, aMaxSup, 0.5);
		double angleMin = angleRadialBoundaries(relPos, a0Inf, aMaxInf, 0.5);
		return (angleMin + (angleMax - angleMin) * rnd.nextDouble()) * side;
	}
}
