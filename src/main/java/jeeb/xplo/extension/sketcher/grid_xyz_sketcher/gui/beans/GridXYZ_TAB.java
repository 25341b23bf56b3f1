/*
 * Stacks four left-aligned rows of controls, then the axes panel, in a vertical BoxLayout. The
 * getters hand out the components themselves, so callers attach listeners to them and read their
 * values. isScalingVisible and getScalingStepValue read the two scaling controls directly.
 */
package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridXYZMessages;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridXYZSketcherPanelUtils;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.CENTERING_MODE;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.GridXYZUtils;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.SHIFT_MODE;

/**
 * The controls of one grid, or of the three grids at once in the global tab: visibility, color,
 * centering, cell count and size, shift along the depth axis, the two axes and their common
 * scaling. It holds no listener of its own: the GridXYZSketcherPanel listens to its components.
 */
public class GridXYZ_TAB extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * A single shared instance serves every tab for its label texts.
	 */
	private static GridXYZMessages messages = GridXYZMessages.getInstance();

	private JCheckBox jCheckBoxSelect;
	private JButton jButtonColor;
	private JComboBox jComboBoxCoordinates;
	private JSpinner jSpinnerCellCount;
	private JSpinner jSpinnerCellSize;
	private JLabel jLabelDepth;
	private JComboBox jComboBoxShiftMode;
	private JPanelGridAxis jPanelGridAxis;
	private JCheckBox jCheckBoxScalingVisible;
	private JSpinner jSpinnerScalingStep;

	public GridXYZ_TAB() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Starts checked, matching a new Grid, whose visible flag defaults to true.
		jCheckBoxSelect = new JCheckBox(messages.getVisible(), true);
		jButtonColor = new JButton(messages.getColor());
		// The items are the CENTERING_MODE names, so a selected item can be turned back into a
		// constant with CENTERING_MODE.getCentringMODE.
		jComboBoxCoordinates = new JComboBox(CENTERING_MODE.getNames());
		add(line(jCheckBoxSelect, jButtonColor, new JLabel(messages.getCenteredOn()),
				jComboBoxCoordinates));

		// Shares its bounds with Grid.setCellCount, 0..MAXIMUM_CELL_COUNT (999), starting at 10,
		// so a spinner value is never rejected by the grid.
		jSpinnerCellCount = new JSpinner(new SpinnerNumberModel(
				GridXYZUtils.DEFAULT_CELL_COUNT.intValue(), 0, GridXYZUtils.MAXIMUM_CELL_COUNT, 1));
		jSpinnerCellCount.setToolTipText(GridXYZSketcherPanelUtils.getCellCountTooltips());
		// Every bound is a Float, so getValue returns a Float; the range 0..1000 in steps of 0.1
		// matches Grid.setCellSize, and the value starts at 1.
		jSpinnerCellSize = new JSpinner(new SpinnerNumberModel(
				new Float(GridXYZUtils.DEFAULT_CELL_SIZE), new Float(0f),
				new Float(GridXYZUtils.MAXIMUM_CELL_SIZE), new Float(0.1f)));
		jSpinnerCellSize.setToolTipText(GridXYZSketcherPanelUtils.getCellSizeTooltips());
		add(line(new JLabel(messages.getCellCount()), jSpinnerCellCount,
				new JLabel(messages.getCellSize()), jSpinnerCellSize));

		// Created with no text; this tab never fills it in.
		jLabelDepth = new JLabel();
		// The items are the SHIFT_MODE names, which SHIFT_MODE.getShifModeMODE reads back.
		jComboBoxShiftMode = new JComboBox(SHIFT_MODE.getNames());
		add(line(new JLabel(messages.getShiftMode()), jLabelDepth, jComboBoxShiftMode));

		jCheckBoxScalingVisible = new JCheckBox(messages.getScaling(), true);
		// Built from int arguments, so the model holds Integer values, which is why
		// getScalingStepValue can cast. The step runs from 1 to 999 and starts at 1.
		jSpinnerScalingStep = new JSpinner(new SpinnerNumberModel(1, 1,
				GridXYZUtils.MAXIMUM_CELL_COUNT, 1));
		add(line(jCheckBoxScalingVisible, jSpinnerScalingStep));

		jPanelGridAxis = new JPanelGridAxis();
		add(jPanelGridAxis);
	}

	/**
	 * Wraps the given components, in argument order, in one left-aligned FlowLayout row.
	 */
	private static JPanel line(java.awt.Component... components) {
		JPanel l = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (java.awt.Component c : components)
			l.add(c);
		return l;
	}

	public JCheckBox getJCheckBoxSelect() {
		return jCheckBoxSelect;
	}

	public JButton getJButtonColor() {
		return jButtonColor;
	}

	public JComboBox getJComboBoxCoordinates() {
		return jComboBoxCoordinates;
	}

	public JSpinner getJSpinnerCellCount() {
		return jSpinnerCellCount;
	}

	public JSpinner getJSpinnerCellSize() {
		return jSpinnerCellSize;
	}

	public JLabel getJLabelDepth() {
		return jLabelDepth;
	}

	public JComboBox getJComboBoxShiftMode() {
		return jComboBoxShiftMode;
	}

	public JPanelGridAxis getJPanelGridAxis() {
		return jPanelGridAxis;
	}

	public JCheckBox getJCheckBoxScalingVisible() {
		return jCheckBoxScalingVisible;
	}

	public JSpinner getJSpinnerScalingStep() {
		return jSpinnerScalingStep;
	}

	public boolean isScalingVisible() {
		return jCheckBoxScalingVisible.isSelected();
	}

	public Integer getScalingStepValue() {
		// The cast holds because the spinner's model was built from int values.
		return (Integer) jSpinnerScalingStep.getValue();
	}

}
