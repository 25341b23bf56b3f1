/*
 * Undoes the last change on the model's undo manager. The constructor sets the undo icons and
 * binds Ctrl+Z in the top window when one exists. execute asks the handler for its model on every
 * call, so it follows whatever model the handler holds at that moment.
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

public class UndoAction extends AbstractAction implements ActionCommand {

	private EditionToolBar handler;

	/**
	 * 
	 * Standard constructor, with handler
	 * 
	 * 
	 */
	public UndoAction(String text, ImageIcon icon, String desc,
							Integer mnemonic, EditionToolBar handler, SketchModel sketchModel) {
		super(text, icon);
		if (icon == null) {
			ImageIcon smallIcon = IconLoader.getIcon("undo_16.png");
			ImageIcon largeIcon = IconLoader.getIcon("undo_24.png");
			putValue(SMALL_ICON, smallIcon);
			putValue("SwingLargeIconKey", largeIcon);
		}
		putValue(SHORT_DESCRIPTION, desc);
		putValue(MNEMONIC_KEY, mnemonic);	
		
		// The sketchModel argument is used only to find the top window for the shortcut.
		Window topWindow = sketchModel.getFacade().getTopWindow();
		if (topWindow!=null) {
			JRootPane rootPane = ((RootPaneContainer)topWindow).getRootPane() ; 		
			KeyStroke undoStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK) ; 		
			rootPane.registerKeyboardAction(this, undoStroke, JComponent.WHEN_IN_FOCUSED_WINDOW) ; 
		}
		// execute needs the handler, and the binding above fires only on later key events, after
		// the constructor has returned.
		this.handler=handler;
	}	

	/**
	 * Implementation of ActionListener.
	 */
	public void actionPerformed(ActionEvent e) {
		execute();
	}


	/**
	 * Execute the action undo
	 */
	public int execute() {
			// Nothing is caught here, so any exception from the undo manager, for example with
			// nothing to undo, passes to the caller.
			handler.getModel().getUndoManager().undo();
		return 0;
		
	}
	

}
