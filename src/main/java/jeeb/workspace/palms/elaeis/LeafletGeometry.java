/*
 * Turns a leaflet's relative position along the rachis into its orientation, stiffness, length,
 * width and a five-part outline. computeLeaflet reads the plane set by FrondStructure and picks
 * axial and radial angles. It applies an override for young fronds, scales the length and width
 * profiles by the frond's maxima and splits the leaflet into parts whose widths follow a
 * normalized beta shape. maxLeafletLength and maxLeafletWidth supply those maxima by dividing the
 * value at point B by the profile there. Random draws use a static generator that each constructor
 * call reseeds.
 */
package jeeb.workspace.palms.elaeis;

import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.TicketDispenser;

public class LeafletGeometry
{
	ElaeisParameters prms;
	/**
	 * Shared across instances and used by the static angle methods; each constructor call reseeds
	 * it.
	 */
	static Random rnd;

	public LeafletGeometry(ElaeisParameters parameters)
	{
		this.prms = parameters;
		rnd = new Random(prms.seed);
	}

	////////////////	////////////////	////////////////	////////////////
	// Leaflet computation
	////////////////	////////////////	////////////////	////////////////
	public void computeLeaflet(TicketDispenser uniqueIdDispenser, ArchiNode leaflet, double normLeafletRank, double frondRank,
			ElaeisParameters prms, int side, double leafletLengthMax, double leafletWidthMax, double leafletRelativePos)
					throws Exception
	{

		leaflet.setName("leaflet");
		// FrondStructure stores it as an int: 1, 0 or -1.
		Integer plane = (Integer)leaflet.get("Plane");

		// leaflets axis giving plane of symmetry
		double hAngle = LeafletGeometry.angleAxial((float) leafletRelativePos, side, prms);
		// in plane of symmetry, radial inclination
		double vAngle = LeafletGeometry.angleRadial(leafletRelativePos, plane, side, prms);
		// Uniform spread around the base stiffness, up to half the SD either way.
		double stiffness = prms.leafletStiffness + (rnd.nextDouble() - 0.5) * prms.leafletStiffness_SD;
		leaflet.set(ArchiNode.defaultRotBearerXAttribute, vAngle);
		leaflet.set(ArchiNode.defaultRotBearerZAttribute, hAngle);
		leaflet.set(ArchiNode.defaultStiffnessAttribute, stiffness);
		leaflet.set(ArchiNode.defaultTaperingAttribute, 0.5);
		leaflet.set("Side", side);
		leaflet.set("RelativePosition", leafletRelativePos);
		leaflet.set("LeafletRank", normLeafletRank);
		// Called after the angles and stiffness are set, so for frond ranks below 2 its values
		// replace them.
		frondUnfolding(frondRank, leaflet);
		float leafletTwist = (10*side);
		leaflet.set(ArchiNode.defaultRotLocalXAttribute, leafletTwist);
		double length = leafletLengthMax * relativeLeafletLength(leafletRelativePos, prms.lengthFirst,
				prms.lengthLast, prms.posLengthMax);
		leaflet.set("Length", length);
		float widthMax = (float) (leafletWidthMax * relativeLeafletWidth(leafletRelativePos,
				prms.widthFirst, prms.widthLast, prms.posWidthMax));

		///////////// plate's shape
		double xm = MathFunctions.linear(leafletRelativePos, prms.xm_intercept, prms.xm_slope);
		double ym = MathFunctions.linear(leafletRelativePos, prms.ym_intercept, prms.ym_slope);
		// Six breakpoints from 0.01 to 1, clustered around the beta peak xm; xm=0.4 gives 0.01,
		// 0.18, 0.7, 0.82, 0.95 and 1.
		double[] x = new double[6];
		double[] y = new double[6];
		x[0] = 0.01;
		x[1] = xm * 9.0 / 20.0;
		x[2] = xm * 7.0 / 4.0;
		x[3] = xm + (1.0 - xm) * 7.0 / 10.0;
		x[4] = xm + (1.0 - xm) * 11.0 / 12.0;
		x[5] = 1.0;
		PiecewiseFunction pf = new PiecewiseFunction(true);
		// Control points come from the first five breakpoints, and the tip is added as (1,0) after
		// the fifth, closing the outline.
		for (int i = 0; i < 5; i++)
		{
			y[i] = MathFunctions.betaDistributionNorm(x[i], xm, ym);
			pf.addControlPoint(x[i], y[i]);
			if (i == x.length - 2)
				pf.addControlPoint(1, 0);
		}
		// Rescales the widths so that the polygon's area equals the integral of the beta curve.
		double scalingFactor = MathFunctions.betaDistributionNormIntegral(xm, ym) / MathFunctions.PiecewiseFunctionArea(pf);
		for (int i = 0; i < 5; i++)
		{
			ArchiNode leafletPart = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("ls", (short) 3));
			y[i] = y[i] * scalingFactor;
			leafletPart.setWidth(y[i] * widthMax);
			// Part lengths add up to 0.99 of the leaflet length, because the first breakpoint is
			// 0.01.
			leafletPart.setLength((x[i + 1] - x[i]) * length);

			// The last part narrows to zero at its top, so the leaflet ends in a point.
			if (i == x.length - 2)
			{
				leafletPart.set("TopWidth", 0);
				leafletPart.set("TopHeight", 0);
			}
			leaflet.addComponent(leafletPart);

		}
	}


	/**
	 * A quadratic rising from lengthFirst at 0 to 1 at posLengthMax, then falling to lengthLast at
	 * 1. With lengthFirst 0.2 and posLengthMax 0.5, x=0.25 gives 0.2+0.8-0.2=0.8.
	 */
	public double relativeLeafletLength(double x, double lengthFirst, double lengthLast, double posLengthMax)
	{
		if (x < posLengthMax)
		{
			return (lengthFirst + x * 2 * (1 - lengthFirst) / posLengthMax + x * x * (lengthFirst - 1) / (posLengthMax * posLengthMax));
		}
		else return ((lengthLast - 1) / ((1 - posLengthMax) * (1 - posLengthMax)) * (x * x - 2 * posLengthMax * x + posLengthMax * posLengthMax) + 1);

	}


	public double lengthAtPointB(float rachisLength, ElaeisParameters prms)
	{
		return MathFunctions.linear(rachisLength, prms.lenfletLengthAtBIntercept, prms.leafletLengthAtBSlope);
	}

	/**
	 * Divides by the profile at point B, so the maximum times the profile reproduces the point B
	 * length at that position.
	 */
	public double maxLeafletLength(double leafletLengthAtBpoint, ElaeisParameters prms)
	{
		return (leafletLengthAtBpoint / relativeLeafletLength(prms.pointBrelativePosition, prms.lengthFirst, prms.lengthLast,
				prms.posLengthMax));
	}

	public double widthAtPointB(float rachisLength, ElaeisParameters prms)
	{
		return MathFunctions.linear(rachisLength, prms.bWidthIntercept, prms.bWidthSlope);
	}

	public double maxLeafletWidth(double leafletWidthAtBpoint, ElaeisParameters prms)
	{
		return (leafletWidthAtBpoint / relativeLeafletWidth(prms.pointBrelativePosition, prms.widthFirst, prms.widthLast,
				prms.posWidthMax));
	}


	/**
	 * Piecewise linear: widthFirst at 0, 1 at posWidthMax and widthLast at 1.
	 */
	public static double relativeLeafletWidth(double x, double widthFirst, double widthLast, double posWidthMax)
	{
		if (x < posWidthMax)
		{
			return widthFirst + x * (1 - widthFirst) / posWidthMax;
		}
		else return (x * (widthLast - 1) / (1 - posWidthMax) + (1 - posWidthMax * widthLast) / (1 - posWidthMax));
	}

	/**
	 * Affects young fronds only. Below rank 1 the X angle is 90 and the Z angle is 0; from rank 1
	 * up to 2 the stored Z insertion angle is scaled by rank*0.2. Stiffness falls linearly from
	 * 50000 at rank 0 to 30000 at rank 1, and toward 10000 near rank 2.
	 */
	public static void frondUnfolding(double frondRank, ArchiNode leaflet) 
	{
		if (frondRank < 2)
		{
			double angley = (double)leaflet.get("XInsertionAngle");
			double anglez;
			anglez = (double)leaflet.get("ZInsertionAngle");
			if (frondRank < 1) angley = 90;
			anglez *= frondRank * 0.2;
			if (frondRank < 1) anglez = 0;
			double stiffness = 10000.0 + 20000.0 * (2.0 - frondRank);
			leaflet.set(ArchiNode.defaultRotBearerXAttribute, angley);
			leaflet.set(ArchiNode.defaultRotBearerZAttribute, anglez);
			leaflet.set(ArchiNode.defaultStiffnessAttribute, stiffness);
		}
	}

	/**
	 * Square root of a cubic in position, giving |C| at 0 and |A| at 1, with the linear term
	 * setting the initial slope. A percentage-based normal deviation is then added, and side sets
	 * the sign.
	 */
	public static double angleAxial(float relativePos, int side, ElaeisParameters param)
	{
		double cSquared = param.leafletAxialAngleC * param.leafletAxialAngleC;
		double linearTerm = param.leafletAxialAngleSlope * 2.0 * Math.sqrt(cSquared);
		double cubicTerm = param.leafletAxialAngleA * param.leafletAxialAngleA - cSquared - linearTerm;
		double angle = Math.sqrt(cSquared + linearTerm * relativePos + cubicTerm * relativePos * relativePos * relativePos);
		angle=angle+MathFunctions.normalDeviationPercentDraw(angle, param.leafletAxialAngle_SDP, rnd);
		return (angle*side);
	}

	public static float angleRadialOld(float pos,int plane, int side, ElaeisParameters prms)
	{
		// Plane -1 is lowered by 9.6 and plane 1 raised by 24.6, each with its own normal draw;
		// plane 0 keeps only the base value.
		double angle = 1.6 + MathFunctions.normalDeviationDraw(3.8, rnd);
		if(plane==-1)
		{angle-=9.6+MathFunctions.normalDeviationDraw(12.0, rnd);}
		else if(plane==1)
		{angle+=24.6+MathFunctions.normalDeviationDraw(14.8, rnd);}
		angle = angle*side;

		return (float) angle;
	}

	/**
	 * Two parabolas meet at xm: the first rises from a0 at 0 to a peak of aMax at xm, the second
	 * falls back to 0 at 1. With xm 0.5, a0 10 and aMax 30, the result is 25 at 0.25 and 22.5 at
	 * 0.75.
	 */
	public static double angleRadialBoundaries(double relPos, double a0, double aMax, double xm)
	{
		double B1 = (a0-aMax)/(xm*xm);
		double C1 = -2.0*B1*xm;
		double A2 = -aMax/((xm-1)*(xm-1));
		double B2 = -2.0*A2*xm;
		double C2 = -B2-A2;
		if(relPos<xm)
			return (a0+C1*relPos+B1*relPos*relPos);
		return (C2+B2*relPos+A2*relPos*relPos);
	}

	public static double angleRadial(double relPos, int leafletType, int side, ElaeisParameters prms)
	{
		double angleMin, angleMax;
		double xm = 0.5, a0Sup, aMaxSup, a0Inf, aMaxInf;
		// Type 1 uses the high band and -1 the low band. Any other value lies between them: the
		// upper bound comes from the high band's lower curve and the lower bound from the low
		// band's upper curve.
		if(leafletType==1)
		{a0Sup = prms.leafletRadialHighA0Sup;aMaxSup = prms.leafletRadialHighAmaxSup;
		a0Inf = prms.leafletRadialHighA0Inf;aMaxInf = prms.leafletRadialHighAmaxInf;
		}
		else if(leafletType==-1)
		{a0Sup = prms.leafletRadialLowA0Sup;aMaxSup = prms.leafletRadialLowAmaxSup;
		a0Inf = prms.leafletRadialLowA0Inf;aMaxInf = prms.leafletRadialLowAmaxInf;
		}
		else
		{a0Sup = prms.leafletRadialHighA0Inf;aMaxSup = prms.leafletRadialHighAmaxInf;
		a0Inf = prms.leafletRadialLowA0Sup;aMaxInf = prms.leafletRadialLowAmaxSup;
		}
		angleMax = angleRadialBoundaries(relPos, a0Sup, aMaxSup, xm);//Up
		angleMin = angleRadialBoundaries(relPos, a0Inf, aMaxInf, xm);//Low
		// Uniform draw between the two bounds, signed by side.
		return ((angleMin+(angleMax-angleMin)*rnd.nextDouble())*side);
	}
}
