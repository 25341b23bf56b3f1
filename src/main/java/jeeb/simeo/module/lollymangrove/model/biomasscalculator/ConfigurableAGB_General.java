/*
 * Computes total aboveground biomass as rho * exp(a0 + a1*b + a2*b^2 + a3*b^3), where b is the
 * natural log of the stem's DBH and rho comes from the stem's species. The four coefficients start
 * as NOT_SET and are written by the editor opened from openEditor. check names the first
 * coefficient still unset. Only the total is computed: compartment getters return -1, and toString
 * shows the numeric equation once all four are set.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import java.awt.Window;
import java.text.NumberFormat;

import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.LManStem;

public class ConfigurableAGB_General extends ConfigurableBiomassCalculator {

	private NumberFormat nf = DefaultNumberFormat.getInstance(10);

	/**
	 * AGB = rho *  exp(a0 + a1 * log(dbh) + a2 * log(dbh)^2 + a3 * log(dbh)^3) 
	 */

	protected double a0 = ConfigurableBiomassCalculator.NOT_SET;

	protected double a1 = ConfigurableBiomassCalculator.NOT_SET;

	protected double a2 = ConfigurableBiomassCalculator.NOT_SET;

	protected double a3 = ConfigurableBiomassCalculator.NOT_SET;

	public ConfigurableAGB_General() {
		super("A. Dupont, B. Martin");
	}

	public ConfigurableAGB_General(String speciesCode) {
		this();
		this.speciesCode = speciesCode;
	}

	@Override
	public String check() {
		// Only the first unset coefficient, in order from a0 to a3, is reported; null means all
		// four are set.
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
		return null;
	}
	
	/**
	 * AGB = rho *  exp(a0 + a1 * log(dbh) + a2 * log(dbh)^2 + a3 * log(dbh)^3) 
	 */
	@Override
	public double getBtot_kg(LManStem stem) {
		double rho =stem.getSpecies().getRho();
		
		// b is the natural logarithm, so DBH=1 gives b=0 and AGB = rho * exp(a0).
		// A DBH of 0 gives b = -Infinity.
		double b = Math.log(stem.getDbh());
		// For example, DBH = e (about 2.718) gives b = 1, so AGB = rho * exp(a0 + a1 + a2 + a3).
		// With a0=1 and the others 0, that is rho * e.
		return (rho *  Math.exp(a0 + a1 * b + a2 * b*b + a3 * b*b*b));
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
		new ConfigurableAGB_General_Editor(parentWindow, this);
	}

	@Override
	public String toString() {
		// A single unset coefficient is enough to fall back to the symbolic form.
		if (a0 != ConfigurableBiomassCalculator.NOT_SET
			&& a1 != ConfigurableBiomassCalculator.NOT_SET
			&& a2 != ConfigurableBiomassCalculator.NOT_SET
			&& a3 != ConfigurableBiomassCalculator.NOT_SET) {
			return "AGB = rho * exp[" + nf.format(a0) + " + " + nf.format(a1)
				+ " * log(DBH) + " + nf.format(a2) + " * log(DBH)^2 + " + nf.format(a3)
				+ " * log(DBH)^3]";
		} else {
			return "AGB = rho * exp[a0 + a1 * log(DBH) + a2 * log(DBH)^2 + a3 * log(DBH)^3]";
		}
	}
}
