/*
 * Non-modal dialog that replaces the current selection with the nodes a traversal function reaches
 * from it. Each selected node is passed to TraversalFunction with the chosen
 * EnumTraversalFunction, and all returned nodes together become the new selection. createUI offers
 * every enum value, and Apply runs applyAction, which routes the change through the model's undo
 * manager. Unlike the type and topology dialogs, there is no add or refine mode, so the result
 * always replaces the old selection.
 */
package jeeb.xplo.gui.command;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.xplo.kernel.TraversalFunction;

public class SelectTraverseFunctionDialog extends AmapDialog implements ActionListener, SketchController {

	private ArchiModel sm; // object modified by this dialog
	private JComboBox functionBox;
	private JButton apply, close, help;

	public SelectTraverseFunctionDialog(JFrame frame, SketchModel sm) {
		super(frame);
		// Models other than ArchiModel fail here with ClassCastException, before any UI is built.
		this.sm = (ArchiModel) sm; // this dialog works only with ArchiModel

		createUI();
		setTitle(Translator.swap("SelectTraverseFunction.selectFunction"));

		pack();
		
		this.setResizable(true);
		this.setModal(false); // so we don't freeze the application there's no
								// OK/Cancel here...
		this.setVisible(true);
	}

	/**
	 * Do some checks then select the nodes reached from the current selection
	 * by the chosen traversal function.
	 */
	private void applyAction() {
		try {

			TraversalFunction.EnumTraversalFunction tFunction = null;

			if (functionBox.getSelectedItem() != null) {
				tFunction = (TraversalFunction.EnumTraversalFunction) functionBox.getSelectedItem();
			} else {
				return;
			}

			sm.getArchiTree();

			// use currently selected nodes
			Collection<ArchiNode> nodes = sm.getSelectedNodes();

			// With nothing selected there is no starting node to traverse from, so the user is
			// told and the selection stays as it was.
			if (nodes == null || nodes.isEmpty()) {
				MessageDialog.print(this, Translator.swap("SelectTraverseFunctionDialog.needSelection"));
				return;
			}

			Collection<ArchiNode> nodesSelected = new ArrayList<ArchiNode>();

			// Example: two selected nodes whose traversals return three and two nodes give five
			// entries, since the ArrayList does not merge a node reached from both; a null result
			// adds nothing.
			for (ArchiNode n : nodes) {
				Collection<ArchiNode> nodesTraversal = TraversalFunction.getTraversalNodes(n, tFunction);
				if (nodesTraversal != null)
					nodesSelected.addAll(nodesTraversal);
			}

			// Passing the old selection as the set to drop means the traversal results replace it,
			// so the starting nodes stay selected only if a traversal returns them.
			Collection<Item> currentSelection = sm.getSelection();

			// Change selection via undoManager: nodes selected in tree should
			// also be highlighted
			sm.getUndoManager().undoableChangeSelection(this, nodesSelected, currentSelection);
		} catch (Exception e) {
			Log.println(Log.ERROR, "SelectTraverseFunctionDialog.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(this, Translator.swap("Shared.commandFailed"), e);
		}
	}

	/**
	 * ActionListener interface.
	 */
	@Override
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
	@Override
    protected void escapePressed() {
		close();
	}

	// Close - dispose this dialog.
	//
	private void close() {
		this.dispose();
	}

	// Create the user interface.
	//
	private void createUI() {

		LinePanel l1 = new LinePanel();
		// The combo lists all enum constants in declaration order, and DefaultComboBoxModel
		// preselects the first.
		functionBox = new JComboBox(new DefaultComboBoxModel(TraversalFunction.EnumTraversalFunction.values()));
		l1.add(new JWidthLabel(Translator.swap("SelectTraverseFunction.functions"), 70));
		l1.add(functionBox);
		l1.addStrut0();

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

		// Frame Body
		//
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(l1, BorderLayout.NORTH);
		this.getContentPane().add(controlPanel, BorderLayout.SOUTH);
		this.setDefaultButton(apply);
	}

}
