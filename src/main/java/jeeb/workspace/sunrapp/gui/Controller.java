package jeeb.workspace.sunrapp.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The controller dock of the main frame: the summary of the simulation's state.
 */
public class Controller extends JPanel {

	private static final long serialVersionUID = 1L;

	public Controller(MainFrame frame) {
		setLayout(new BorderLayout());
		add(new Summary(frame), BorderLayout.NORTH);
	}

}
