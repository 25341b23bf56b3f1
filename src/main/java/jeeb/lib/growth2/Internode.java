/*
 * Internode node whose length and width follow optional age functions. Its rotation about its
 * local X axis is taken from the phyllotaxy function of the axis that contains it.
 */
package jeeb.lib.growth2;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

public class Internode extends PlantComponent {

	public static class InternodeFactoryFunctions extends PlantComponentFunctions {
		public DoubleAgeFunction lengthFunction;
		public DoubleAgeFunction diameterFunction;
	}
	
	public static final ArchiType INTERNODE_TYPE = new ArchiType("Internode","Internode",(short) 6);
	
	
	public Internode(double initTime) {
		super(INTERNODE_TYPE, initTime);
	}
	
	public void setFunctions(InternodeFactoryFunctions functions) {
		this.functions = functions;
	}

	@Override
	public void updateAttributes() {
		// The enclosing axis must exist at scale 2 with a phyllotaxy function, or this throws; a
		// constant of 91.5 gives every trunk internode 91.5.
		InternodeFactoryFunctions functions = (InternodeFactoryFunctions) this.functions;
		if(functions.lengthFunction != null)
			setLength(functions.lengthFunction.getValue(getAge()));
		if(functions.diameterFunction != null)
			setWidth(functions.diameterFunction.getValue(getAge()));
		
		// complex at the axis scale
		Axis axis = (Axis) getComplex(2);
		set(ArchiNode.defaultRotLocalXAttribute,axis.getFunctions().phyllotaxyFunction.getValue(getAge()));
	}
}
