/*
 * Holds the three coefficients of a total above-ground biomass equation, each starting at NOT_SET.
 * It computes the total for a stem from its DBH and reports, through check, the first coefficient
 * still unset. It hands itself to a modal editor that writes the coefficients back into these
 * fields. Compartment methods give no values, and toString shows the equation either symbolically
 * or with the current numbers.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import java.awt.Window;
import java.text.NumberFormat;

import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.LManStem;

/**
 * 
 * A configurable biomass calculator based on the AGB = a0 * exp[a1 + a2 * log(DBH)]
 * equation.
 * 
 * 
 */
public class ConfigurableAGB_explogDBH extends ConfigurableBiomassCalculator {
	
	private NumberFormat nf = DefaultNumberFormat.getInstance (10) ;

	// equationsFormat: AGB = a0*exp(a1+a2*log(dbh))
	protected double a0 = NOT_SET ;
	protected double a1 = NOT_SET ;
	protected double a2 = NOT_SET ;

	public ConfigurableAGB_explogDBH () {
		super ("A. Dupont, B. Martin") ;
	}

	public ConfigurableAGB_explogDBH (String speciesCode) {
		this () ;
		this.speciesCode = speciesCode ;
	}
	
	public String check () {
		// Reports only the first unset coefficient, checked in a0, a1, a2 order; null means all
		// three are set.
		if (a0 == NOT_SET) 
			return Translator.swap ("ConfigurableBiomassEditor.valueIsNotSet") + " : a0" ;
		else if (a1 == NOT_SET)
				return Translator.swap ("ConfigurableBiomassEditor.valueIsNotSet") + " : a1" ;
			else
				if (a2 == NOT_SET)
					return Translator.swap ("ConfigurableBiomassEditor.valueIsNotSet") + " : a2" ;
		return null ;
	}

	@Override
	public double getBtot_kg (LManStem stem) {
		// The log is base 10 while exp is natural: with a0 = 1, a1 = 0, a2 = 1 and DBH 10, log10
		// gives 1 and the result is e, about 2.72.
		return a0 * Math.exp(a1+a2*Math.log10(stem.getDbh()));
	}

	@Override
	public double getBtrunk_kg (LManStem t) {
		// -1 marks a compartment this equation does not cover; the three methods below return it
		// too.
		return -1 ;
	}

	@Override
	public double getBbranches_kg (LManStem t) {
		return -1 ;
	}

	@Override
	public double getBleaves_kg (LManStem t) {
		return -1 ;
	}

	@Override
	public double getBroots_kg (LManStem t) {
		return -1 ;
	}

	@Override
	public void openEditor (Window parentWindow) {
		new ConfigurableAGB_explogDBH_Editor (parentWindow, this) ;
	}
	
	public String toString () {
		// Any unset coefficient switches to the symbolic form, since NOT_SET would otherwise print
		// as infinity.
		if (a0 == NOT_SET || a1 == NOT_SET || a2 == NOT_SET)
			return "AGB = a0 * exp[a1 + a2 * log(DBH)]" ;
		return "AGB = " + nf.format (a0) + " * exp[" + nf.format (a1) + " + " + nf.format (a2) + " * log(DBH)]" ;
	}

}
