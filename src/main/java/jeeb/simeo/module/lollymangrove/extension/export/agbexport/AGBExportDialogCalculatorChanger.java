/*
 * Lets the user pick another biomass calculator for one species in a modal dialog opened by the
 * constructor. The list holds the standard calculators that accept the species, followed by every
 * configurable calculator, which is not checked against the species. getBiomassCalculator returns
 * null when OK was never pressed.
 */
package jeeb.simeo.module.lollymangrove.extension.export.agbexport;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.ConfigurableBiomassCalculator;

/**
 * Chooses another biomass calculator for a species: the standard calculators accepting it and
 * the configurable ones (a copy for this species).
 */
public class AGBExportDialogCalculatorChanger extends AmapDialog {

	private LManSpecies species;
	private JComboBox<BiomassCalculator> combo;
	private BiomassCalculator biomassCalculator;

	public AGBExportDialogCalculatorChanger(Window parent, LManSpecies species) {
		super(parent);
		this.species = species;
		setTitle(Translator.swap("AGBExportDialogCalculatorChanger") + " " + species);
		List<BiomassCalculator> calcs = new ArrayList<BiomassCalculator>();
		// Standard calculators are filtered with acceptsSpecies, while configurable ones are all
		// added after them.
		for (BiomassCalculator c : BiomassCalculator.calculatorList) {
			if (c.acceptsSpecies(species)) {
				calcs.add(c);
			}
		}
		calcs.addAll(BiomassCalculator.configurableCalculatorList);
		// The first item is preselected. With an empty list the selection is null, and OK then
		// stores null.
		combo = new JComboBox<BiomassCalculator>(calcs.toArray(new BiomassCalculator[calcs.size()]));
		JButton ok = new JButton(Translator.swap("Shared.ok"));
		JButton cancel = new JButton(Translator.swap("Shared.cancel"));
		ok.addActionListener(e -> okAction());
		cancel.addActionListener(e -> escapePressed());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(species.toString()), BorderLayout.NORTH);
		getContentPane().add(combo, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultButton(ok);
		setModal(true);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	private void okAction() {
		BiomassCalculator c = (BiomassCalculator) combo.getSelectedItem();
		// A configurable choice is not returned itself but as its getCopy for this species; a
		// standard calculator is returned as listed.
		biomassCalculator = c instanceof ConfigurableBiomassCalculator ? ((ConfigurableBiomassCalculator) c).getCopy(species) : c;
		setValidDialog(true);
	}

	public BiomassCalculator getBiomassCalculator() {
		return biomassCalculator;
	}

}
