/*
 * Axis node that is created with the bud type and, once it has linked components, writes
 * plagiotropy, bearer insertion angle and offset attributes from its age functions. The phyllotaxy
 * function stored here is read by the internodes inside the axis, not by the axis itself.
 */
package jeeb.lib.growth2;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

public class Axis extends PlantComponent {

	public static class AxisFactoryFunctions extends PlantComponentFunctions {
		public DoubleAgeFunction phyllotaxyFunction;
		public DoubleAgeFunction insertionFunction;
		public DoubleAgeFunction offsetFunction;
		public boolean isPlagiotrop;
	}

	public static final ArchiType AXIS_TYPE = new ArchiType("Axis","Axis",(short) 2);
	public static final ArchiType BUD_TYPE = new ArchiType("Bud","Bud",(short) 2);
	
	public Axis(double initTime) {
		super(BUD_TYPE,initTime);
	}

	public void setFunctions(AxisFactoryFunctions functions) {
			this.functions = functions;
	}
	
	/**
	 * The cast fails if setFunctions was given a plain PlantComponentFunctions, so
	 * setOffsetFunction and setInsertionFunction need an AxisFactoryFunctions to be set first.
	 */
	public AxisFactoryFunctions getFunctions() {
		return (AxisFactoryFunctions) functions;
	}

	@Override
	public void updateAttributes() {
		AxisFactoryFunctions functions = (AxisFactoryFunctions) this.functions;
		// Nothing is written while the axis has no components yet, and the plagiotropy flag is
		// only written when it is true.
		if(hasLinkedComponents()) { 
			if(functions.isPlagiotrop)
				set(ArchiNode.defaultPlagiotropyAttribute,functions.isPlagiotrop);
			if(functions.insertionFunction != null)
				set(ArchiNode.defaultRotBearerYAttribute,functions.insertionFunction.getValue(getAge()));
			if(functions.offsetFunction != null)
				set(ArchiNode.defaultOffsetAttribute,functions.offsetFunction.getValue(getAge()));
		}
	}
	
	public void setOffsetFunction(DoubleAgeFunction offsetFunction) {
		getFunctions().offsetFunction = offsetFunction;
	}
	
	public void setInsertionFunction(DoubleAgeFunction insertionAngleFunction) {
		getFunctions().insertionFunction = insertionAngleFunction;
	}
}
