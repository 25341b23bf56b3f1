package jeeb.workspace.principes.principes2013;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.workspace.archimede.geom.YoungModulus;

/**
 * Utility class
 */
public class PTUtil {

	/**
	 * Simulates a random value around a mean
	 * 
	 * @param mean
	 *            the mean of the value
	 * @param stddev
	 *            the spread of the value
	 * @param generator
	 *            random generator initialised with the initial random seed
	 * @return a uniformly drawn value in [mean - stddev/2, mean + stddev/2).
	 */
	public static double gaussianSimulation(double mean, double stddev,
			Random generator) {
		// Mean 10 with spread 4 gives a value in [8, 12).
		double val = generator.nextDouble() - 0.5; // Range between -0,5...+0, 5
		val = (val * stddev) + mean;
		return val;
	}

	/**
	 * Computes deformation, Young's law
	 * 
	 * @param axis
	 *            the axis whose components should be bent
	 * @param youngModulus
	 *            the Young module
	 * @param insertionAngle
	 *            the initial angle in degrees
	 * @param conicity
	 * @throws Exception
	 */

	public static void computeYoungBending(ArchiNode axis, double youngModulus,
			double insertionAngle, double conicity) throws Exception {
		// convert the insertion angle to radians
		float zAngle = (float) Math.toRadians(insertionAngle);
		// initialization of the elements to be bent

		Collection<ArchiNode> internodes = axis.getLinkedComponents();
		// An axis without components is left unchanged.
		if ((internodes == null) || (internodes.size() <= 0)) {
			return;
		}

		// the final angle
		double fleche = YoungModulus.finalAngle(youngModulus, zAngle, 100, conicity);
		float currentAngle = zAngle;// initial angle
		float currentDistanceFromTheInsertion = 0;// initialization.
		float relativePosition = 0;
		float localAngle = 0;
		for (ArchiNode node : internodes) {
			// The position runs from 0 to (n-1)/n, so the last component never reaches 1.
			relativePosition = currentDistanceFromTheInsertion
					/ internodes.size(); // relative position of the current
											// metamer
			currentDistanceFromTheInsertion += 1;
			// computation of a local angle between the two metamers using
			// Young's law
			localAngle = YoungModulus.localFlexion(currentAngle, fleche,
					youngModulus, conicity, relativePosition);
			// The angle accumulates in radians, while each component stores its own increment
			// negated and in degrees.
			currentAngle += localAngle; // new angle (in radians)
			node.set(ArchiNode.defaultOrthotropyAttribute, -Math.toDegrees(localAngle));
		}
	}

	/**
	 * Computes a transformation angle along the components of an axis
	 * 
	 * @param axis
	 *            the axis whose scale 4 components are transformed
	 * @param transformationAngles
	 *            a piecewise function of the angles over the relative
	 *            position (in percent)
	 * @param transformationAnglesStd
	 *            a piecewise function of the angle spreads, or null
	 * @param transformationKeyAttribute
	 *            the attribute receiving the angle on each component
	 * @param totalLength
	 *            the total length of the axis
	 * @param elemLength
	 *            the length of one component
	 * @param wise
	 *            the direction of the transformation (-1 or 1)
	 * @param random
	 *            the random generator
	 */

	public static void computeTransformation(ArchiNode axis,
			PiecewiseFunction transformationAngles,
			PiecewiseFunction transformationAnglesStd,
			String transformationKeyAttribute, double totalLength, double elemLength, int wise, Random random) {

		try {
			
			ArrayList<ArchiNode> components = axis.getAllComponents(new EqualScaleCondition(4));

			Point2D.Double[] ctrlPt = transformationAngles.getControlPoints();
			// A first control point with a negative position disables the whole transformation.
			if(ctrlPt[0].x < 0){
					return;
			}
			
			// The first segment starts from angle 0, not from the first control point's value.
			double previousAngle = 0.0;
			double currentAngle = 0.0;

			int componentPreviousCtrlPtIndex = 0;
			int componentCurrentCtrlPtIndex = 0;

			for (int i = 1; i < ctrlPt.length; i++) {
				double pos = ctrlPt[i].x;
				currentAngle = ctrlPt[i].y;

				if (transformationAnglesStd != null)
					currentAngle = gaussianSimulation(currentAngle,
							transformationAnglesStd.evaluate(pos), random);

				// This turns a percent position into a component index, e.g. 50 % of length 20
				// with elements of 2 gives 5.
				componentCurrentCtrlPtIndex = (int) (pos * totalLength / 100.0 / elemLength);

				int diff = componentCurrentCtrlPtIndex
						- componentPreviousCtrlPtIndex;
				double deltaAngle = currentAngle - previousAngle;

				// The change is spread evenly over the segment, e.g. 0 to 30 over 5 components
				// gives 6 each. With diff 0 the whole change goes to one component.
				if (diff != 0)
					deltaAngle = (currentAngle - previousAngle)
							/ (double) diff;

				if (deltaAngle != 0d) {

					// Both ends are inclusive, so a segment's last component is overwritten by the
					// next segment. Each component stores an increment, not an absolute angle.
					for (int j = componentPreviousCtrlPtIndex; j <= componentCurrentCtrlPtIndex
							&& j < components.size(); j++) {
						components.get(j).set(transformationKeyAttribute, (-deltaAngle * wise));
					}
					if (componentCurrentCtrlPtIndex >= components.size())
						break;

					previousAngle = currentAngle;
				}
				componentPreviousCtrlPtIndex = componentCurrentCtrlPtIndex;
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Interpolates linearly between an initial and a final piecewise function
	 * according to x over xRange, the final values being randomised.
	 */
	public static PiecewiseFunction computeInterpolatedPiecewiseFunction(
			PiecewiseFunction initialFunction, PiecewiseFunction finalFunction,
			PiecewiseFunction finalStd, Random random, double xRange, double x)
			throws Exception {

		Point2D.Double[] ctrlPtInitial = initialFunction.getControlPoints();
		Point2D.Double[] ctrlPtFinal = finalFunction.getControlPoints();

		// Control points are paired by index, so both functions need the same count.
		if (ctrlPtInitial.length != ctrlPtFinal.length)
			throw new Exception(
					"Piecewise function must have the same control point number");

		// At x of exactly 1 the initial function is returned, and at or past xRange the final one,
		// both as is and without random draws.
		if (x == 1.0)
			return initialFunction;
		else if (x >= xRange)
			return finalFunction;

		Point2D.Double[] ctrlPtCurrent = new Point2D.Double[ctrlPtFinal.length];

		for (int c = 0; c < ctrlPtCurrent.length; c++) {
			// Both the abscissa and the value of each control point are interpolated, e.g. x 2 of
			// range 4 between abscissas 0 and 100 gives 50.
			double initialPtY = ctrlPtInitial[c].x;
			double finalPtY = ctrlPtFinal[c].x;
			ctrlPtCurrent[c] = new Point2D.Double(
					(x * (finalPtY - initialPtY) / xRange) + initialPtY,
					(double) 0);
			double initialValueY = initialFunction.evaluate(ctrlPtCurrent[c].x);
			double finalValueY = finalFunction.evaluate(ctrlPtCurrent[c].x);

			// Only the final value gets noise, one draw per control point; finalStd must be
			// non-null.
			finalValueY = gaussianSimulation(finalValueY,
					finalStd.evaluate(ctrlPtCurrent[c].x), random);

			ctrlPtCurrent[c].y = (x * (finalValueY - initialValueY)
					/ xRange + initialValueY);

		}

		return new PiecewiseFunction(ctrlPtCurrent);

	}

}
