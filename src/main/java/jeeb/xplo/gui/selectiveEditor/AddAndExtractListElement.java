package jeeb.xplo.gui.selectiveEditor;

import java.util.ArrayList;
import java.util.Collections;

import jeeb.lib.util.autoui.editors.ListElementComparable;

public class AddAndExtractListElement {
	
	

	/**
	 * Returns the first element of the list whose index equals the given index, or null.
	 */
public static ListElementComparable extraire (Object index,ArrayList<ListElementComparable> list)  {
	for (ListElementComparable element : list){
		if (element.getIndex().equals(index)) return element;
	}
	return null;
}
	
/**
 * Removes every entry whose index equals the new element's index, then appends the element and
 * re-sorts, so afterwards the list holds only this entry for that index and stays in natural
 * order.
 */
public static void addToAnIndexedList (ListElementComparable element, ArrayList<ListElementComparable> list)  {
	Object index = element.getIndex();
	final int numItems = list.size();
	// copy so that removals do not disturb the iteration
	ListElementComparable[] table = new ListElementComparable[numItems];
	for (int i = 0 ; i < numItems; i++) {
		table[i] = list.get(i);
	}
	for (ListElementComparable elem : table) {
		if (elem.getIndex().equals(index)) list.remove(elem);
	}
	list.add(element);	
	Collections.sort(list);	
}
	
	
}
