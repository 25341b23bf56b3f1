/*
 * Builds the settings form for ConvexHullStrategy: one text field for the slab-thickness divisor
 * and one for the cap on hull input points, both pre-filled from the strategy. Edits reach the
 * strategy only through isCorrect, which parses both texts into its protected fields.
 */
package jeeb.scan.gui.vertexadder;

import java.awt.BorderLayout;

import javax.swing.JTextField;

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.InstantConfigurable;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;

/**
 * Configurable panel for ConvexHullStrategy.
 */
public class ConvexHullStrategyPanel extends InstantPanel {

	private ConvexHullStrategy strategy;
	private JTextField thicknessParameter;
	private JTextField maxResolution;

	public ConvexHullStrategyPanel(InstantConfigurable caller) {

		super(caller);
		// The caller must be a ConvexHullStrategy; any other InstantConfigurable fails this cast
		// with a ClassCastException.
		this.strategy = (ConvexHullStrategy) caller;
		// Runs after the cast because the fields take their initial text from the strategy.
		createUI();
	}

	/**
	 * Writes both fields into the strategy once both parse. Non-numeric text returns false and
	 * changes nothing.
	 */
	@Override
	public boolean isCorrect() {

		try {
			// Parsing the thickness into a local first means a bad size limit leaves both strategy
			// fields unchanged.
			double thickness = Double.parseDouble(this.thicknessParameter.getText().trim());
			this.strategy.chsSizeLimit = Integer.parseInt(this.maxResolution.getText().trim());
			this.strategy.thicknessParameter = thickness;
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	private void createUI() {
		
		ColumnPanel main = new ColumnPanel(this.strategy.getName());

		LinePanel l1 = new LinePanel();
		l1.add(new JWidthLabel(Translator
				.swap("ConvexHullStrategy.thicknessParameter"), 150));
		this.thicknessParameter = new JTextField();
		this.thicknessParameter.addActionListener(this);
		// A double prints with a decimal point, so the default shows as 4.0.
		this.thicknessParameter.setText("" + this.strategy.thicknessParameter);
		l1.add(this.thicknessParameter);
		l1.addStrut0();
		main.add(l1);

		LinePanel l2 = new LinePanel();
		l2.add(new JWidthLabel(Translator
				.swap("ConvexHullStrategy.chsSizeLimit"), 150));
		this.maxResolution = new JTextField();
		this.maxResolution.addActionListener(this);
		this.maxResolution.setText("" + this.strategy.chsSizeLimit);
		l2.add(this.maxResolution);
		l2.addStrut0();
		main.add(l2);

		this.setLayout(new BorderLayout());
		this.add(main, BorderLayout.NORTH);
	}
}
