package jeeb.lib.util.inspector2.objectpanel.collection;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jeeb.lib.util.inspector2.AmapInspectorPanel;
import jeeb.lib.util.inspector2.objectpanel.array.ArrayPanel;
import jeeb.lib.util.inspector2.util.InspectorTable;

/**
 * Shows the elements of a collection in their iteration order, one row each: index, zoom button,
 * value summary.
 */
public class CollectionPanel extends JPanel {

	public CollectionPanel(AmapInspectorPanel inspectorPanel, Collection subject) {
		super(new BorderLayout());
		InspectorTable table = new InspectorTable(inspectorPanel, new ArrayPanel.ElementsModel(inspectorPanel,
				subject.toArray(), false));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getVerticalScrollBar().setUnitIncrement(30);
		add(scrollPane, BorderLayout.CENTER);
	}
}
