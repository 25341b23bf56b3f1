/*
 * Shows the model's types in a list dialog and returns every item of the types the user picks,
 * which SelectionCommand then makes the new selection. The list starts with no type chosen.
 */
package jeeb.lib.sketch.gui.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.Translator;

/**
 * Selects all the items of the types chosen by the user.
 */
public class SelectType extends SelectionCommand {

	public SelectType(JFrame frame) {
		super(Translator.swap("SelectType"), null, frame);
	}

	@Override
	protected Collection<Item> chooseItems(SketchModel model) {
		JList<Type> list = new JList<Type>(new ArrayList<Type>(model.getTypes()).toArray(new Type[0]));
		int r = JOptionPane.showConfirmDialog(frame, new JScrollPane(list), Translator.swap("SelectType"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Cancel or closing the dialog gives null, so the caller leaves the selection as it is.
		if (r != JOptionPane.OK_OPTION) {
			return null;
		}
		// OK with no type chosen gives an empty list, so no items are returned.
		return getItems(model, list.getSelectedValuesList());
	}

	/** The items of the given types. */
	public static Collection<Item> getItems(SketchModel model, List<Type> types) {
		Collection<Item> items = new ArrayList<Item>();
		// Items are gathered type by type, in the order of the chosen types.
		for (Type t : types) {
			items.addAll(model.getItems(t));
		}
		return items;
	}
}
