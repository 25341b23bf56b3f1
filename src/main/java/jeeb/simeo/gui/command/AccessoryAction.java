/*
 * Menu action that adds one new accessory item to the scene model. The accessory manager's items
 * act as prototypes: the first one whose type has the action's translated name is matched, and a
 * fresh instance of its class, built with the no-argument constructor, is added. The new item is a
 * new object made by that constructor, not a copy of the prototype's state.
 */
package jeeb.simeo.gui.command;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.AccessoryManager;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.MainFrame;

/**
 * Insert > (accessory): adds a new accessory of the scene model, the one whose type has the given
 * translated name.
 */
public class AccessoryAction extends AbstractAction implements SketchController {

	private MainFrame frame;
	private SceneModel sceneModel;
	private String translatedName;

	public AccessoryAction(MainFrame frame, SceneModel sceneModel, String translatedName) {
		super(translatedName);
		this.frame = frame;
		this.sceneModel = sceneModel;
		this.translatedName = translatedName;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			AccessoryManager accMan = sceneModel.getAccessoryManager();
			for (String accName : accMan.getAccessoryNames()) {
				SceneItem model = accMan.getAccessory(accName);
				// Matching is by the translated name that also labels the menu item; when no name
				// matches, nothing happens.
				if (model.getType().getTranslatedName().equals(translatedName)) {
					SceneItem item = model.getClass().getDeclaredConstructor().newInstance();
					Collection<Item> items = new ArrayList<Item>();
					items.add(item);
					// Added directly to the model, not through the undo manager, with this action
					// as the controller of the change.
					sceneModel.addItems(this, new SimpleAddInfo(item.getType(), items));
					return;
				}
			}
		} catch (Throwable t) {
			Log.println(Log.ERROR, "AccessoryAction.actionPerformed ()", "Could not add accessory " + translatedName, t);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), t);
		}
	}

}
