/*
 * Builds the settings form for EllipseFittingStrategy with a single text field for the
 * slab-thickness divisor, pre-filled from the strategy; isCorrect writes the parsed text back into
 * that protected field.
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
 * Configurable panel for EllipseFittingStrategy.
 */
public class EllipseFittingStrategyPanel extends InstantPanel {

	private EllipseFittingStrategy strategy;
	private JTextField thicknessParameter;

	public EllipseFittingStrategyPanel(InstantConfigurable caller) {

		super(caller);
		// The caller must be an EllipseFittingStrategy or this cast throws ClassCastException;
		// createUI then reads the strategy's field.
		this.strategy = (EllipseFittingStrategy) caller;
		createUI();
	}

	/**
	 * Writes the field straight into the strategy. Non-numeric text returns false.
	 */
	@Override
	public boolean isCorrect() {

		try {
			// The assignment happens only after parsing succeeds, so bad text leaves the previous
			// divisor in place.
			this.strategy.thicknessParameter = Double.parseDouble(this.thicknessParameter.getText().trim());
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	private void createUI() {

		ColumnPanel main = new ColumnPanel(this.strategy.getName());

		LinePanel l1 = new LinePanel();
		l1.add(new JWidthLabel(Translator.swap("EllipseFittingStrategy.thicknessParameter"), 150));
		this.thicknessParameter = new JTextField();
		this.thicknessParameter.addActionListener(this);
		// Shows the current divisor, 4.0 by default.
		this.thicknessParameter.setText("" + this.strategy.thicknessParameter);
		l1.add(this.thicknessParameter);
		l1.addStrut0();
		main.add(l1);

		this.setLayout(new BorderLayout());
		this.add(main, BorderLayout.NORTH);
	}
}
