package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;

/**
 * LManSpecies allometric biomass calculators. Two categories of
 * BiomassCalculators can be found.
 * <p>
 * Firstly, we have "standard" BiomassCalculators where the formulas are already
 * defined. These BiomassCalculators have a name ending with
 * BiomassCalculator.java.
 * <p>
 * Secondly, we have the ConfigurableBiomassCalculators where formulas can be
 * altered by user. You can find a list of ConfigurableBiomassCalculators here:
 * {@link BiomassCalculator#configurableCalculatorList}.
 */
public abstract class BiomassCalculator implements Comparable<BiomassCalculator>, Serializable {

	// List for "standard" BiomassCalculators
	public static List<BiomassCalculator> calculatorList = new ArrayList<BiomassCalculator>();

	// List for ConfigurableBiomassCalculators
	public static List<ConfigurableBiomassCalculator> configurableCalculatorList = new ArrayList<ConfigurableBiomassCalculator>();

	static {
		// Standard BiomassCalculators registration
		calculatorList.add(new FromardBiomassCalculator());
		// The registration order is the list order until someone sorts the list. Both lists are
		// public and can be changed from outside.
		calculatorList.add(new Imbert1BiomassCalculator());
		calculatorList.add(new Imbert2BiomassCalculator());
		calculatorList.add(new ComleyBiomassCalculator());
		calculatorList.add(new BrocklehurstBiomassCalculator());
		calculatorList.add(new ChaveBiomassCalculator());
		calculatorList.add(new KomiyamaBiomassCalculator());

		// Configurable BiomassCalculators registration
		configurableCalculatorList.add(new ConfigurableAGB_DBHroH());
		configurableCalculatorList.add(new ConfigurableAGB_explogDBH());
		configurableCalculatorList.add(new ConfigurableAGB_expDBH());
		configurableCalculatorList.add(new ConfigurableAGB_logDBH2logCrV());
		configurableCalculatorList.add(new ConfigurableAGB_CrDH());
		configurableCalculatorList.add(new ConfigurableAGB_General());
	}

	private String author;

	public BiomassCalculator(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	@Override
	public int compareTo(BiomassCalculator o) {
		// Sorting orders calculators by author string. Two calculators with the same author
		// compare as equal.
		return this.getAuthor().compareTo(o.getAuthor());
	}

	/**
	 * Returns true if this biomass calculator is acceptable for the provided
	 * species.
	 */
	public abstract boolean acceptsSpecies(LManSpecies species);

	/**
	 * Results are in kg. The implementations shown return -1 when a compartment or species is not
	 * covered, so callers must check for negative values.
	 */
	public abstract double getBtot_kg(LManStem stem);

	public abstract double getBtrunk_kg(LManStem stem);

	public abstract double getBbranches_kg(LManStem stem);

	public abstract double getBleaves_kg(LManStem stem);

	public abstract double getBroots_kg(LManStem stem);

	@Override
	public String toString() {
		return this.getAuthor();
	}
}
