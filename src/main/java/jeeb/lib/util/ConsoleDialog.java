package jeeb.lib.util;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * A dialog showing the standard output (see ConsoleArea), with optional panels in other tabs.
 * Its text report is the text printed since it was opened.
 */
public class ConsoleDialog extends AmapDialog implements TextReporter {

	private JTabbedPane tabs;

	public ConsoleDialog(Window owner, String title) {
		super(owner);
		setTitle(title);
		tabs = new JTabbedPane();
		tabs.addTab(title, new JScrollPane(ConsoleArea.getInstance()));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		setSize(600, 400);
		setLocationRelativeTo(owner);
	}

	/**
	 * Adds a panel in a new tab.
	 */
	public void addOptionalPanel(JComponent panel) {
		tabs.addTab(panel.getName() == null ? "" + tabs.getTabCount() : panel.getName(), panel);
	}

	public String getTextReport() {
		return ConsoleArea.getConsoleText();
	}

	/**
	 * Closes the dialog and gives the standard output back.
	 */
	protected void escapePressed() {
		ConsoleArea.dispose();
		super.escapePressed();
	}

}
