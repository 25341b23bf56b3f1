/*
 * Sets a random stem twist on every selected mockup and pushes the changed items to the scene
 * model. The shared static twist also serves TwistManually, which passes a fixed angle instead of
 * a generator.
 */
package jeeb.simeo.gui.command;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import javax.swing.AbstractAction;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.MainFrame;
import jeeb.simeo.module.edito.model.EditoMockup;

/**
 * Selection > Twist randomly: turns each selected mockup about its stem by a random angle.
 */
public class TwistRandomly extends AbstractAction implements ActionCommand, SketchController {

	private static String name = Translator.swap("TwistRandomly");

	private MainFrame frame;
	/**
	 * One generator lives as long as the command, so repeated runs keep drawing from the same
	 * sequence.
	 */
	private Random random = new Random();

	public TwistRandomly(MainFrame frame) {
		super(name, null);
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			// A null angle makes twist draw a random angle for each mockup.
			return twist(frame.getFrontEnd().getSceneModel(), this, null, random);
		} catch (Throwable e) {
			Log.println(Log.ERROR, "TwistRandomly.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	/**
	 * Sets the stem twist of the selected mockups: the given angle (degrees), or a random one in
	 * [0, 360[ if null; returns 1 if no mockup is selected.
	 */
	static int twist(SceneModel model, SketchController controller, Double angle, Random random) throws Exception {
		Collection<Item> items = new ArrayList<Item>();
		// Only embedded EditoMockups are changed; other selected items are left as they are.
		for (Item i : model.getSelection()) {
			if (i instanceof EmbeddingItem && ((EmbeddingItem) i).getElement() instanceof EditoMockup) {
				EditoMockup m = (EditoMockup) ((EmbeddingItem) i).getElement();
				// nextDouble is in [0, 1), so the angle falls in [0, 360) and each mockup gets its
				// own draw.
				m.setStemTwist(angle != null ? angle : random.nextDouble() * 360);
				items.add(i);
			}
		}
		// Nothing selected is reported in the status bar instead of raising an error.
		if (items.isEmpty()) {
			StatusDispatcher.print(Translator.swap("TwistRandomly.noMockupSelected"));
			return 1;
		}
		// The scene model gets all changed items in one updateItems call, after every twist has
		// been set.
		model.updateItems(controller, items);
		StatusDispatcher.print(items.size() + " " + Translator.swap("TwistRandomly.twisted"));
		return 0;
	}

}
