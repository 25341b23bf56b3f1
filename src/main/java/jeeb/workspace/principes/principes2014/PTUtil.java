/*
 * Static helpers that shape plant axes: a random perturbation of a value, bending of an axis's
 * internodes from a Young modulus, spreading control-point angles over an axis's components as an
 * attribute, scaling or blending piecewise functions by age or position, and choosing a group from
 * cumulative probabilities. The methods share no state. All randomness comes from the Random
 * passed in, so a seeded Random repeats the results. Several methods write their results into
 * ArchiNode attributes instead of returning them.
 */
package jeeb.workspace.principes.principes2014;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.workspace.archimede.geom.YoungModulus;

public class PTUtil {

    /**
     * @return mean plus a uniformly drawn deviation in [-stddev, stddev).
     */
    public static double gaussianSimulation(double mean, double stddev, Random rand) {
        // nextDouble lies in [0,1), so val lies in [-1,1) before scaling; e.g. a draw of 0.75
        // gives 0.5, and with mean 10 and stddev 2 the result is 11.
        double val = rand.nextDouble() * 2 - 1;
        val = val * stddev + mean;
        return val;
    }

    /**
     * Writes one bending angle per linked internode into the orthotropy attribute; nothing is
     * returned.
     */
    public static void computeYoungBending(ArchiNode axis, double youngModulus, double insertionAngle, double conicity) throws Exception {
        // The insertion angle arrives in degrees and is kept as a float in radians.
        float zAngle = (float) Math.toRadians(insertionAngle);
        
        Collection<ArchiNode> internodes = axis.getLinkedComponents();
        // A null or empty component list leaves the axis untouched, before any YoungModulus call.
        if (internodes == null || internodes.size() <= 0) {
            return;
        }

        // The final deflection is computed once for the whole axis and reused for every internode.
        double fleche =  YoungModulus.finalAngle(youngModulus, zAngle, 100, conicity);
        float currentAngle = zAngle;
        float currentDistanceFromTheInsertion = 0;
        float relativePosition = 0;
        float localAngle = 0;
        
        for (ArchiNode node : internodes) {
            
            // The position is taken before the increment, so with 4 internodes the values are 0,
            // 0.25, 0.5, 0.75 and never reach 1.
            relativePosition = currentDistanceFromTheInsertion / internodes.size();
            currentDistanceFromTheInsertion++;
            
            localAngle = YoungModulus.localFlexion(currentAngle, fleche, youngModulus, conicity, relativePosition);
            // currentAngle accumulates, so each local flexion depends on the bending of all
            // earlier internodes, and the iteration order of the linked components matters.
            currentAngle+=localAngle;
                   
            // The sign is flipped and radians become degrees before storing.
            node.set(ArchiNode.defaultOrthotropyAttribute,-Math.toDegrees(localAngle));
        }
        
    }

    /**
     * Control point x values are percentages of totalLength. The first point only acts as a
     * switch, and the angle baseline starts at 0. An exception is rethrown unchecked, so the caller
     * knows the axis may be partly updated.
     */
    public static void computeTransformation(
            ArchiNode axis,
            PiecewiseFunction transformationAngles,
            PiecewiseFunction transformationAnglesStd,
            String transformationKeyAttribute,
            double totalLength,
            double elemLength,
            int wise,
            double factor,
            Random random) {

        try {
            // Components are those at scale 4, and their list order defines the index that
            // control-point positions map to.
            ArrayList<ArchiNode> components = axis.getAllComponents(new EqualScaleCondition(4));

            Point2D.Double[] ctrlPt = transformationAngles.getControlPoints();

            // A negative x on the first control point disables the transformation; otherwise that
            // point's coordinates are never used.
            if (ctrlPt[0].x < 0) {
                return;
            }

            double previousAngle = 0, currentAngle = 0;

            int componentPreviousCtrlPtIndex = 0;
            int componentCurrentCtrlPtIndex = 0;

            for (int i = 1; i < ctrlPt.length; i++) {

                double pos = ctrlPt[i].x;
                currentAngle = ctrlPt[i].y;

                if (transformationAnglesStd != null) {
                    currentAngle = PTUtil.gaussianSimulation(currentAngle, transformationAnglesStd.evaluate(pos), random);
                }

                // Converts a percentage position to a component index, truncated by the cast; e.g.
                // pos 50, totalLength 200, elemLength 10 gives 50*200/100/10 = 10.
                componentCurrentCtrlPtIndex = (int) (pos * totalLength / 100 / elemLength);
                int diff = componentCurrentCtrlPtIndex - componentPreviousCtrlPtIndex;

                double deltaAngle = currentAngle - previousAngle;
                if (diff != 0) {
                    // The angle change is spread evenly over the components the segment covers;
                    // e.g. from 0 at index 0 to 30 at index 10 each component gets 3. When both
                    // points map to the same index the whole change goes to that one component.
                    deltaAngle = (currentAngle - previousAngle) / diff;
                }

                if (deltaAngle != 0) {
                    // The range is inclusive, so the boundary component is set again by the next
                    // segment, which starts at the same index.
                    for (int j = componentPreviousCtrlPtIndex; j <= componentCurrentCtrlPtIndex && j < components.size(); j++) {
                        // apply attribute
                        components.get(j).set(transformationKeyAttribute, -deltaAngle * wise * factor);
                    }

                    // Once a segment reaches past the last component, later control points cannot
                    // map to any component.
                    if (componentCurrentCtrlPtIndex >= components.size()) {
                        return;
                    }

                    previousAngle = currentAngle;
                }

                componentPreviousCtrlPtIndex = componentCurrentCtrlPtIndex;

            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Evaluates the final function at x, optionally perturbs it, then scales it by the evolution
     * factor at age; e.g. a final value of 20 with evolution 0.5 gives 10. The perturbation needs
     * both finalStd and random to be non-null.
     */
    public static double computeValueAccordingEvolution(PiecewiseFunction finalFunction,
            PiecewiseFunction finalStd,
            PiecewiseFunction evolution,
            double age,
            Random random,
            double x) {
        double finalValueY = finalFunction.evaluate(x);
        if (finalStd != null && random != null) {
            finalValueY = PTUtil.gaussianSimulation(finalValueY, finalStd.evaluate(x), random);
        }

        return finalValueY * evolution.evaluate(age);
    }

    /**
     * Interpolates between two piecewise functions with the same number of control points.
     * 
     * @param x : position of the interpolation, ranging up to xRange
     * @return the interpolated function
     * @throws java.lang.Exception if the functions have different control point numbers
     */
    public static PiecewiseFunction computeInterpolatedPiecewiseFunction(
            PiecewiseFunction initialFunction,
            PiecewiseFunction finalFunction,
            PiecewiseFunction finalStd,
            Random random,
            double xRange,
            double x
    ) throws Exception {
        Point2D.Double[] ctrlPtInitial = initialFunction.getControlPoints();
        Point2D.Double[] ctrlPtFinal = finalFunction.getControlPoints();

        if (ctrlPtInitial.length != ctrlPtFinal.length) {
            throw new Exception("Piecewise function must have the same control point number");
        }

        // At x equal to 1 the initial function object itself is returned, and at or past xRange
        // the final one, with no copy and no randomness.
        if (x == 1) {
            return initialFunction;
        }
        else if (x >= xRange) {
            return finalFunction;
        }
        
        Point2D.Double[] ctrlPtCurrent = new Point2D.Double[ctrlPtFinal.length];

        
        for (int c = 0; c < ctrlPtCurrent.length; c++) {
            //interpolate the x of control points
            double initialPtY = ctrlPtInitial[c].x;
            double finalPtY = ctrlPtFinal[c].x;
            // Despite their names these hold x coordinates, which move linearly by x/xRange; e.g.
            // initial 0, final 100, x 2, xRange 10 gives 20.
            ctrlPtCurrent[c] = new Point2D.Double(x * (finalPtY - initialPtY) / xRange + initialPtY, 0);

            //interpolate the evaluation
            double initialValueY = initialFunction.evaluate(ctrlPtCurrent[c].x);
            // Both functions are evaluated at the blended x, not at their own control points.
            double finalValueY = finalFunction.evaluate(ctrlPtCurrent[c].x);
            // finalStd and random are used here without a null check, so callers must pass both.
            finalValueY = PTUtil.gaussianSimulation(finalValueY, finalStd.evaluate(ctrlPtCurrent[c].x), random);
            ctrlPtCurrent[c].y = x * (finalValueY - initialValueY) / xRange + initialValueY;
        }

        return new PiecewiseFunction(ctrlPtCurrent);
    }

    /**
     * Walks the cumulative sum of probabilities at the position and returns the first 1-based
     * group whose sum reaches randomValue; e.g. 0.2, 0.5, 0.3 with randomValue 0.6 gives sums 0.2
     * then 0.7, so group 2 is returned. If no sum reaches it, or the array is empty, group 1 is
     * returned.
     */
    public static int findGroup(PiecewiseFunction[] groupProbabilityFunctions, double currentRelativePositionOnBearer, double randomValue) {
        
        int currentGroupIndex = 0;
        double groupSumProbability = 0;
        for (; currentGroupIndex < groupProbabilityFunctions.length; currentGroupIndex++) {
            groupSumProbability += groupProbabilityFunctions[currentGroupIndex].evaluate(currentRelativePositionOnBearer);

            if (randomValue <= groupSumProbability) {
                break;
            }
        }

        if(currentGroupIndex >= groupProbabilityFunctions.length) {
            return 1;
        }
        
        return currentGroupIndex + 1;
    }
    
}
