/*
 * A number that varies with an integer step, held as ascending control steps in stepArray and
 * values in array. FIXED always yields the first value, CONSTANT yields a step function, and
 * LINEAR_INTERPOLATION expands the control values into a dense table with one entry per step from
 * the first to the last control step. The steps must be set before the values, because setValue
 * and the last addValue run the interpolation from stepArray; after that, getvalue and the derived
 * getters read the stored arrays.
 */
package jeeb.workspace.gl5.kernel;

import java.awt.geom.Point2D;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.util.Log;

public class MultiStepValue {

	protected int[] stepArray;
	protected double[] array;
	protected MSVComputeType type;

	public enum MSVComputeType{
		FIXED,
		CONSTANT, 
		LINEAR_INTERPOLATION, 
		BSPLINE_INTERPOLATION
		}

	public MultiStepValue(double value) {
		type = MSVComputeType.FIXED;
		stepArray = new int[1];
		stepArray[0] = 1;
		array = new double[1];
		array[0] = value;
	}

	/**
	 * CONSTANT needs one more value than steps: one for steps before the first boundary and one
	 * for each interval from a boundary on.
	 */
	public MultiStepValue(MSVComputeType msvType, int steps) {
		type = msvType;

		if (type == MSVComputeType.CONSTANT) {
			stepArray = new int[steps];
			array = new double[steps + 1];
		} else if (type == MSVComputeType.LINEAR_INTERPOLATION
				|| type == MSVComputeType.BSPLINE_INTERPOLATION) {
			stepArray = new int[steps];
			array = new double[steps];
		}
	}

	public MultiStepValue(MSVComputeType msvType, int[] steps, double[] values) {

		// A length mismatch is only logged; construction continues.
		if (steps.length > values.length)
			Log
					.println("Error in MultiStepValue MultiStepValue(): lengths of steps and values are differeent!");

		type = msvType;
		stepArray = steps.clone();
		setValue(values);
	}

	public MultiStepValue(MSVComputeType msvType, int[] steps, int[] valuesInteger) {

		if (steps.length > valuesInteger.length)
			Log
					.println("Error in MultiStepValue MultiStepValue(): lengths of steps and values are differeent!");

		type = msvType;
		stepArray = steps.clone();
		setValue(valuesInteger);
	}

	/**
	 * Each x coordinate is truncated to an int step, and y becomes the value.
	 */
	public MultiStepValue(MSVComputeType msvType, Point2D.Double[] ctrlPoints) {
		type = msvType;
		stepArray = new int[ctrlPoints.length];
		double[] values = new double[ctrlPoints.length];
		for (int i=0; i<ctrlPoints.length; i++) {
			stepArray[i] = (int)ctrlPoints[i].getX();
			values[i] = ctrlPoints[i].getY();
		}
		setValue(values);
	}

	public MultiStepValue(MultiStepValue msv) {

		int[] steps;
		double[] values;

		if (msv != null) {
			type = msv.getComputeType();
			
			steps = msv.getStepArray();
			values = msv.getValues();
			
			if (steps.length > values.length)
				Log
						.println("Error in MultiStepValue construction function: parameter msv Wrong!");

			// The source array is copied as stored, already interpolated, so no recomputation is
			// needed.
			stepArray = steps.clone();
			array = new double[values.length];

			for (int i = 0; i < msv.getValues().length; i++)
				array[i] = values[i];

		}
	}

	private MSVComputeType getComputeType() {
		return type;
	}

	/**
	 * Does not rerun interpolation; call setValue afterwards for the new steps to take effect.
	 */
	public void setStepArray(int[] stepArray) {
		this.stepArray = stepArray.clone();
	}

	public void setValue(double[] values) {

		if (values.length < stepArray.length)
			Log
					.println("Attention: MultiStepValue.java function SetValue: size values is not equal to size of stepArray");

		array = new double[values.length];
		for (int i = 0; i < array.length; i++)
			array[i] = values[i];

		// A single step needs no interpolation; getvalue then returns array[0] unless the type is CONSTANT.
		if (stepArray.length > 1)
			computeInterpolation();
	}

	public void setValue(int[] valuesInteger) {

		if (valuesInteger.length < stepArray.length)
			Log
					.println("Attention: MultiStepValue.java function SetValue: size values is not equal to size of stepArray");

		array = new double[valuesInteger.length];
		for (int i = 0; i < array.length; i++)
			array[i] = valuesInteger[i];

		if (stepArray.length > 1)
			computeInterpolation();
	}

	private void computeInterpolation() {

		switch (type) {
		case LINEAR_INTERPOLATION:
			computeLinearInterpolation();
			break;
		case BSPLINE_INTERPOLATION:
			computeBSplineInterpolation();
			break;
		default:
			break;
		}
	}

	private void computeLinearInterpolation() {

		// For steps {2,5} and values {1,4} the table has 4 entries, filled 1, 2, 3 by the loop and
		// 4 by the last-value line; stepArray keeps {2,5}, so lookups shift by stepArray[0].
		double[] values = new double[stepArray[stepArray.length - 1] - stepArray[0] + 1];

		for (int i = 1; i < stepArray.length; i++) {
			int idx1 = stepArray[i - 1] - stepArray[0];
			int idx2 = stepArray[i] - stepArray[0];
			for (int j = idx1; j < idx2; j++) {

				// The fraction is computed in float precision.
				values[j] = array[i - 1] + (array[i] - array[i - 1])
						* (float) (j - idx1) / (float) (idx2 - idx1);
			}
		}

		values[values.length - 1] = array[array.length - 1];
		updateArray(values);
	}

	private void computeBSplineInterpolation() {
	}

	private void updateArray(double[] values) {

		if (values != null)
			array = values.clone();
	}

	public double getvalue(int step) {

		if ((stepArray.length == 1 && type != MSVComputeType.CONSTANT) || type == MSVComputeType.FIXED)
			return array[0];

		switch (type) {
		case CONSTANT:
			return getValueConstants(step);

		case LINEAR_INTERPOLATION:
		case BSPLINE_INTERPOLATION:
			return getValueInterPolation(step);

		default:
			return 0;
		}
	}

	private double getValueConstants(int step) {

		if (stepArray.length >= array.length)
			Log.println("Error in MultiStepValue function getValueConstants: size of stepArray or array Wrong!!");

		// With steps {5,10} and values {a,b,c}: step 3 gives a, 7 gives b, and 10 or more gives c.
		if (step < stepArray[0])
			return array[0];
		else if (step >= stepArray[stepArray.length - 1])
			return array[array.length - 1];
		else {
			for (int i = 1; i < stepArray.length; i++) {
				if (step >= stepArray[i - 1] && step < stepArray[i])
					return array[i];
			}
		}

		return 0;
	}

	private double getValueInterPolation(int step) {

		// Steps outside the table clamp to its first or last entry.
		int idx = step - stepArray[0];

		if (idx <= 0)
			return array[0];
		else if (idx >= array.length - 1)
			return array[array.length - 1];
		else
			return array[idx];

	}

	/**
	 * Adds 0.5 and then truncates toward zero: 2.5 gives 3, but -2.5 gives -2.
	 */
	public int getIntegerValue(int step) {

		return (int) (getvalue(step) + 0.5);
	}

	/**
	 * Reallocates both arrays with equal length, discarding the previous steps and values.
	 */
	public void setNumberOfSteps(int numberOfSteps) {
		
		stepArray = new int[numberOfSteps];
		array = new double[numberOfSteps];
	}
	
	public int getNumberOfSteps(){
		return stepArray.length;
	}

	/**
	 * Interpolation runs only when the last slot is written, so slots should be filled in index
	 * order. An index past the last step is logged, and the write still goes ahead.
	 */
	public void addValue(int index, double value) {

		if ((index + 1) > stepArray.length)
			Log
					.println("Error in MultiStepValue addValue(): inserting index is overflow!");

		array[index] = value;

		if ((index + 1) == stepArray.length)
			computeInterpolation();
	}

	public void addValue(int index, int step, double value) {

		if ((index + 1) > stepArray.length)
			Log
					.println("Error in MultiStepValue addValue(): inserting index is overflow!");

		stepArray[index] = step;
		array[index] = value;

		if ((index + 1) == stepArray.length)
			computeInterpolation();
	}

	/**
	 * Copies are returned so callers cannot change the internal arrays.
	 */
	public int[] getStepArray() {

		return stepArray.clone();
	}

	public double[] getValues() {

		return array.clone();
	}
	
	public PiecewiseFunction toPiecewiseFunction(int minStep, int maxStep){
		
		// Samples getvalue at each integer from minStep to maxStep inclusive; maxStep equal to
		// minStep-1 gives no points and a null result.
		Point2D.Double[] controlPoints = new Point2D.Double[maxStep-minStep+1];
		
		int idx = 0;
		for (int i=minStep; i <= maxStep; i++) {
			controlPoints[idx++] = new Point2D.Double(i, getvalue(i));
			
		}
		
		return (controlPoints != null && controlPoints.length > 0) ? new PiecewiseFunction(controlPoints) : null;
	}

}
