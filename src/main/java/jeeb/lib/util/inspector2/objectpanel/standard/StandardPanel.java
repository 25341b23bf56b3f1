/*
 * Shows a non-collection, non-map, non-array object as a scrollable table of its reflected
 * properties, using StandardModel inside an InspectorTable.
 */
package jeeb.lib.util.inspector2.objectpanel.standard;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;

import jeeb.lib.util.inspector2.AmapInspectorPanel;
import jeeb.lib.util.inspector2.util.InspectorTable;

public class StandardPanel extends JPanel {

	private AmapInspectorPanel inspectorPanel;
	private Object subject;
	private InspectorTable table;
	
	public StandardPanel(AmapInspectorPanel inspectorPanel, Object subject) {
		super(new BorderLayout());
		this.inspectorPanel = inspectorPanel;
		this.subject = subject;
		createUI();
	}
	
	private void createUI () {
		
		// standard properties model
		JPanel content = new JPanel (new BorderLayout());
		StandardModel tm = new StandardModel(inspectorPanel, subject);
		table = new InspectorTable(inspectorPanel, tm);
		JTableHeader header = table.getTableHeader();
		// The table sits inside a content panel rather than being the viewport view, so the scroll
		// pane will not add its header; the header is placed north by hand.
		content.add(header, BorderLayout.NORTH);
		content.add(table, BorderLayout.CENTER);
		
		JScrollPane scrollPane = new JScrollPane();
		// Each scroll-arrow step moves 30 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(30);
		scrollPane.setViewportView(content);

		add(scrollPane, BorderLayout.CENTER);
	}
}
