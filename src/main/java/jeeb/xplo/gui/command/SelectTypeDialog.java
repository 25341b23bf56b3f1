/*
 * Non-modal dialog that selects architecture nodes by type, with one checkbox for each type the
 * model reports as used. It listens to the sketch model and rebuilds the checkbox list on every
 * sketch event, so the choices follow the model while the dialog is open. Apply gathers the
 * checked types and collects matching nodes from the whole tree, or from the current selection in
 * refine mode. It then passes those nodes to the model's undo manager. Closing removes the
 * listener the constructor registered.
 */
package jeeb.xplo.gui.command;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.conditions.ArchiCollectionFilter;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

public class SelectTypeDialog extends AmapDialog implements ActionListener, SketchController, SketchListener {

	private ArchiModel sm; // object modified by this dialog
	private List<ArchiType> types;
	private Map<JCheckBox, ArchiType> map;

	private Set<ArchiType> selectedTypes;
	
	private JRadioButton replaceSelection;
	private JRadioButton addToSelection;
	private JRadioButton refineSelection;
    private ButtonGroup group1;

	private JPanel content;
	private JButton apply, close, help;

	public SelectTypeDialog(JFrame frame, SketchModel sm) {
		super(frame);
		this.sm = (ArchiModel) sm; // this dialog works only with ArchiModel

		// Registered before the UI exists; close removes it so that later model events stop
		// rebuilding a disposed dialog.
		sm.addSketchListener(this);

		// createUI must run before update, because update fills the content panel that createUI
		// creates.
		createUI();
		update();
		setTitle(Translator.swap("SelectTypeDialog.selectType"));
		
		this.setResizable(true);
		pack();
		this.setModal(false); // so we don't freeze the application there's no
								// OK/Cancel here...
		this.setVisible(true);
	}

	private void update() {
		Collection<ArchiType> allTypes = sm.getUsedTypes();
		// The TreeSet sorts the used types by their natural order and drops any that compare
		// equal, so the checkboxes appear sorted.
		this.types = new ArrayList<ArchiType>(new TreeSet<ArchiType>(allTypes));

		// A fresh map with fresh, unchecked boxes is built on each call, so boxes checked before a
		// model event are not carried over.
		map = new LinkedHashMap<JCheckBox, ArchiType>();

		for (ArchiType t : types) {
			JCheckBox cb = new JCheckBox(t.getTranslatedName());
			this.map.put(cb, t);
		}

		
		ColumnPanel c2 = new ColumnPanel();
		for (JCheckBox cb : map.keySet()) {
			LinePanel l0 = new LinePanel();
			l0.add(cb);
			l0.addGlue();
			c2.add(l0);
		}
		
		JComponent aux = c2;
		// From eight types on, the list goes into a 200 by 200 scroll pane; for example, 5 types
		// show as a plain column and 12 scroll.
		if (this.map.size() >= 8) {
			// Many types: show them in a scroll pane of fixed size
			aux = new JScrollPane(c2);
			aux.setPreferredSize(new Dimension(200, 200));
		}		
		//content pane
        content.removeAll();
        content.add(aux, BorderLayout.CENTER);
        content.validate();
        pack();
        repaint();
	}

	
	
	/**
	 * Called by sketchEvents.
 	 */
	public void sketchHappening(SketchEvent e) {

		update();

	}
	
	/**
	 * Do some checks then select the nodes of the checked types.
	 */
	private void applyAction() {
		try {

			// Rebuilt on each Apply from the boxes' current state.
			selectedTypes = new HashSet<ArchiType>();
			
			// first select selected boxes
			for (JCheckBox cb : map.keySet()) {
				if (cb.isSelected()) {
					ArchiType t = map.get(cb);
					selectedTypes.add(t);
				}
			}
			
			Collection<ArchiNode> items = new ArrayList<ArchiNode>();
			for (jeeb.lib.defaulttype.Type t : selectedTypes) {
				// Refine keeps only nodes that are already selected and of a checked type;
				// otherwise every tree node of each checked type is taken. With no box checked,
				// items stays empty, so replace and refine clear the selection and add changes
				// nothing.
				if (!refineSelection.isSelected()) {				
					// All nodes in type t
					items.addAll(sm.getArchiTree().getNodes(t));

				} else {
					// use currently selected nodes, filter by type
					Collection<ArchiNode> nodes = sm.getSelectedNodes();
					items.addAll(ArchiCollectionFilter.getFilteredNodes(nodes, new EqualTypeCondition((ArchiType)t)));
				} 
			}
			
			// Read before the change so replace and refine can pass it as the set to drop; add
			// passes an empty list and only extends the selection.
			Collection<Item> currentSelection = sm.getSelection();

			if (refineSelection.isSelected() || replaceSelection.isSelected()) {
				// retrieve currently selected and deselect them
				sm.getUndoManager().undoableChangeSelection(this, items, currentSelection);
			} else if (addToSelection.isSelected()) {
				// Change selection via undoManager: nodes selected in tree should
				// also be highlighted
				sm.getUndoManager().undoableChangeSelection(this, items, Collections.EMPTY_LIST);
			}
			
		} catch (Exception e) {
			Log.println(Log.ERROR, "SelectTypeDialog.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(this, Translator.swap("Shared.commandFailed"), e);
		}
	}

	/**
	 * ActionListener interface.
	 */
	public void actionPerformed(ActionEvent evt) {

		if (evt.getSource().equals(apply)) {
			applyAction();

		} else if (evt.getSource().equals(close)) {
			close();

		} else if (evt.getSource().equals(help)) {
			// not written yet

		}

	}

	// Esc pressed = close.
	//
	protected void escapePressed() {
		close();
	}

	// Close - dispose this dialog.
	//
	private void close() {
		// Removing the listener before dispose stops later sketch events from calling update on
		// this dialog; Escape takes the same path.
		sm.removeSketchListener(this);
		this.dispose();
	}

	
	// Create the user interface.
	//
	private void createUI() {

		// Content starts empty and is filled by update, while the mode row and buttons stay fixed
		// at the bottom across rebuilds.
		content = new JPanel(new BorderLayout());

		ColumnPanel c1 = new ColumnPanel();
		{
			LinePanel l1 = new LinePanel();
			// Sub-panel for replace/add to/refine selection
			replaceSelection = new JRadioButton(Translator.swap("Shared.replaceSelection"));
			addToSelection = new JRadioButton(Translator.swap("Shared.addToSelection"));
			refineSelection = new JRadioButton(Translator.swap("Shared.refineSelection"));

			ButtonGroup group1 = new ButtonGroup();
			group1.add(replaceSelection);
			group1.add(addToSelection);
			group1.add(refineSelection);

			replaceSelection.setSelected(true);

			l1.addGlue();
			l1.add(replaceSelection);
			l1.add(addToSelection);
			l1.add(refineSelection);
			l1.addGlue();
			
			c1.add(l1);
		}

		LinePanel controlPanel = new LinePanel();
		controlPanel.addGlue();
		apply = new JButton(Translator.swap("Shared.apply"));
		apply.addActionListener(this);
		controlPanel.add(apply);
		close = new JButton(Translator.swap("Shared.close"));
		close.addActionListener(this);
		controlPanel.add(close);
		help = new JButton(Translator.swap("Shared.help"));
		help.addActionListener(this);
		controlPanel.add(help);

		c1.add(controlPanel);
		c1.addStrut0();
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(c1, BorderLayout.SOUTH);
		this.setDefaultButton(apply);
	}

}
