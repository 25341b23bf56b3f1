/*
 * Checks the inspector's summaries and navigation. Tools.getSummaryLine describes arrays by type,
 * dimension and sizes. An AmapInspectorPanel built on a map shows a MapPanel, and its MapModel
 * rows give the key, a FocusButton or null, and a summary. Clicking a FocusButton swaps the view
 * to a CollectionPanel, and the back button restores the MapPanel. StandardModel lists getters as
 * properties.
 */
package jeeb.lib.util.inspector2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jeeb.lib.util.inspector2.objectpanel.collection.CollectionPanel;
import jeeb.lib.util.inspector2.objectpanel.map.MapModel;
import jeeb.lib.util.inspector2.objectpanel.map.MapPanel;
import jeeb.lib.util.inspector2.objectpanel.standard.StandardModel;
import jeeb.lib.util.inspector2.util.FocusButton;
import jeeb.lib.util.inspector2.util.Tools;

import org.junit.jupiter.api.Test;

class AmapInspectorPanelTest {

	/**
	 * Searches depth first and tests each child before its own children, returning the first
	 * component of the type, or null when none is found.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	void arraySummariesGiveTheDimensionsAndSizes() {
		// The sizes come from the outer length and the first row: {{1,2,3},{4}} gives 2x3, and the
		// second row's length of 1 does not appear.
		assertEquals("int[][], dim 2, size 2x3", Tools.getSummaryLine(new int[][] { { 1, 2, 3 }, { 4 } }));
		assertEquals("String[], dim 1, size 2", Tools.getSummaryLine(new String[] { "a", "b" }));
	}

	@Test
	void aFocusButtonShowsTheValueAndBackReturnsToTheMap() {
		// A LinkedHashMap keeps insertion order, so "count" is row 0 and "names" is row 1.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("count", 3);
		map.put("names", List.of("a", "b"));
		AmapInspectorPanel inspector = new AmapInspectorPanel(map);
		assertTrue(find(inspector, MapPanel.class) != null);

		// This model reads the same map as the inspector's own. Column 0 is the key, column 1 the
		// FocusButton or null, column 2 the summary.
		MapModel model = new MapModel(inspector, map);
		assertEquals("count", model.getValueAt(0, 0));
		assertNull(model.getValueAt(0, 1)); // a boxed number has nothing to inspect
		assertEquals("List - 2 items", model.getValueAt(1, 2));

		((FocusButton) model.getValueAt(1, 1)).doClick();
		assertTrue(find(inspector, CollectionPanel.class) != null);
		assertNull(find(inspector, MapPanel.class));

		// After the swap, the first JButton in the tree is the one taken as the back button.
		javax.swing.JButton back = find(inspector, javax.swing.JButton.class);
		back.doClick();
		assertTrue(find(inspector, MapPanel.class) != null);
	}

	/** An AtomicInteger has a getter named plain get: it is a property of its own name. */
	@Test
	void aGetterNamedGetIsAProperty() {
		// No inspector is given, so the model is only read here, never navigated.
		StandardModel model = new StandardModel(null, new AtomicInteger(3));
		int row = 0;
		while (!"get".equals(model.getValueAt(row, 0))) row++;
		// The property's summary equals the summary of the boxed 3 that get returns.
		assertEquals(Tools.getSummaryLine(3), model.getValueAt(row, 2));
	}
}
