package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import java.awt.Window;

import jeeb.lib.util.Log;
import jeeb.simeo.module.lollymangrove.model.LManSpecies;

/**
 * 
 * A biomass calculator with its parameters being customized more or less by the user.
 * From it, it is possible to create a working customized
 * BiomassCalculator.<br>
 * A configurable biomass calculator is linked to a species.
 * 
 */
public abstract class ConfigurableBiomassCalculator extends BiomassCalculator implements Cloneable {
	
	/**
	 * Sentinel for a coefficient not yet given. Infinity equals itself, so == tests against it are
	 * exact.
	 */
	public static double NOT_SET = Double.POSITIVE_INFINITY ;

	protected String speciesCode ;

	public ConfigurableBiomassCalculator (String author) {
		super (author) ;
	}

	/**
	 * Until a species code is set, equals(null) is false and no species is accepted.
	 */
	public boolean acceptsSpecies (LManSpecies s) {
		return s.code.equals (speciesCode) ;
	}
	
	public abstract void openEditor (Window parentWindow) ;
	
	/** Tests whether all parameters are filled by user, returns an error message or null. */
	public abstract String check () ;
	
	/** Returns a copy destined to a new species. */
	public ConfigurableBiomassCalculator getCopy (LManSpecies species) {
		// The copy differs from this one only in its species code.
		try {
			ConfigurableBiomassCalculator copy = (ConfigurableBiomassCalculator) clone () ;
			copy.speciesCode = species.code ;
			return copy ;
		}
		catch (Exception e) {
			// On failure the error is logged and null is returned, so callers must check for null.
			Log.println (Log.ERROR, "ConfigurableBiomassCalculator.getCopy ()",
					"Could not clone this configurable biomass calculator: " + this, e) ;
			return null ;
		}
	}

}
