/*
 * Prunes the items selected in the ArchiModel through an undoable command. The constructor sets
 * the saw icons, binds Ctrl+Minus in the top window and registers with Current. Notifications from
 * Current drive somethingHappened, which enables the action only while the current step's scene is
 * editable. execute copies the selection and passes it, with the model, to UndoablePruneItems.
 * Errors are printed and reported through Status rather than thrown.
 */
package jeeb.xplo.gui.toolbar;

import capsis.commongui.projectmanager.Current;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.JeebSceneInterface;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.util.Status;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.xplo.kernel.undo.UndoablePruneItems;

/**
 * 
 * Prune all selected objects from the model scene, with undo
 * 
 *
 */
public class PruneAction extends AbstractAction implements ActionCommand,
		SketchController, Listener {

	/**
	 * Set by casting the constructor's SketchModel, which therefore must be an ArchiModel or the
	 * constructor throws ClassCastException.
	 */
	private ArchiModel sketchModel;

	/**
	 * 
	 * Standard constructor, with a sketchModel
	 * 
	 */
	public PruneAction(String text, ImageIcon icon, String desc,
			Integer mnemonic, SketchModel sketchModel) {

		super(text, icon);
		if (icon == null) {
			ImageIcon smallIcon = IconLoader.getIcon("scie_16.png");
			ImageIcon largeIcon = IconLoader.getIcon("scie_24.png");
			putValue(SMALL_ICON, smallIcon);
			putValue("SwingLargeIconKey", largeIcon);
		}
		putValue(SHORT_DESCRIPTION, desc);
		putValue(MNEMONIC_KEY, mnemonic);
		this.sketchModel = (ArchiModel) sketchModel;
		Window topWindow = sketchModel.getFacade().getTopWindow();
		if (topWindow != null) {
			JRootPane rootPane = ((RootPaneContainer) topWindow).getRootPane();
			KeyStroke pruneStroke = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
					ActionEvent.CTRL_MASK);
			rootPane.registerKeyboardAction(this, pruneStroke,
					JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
		// The enabled state changes only on Current's notifications; until the first one, the
		// action keeps AbstractAction's default of enabled.
		Current.getInstance().addListener(this);
	}

	@Override
	public void somethingHappened(ListenedTo l, Object param) {
		// Any failure, such as no current step, no scene, or a scene that is not a
		// JeebSceneInterface, disables the action.
		try {
			JeebSceneInterface scene = (JeebSceneInterface) Current
					.getInstance().getStep().getScene();
			setEnabled(scene.isEditable());
		} catch (Exception e) {
			setEnabled(false);
		}
	}

	/**
	 * Implementation ActionListener.
	 */
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	/**
	 * The action to execute: prune all selected objects from their model
	 * 
	 */

	public int execute() {

		try {
			// The selection is copied into a new list, so later changes to the model's selection
			// do not alter what the command receives.
			Collection<Item> itemsSelectionned = new ArrayList<Item>(
					sketchModel.getSelection());
			new UndoablePruneItems(this, sketchModel, itemsSelectionned)
					.execute();

		} catch (Exception exc) {
			System.out.println("PruneAction exception: " + exc);
			Status.print(exc);
		}

		// Always returns 0, even when the prune failed.
		return 0;

	}

}
