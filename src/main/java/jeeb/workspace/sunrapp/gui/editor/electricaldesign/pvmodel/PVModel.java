/*
 * Pairs a display name with an ElectricityProduction holding a PV module's parameters. The
 * one-argument constructor builds a new production object and fills it through defaultModel with
 * one fixed set of sixteen values, while the two-argument constructor keeps the object it is given
 * unchanged.
 */
package jeeb.workspace.sunrapp.gui.editor.electricaldesign.pvmodel;

import jeeb.workspace.sunrapp.photovoltaics.ElectricityProduction;

public class PVModel {

	public ElectricityProduction electricityProduction;
	public String name;

	public PVModel(String name) {
		this.electricityProduction = new ElectricityProduction();
		this.name = name;
		defaultModel();

	}

	public PVModel(String name, ElectricityProduction electricityProduction) {
		this.electricityProduction = electricityProduction;
		this.name = name;

	}

	public void defaultModel() {

		electricityProduction.setValues(72, 1.3f, 8.76, 45.48, 8.24, 36.61,
				-0.0032, 0.0008, 100.0, 0.11175, 34.49692, 4.99909e-11, 8.7783,
				1.75856, 178.72702, 0.37344);
	}
}
