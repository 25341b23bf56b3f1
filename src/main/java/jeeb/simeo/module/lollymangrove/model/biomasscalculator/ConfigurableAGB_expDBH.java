/*
 * Computes total aboveground biomass as a0 * exp(a1 * DBH) from the stem's diameter alone, without
 * wood density or height. Its two coefficients start as NOT_SET and are filled by the editor
 * opened from openEditor; check names the first one still unset. Compartment getters return -1,
 * and toString prints the numbers once both are set.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import java.awt.Window;
import java.text.NumberFormat;

import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.LManStem;

public class ConfigurableAGB_expDBH extends ConfigurableBiomassCalculator {

	private NumberFormat nf = DefaultNumberFormat.getInstance(10);

	/**
	 * AGB = a0 * exp(a1 * DBH)
	 */

	protected double a0 = ConfigurableBiomassCalculator.NOT_SET;

	protected double a1 = ConfigurableBiomassCalculator.NOT_SET;

	public ConfigurableAGB_expDBH() {
		super("A. Dupont, B. Martin");
	}

	public ConfigurableAGB_expDBH(String speciesCode) {
		this();
		this.speciesCode = speciesCode;
	}

	@Override
	public String check() {
		if (a0 == ConfigurableBiomassCalculator.NOT_SET) {
			return Translator.swap("ConfigurableBiomassEditor.valueIsNotSet") + " : a0";
		}
		if (a1 == ConfigurableBiomassCalculator.NOT_SET) {
			return Translator.swap("ConfigurableBiomassEditor.valueIsNotSet") + " : a1";
		}
		return null;
	}
	
	/**
	 * AGB = a0 * exp(a1 * DBH)
	 */
	@Override
	public double getBtot_kg(LManStem stem) {
		// For example, a0=2, a1=0.1 and DBH 10 give 2 * exp(1), about 5.44. With a1=0 the result
		// is a0 for any DBH.
		return (a0 * Math.exp(a1 * stem.getDbh()));
	}

	@Override
	public double getBtrunk_kg(LManStem t) {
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
		new ConfigurableAGB_expDBH_Editor(parentWindow, this);
	}

	@Override
	public String toString() {
		// If either coefficient is unset, the symbolic template is returned.
		if (a0 != ConfigurableBiomassCalculator.NOT_SET
			&& a1 != ConfigurableBiomassCalculator.NOT_SET) {
			return "AGB = " + nf.format(a0) + " * exp(" + nf.format(a1) + " * DBH)";
		} else {
			return "AGB = a0 * exp(a1 * DBH)";
		}
	}
}
