package jeeb.lib.util.task;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The bottom line of a main frame: the last status message (see StatusDispatcher) and the
 * monitors of the running tasks.
 */
public class StatusBar extends JPanel {

	private JLabel label;

	public StatusBar() {
		super(new BorderLayout());
		label = new JLabel(" ");
		label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		add(label, BorderLayout.CENTER);
		add(new TaskManagerView(TaskManager.getInstance(), true), BorderLayout.EAST);
	}

	/** Shows the message (may be called from any thread). */
	public void print(final String message) {
		final String text = (message == null || message.length() == 0) ? " " : message;
		if (SwingUtilities.isEventDispatchThread()) {
			label.setText(text);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					label.setText(text);
				}
			});
		}
	}

	public String getText() {
		return label.getText();
	}
}
