package jeeb.xplo.gui.selectiveEditor;

import java.util.ArrayList;

import jeeb.lib.util.autoui.editors.ListElementComparable;

public interface ParamWithIndexedLists {
	
	/**
	 * 
	 * return method of the parameter-class which allows to generate the value 
	 * of a ListElemnntComparable with a given index of type index and a given
	 * list rpresentative of the field
	 * 
	 */
	public ListElementComparable value(Object index, ArrayList<ListElementComparable> list);

}
