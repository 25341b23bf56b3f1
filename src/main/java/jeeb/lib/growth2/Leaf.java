/*
 * Leaf node whose length, width, insertion angle and optional offset come from age functions, with
 * the normal-up flag set on every update.
 */
package jeeb.lib.growth2;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

public class Leaf extends PlantComponent {

	public static class LeafFactoryFunctions extends PlantComponentFunctions {
		public DoubleAgeFunction lengthFunction;
		public DoubleAgeFunction widthFunction;
		public DoubleAgeFunction offsetFunction;
		public DoubleAgeFunction insertionAngleFunction;
	}

	public Leaf(double initTime) {
		super(LEAF_TYPE, initTime);
	}

	/**
	 * Uses scale 6, the same scale as internodes.
	 */
	public static final ArchiType LEAF_TYPE = new ArchiType("Leaf","Leaf",(short) 6);
	
	public void setFunctions(LeafFactoryFunctions functions) {
		this.functions = functions;
	}
	
	@Override
	public void updateAttributes() {
		LeafFactoryFunctions lf = (LeafFactoryFunctions) functions;
		// The length, width and insertion angle functions have no null check, so all three must be
		// set.
		setLength(lf.lengthFunction.getValue(getAge()));
		setWidth(lf.widthFunction.getValue(getAge()));
		if(lf.offsetFunction != null) {
			set(ArchiNode.defaultOffsetAttribute, lf.offsetFunction.getValue(getAge()));
		}
		set(ArchiNode.defaultRotBearerYAttribute, lf.insertionAngleFunction.getValue(getAge()));
		set(ArchiNode.defaultNormalUpAttribute,true);
	}

}
