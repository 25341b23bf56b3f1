/*
 * Combo box model listing a translated "All" entry first, followed by the given archi types.
 * Selection is stored only as a field; nothing is validated or announced.
 */
package jeeb.lib.sketch.extraction;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.Translator;

public class ExtractionTypeComboBoxModel implements ComboBoxModel {

    private Object elementSel;
    private List<Object> types = new ArrayList<Object>();

    public ExtractionTypeComboBoxModel(Set<ArchiType> types) {
        // Index 0 is always the "All" label, so a type is found at its index in the set plus one.
        this.types.add(Translator.swap("TypeComboBoxModel.All"));
        this.types.addAll(types);
    }

    public Object getSelectedItem() {
        return elementSel;
    }

    public void setSelectedItem(Object anItem) {
        this.elementSel = anItem;

    }

    public Object getElementAt(int i) {
        return types.get(i);
    }

    public int getSize() {
        return types.size();
    }

    /**
     * No listeners are kept, so views are not notified when the selection changes.
     */
    public void addListDataListener(ListDataListener arg0) {
    }

    public void removeListDataListener(ListDataListener arg0) {
    }
}
