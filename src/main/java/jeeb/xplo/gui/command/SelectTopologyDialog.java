/*
 * Non-modal dialog that selects architecture nodes by comparing a numeric topology function
 * against a value the user types. createUI builds three input rows (function, comparison, value),
 * a mode row, and the Apply, Close and Help buttons. The constructor builds the UI and shows the
 * dialog at once. Pressing Apply runs applyAction, which reads the three inputs and tests either
 * the whole tree or the current selection. It then hands the matching nodes to the model's undo
 * manager, and the dialog changes nothing in the model but its selection.
 */
package jeeb.xplo.gui.command;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extraction.Function;
import jeeb.lib.sketch.extraction.archicontext.FunctionFactory;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.util.EditableComboBoxModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

public class SelectTopologyDialog extends AmapDialog implements ActionListener, SketchController {

	/**
	 * Comparison applied as node value OP typed value: INFERIOR is <, SUPERIOR is >, the _EQUAL
	 * forms add equality, DIFFERENT is !=.
	 */
	public enum ConditionFilter {
		EQUAL, INFERIOR, SUPERIOR, INFERIOR_EQUAL, SUPERIOR_EQUAL, DIFFERENT
	};

	private ArchiModel sm; // object modified by this dialog
	protected JComboBox topologyFunctionBox;
	private JComboBox conditionBox;
	private JTextField valueField;
	/**
	 * Exactly one of these three mode buttons is selected at a time because createUI puts them in
	 * one ButtonGroup, with replace as the initial choice.
	 */
	private JRadioButton replaceSelection;
	private JRadioButton addToSelection;
	private JRadioButton refineSelection;
	private JButton apply, close, help;

	public SelectTopologyDialog(JFrame frame, SketchModel sm) {
		super(frame);
		// A model that is not an ArchiModel makes construction fail here with ClassCastException,
		// before any UI is built.
		this.sm = (ArchiModel) sm; // this dialog works only with ArchiModel

		createUI();
		setTitle(Translator.swap("SelectTopologyDialog.selectTopologyDialog"));

		this.setResizable(true);
		pack();
		this.setModal(false); // so we don't freeze the application there's no
								// OK/Cancel here...
		this.setVisible(true);
	}

	/**
	 * Do some checks then select the nodes whose topology function value
	 * matches the chosen condition.
	 */
	private void applyAction() {
		try {

			Double value = null;
            // Empty or non-numeric text ends the action silently, with no message and no change to
            // the selection; for example "" or "abc" returns here, while "2.5" gives value 2.5.
            if (!Check.isEmpty(valueField.getText()) && Check.isDouble(valueField.getText())) {
                value = Check.doubleValue(valueField.getText());
            } else {
                return;
            }

            Function function = null;

            // A null function or condition likewise returns without feedback.
            if (topologyFunctionBox.getSelectedItem() != null) {
                function = (Function) topologyFunctionBox.getSelectedItem();
            } else {
                return;
            }

            ConditionFilter condition = null;

            if (conditionBox.getSelectedItem() != null) {
                condition = (ConditionFilter) conditionBox.getSelectedItem();

            } else {
                return;
            }

            // Retrieve all nodes in the tree
            ArchiTree tree = sm.getArchiTree();

            Collection<ArchiNode> nodes = null;
            // Refine mode narrows the current selection, so only already selected nodes are
            // tested; replace and add test every node in the tree.
            if (!refineSelection.isSelected()) {
                nodes = tree.getNodes();

            } else {
                // use currently selected nodes
                nodes = sm.getSelectedNodes();
            }

            Collection<ArchiNode> nodesSelected = new ArrayList<ArchiNode>();

            for (ArchiNode node : nodes) {

                // A result that is not a Number throws ClassCastException, which the catch below
                // reports as a failed command; a null result means the node has no value, so it is
                // skipped and never selected.
                Number currentValue = (Number) function.getValue(node);
                if (currentValue == null) {
                    continue;
                }
                double currentDoubleValue = currentValue.doubleValue();

                boolean add = false;
                
                // Example: with value 3, INFERIOR selects a node whose function gives 2 (2 < 3)
                // but not one giving 3, while INFERIOR_EQUAL selects both; EQUAL and DIFFERENT
                // compare doubles exactly, so 3.0000001 does not equal 3.
                switch (condition) {
                case EQUAL:
                    add = currentDoubleValue == value.doubleValue();
                    break;
                case INFERIOR:
                    add = currentDoubleValue < value;
                    break;
                case SUPERIOR:
                    add = currentDoubleValue > value;
                    break;
                case INFERIOR_EQUAL:
                    add = currentDoubleValue <= value;
                    break;
                case SUPERIOR_EQUAL:
                    add = currentDoubleValue >= value;
                    break;
                case DIFFERENT:
                    add = currentDoubleValue != value.doubleValue();
                    break;
                default:
                    break;
                }
                if (add) {
                    nodesSelected.add(node);
                }
            }

            // Read before the change so replace and refine can pass it as the set to drop.
            Collection<Item> currentSelection = sm.getSelection();

            // For refine the matches already come from the old selection, so the result is its
            // filtered subset; add passes an empty list instead, so nothing is deselected and the
            // matches join the current selection.
            if (refineSelection.isSelected() || replaceSelection.isSelected()) {
                // retrieve currently selected and deselect them
                sm.getUndoManager().undoableChangeSelection(this, nodesSelected, currentSelection);
            } else if (addToSelection.isSelected()) {
                // Change selection via undoManager: nodes selected in tree should
                // also be highlighted
                sm.getUndoManager().undoableChangeSelection(this, nodesSelected, Collections.EMPTY_LIST);
            }


		} catch (Exception e) {
			// Any exception in the action is logged and shown in a message dialog; if it happens
			// before the undo manager call, the selection is unchanged.
			Log.println(Log.ERROR, "SelectAttributeDialog.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(this, Translator.swap("Shared.commandFailed"), e);
		}
	}

	/**
	 * ActionListener interface.
	 */
	public void actionPerformed(ActionEvent evt) {

		// Events are matched by source against the three buttons createUI registered this dialog
		// on.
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
		// This dialog registers no model listener, so disposing the window is all that closing
		// needs.
		this.dispose();
	}

	// Create the user interface.
	//
	private void createUI() {

		// Attribute Panel
		//
		ColumnPanel c1 = new ColumnPanel();
		{
			LinePanel l1 = new LinePanel();
			
			// Choices come from FunctionFactory's topology functions in that collection's
			// iteration order; applyAction casts the chosen item back to Function.
			EditableComboBoxModel comboTopoFunctionnModel = new EditableComboBoxModel();
			Collection<Function> functions = FunctionFactory.getTopologyFunctions();
			for (Function f : functions) {
				comboTopoFunctionnModel.addElement(f);
			}

			topologyFunctionBox = new JComboBox(comboTopoFunctionnModel);
			l1.add(new JWidthLabel(Translator.swap("SelectTopologyDialog.functions"), 70));
			l1.add(topologyFunctionBox);
			l1.addStrut0();

			c1.add(l1);
		}

		{
			LinePanel lc = new LinePanel();
			EditableComboBoxModel comboConditionModel = new EditableComboBoxModel();
			// The list order differs from the enum declaration, with EQUAL first and DIFFERENT
			// second, so index 0 below makes EQUAL the default.
			comboConditionModel.addElement(ConditionFilter.EQUAL);
			comboConditionModel.addElement(ConditionFilter.DIFFERENT);
			comboConditionModel.addElement(ConditionFilter.INFERIOR);
			comboConditionModel.addElement(ConditionFilter.SUPERIOR);
			comboConditionModel.addElement(ConditionFilter.INFERIOR_EQUAL);
			comboConditionModel.addElement(ConditionFilter.SUPERIOR_EQUAL);

			conditionBox = new JComboBox(comboConditionModel);
			conditionBox.setSelectedIndex(0);
			lc.add(new JWidthLabel(Translator.swap("SelectTopologyDialog.condition"), 70));
			lc.add(conditionBox);
			c1.add(lc);
		}
		
		{
			LinePanel l2 = new LinePanel();
			valueField = new JTextField();
			l2.add(new JWidthLabel(Translator.swap("SelectTopologyDialog.value"), 70));
			l2.add(valueField);
			l2.addStrut0();
			c1.add(l2);
		}

		
		ColumnPanel c2 = new ColumnPanel();
		{
			LinePanel l3 = new LinePanel();

			// Sub-panel for replace/add to/refine selection
			replaceSelection = new JRadioButton(Translator.swap("Shared.replaceSelection"));
			addToSelection = new JRadioButton(Translator.swap("Shared.addToSelection"));
			refineSelection = new JRadioButton(Translator.swap("Shared.refineSelection"));

			ButtonGroup group1 = new ButtonGroup();
			group1.add(replaceSelection);
			group1.add(addToSelection);
			group1.add(refineSelection);

			replaceSelection.setSelected(true);

			l3.addGlue();
			l3.add(replaceSelection);
			l3.add(addToSelection);
			l3.add(refineSelection);
			l3.addGlue();
			c2.add(l3);

		}

		// Close, help
		//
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

		c2.add(controlPanel);
		c2.addStrut0();

		// Inputs fill the center, and the mode row plus the buttons sit at the bottom.
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(c1, BorderLayout.CENTER);
		this.getContentPane().add(c2, BorderLayout.SOUTH);
		this.setDefaultButton(apply);
	}

}
