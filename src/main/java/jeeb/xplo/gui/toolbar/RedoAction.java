/*
 * Redoes the last undone change on the model's undo manager. The constructor sets the redo icons
 * and binds Ctrl+Y in the top window when one exists. execute asks the handler for its model on
 * every call, so it follows whatever model the handler holds at that moment.
 */
package jeeb.xplo.gui.toolbar;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;

public class RedoAction extends AbstractAction implements ActionCommand {

	/**
	 * Source of the model at each execute; this action keeps no model of its own.
	 */
	private EditionToolBar handler;

	/**
	 * 
	 * Standard constructor, with handler
	 * 
	 * 
	 */

	public RedoAction(String text, ImageIcon icon, String desc,
			Integer mnemonic, EditionToolBar handler, SketchModel sketchModel) {
		super(text, icon);
		if (icon == null) {
			ImageIcon smallIcon = IconLoader.getIcon("redo_16.png");
			ImageIcon largeIcon = IconLoader.getIcon("redo_24.png");
			putValue(SMALL_ICON, smallIcon);
			putValue("SwingLargeIconKey", largeIcon);
		}
		putValue(SHORT_DESCRIPTION, desc);
		putValue(MNEMONIC_KEY, mnemonic);
		this.handler = handler;
		// The shortcut is bound only when the facade has a top window; the sketchModel argument is
		// used just for this lookup.
		Window topWindow = sketchModel.getFacade().getTopWindow();
		if (topWindow != null) {
			JRootPane rootPane = ((RootPaneContainer) topWindow).getRootPane();
			KeyStroke redoStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y,
					ActionEvent.CTRL_MASK);
			rootPane.registerKeyboardAction(this, redoStroke,
					JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
	}

	/**
	 * Implementation ActionListener.
	 * 
	 */
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	/**
	 * The action to execute: redo last action, using undo manager
	 * 
	 */
	public int execute() {
		// Nothing is caught here, so any exception from the undo manager, for example with nothing
		// to redo, passes to the caller.
		handler.getModel().getUndoManager().redo();

		return 0;

	}

}
