/*
 * A double value bounded by a minimum and a maximum, open to the whole double range by default.
 * setValue clamps into the bounds, and the bound setters never let a bound cut off the current
 * value.
 */
package jeeb.workspace.gl5.kernel;

import java.io.Serializable;

public class GLValueLimitation implements Serializable{
	
	protected double maxValue = Double.MAX_VALUE;
	protected double minValue = -Double.MAX_VALUE;
	protected double value = 0;
	
	
	public GLValueLimitation(){};
	
	public GLValueLimitation(double value){
		this.value = value;
	}
	
	/**
	 * Constructors store the value as given without clamping, so it may start outside the bounds.
	 */
	public GLValueLimitation(double minValue, double maxValue){
		
		this.maxValue = maxValue;
		this.minValue = minValue;
	}
	
	public GLValueLimitation(double minValue, double maxValue, double value){
		
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.value = value;
	}	
	
	public GLValueLimitation(GLValueLimitation valueRange){
	
		this.maxValue = valueRange.maxValue;
		this.minValue = valueRange.minValue;
		this.value = valueRange.getValue();
	}
	
	@Override
	public GLValueLimitation clone(){
		return new GLValueLimitation(this.minValue, this.maxValue, this.value);
	}
	
	/**
	 * For value 5, setMaxValue(3) leaves the maximum at 5; the bound actually kept is returned.
	 */
	public double setMaxValue(double maxValue){
		
		this.maxValue = Math.max(maxValue, this.value);
		
		return this.maxValue;
	}
	
	public double setMinValue(double minValue){
		
		this.minValue = Math.min(minValue, this.value);
		
		return this.minValue;
	}
	
	public double setValue(double value){
		
		this.value = Math.min(this.maxValue, Math.max(value, this.minValue));
		
		return this.value;
	}
	
	public double getMaxValue(){
		return this.maxValue;
	}
	
	public double getMinValue(){
		return this.minValue;
	}
	
	public double getValue(){
		return this.value;
	}
	
	public boolean isInRange(double value){
		
		// Both ends are inclusive.
		if( value <= this.maxValue && value >= this.minValue)
			return true;
		else 
			return false;
	}

}
