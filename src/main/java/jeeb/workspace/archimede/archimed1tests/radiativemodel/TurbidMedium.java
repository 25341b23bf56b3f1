package jeeb.workspace.archimede.archimed1tests.radiativemodel;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;

/**
 * Volumic model with a linearized extinction coefficient: a flux crossing a path in the medium
 * is attenuated by an exponential law (Beer-Lambert).
 */
public class TurbidMedium implements InterceptionModel {

	private float kExtLinear;		// m-1

	/**
	 * @param kExtLinear linearized extinction coefficient in m-1
	 */
	public TurbidMedium(float kExtLinear) {
		this.kExtLinear = kExtLinear;
	}

	public String getName() {
		return "TurbidMedium";
	}

	public float getKExtLinear() {
		return kExtLinear;
	}

	/**
	 * Compute interception and transmission of a flux
	 * @param light_MJ incident light in MJ
	 * @param pathlength length of the crossing
	 * @return the light intercepted and the light passing through
	 */
	public float[] interception(float light_MJ, float pathlength) {
		float passingThrough = (float) (light_MJ * Math.exp(-kExtLinear * pathlength));
		float intercepted = light_MJ - passingThrough;
		return new float[] { intercepted, passingThrough };
	}

	public String toString() {
		return "TurbidMedium, kExtLinear: " + kExtLinear;
	}

}
