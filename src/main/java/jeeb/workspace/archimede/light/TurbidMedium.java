package jeeb.workspace.archimede.light;

import jeeb.workspace.archimede.util.ModelUI;

/**
 * A turbid medium (a crown taken as a cloud of leaves): the light crossing it over a path length
 * l keeps exp(-k l), k being the value given by getTransmittance() (extinction coefficient times
 * leaf area density, m-1 or cm-1 after the scene unit).
 */
public class TurbidMedium implements RadiativeModel {

	private double transmittance;

	@Override
	public String getName() {
		return "TurbidMedium";
	}

	@Override
	public ModelUI getUI() {
		return null;
	}

	public void setTransmittance(double transmittance) {
		this.transmittance = transmittance;
	}

	@Override
	public double getReflectance() {
		return 0;
	}

	@Override
	public double getTransmittance() {
		return transmittance;
	}

	@Override
	public double getScatteringFactor() {
		return 0;
	}

	@Override
	public RadiativeModel getCopy() {
		TurbidMedium copy = new TurbidMedium();
		copy.setTransmittance(transmittance);
		return copy;
	}

	@Override
	public String toString() {
		return "TurbidMedium: transmittance= " + transmittance;
	}

}
