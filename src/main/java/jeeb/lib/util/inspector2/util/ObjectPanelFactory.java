/*
 * Picks the panel that displays a subject from its runtime type: array, Collection, Map, or any
 * other object.
 */
package jeeb.lib.util.inspector2.util;

import java.util.Collection;
import java.util.Map;

import javax.swing.JPanel;

import jeeb.lib.util.inspector2.AmapInspectorPanel;
import jeeb.lib.util.inspector2.objectpanel.array.ArrayPanel;
import jeeb.lib.util.inspector2.objectpanel.collection.CollectionPanel;
import jeeb.lib.util.inspector2.objectpanel.map.MapPanel;
import jeeb.lib.util.inspector2.objectpanel.standard.StandardPanel;

public class ObjectPanelFactory {
	
    /** 
     * Returns the panel fitting the type of the given subject.
     */
	public static JPanel getObjectPanel(AmapInspectorPanel inspectorPanel, Object subject) {
		// Order matters. Arrays are tested first, and an object that is both a Collection and a
		// Map gets a CollectionPanel. subject must be non-null, or getClass throws.
		if(subject.getClass().isArray()) {
			return new ArrayPanel(inspectorPanel, subject);
		} else if(subject instanceof Collection) {
			return new CollectionPanel(inspectorPanel, (Collection) subject);
		} else if(subject instanceof Map) {
			return new MapPanel(inspectorPanel, (Map) subject);
		} else {
			return new StandardPanel(inspectorPanel, subject);
		}
	}
}
