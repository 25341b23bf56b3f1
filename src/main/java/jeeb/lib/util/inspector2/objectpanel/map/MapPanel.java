/*
 * Shows a Map subject in a scrollable table that can switch between two views: the map's entries,
 * built from MapModel, or the map object's own reflected properties, built from StandardModel. Two
 * radio buttons in one ButtonGroup pick the view. Each click rebuilds a table inside the shared
 * viewPanel and stores the choice in Settings under "inspector2.MapPanel.elements". At
 * construction, resetUI reads that setting and clicks the matching button, so the view chosen last
 * is restored for the next map.
 */
package jeeb.lib.util.inspector2.objectpanel.map;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;

import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.gui.NorthPanel;
import jeeb.lib.util.inspector2.AmapInspectorPanel;
import jeeb.lib.util.inspector2.objectpanel.standard.StandardModel;
import jeeb.lib.util.inspector2.util.InspectorTable;

public class MapPanel extends JPanel implements ActionListener {
	
	private AmapInspectorPanel inspectorPanel;
	/**
	 * The same map goes to both models: MapModel for its entries, and StandardModel, which
	 * reflects on the map object itself.
	 */
	private Map subject;
	private InspectorTable table1;
	private InspectorTable table2;
	private JRadioButton properties;
	private JRadioButton elements;
	private JPanel content;
	/**
	 * Holds the current table and its header. Because this panel, not the table, is the viewport
	 * view, the scroll pane does not supply the header, so it is added here by hand.
	 */
	private JPanel viewPanel;
	private JScrollPane scrollPane;
	
	public MapPanel(AmapInspectorPanel inspectorPanel, Map subject) {
		super(new BorderLayout());
		this.inspectorPanel = inspectorPanel;
		this.subject = subject;
		resetUI();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the two radio buttons register this listener.
		if(e.getSource().equals(properties)) propertiesAction();
		else if(e.getSource().equals(elements)) elementsAction();
	}
	
	private void propertiesAction() {
		// Drops the previous header and table so the panel holds only the new view.
		viewPanel.removeAll();
		
		StandardModel tm1 = new StandardModel(inspectorPanel, subject);
		table1 = new InspectorTable(inspectorPanel, tm1);
		
		JTableHeader header1 = table1.getTableHeader();
		
		viewPanel.add(header1, BorderLayout.NORTH);
		viewPanel.add(table1, BorderLayout.CENTER);
		// Re-installs viewPanel as the viewport view after its children change.
		scrollPane.setViewportView(viewPanel);
		
		// Remembers the properties view, so the next MapPanel opens on it.
		Settings.setProperty("inspector2.MapPanel.elements", false);
	}
	
	private void elementsAction() {
		viewPanel.removeAll();
		
		MapModel tm2 = new MapModel(inspectorPanel, subject);
		table2 = new InspectorTable(inspectorPanel, tm2);
		
		JTableHeader header2 = table2.getTableHeader();
		
		viewPanel.add(header2, BorderLayout.NORTH);
		viewPanel.add(table2, BorderLayout.CENTER);
		scrollPane.setViewportView(viewPanel);
		
		Settings.setProperty("inspector2.MapPanel.elements", true);
	}
	
	private void resetUI() {
		content = new JPanel(new BorderLayout());
		
		viewPanel = new JPanel(new BorderLayout());
		
		scrollPane = new JScrollPane();
		// Each scroll-arrow step moves 30 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(30);
		content.add(scrollPane, BorderLayout.CENTER);
		
		elements = new JRadioButton(Translator.swap("MapPanel.elements"));
		elements.addActionListener(this);
		properties = new JRadioButton(Translator.swap("MapPanel.properties"));
		properties.addActionListener(this);
		ButtonGroup group = new ButtonGroup();
		group.add(elements);
		group.add(properties);
		
		LinePanel buttonsPanel = new LinePanel();
		buttonsPanel.add(new JLabel(Translator.swap("MapPanel.map") + " : "));
		buttonsPanel.add(elements);
		buttonsPanel.add(properties);
		buttonsPanel.addGlue();
		content.add(new NorthPanel(buttonsPanel), BorderLayout.NORTH);
		
		add(content, BorderLayout.CENTER);
		
		// doClick fires actionPerformed, which builds the first table. It must run after the
		// scroll pane, viewPanel and listeners exist. With no stored setting, the default true
		// opens the elements view.
		if(Settings.getProperty("inspector2.MapPanel.elements", true)) elements.doClick();
		else properties.doClick();
	}
	
}
