package jeeb.workspace.gloups.kernel;

import java.io.Serializable;

import jeeb.lib.util.Log;

/**
 * MultiStepValue: a container class to handle variables changing at each time step of the simulation.
 * 
 * Interpolation between steps is possible one array : stepArray, containing the time steps; and one array : array, containing 
 * the value at each corresponding step.
 */
public class MultiStepValue implements Serializable {	
	// different compute methods
	enum MSVComputeType	{	FIXED,				// only the first element of MSV is re-used.
							CONSTANT,			// No interpolation is done -> constant value for each step
							LINEAR_INTERPOLATION,
							BSPLINE_INTERPOLATION
						}
	protected MSVComputeType 	type;
	protected int[] 		stepArray;
	protected double[] 		array;

	/**
	 * Constructor: only a fixed value without time scale (for instance a curvature, not changing with time)
	 * @param value
	 */
	public MultiStepValue (double value) {
		type = MSVComputeType.FIXED;
		stepArray = new int[1];
		// A FIXED value keeps a single dummy step, so getvalue takes its single-step branch and
		// always returns array[0].
		stepArray[0] = 1;
		array = new double[1];
		array[0]= value;
	}
	
	/**
	 * Constructor: the number of steps with a given compute type
	 * for CONSTANT array size is different from stepArray size, no interpolation is done.
	 * for LINEAR_INTERPOLATION and BSPLINE_INTERPOLATION: size of array is computed after filling stepArray and array!
	 * @param msvType
	 * @param steps
	 */
	public MultiStepValue (MSVComputeType msvType , int steps) {
		type	=  msvType;
		if ( type == MSVComputeType.CONSTANT)	{
			// one value for each step (no interpolation)
			stepArray = new int[steps] ;
			// CONSTANT keeps one value more than there are steps. array[0] covers steps before
			// stepArray[0], array[i] covers steps from stepArray[i-1] up to but not including
			// stepArray[i], and the last value covers steps from the last step on. With steps
			// {10,20} and values {a,b,c}, step 5 gives a, step 15 gives b and step 25 gives c.
			array = new double[1+steps];
		}
		else if(type == MSVComputeType.LINEAR_INTERPOLATION
				|| type == MSVComputeType.BSPLINE_INTERPOLATION) {
			// one value for all steps to interpolate (array size = steps size)
			stepArray = new int[steps] ;
			// This size only holds until interpolation runs, which replaces array with one value
			// per step between the first and last steps.
			array = new double[steps];
		}
	}
	/**
	 * Constructor: time steps (step) with values (values) linked to these steps, and a given compute type
	 * @param msvType
	 * @param steps
	 * @param values
	 */
	public MultiStepValue(MSVComputeType msvType , int [] steps, double[] values) {
		// A length mismatch is only logged and construction carries on.
		if ( steps.length> values.length) {
			Log.println("Error in MultiStepValue MultiStepValue(): lengths of steps and values are differeent!");
		}
		
		type	=  msvType;
		// stepArray must be set before setValue, which reads its length and interpolates against
		// it.
		stepArray = steps.clone();
		setValue(values);
	}
	
	/**
	 * Constructor: use an already constructed MultiStepValue object
	 * @param msv
	 */
	public MultiStepValue(MultiStepValue msv) {
		// With a null msv every field stays null.
		if (msv != null) {
			type = msv.getComputeType();
			int[] steps 		= msv.getStepArray();
			double[] values	= msv.getValues();
			if ( steps.length> values.length) {
				Log.println("Error in MultiStepValue construction function: parameter msv Wrong!");
			}
			
			stepArray = steps.clone();
			array = new double [values.length];
			for ( int i= 0; i < msv.getValues().length; i++) {
				array[i] = values[i];
			}
		}
	}
	
	/**
	 * get the compute type of m MultiStepValue
	 * @return
	 */
	private MSVComputeType getComputeType() { return type; }
	
	
	/**
	 * only change stepArray without changing array ....
	 * @param stepArray
	 */
	public void setStepArray(int[] stepArray) {
		// The steps are copied, so later changes to the caller's array do not reach this object.
		// Values are not re-interpolated.
		this.stepArray = stepArray.clone();
	}

	
	
	/**
	 * Set up the value array;
	 * If step length > 1 compute the interpolations (according to the compute type).
	 * @param values
	 */
	public void setValue(double [] values){
		// A short values array is only logged; the copy below uses the length of values.
		if ( values.length < stepArray.length) {
			Log.println( "Attention: MultiStepValue.java function SetValue: "
					+ "size values is not equal to size of stepArray");
		}

		array = new double [values.length];
		for ( int i =0; i< array.length;i++){
			array[i]= values[i];
		}
		
		// A single step keeps the raw values with no interpolation.
		if (stepArray.length > 1 ) {
			computeInterpolation();
		}
	}
	
	/**
	 * Compute the interpolation between elements of array (according to the compute type)
	 *  updateArray is in compute methods 
	 */
	private void computeInterpolation() {
		switch (type){
		
		case CONSTANT:
		break;
		
		case LINEAR_INTERPOLATION:
			computeLinearInterpolation();
		break;
		
		case BSPLINE_INTERPOLATION :
			computeBSplineInterpolation();
		break;
		
		default: break;
		}
	}
	
	/**
	 * compute linear interpolation of array, and update array accordingly.
	 * step=n			step=n+1
	 *  v(n)------------------> v(n+1)   
	 *  				v(t) 
	 *  							(n+1) - (t)
	 *  		<---------------before------>
	 *  						(n+1) - (n)
	 *  		start ----------------------> (t)
	 *  						(n) - (t)
	 *  		<---------------after---------> 
	 *  						(n+1) - (n)
	 */
	private void computeLinearInterpolation() {
		// This fills one value per step from the first step to the last. Steps {3,5,8} with values
		// {1,3,9} give size 6 and the result {1,2,3,5,7,9}, where slot k belongs to step 3+k. The
		// steps must ascend. A repeated step gives idx1 == idx2, so its inner loop does nothing.
		int size = stepArray[stepArray.length-1] - stepArray[0] + 1;
		double[] values	= new double[size];
		
		for (int i= 1; i< stepArray.length; i++){
			int idx1 = stepArray[i-1] - stepArray[0];
			int idx2 = stepArray[i]   - stepArray[0];
			for (int j=idx1; j< idx2; j++) {
				// The fraction is computed in float precision before it is applied to the doubles.
				values[j] = array[i-1] + (array[i] - array[i-1]) * (float)(j-idx1) / (float)(idx2-idx1);
			}
		}
		
		// Each inner loop stops before idx2, so the last slot is set here.
		values[values.length-1]= array[array.length-1];
		updateArray(values);
	}
	
	/**
	 * Construct a new array by interpolation of stepArray and array using B-Splines method
	 */
	private void computeBSplineInterpolation() {
		// TODO
	}
	
	/**
	 * duplicate new values to array
	 * @param values
	 */
	private void updateArray( double[] values) {
		if(values != null) {
			array = values.clone();
		}
	}
	
	/**
	 * Get the value of an element at a given step
	 * @param step
	 * @return
	 */
	public double getvalue(int step) {
		double value=0;
		
		// One step (unless CONSTANT), or FIXED, always answers with the first value whatever the step.
		if ((stepArray.length ==1 && type !=MSVComputeType.CONSTANT) || type ==MSVComputeType.FIXED ) {
			value = array[0];
		}
		else {
			switch(type) {
			
			case FIXED :
				value = array[0];
				break;
			case CONSTANT :
				value = getValueConstants(step);
				break;
			case LINEAR_INTERPOLATION:
			case BSPLINE_INTERPOLATION:
				value = getValueInterPolation( step);
				break;
			default: value = 0;
				break;
			}
		}
		return value;
	}
	
	/**
	 * Get the value of an element at a given step for CONSTANT compute type.
	 * @param step
	 * @return
	 */
	private double getValueConstants(int step) {
		double value=0;
		if (stepArray.length >= array.length) {
			Log.println("Error in MultiStepValue function getValueConstants: size of stepArray or array Wrong!!");
		}
		
		// Values are clamped at both ends: array[0] before the first step and the last value from
		// the last step on.
		if (step < stepArray[0]) {
			value = array[0];
		}
		else if (step >= stepArray[stepArray.length-1]) {
			value = array[array.length-1];
		}
		else {
			for (int i=1; i< stepArray.length; i++) {
				if (step >= stepArray[i-1] && step < stepArray[i] ) {
					// This uses array[i], not array[i-1], because array[0] is kept for steps
					// before stepArray[0].
					value = array[i];
					break;
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Get the value of an element at a given step for LINEAR_ or BSPLINE_INTERPOLATION compute type.
	 * @param step
	 * @return
	 */
	private double getValueInterPolation(int step) {
		// After interpolation, array is indexed by the offset from the first step, while stepArray
		// still holds the original steps.
		int idx = step - stepArray[0];
		
		if (idx <= 0) {
			return array[0];
		}
		else if (idx >= array.length-1){
			return array[array.length-1];
		}
		else {
			return array[idx];
		}
	}
	/**
	 * Get the value  of an element at the given step in integer format
	 * @param step
	 * @return
	 */
	public int getIntegerValue( int step) {
		// The cast truncates toward zero, so non-negative values round half up: 2.5 gives 3 and
		// 2.4 gives 2.
		return (int) ( getvalue(step) +0.5);
	}
	
	
	/**
	 * specify the array length (in MultiStepValue(MSVComputeType msvType , int steps) , steps= 2,
	 * then setNumberOfSteps sets the array size to 2 , and index values of 2, 3, ... will cause an app crash.
	 * @param numberOfSteps
	 */
	public void setNumberOfSteps(int numberOfSteps) {
		// Both arrays are replaced with the same length and any earlier contents are lost.
		stepArray = new int[numberOfSteps];
		array = new double[numberOfSteps];
	}
	
	/**
	 * returns the length of stepArray, which is = represented array length
	 * @return
	 */
	public int getNumberOfSteps() {
		return stepArray.length;
	}
	
	
	
	/**
	 * add an element to the property array Step.val.[i], without updating stepArray length.
	 * When the last index is filled, array is updated according to the new data.
	 * @param index
	 * @param value
	 */
	public void addValue(int index, double value)  {
		// The overflow is only logged; the write below then throws ArrayIndexOutOfBoundsException.
		if (index +1 > stepArray.length) {
			Log.println("Error in MultiStepValue addValue(): inserting index is overflow!");
		}
		array[index]= value;
		
		// Interpolation runs when the last slot is written, so slots should be filled in ascending
		// order with the last one written last.
		if ( index+1 == stepArray.length) {
			computeInterpolation();
		}
	}
	
	/**
	 * add an element to the property array Step.idx.[i] and Step.val.[i]. without updating stepArray length.
	 * This function updates array according to the change.
	 * @param index to update
	 * @param step  to update
	 * @param value to update
	 */
	public void addValue(int index, int step, double value) {
		if (index +1 > stepArray.length) {
			Log.println("Error in MultiStepValue addValue(): inserting index is overflow!");
		}
		
		// The steps must stay ascending for the linear interpolation.
		stepArray[index]= step;
		array[index] = value;
		
		if ( index+1 == stepArray.length) {
			computeInterpolation();
		}
	}
	
	/**
	 * returns a clone of stepArray
	 * @return
	 */
	public int[] getStepArray() {
		// This returns a copy, so callers cannot change the internal steps.
		return stepArray.clone();
	}
	
	/**
	 * returns a clone of array
	 * @return
	 */
	public double[] getValues() {
		return array.clone();
	}
}
