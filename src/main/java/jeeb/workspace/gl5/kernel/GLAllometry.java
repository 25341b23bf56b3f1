package jeeb.workspace.gl5.kernel;

import java.io.Serializable;

import jeeb.lib.util.Log;

/**
 * Allometry class for GL5, as the one of GLOUPS on the GL5 MultiStepValue. Holds the step-dependent parameters of an organ shape:
 * one thickness for a slab, two parameters for a cylinder and one ratio for a cone.
 * 
 * For example:
 * a blade shaped as a slab gets its thickness with setParameter(msv, 0)
 * and reads it back with thickness(step).
 * @see GLAllometry
 * @see Mesh
 * @see GLOrgan
 */

public class GLAllometry implements Serializable {
	
	public enum AllometryType {
		slab,
		cylinder,
		cone
	}
	
	private AllometryType type;
	private MultiStepValue[] paras;
	
	/**
	 * Sizes the parameter array by shape: one slot for slab and cone, two for cylinder. The
	 * accessors below read only these slots.
	 */
	public GLAllometry(AllometryType geometryType) {
		type = geometryType;
		switch (type) {
		case slab:
			paras = new MultiStepValue[1];
			break;
		case cylinder:
			paras = new MultiStepValue[2];
			break;
		case cone:
			paras = new MultiStepValue[1];
			break;
		
		default:
			Log.println("Error in Allometry constructor: not the right geometryType!");
			break;
		}
	}
	
	/**
	 * Stores a new MultiStepValue built from msv in slot idx. An index at or past the slot count
	 * is only logged, and nothing is stored.
	 */
	public void setParameter(MultiStepValue msv, int idx) {
		if (idx < paras.length)
			paras[idx] = new MultiStepValue(msv);
		else 
			Log.println("Error in Allometry setParameter: index overflow!");
	}
	
	/**
	 * Each accessor checks the shape first. On a mismatch it logs and returns 0 without reading a
	 * slot.
	 */
	public double thickness(int step) {
		if (type == AllometryType.slab) {
			return paras[0].getvalue(step);
		} else {
			Log.println("Error in Allometry function thickness: type wrong!");
			return 0;
		}
	}
	
	public double cylinderA(int step) {
		if (type == AllometryType.cylinder) {
			return paras[0].getvalue(step);
		} else {
			Log.println("Error in Allometry function cylinderA: type wrong!");
			return 0;
		}
	}
	
	/**
	 * cylinderA reads slot 0 and cylinderB reads slot 1, matching the idx passed to setParameter.
	 */
	public double cylinderB(int step) {
		if (type == AllometryType.cylinder) {
			return paras[1].getvalue(step);
		} else {
			Log.println("Error in Allometry function cylinderB: type wrong!");
			return 0;
		}
	}
	
	public double coneRation(int step) {
		if (type == AllometryType.cone) {
			return paras[0].getvalue(step);
		} else {
			Log.println("Error in Allometry function thickness: type wrong!");
			return 0;
		}
	}
}
