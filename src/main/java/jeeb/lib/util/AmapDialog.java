package jeeb.lib.util;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Base class of the dialogs. Escape and the window close button call escapePressed (), which
 * closes the dialog as not validated unless a subclass does otherwise. setValidDialog (true)
 * closes it as validated; the opener then reads isValidDialog ().
 */
public class AmapDialog extends JDialog {

	/** The main frame of the application, owner of the dialogs built without an owner. */
	protected static JFrame parentFrame;

	private boolean validDialog;

	/**
	 * Sets the main frame of the application.
	 */
	public static void setParentFrame(JFrame frame) {
		parentFrame = frame;
	}

	public AmapDialog() {
		this(parentFrame);
	}

	public AmapDialog(JFrame owner) {
		super(owner);
		init();
	}

	public AmapDialog(JDialog owner) {
		super(owner);
		init();
	}

	public AmapDialog(Window owner) {
		super(owner);
		init();
	}

	private void init() {
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				escapePressed();
			}
		});
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escapePressed");
		getRootPane().getActionMap().put("escapePressed", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				escapePressed();
			}
		});
	}

	/**
	 * Called on Escape and on the window close button: closes the dialog as not validated.
	 */
	protected void escapePressed() {
		setValidDialog(false);
	}

	/**
	 * Sets whether the user validated the dialog, then closes it.
	 */
	public void setValidDialog(boolean validDialog) {
		this.validDialog = validDialog;
		setVisible(false);
		dispose();
	}

	public boolean isValidDialog() {
		return validDialog;
	}

	/**
	 * The given button is pressed by the Enter key.
	 */
	public void setDefaultButton(JButton button) {
		getRootPane().setDefaultButton(button);
	}

	/**
	 * Restores the size stored under the given key in Settings, and stores the size there
	 * each time the dialog is resized.
	 */
	public void activateSizeMemorization(final String key) {
		int w = Settings.getProperty(key + ".width", -1);
		int h = Settings.getProperty(key + ".height", -1);
		if (w > 0 && h > 0)
			setSize(new Dimension(w, h));
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Settings.setProperty(key + ".width", getWidth());
				Settings.setProperty(key + ".height", getHeight());
			}
		});
	}

	/**
	 * The location of the dialog is saved under the key and given back on the next opening
	 * (added for the Simeo lollymangrove dialog).
	 */
	public void activateLocationMemorization(final String key) {
		int x = Settings.getProperty(key + ".x", Integer.MIN_VALUE);
		int y = Settings.getProperty(key + ".y", Integer.MIN_VALUE);
		if (x != Integer.MIN_VALUE && y != Integer.MIN_VALUE)
			setLocation(x, y);
		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				Settings.setProperty(key + ".x", getX());
				Settings.setProperty(key + ".y", getY());
			}
		});
	}

}
