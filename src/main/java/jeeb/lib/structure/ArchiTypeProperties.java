package jeeb.lib.structure;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Properties of an ArchiType: the attributes that may not be edited on its nodes.
 */
public class ArchiTypeProperties implements Serializable {

	private static final long serialVersionUID = 1L;

	private Set<String> notEditableAttributes = new HashSet<String>();

	public boolean isNotEditableAttribute(String key) {
		return notEditableAttributes.contains(key);
	}

	public void addNotEditableAttribute(String key) {
		notEditableAttributes.add(key);
	}

	public void removeNotEditableAttribute(String key) {
		notEditableAttributes.remove(key);
	}

}
