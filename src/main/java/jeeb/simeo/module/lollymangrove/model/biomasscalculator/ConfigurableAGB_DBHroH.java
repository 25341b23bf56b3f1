/*
 * Computes total aboveground biomass of a stem as a0 + a1 * DBH^a2 * rho^a3 * H^a4, with rho read
 * from the stem's species and DBH and height from the stem. The five coefficients start as
 * NOT_SET. The editor opened by openEditor writes them, and check reports any that are still
 * unset. toString shows the filled-in equation once all five are set. Only the total is computed;
 * each compartment getter returns -1.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import java.awt.Window;
import java.text.NumberFormat;

import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.LManStem;

public class ConfigurableAGB_DBHroH extends ConfigurableBiomassCalculator {

	private NumberFormat nf = DefaultNumberFormat.getInstance(10);

	/**
	 * AGB = a0 + a1 * DBH^a2 * rho^a3 * H^a4
	 */

	protected double a0 = ConfigurableBiomassCalculator.NOT_SET;

	protected double a1 = ConfigurableBiomassCalculator.NOT_SET;

	protected double a2 = ConfigurableBiomassCalculator.NOT_SET;

	protected double a3 = ConfigurableBiomassCalculator.NOT_SET;

	protected double a4 = ConfigurableBiomassCalculator.NOT_SET;

	public ConfigurableAGB_DBHroH() {
		super("A. Dupont, B. Martin");
	}

	/**
	 * Runs the no-argument constructor first, then sets the inherited speciesCode field.
	 */
	public ConfigurableAGB_DBHroH(String speciesCode) {
		this();
		this.speciesCode = speciesCode;
	}

	@Override
	public String check() {
		// Coefficients are tested in order from a0 to a4, and only the first unset one is named:
		// with a1 and a3 unset, the message ends in " : a1". Null means all five are set.
		if (a0 == ConfigurableBiomassCalculator.NOT_SET) {
			return Translator.swap("ConfigurableBiomassEditor.valueIsNotSet") + " : a0";
		}
		if (a1 == ConfigurableBiomassCalculator.NOT_SET) {
			return Translator.swap("ConfigurableBiomassEditor.valueIsNotSet") + " : a1";
		}
		if (a2 == ConfigurableBiomassCalculator.NOT_SET) {
			return Translator.swap("ConfigurableBiomassEditor.valueIsNotSet") + " : a2";
		}
		if (a3 == ConfigurableBiomassCalculator.NOT_SET) {
			return Translator.swap("ConfigurableBiomassEditor.valueIsNotSet") + " : a3";
		}
		if (a4 == ConfigurableBiomassCalculator.NOT_SET) {
			return Translator.swap("ConfigurableBiomassEditor.valueIsNotSet") + " : a4";
		}
		return null;
	}
	
	/**
	 * AGB = a0 + a1 * DBH^a2 * rho^a3 * H^a4
	 */
	@Override
	public double getBtot_kg(LManStem stem) {
		double rho =stem.getSpecies().getRho();
		// There is no guard on the inputs. With a0=0, a1=2, a2=a3=a4=1, DBH 10, rho 0.5 and H 8,
		// the result is 2*10*0.5*8 = 80. Unset coefficients enter as whatever NOT_SET holds, so
		// call check first.
		return (a0 + a1 * Math.pow(stem.getDbh(), a2) * Math.pow(rho, a3) * Math.pow(stem.getHeight(), a4));
	}

	@Override
	public double getBtrunk_kg(LManStem t) {
		// Returns -1 for every stem, as the other compartment getters do.
		return -1;
	}

	@Override
	public double getBbranches_kg(LManStem t) {
		return -1;
	}

	@Override
	public double getBleaves_kg(LManStem t) {
		return -1;
	}

	@Override
	public double getBroots_kg(LManStem t) {
		return -1;
	}

	@Override
	public void openEditor(Window parentWindow) {
		new ConfigurableAGB_DBHroH_Editor(parentWindow, this);
	}

	@Override
	public String toString() {
		if (a0 != ConfigurableBiomassCalculator.NOT_SET
			&& a1 != ConfigurableBiomassCalculator.NOT_SET
			&& a2 != ConfigurableBiomassCalculator.NOT_SET
			&& a3 != ConfigurableBiomassCalculator.NOT_SET
			&& a4 != ConfigurableBiomassCalculator.NOT_SET) {
			return "AGB = " + nf.format(a0) + " + " + nf.format(a1)
				+ " * DBH^" + nf.format(a2) + " * rho^" + nf.format(a3)
				+ " * H^" + nf.format(a4);
		} else {
			return "AGB = a0 + a1 * DBH^a2 * rho^a3 * H^a4";
		}
	}
}
