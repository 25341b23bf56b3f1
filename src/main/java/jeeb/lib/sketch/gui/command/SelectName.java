package jeeb.lib.sketch.gui.command;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.Translator;

/**
 * Selects the items whose name holds the text typed by the user (ignoring case).
 */
public class SelectName extends SelectionCommand {

	public SelectName(JFrame frame) {
		super(Translator.swap("SelectName"), null, frame);
	}

	@Override
	protected Collection<Item> chooseItems(SketchModel model) {
		String text = JOptionPane.showInputDialog(frame, Translator.swap("SelectName.name"));
		if (text == null) {
			return null;
		}
		return getItems(model, text);
	}

	/** The items of the model whose name holds the text, ignoring case. */
	public static Collection<Item> getItems(SketchModel model, String text) {
		String t = text.toLowerCase();
		Collection<Item> items = new ArrayList<Item>();
		for (Item i : model.getAllItems()) {
			if (i.getName() != null && i.getName().toLowerCase().contains(t)) {
				items.add(i);
			}
		}
		return items;
	}
}
