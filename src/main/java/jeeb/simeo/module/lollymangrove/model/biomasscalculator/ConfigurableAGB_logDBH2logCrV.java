/*
 * Holds the three coefficients of a total above-ground biomass equation using both DBH and crown
 * volume, each starting at NOT_SET. It reports, through check, the first coefficient still unset
 * and opens a modal editor that writes the coefficients back into these fields. Compartment
 * methods give no values, and toString shows the equation symbolically or with numbers.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import java.awt.Window;
import java.text.NumberFormat;

import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.LManStem;

/**
 * 
 * A configurable biomass calculator based on the AGB = a0+(a1*log(dbh))^2+a2*log(CrV) equation.
 * 
 *
 */
public class ConfigurableAGB_logDBH2logCrV extends ConfigurableBiomassCalculator {
	
	private NumberFormat nf = DefaultNumberFormat.getInstance (10) ;

	// equationsFormat : AGB = a0+(a1*log(dbh))^2+a2*log(CrV)
	protected double a0 = NOT_SET ;
	protected double a1 = NOT_SET ;
	protected double a2 = NOT_SET ;

	public ConfigurableAGB_logDBH2logCrV () {
		super ("A. Dupont, B. Martin") ;
	}

	public ConfigurableAGB_logDBH2logCrV (String speciesCode) {
		this () ;
		this.speciesCode = speciesCode ;
	}
	
	public String check () {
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
	public double getBtot_kg (LManStem t) {
		// Both logs are base 10 and only the DBH term is squared: with a0 = 1, a1 = 2, a2 = 3, DBH
		// 10 and crown volume 100, b is 2, giving 1 + 4 + 6 = 11.
		double b = a1 * Math.log10 (t.getDbh ()) ;
		// A zero crown volume makes log10 return negative infinity and a negative one NaN, which
		// then carries into the result.
		return a0 + b * b + a2 * Math.log10 (t.getCrownVolume ()) ;
	}

	@Override
	public double getBtrunk_kg (LManStem t) {
		// -1 marks a compartment this equation does not cover, as in the three methods below.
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
		new ConfigurableAGB_logDBH2logCrV_Editor (parentWindow, this) ;
	}
	
	public String toString () {
		// Any unset coefficient switches to the symbolic form, since NOT_SET would otherwise print
		// as infinity.
		if (a0 == NOT_SET || a1 == NOT_SET || a2 == NOT_SET)
			return "AGB = a0 + (a1 * log(DBH))^2 + a2 * log(CrV)" ;
		return "AGB = " + nf.format (a0) + " + (" + nf.format (a1) + " * log(DBH))^2 + " + 
				nf.format (a2) + " * log(CrV)" ;
	}

}
