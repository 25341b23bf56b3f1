package jeeb.lib.util.gui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Keeps a component at the top of the space it is given (at its preferred height).
 */
public class NorthPanel extends JPanel {

	public NorthPanel(JComponent component) {
		super(new BorderLayout());
		add(component, BorderLayout.NORTH);
	}
}
