package jeeb.lib.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * A panel configuring an InstantConfigurable with no validation button: on each action of its
 * components, if the panel content is correct, the configurable is told at once.
 */
public abstract class InstantPanel extends JPanel implements ActionListener {

	protected InstantConfigurable caller;

	public InstantPanel(InstantConfigurable caller) {
		super();
		this.caller = caller;
	}

	/**
	 * Checks the panel content, and may store it in the configurable.
	 */
	public abstract boolean isCorrect();

	public void actionPerformed(ActionEvent e) {
		if (isCorrect())
			caller.actionPerformed(e);
	}

}
