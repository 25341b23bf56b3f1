/*
 * Configurable total-biomass equation AGB = a0 + CrD^a1 + H^a2. Its three coefficients start
 * unset, are filled in through a modal editor, and are validated by check. Only the total is
 * computed; every other component returns -1.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import java.awt.Window;
import java.text.NumberFormat;

import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.LManStem;

public class ConfigurableAGB_CrDH extends ConfigurableBiomassCalculator {
	
	/** Coefficient a0 */
	protected double a0;

	/** Coefficient a1 */
	protected double a1;

	/** Coefficient a2 */
	protected double a2;

	private NumberFormat nf;

	public ConfigurableAGB_CrDH() {
		super("A. Dupont, B. Martin");
		nf = DefaultNumberFormat.getInstance(10);
		// All coefficients begin at NOT_SET so that check and toString can tell an untouched
		// calculator from an edited one.
		a0 = NOT_SET;
		a1 = NOT_SET;
		a2 = NOT_SET;
	}
	
	public ConfigurableAGB_CrDH(String speciesCode) {
		this();
		this.speciesCode = speciesCode;
	}
		
	public String check() {
		// The tests run a0, a1, a2 in that order and report only the first unset one; null means
		// all three are set.
		if (a0 == NOT_SET) {
			return Translator.swap("ConfigurableBiomassEditor.valueIsNotSet") + " : a0";
		}
		if (a1 == NOT_SET) {
			return Translator.swap("ConfigurableBiomassEditor.valueIsNotSet") + " : a1";
		}
		if (a2 == NOT_SET) {
			return Translator.swap("ConfigurableBiomassEditor.valueIsNotSet") + " : a2";
		}
		
		return null;
	}

	public double getBtot_kg(LManStem stem) {
		// The terms are added, not multiplied. For example, crownA 4 and crownB 6 give a CrD of 5,
		// so with a0=1, a1=2, a2=1 and height 10 the result is 1 + 25 + 10 = 36.
		return a0 + Math.pow(stem.getCrownDiameter(), a1) + Math.pow(stem.getHeight(), a2);
	}
	
	public double getBbranches_kg(LManStem stem) {
		// Not defined for the configurable biomass calculators
		return -1;
	}

	public double getBleaves_kg(LManStem stem) {
		// Not defined for the configurable biomass calculators
		return -1;
	}

	public double getBroots_kg(LManStem stem) {
		// Not defined for the configurable biomass calculators
		return -1;
	}

	public double getBtrunk_kg(LManStem stem) {
		// Not defined for the configurable biomass calculators
		return -1;
	}

	public void openEditor(Window parentWindow) {
		new ConfigurableAGB_CrDH_Editor(parentWindow, this);
	}
	
	public String toString() {
		// Falls back to the symbolic formula when any coefficient is still unset.
		if (a0 == NOT_SET || a1 == NOT_SET || a2 == NOT_SET) {
			return "AGB = a0 + CrD^a1 + H^a2";
		}
		return "AGB = "+nf.format(a0)+" + CrD^"+nf.format(a1)+" + H^"+nf.format(a2);
	}

}
