/*
 * Supplies a combo box with the model's attribute keys, sorted without regard to case, after a
 * leading empty entry at index 0. Both getSize and getElementAt rebuild the sorted set from the
 * model on each call, so the list always reflects the current keys.
 */
package jeeb.workspace.sunrapp.gui.util;

import java.util.Comparator;
import java.util.TreeSet;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

import jeeb.lib.sketch.archi.kernel.ArchiModel;

public class AttributeComboBoxModel implements ComboBoxModel {

	private Object elementSel;

	private ArchiModel model;

	public AttributeComboBoxModel(ArchiModel model) {
		this.model = model;
	}

	public Object getSelectedItem() {
		return elementSel;
	}

	public void setSelectedItem(Object anItem) {
		elementSel = anItem;
	}

	public Object getElementAt(int index) {

		Object[] elements = null;
		if (model != null && model.getArchiTree() != null) {

			// The comparator ignores case, so keys such as "Area" and "area" collapse into one
			// entry, keeping whichever was added first; keys "Length" and "area" give size 3, with
			// index 1 "area" and index 2 "Length".
			TreeSet sortedSet = new TreeSet(new Comparator<String>() {

				@Override
				public int compare(String o1, String o2) {
					String s1 = o1.toString().toUpperCase();
					String s2 = o2.toString().toUpperCase();
					return s1.compareTo(s2);
				}

			});

			sortedSet.addAll(model.getAttributeKeys());

			elements = sortedSet.toArray();

			// Index 0 is the empty entry, attribute keys follow
			if (index > 0 && index < elements.length + 1) {
				return elements[index - 1];
			}
		}
		// Index 0, an out-of-range index and a model without a tree all yield the empty string.
		return "";
	}

	public int getSize() {
		if (model != null && model.getArchiTree() != null) {

			// Keys that differ only in case count as one entry, as in getElementAt.
			TreeSet sortedSet = new TreeSet(new Comparator<String>() {

				@Override
				public int compare(String o1, String o2) {
					return o1.toString().toUpperCase().compareTo(o2.toString().toUpperCase());
				}

			});
			sortedSet.addAll(model.getAttributeKeys());

			return sortedSet.size() + 1;
		}

		return 0;
	}

	public void addListDataListener(ListDataListener l) {
	}

	public void removeListDataListener(ListDataListener l) {
	}

}
