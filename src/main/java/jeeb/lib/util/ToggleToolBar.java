package jeeb.lib.util;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A tool bar of toggle buttons, one of them selected at a time.
 */
public class ToggleToolBar extends JToolBar {

	private ButtonGroup group = new ButtonGroup();

	public JToggleButton add(JToggleButton b) {
		group.add(b);
		super.add(b);
		return b;
	}

}
