/*
 * Builds the vertex adder's toolbar panel: a list of strategy names, buttons that rerun, enlarge,
 * shrink or continue from the selected vertex, and a scroll area showing the chosen strategy's
 * configuration panel. Button presses call back into the VertexAdder, which works on the scan
 * model's selected vertex. Picking another name in the list swaps the strategy on both this panel
 * and the VertexAdder, then refreshes the scroll area.
 */
package jeeb.scan.gui.vertexadder;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.vecmath.Vector3d;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.MainFrame;

/** GUI for the Vertex Adder to run the vertex maker directly. */
public class VertexAdderPanel extends JPanel implements ActionListener, ListSelectionListener, SketchController {

	/** Reference to the VertexAdder. */
	private VertexAdder vertexAdder;
	
	/** The current strategy. */
	private VertexAdderStrategy currentStrategy;
	
	/** The strategy list. */
	private JList list;
	
	/** Rerun the Vertex Maker. */
	private JButton rerun;
	
	/** Enlarge the selected vertex and rerun. */
	private JButton more;
	
	/** Shrink the selected vertex and rerun. */
	private JButton less;
	
	/** Run the next vertex. */
	private JButton next;
	
	/** Reset the reference vertex. */
	private JButton resetReferenceVertex;
	
	/** Enable or disable reference vertex. */
	private JCheckBox enableReferenceVertex;
		
	/** Container for the strategy panel. */
	private JScrollPane strategyPanel;
	
	/** Constructor for the VertexAdder panel in the ToolBar. */
	public VertexAdderPanel(VertexAdder vertexAdder) {
		this.vertexAdder = vertexAdder;
		
		// Initial strategy.
		currentStrategy = vertexAdder.getStrategy();
		
		// createUI must run first because updateStrategyPanel puts the strategy's panel into the
		// scroll pane that createUI creates.
		createUI(); 
		updateStrategyPanel();
	}
		
	@Override
	public void actionPerformed(ActionEvent e) {
		// The wait cursor covers the strategy run started by the buttons, and the last line of
		// this method restores the default cursor.
		MainFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		if(e.getSource().equals(rerun)) {
			vertexAdder.runEdition();
		}
		else if(e.getSource().equals(more)) {
			// Enlarging stretches B away from A by 1.25 before the rerun, so the rerun reads the
			// already changed selected vertex.
			changeAB(1.25d);
			vertexAdder.runEdition();
		}
		else if(e.getSource().equals(less)) {
			// 0.8 is the inverse of 1.25, so one less press undoes one more press.
			changeAB(0.8d);
			vertexAdder.runEdition();
		}
		else if(e.getSource().equals(next)) {
			vertexAdder.computeNextVertex();
		}
		else if(e.getSource().equals(enableReferenceVertex)) {
			boolean yep = enableReferenceVertex.isSelected();
			Settings.setProperty("VertexAdder.enableReferenceVertex", yep);
			// Written straight into the adder's field, so the next computeVertex call uses or
			// ignores the reference vertex right away.
			vertexAdder.enableReferenceVertex = yep;
		}
		else if(e.getSource().equals(resetReferenceVertex)) {
			vertexAdder.setReferenceVertex(null);
			vertexAdder.updateTopologyInPanel3D();
		}
		MainFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/** Scale the AB segment of the current selected vertex. */
	private Vertex changeAB(double ratio) {
		Vertex selected = vertexAdder.getScanModel().getSelectedVertex();
		if (selected == null) return null;
		
		// B is moved along AB and A stays fixed. With A=(0,0,0), B=(2,0,0) and ratio 1.25, AB
		// becomes (2.5,0,0) and B becomes (2.5,0,0). The vertex is changed in place.
		Vector3d vectorAB = new Vector3d(selected.b.x - selected.a.x, selected.b.y - selected.a.y, selected.b.z - selected.a.z);
		vectorAB.scale(ratio);
		selected.b.add(selected.a, vectorAB);
		return selected;
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if(e.getSource().equals(list)) {
			String name = (String) list.getSelectedValue();
			// Choosing the strategy already in use returns early, so the current strategy object
			// and its panel are kept.
			if(currentStrategy != null && currentStrategy.getName().equals(name)) { // Do nothing, this is the same strategy.
				return;
			}
			
			currentStrategy = StrategyFactory.getStrategy(name); // New object.
			// setStrategy also stores the strategy name in Settings, so the VertexAdder
			// constructor restores this choice next time.
			vertexAdder.setStrategy(currentStrategy);
			updateStrategyPanel();
		}
	}
	
	/** Update the strategy panel, based on current selected. */
	public void updateStrategyPanel() {
		if(currentStrategy == null) return;
		
		// The scroll pane's view is replaced with the new strategy's panel. revalidate and repaint
		// are then needed so Swing lays out and shows the swapped component.
		InstantPanel p = currentStrategy.getInstantPanel();		
		strategyPanel.getViewport().setView(p); 
		
        revalidate();
        repaint();
	}
	
	/** Create the GUI. */
	@SuppressWarnings("unchecked")
	private void createUI() {
		setLayout(new BorderLayout());
		
		ColumnPanel main = new ColumnPanel(Translator.swap("VertexAction.name"));
		LinePanel l1 = new LinePanel();
		{			
			
			Vector names = new Vector<String>(StrategyFactory.getStrategyNames());
			list = new JList(names);
			// The initial selection is set before the listener is added, so it does not fire
			// valueChanged.
			list.setSelectedValue(vertexAdder.getStrategy().getName(), true);
			list.addListSelectionListener(this);
			list.setVisibleRowCount(4);
			l1.add(new JScrollPane(list));
			
			ColumnPanel col = new ColumnPanel(0, 4);
			{
				LinePanel la = new LinePanel(0, 4);
				{
					more = new JButton();
					more.setToolTipText(Translator.swap("VertexAdder.more"));
					more.setIcon(IconLoader.getIcon("plus_16.png"));
					more.addActionListener(this);
					MainFrame.formatButton(more);
					la.add(more);
					la.addGlue();
				}
				col.add(la);
				
				LinePanel lb = new LinePanel(0, 4);
				{
					rerun = new JButton();
					rerun.setToolTipText(Translator.swap("VertexAdder.rerun"));
					rerun.setIcon(IconLoader.getIcon("update-16.png"));
					rerun.addActionListener(this); 
					MainFrame.formatButton(rerun);
					lb.add(rerun);
					
					next = new JButton();
					next.setToolTipText(Translator.swap("VertexAdder.next"));
					next.setIcon(IconLoader.getIcon("next_16.png"));
					next.addActionListener(this);
					MainFrame.formatButton(next);
					lb.add(next);

					lb.addGlue();
				}
				col.add(lb);
				
				LinePanel lc = new LinePanel(0, 4);
				{
					less = new JButton();
					less.setToolTipText(Translator.swap("VertexAdder.less"));
					less.setIcon(IconLoader.getIcon("minus_16.png"));
					less.addActionListener(this); 
					MainFrame.formatButton(less);
					lc.add(less);
					lc.addGlue();
				}
				col.add(lc);
				
				col.addStrut0();
			}
			
			l1.add(col);
						
			l1.addStrut0();
		}
		main.add(l1);
		
		// The scroll pane starts empty and is filled by updateStrategyPanel.
		strategyPanel = new JScrollPane();
		
		add(main, BorderLayout.NORTH);
		add(strategyPanel, BorderLayout.CENTER);
	}
	
}
