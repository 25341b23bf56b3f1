// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.reflect;

import java.util.HashMap;
import java.util.Map;

/** An annotation of the given type and its values. */
public class AnnotationImpl implements Annotation {

	private Class<?> type;
	private Map<String, Object> values = new HashMap<String, Object>();

	public AnnotationImpl(Class<?> type) {
		this.type = type;
	}

	public AnnotationImpl setValue(String name, Object value) {
		values.put(name, value);
		return this;
	}

}
