package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;

import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridType;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridAxisEventSource;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridAxisListener;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.CENTERING_MODE;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.Grid;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.SHIFT_MODE;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.AxisLocation;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.AxisOrigin;

public class GridXYZ_TAB_UTILS {

	/**
	 * Updates all fields of the passed tab with the values of the grid and adds
	 * a listener to the axes.
	 * 
	 * @param grid
	 *            The grid
	 * @param tab
	 *            The tab to be configured
	 * @param type
	 *            The grid type to be set in the axes panel
	 * @param listener
	 *            The GridAxisListener
	 */
	public static void updateGridXYZ_TAB(Grid grid, GridXYZ_TAB tab,
			GridType type, GridAxisListener listener) {
		// Fields are filled before the listener is attached, so the combo and spinner changes made
		// while filling happen before this listener is on the panel.
		updateFieldsValues(grid, tab);
		tab.getJPanelGridAxis().setGridType(type);
		tab.getJLabelDepth().setText(getLabel(type));
		// Runs on every call, so each call attaches the given listener to the panel once more.
		addGridAxisListener(tab, listener);
	}

	/**
	 * Gives the label for the given grid type.
	 * 
	 * @param t
	 *            The GridType
	 * @return "X", "Y", or "Z" String based on the GridType value
	 */
	private static String getLabel(GridType t) {
		
		// The depth label names the axis normal to the grid plane, e.g. an XY grid has depth along
		// Z. YZ and any other value fall to "X"; a null type throws NullPointerException at the
		// switch.
		switch (t) {
		case XY:
			return "Z";
		case XZ:
			return "Y";
		case YZ:
		default:
			return "X";
		}
	}

	/**
	 * Initializes all fields of the given tab based on the values of the grid.
	 * 
	 * @param grid
	 *            The grid
	 * @param tab
	 *            The tab
	 */
	public static void updateFieldsValues(Grid grid, GridXYZ_TAB tab) {
		
		// Only the scaling checkbox and the scaling step spinner are left untouched here; every
		// other tab field is reset from the grid.
		tab.getJButtonColor().setBackground(grid.getColor());
		tab.getJCheckBoxSelect().setSelected(grid.isVisible());
		// The combo boxes hold mode names, not the enum values. If a name is not among a
		// non-editable box's items, the selection stays as it was.
		tab.getJComboBoxCoordinates().setSelectedItem(
				grid.getCentringMODE().getCentringModeName());
		tab.getJSpinnerCellCount().setValue(grid.getCellCount());
		tab.getJSpinnerCellSize().setValue(grid.getCellSize());
		tab.getJPanelGridAxis().initializeAxis(grid.getAbscissa(),
				grid.getOrdinate());
		tab.getJComboBoxShiftMode().setSelectedItem(
				grid.getShiftMode().getShifModeName());
	}

	/**
	 * Adds the given listener to the panel JPanelGridAxis of the tab.
	 * 
	 * @param tab
	 *            The tab whose axes panel gets the listener
	 * 
	 * @param listener
	 *            The Listener to be added
	 */
	public static void addGridAxisListener(GridXYZ_TAB tab,
			GridAxisListener listener) {
		tab.getJPanelGridAxis().addGridAxisListener(listener);
	}

	/**
	 * Selects the visibility checkbox.
	 * 
	 * @param tab
	 *            The tab where the checkbox will be selected
	 * @param isVisible
	 *            <code>boolean</code> true for visible
	 */
	public static void selectCheckBoxVisible(GridXYZ_TAB tab,
			boolean isVisible) {
		tab.getJCheckBoxSelect().setSelected(isVisible);
	}

	/**
	 * Sets the "Scalling Visible" check box in the given tab to the given
	 * value.
	 * 
	 * @param tab
	 *            The Tab
	 * @param isVisible
	 *            <code>boolean</code> true if scalling is visible
	 */
	public static void selectCheckBoxScalingVisible(GridXYZ_TAB tab,
			boolean isVisible) {
		tab.getJCheckBoxScalingVisible().setSelected(isVisible);
	}

	/**
	 * Sets the "centering mode" combobox in the given tab to the given mode.
	 * 
	 * @param tab
	 *            The tab
	 * @param mode
	 *            The centering mode
	 */
	public static void selectComboBoxOrigin(GridXYZ_TAB tab, CENTERING_MODE mode) {
		tab.getJComboBoxCoordinates().setSelectedItem(
				mode.getCentringModeName());
	}

	/**
	 * Sets the "shift mode" Combo Box to the given mode.
	 * 
	 * @param tab
	 *            The tab where to set the combobox
	 * @param shiftMode
	 *            The ShiftMode
	 */
	public static void selectComboBoxShiftMode(GridXYZ_TAB tab,
			SHIFT_MODE shiftMode) {
		
		tab.getJComboBoxShiftMode().setSelectedItem(
				shiftMode.getShifModeName());
	}

	/**
	 * Sets the color of the button labeled "color".
	 * 
	 * @param tab
	 *            The tab
	 * @param color
	 *            The color
	 */
	public static void setButtonBGColor(GridXYZ_TAB tab, Color color) {
		tab.getJButtonColor().setBackground(color);
	}

	/**
	 * Sets the "cell count" spinbox to the given value.
	 * 
	 * @param tab
	 *            The tab
	 * @param cellCount
	 *            The cell count ( <code>int</code>)
	 */
	public static void selectSpinnerCellCount(GridXYZ_TAB tab, int cellCount) {
		tab.getJSpinnerCellCount().setValue(new Integer(cellCount));
	}

	/**
	 * Sets the "cell size" spinbox to the given value.
	 * 
	 * @param tab
	 *            The tab
	 * @param cellSize
	 *            The cell size ( <code>float</code>)
	 */
	public static void selectSpinnerCellSize(GridXYZ_TAB tab, float cellSize) {
		tab.getJSpinnerCellSize().setValue(new Float(cellSize));
	}

	/**
	 * Selects the given location for the given axis.
	 * 
	 * @param tab
	 *            The tab where to change the location
	 * @param axis
	 *            The source axis; GridAxisEventSource.ABSCISSA selects the
	 *            abscissa, anything else the ordinate
	 * @param location
	 *            The location AxisLocation
	 */
	public static void selectComboBoxAxisLocationAll(GridXYZ_TAB tab,
			GridAxisEventSource axis, AxisLocation location) {
		
		// Any value other than ABSCISSA, including null, selects the ordinate combo.
		JComboBox cb = (axis == GridAxisEventSource.ABSCISSA) ? tab
				.getJPanelGridAxis().getJComboBoxAbscissaAxisLocation() : tab
				.getJPanelGridAxis().getJComboBoxOrdinateAxisLocation();
		cb.setSelectedItem(location.getAxisLocationName());
	}

	/**
	 * Selects the given axis origin location for the given axis.
	 * 
	 * @param tab
	 *            The tab where to change the location
	 * @param axis
	 *            The source axis; GridAxisEventSource.ABSCISSA selects the
	 *            abscissa, anything else the ordinate
	 * @param origin
	 *            The origin
	 */
	public static void selectComboBoxAxisOriginAll(GridXYZ_TAB tab,
			GridAxisEventSource axis, AxisOrigin origin) {
		// Same rule as for location: anything but ABSCISSA, null included, targets the ordinate.
		JComboBox cb = (axis == GridAxisEventSource.ABSCISSA) ? tab
				.getJPanelGridAxis().getJComboBoxAbscissaAxisOrigin() : tab
				.getJPanelGridAxis().getJComboBoxOrdinateAxisOrigin();
		cb.setSelectedItem(origin.getAxisOriginName());
	}

	/**
	 * Sets the step spinner of the given axis.
	 * 
	 * @param tab
	 *            The tab
	 * @param axis
	 *            The axis
	 * @param step
	 *            The step
	 */
	public static void selectSpinnerAxisStepAll(GridXYZ_TAB tab,
			GridAxisEventSource axis, int step) {
		// Anything but ABSCISSA, null included, targets the ordinate spinner.
		JSpinner sp = (axis == GridAxisEventSource.ABSCISSA) ? tab
				.getJPanelGridAxis().getJSpinnerAbscissaStep() : tab
				.getJPanelGridAxis().getJSpinnerOrdinateStep();
		sp.setValue(new Integer(step));
	}

	/**
	 * Sets the visibility for the given axis and then updates the state of
	 * that axis in the panel.
	 * 
	 * @param tab
	 *            The tab
	 * @param axis
	 *            The axis
	 * @param visible
	 *            <code>boolean</code>
	 */
	public static void selectCheckBoxVisibleAll(GridXYZ_TAB tab,
			GridAxisEventSource axis, boolean visible) {
		JPanelGridAxis pga = tab.getJPanelGridAxis();
		JCheckBox cb;
		// The checkbox is set before the state update, so the axis state is derived from the new
		// value. Anything but ABSCISSA goes to the ordinate branch.
		if (axis == GridAxisEventSource.ABSCISSA) {
			cb = pga.getJCheckBoxAbscissaVisible();
			cb.setSelected(visible);
			JPanelGridUtils.updateAbscissaState(pga);
		} else {
			cb = pga.getJCheckBoxOrdinateVisible();
			cb.setSelected(visible);
			JPanelGridUtils.updateOrdinateState(pga);
		}
	}

	/**
	 * Sets the "centering mode" combobox visible or not.
	 * 
	 * @param tab
	 *            The tab
	 * @param visible
	 *            <code>boolean</code>
	 */
	public static void setComboBoxOriginVisible(GridXYZ_TAB tab, boolean visible) {
		tab.getJComboBoxCoordinates().setVisible(visible);
	}

	/**
	 * Sets the label of the visibility check box with the given label.
	 * 
	 * @param tab
	 *            The tab
	 * @param label
	 *            The label
	 */
	public static void setLabelCheckBoxVisible(GridXYZ_TAB tab, String label) {
		tab.getJCheckBoxSelect().setText(label);
	}

	/**
	 * Sets the "Scalling Visible" Checkbox in the given tab to the given value.
	 * 
	 * @param tab
	 *            The tab
	 * @param visible
	 *            <code>Boolean</code>
	 */
	public static void updateCheckBoxScallingVisible(GridXYZ_TAB tab,
			Boolean visible) {
		// The Boolean is unboxed here, so a null value throws NullPointerException.
		tab.getJCheckBoxScalingVisible().setSelected(visible);
	}

	/**
	 * Updates the step spinner value for both axis in the given tab.
	 * 
	 * @param tab
	 *            The tab
	 * @param step
	 *            The step
	 */
	public static void updateSpinnerStep(GridXYZ_TAB tab, Integer step) {
		// Both axes get the same step object; the ordinate spinner is set second.
		tab.getJPanelGridAxis().getJSpinnerAbscissaStep().setValue(step);
		tab.getJPanelGridAxis().getJSpinnerOrdinateStep().setValue(step);
	}

	/**
	 * Sets the global scaling step in the given tab and fires the spinner step
	 * update of the axes panel.
	 * 
	 * @param tab
	 *            The tab
	 * @param step
	 *            The step
	 */
	public static void selectSpinnerStepGlobal(GridXYZ_TAB tab, Integer step) {
		// The global spinner is set first, so the fired update follows the new step value.
		tab.getJSpinnerScalingStep().setValue(step);
		tab.getJPanelGridAxis().fireSpinnerStepValueUpdated();
	}

	/**
	 * Selects the origins and locations of both axes in the axes panel.
	 */
	public static void setGridPlace(GridXYZ_TAB tab, AxisOrigin origin,
			AxisOrigin originO, AxisLocation location, AxisLocation locationO) {
		
		// origin and location go to the abscissa, originO and locationO to the ordinate. All four
		// must be non-null, since their names are read before selection.
		JPanelGridAxis jPanelXYZGrid = tab.getJPanelGridAxis();
		jPanelXYZGrid.getJComboBoxAbscissaAxisOrigin().setSelectedItem(origin.getAxisOriginName());
		jPanelXYZGrid.getJComboBoxOrdinateAxisOrigin().setSelectedItem(originO.getAxisOriginName());
		jPanelXYZGrid.getJComboBoxAbscissaAxisLocation().setSelectedItem(location.getAxisLocationName());
		jPanelXYZGrid.getJComboBoxOrdinateAxisLocation().setSelectedItem(locationO.getAxisLocationName());
	}
}
