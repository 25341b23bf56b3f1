/*
 * Lists display choices for an architecture scale: two fixed translated entries (all scales, then
 * geometry only), followed by each distinct scale found among the tree's types in ascending order.
 * Size and elements are recomputed from the tree on each call.
 */
package jeeb.workspace.sunrapp.gui.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.Translator;

public class ScaleComboBoxModel extends AbstractListModel implements
		ComboBoxModel {

	Object currentScale;

	private ArchiModel model;

	public ScaleComboBoxModel(ArchiModel model) {
		this.model = model;
	}

	public Object getSelectedItem() {
		return currentScale;
	}

	public void setSelectedItem(Object anItem) {
		currentScale = anItem;
	}

	public Object getElementAt(int index) {

		if (index == 0) {
			return Translator.swap("XploSketcherManager.allScaleDisplay");
		}

		if (index == 1) {
			return Translator.swap("XploSketcherManager.onlyGeometry");
		}
		// Shifts past the two fixed entries; for types with scales 3, 1, 3 the set is {1, 3}, so
		// index 2 gives 1, index 3 gives 3 and index 4 gives null.
		index -= 2;

		if (model != null && model.getArchiTree() != null) {
			Collection<ArchiType> types = model.getArchiTree().getTypes();

			HashSet<Short> scaleSet = new HashSet<Short>();
			for (ArchiType type : types) {
				short scale = type.getScale();
				scaleSet.add(scale);
			}
			Object[] scaleArray = scaleSet.toArray();
			Arrays.sort(scaleArray);

			if (index >= 0 && index < scaleArray.length) {
				return scaleArray[index];
			}
		}
		return null;
	}

	public int getSize() {
		if (model != null && model.getArchiTree() != null) {
			Collection<ArchiType> types = model.getArchiTree().getTypes();

			HashSet<Short> scaleSet = new HashSet<Short>();
			for (ArchiType type : types) {
				short scale = type.getScale();
				scaleSet.add(scale);
			}

			return scaleSet.size() + 2;
		}
		// Without a tree only the first fixed entry is counted.
		return 1;
	}

}
