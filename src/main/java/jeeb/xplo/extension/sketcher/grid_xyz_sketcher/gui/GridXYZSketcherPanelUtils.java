/*
 * Static helpers that keep a grid sketcher panel's three per-plane tabs (XY, XZ, YZ), its global
 * tab and the shared GridXYZ model in step. The two change handlers, manageGridChanged and
 * manageGridAxisChanged, find the affected Grid or axis from a GridType, write the new value into
 * the model, and then call the matching update…All helper. That helper reads the same property
 * from all three planes and sets the global control only when the three values agree; otherwise
 * the global control keeps its last state. When notify is true, each handler ends by calling the
 * panel's actionPerformed(null). updateGlobalPanel runs most of these helpers in one pass, and the
 * remaining methods build tooltips, reach a spinner's text field and paint tab icons.
 */
package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui;

import java.awt.Color;
import java.awt.Image;
import java.util.Collection;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

import jeeb.lib.dataseteditor.exceptions.numerics.NumericExceptionCause;
import jeeb.lib.dataseteditor.factories.images.Images;
import jeeb.lib.defaulttype.Item;
import jeeb.lib.util.InstantConfigurable;
import jeeb.lib.util.MessageDialog;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.GridXYZSketcher;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.GridXYZSketcherUtils;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.GridXYZ_TAB;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.GridXYZ_TAB_UTILS;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GRID_PLACE;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridAxisEventSource;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridAxisEventType;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridEventType;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.CENTERING_MODE;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.Grid;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.GridXYZ;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.GridXYZUtils;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.SHIFT_MODE;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.AbstractSteppedAxis;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.AxisLocation;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.AxisOrigin;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.exception.IllegalCellCountException;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.exception.IllegalCellSizeException;

public class GridXYZSketcherPanelUtils {

	/**
	 * Shared source of the labels and error templates used below; the templates carry %1 and %2
	 * placeholders that are filled with String.replace.
	 */
	private static GridXYZMessages messages = GridXYZMessages.getInstance();

	/**
	 * Accepts exactly one item, which must be a GridXYZ. A null collection or a null element
	 * raises NullPointerException, a size of 0 or 2 raises IllegalArgumentException, and an
	 * element of another type fails the cast with ClassCastException.
	 */
	static GridXYZ checkItems(Collection<Item> items) {
		if (items == null)
			throw new NullPointerException("Collection of grids is null");

		if (items.size() != 1)
			throw new IllegalArgumentException(
			        new StringBuilder("Invalid items size : ")
			                .append(items.size()).append(". Must be 1")
			                .toString());

		GridXYZ grid = (GridXYZ) items.iterator().next();

		if (grid == null)
			throw new NullPointerException("GridXYZ is null");
		return grid;

	}

	/**
	 * Builds text of the form "label : 0 -> 999"; the upper bound is the same 999 that
	 * manageGridChanged inserts into the cell-count overflow message.
	 */
	public static String getCellCountTooltips() {
		return new StringBuilder(String.valueOf(messages.getCellCount()))
		        .append(" : ").append(0)
		        .append(" -> ").append(999)
		        .toString();
	}

	public static JFormattedTextField getTextField(JSpinner spinner) {
		// The text field is only reachable through a default editor.
		JComponent editor = spinner.getEditor();

		if (editor instanceof JSpinner.DefaultEditor)
			return ((JSpinner.DefaultEditor) editor).getTextField();
		// A custom editor has no standard text field, so callers receive null and must check for
		// it.
		return null;
	}

	/**
	 * Same layout as the cell-count tooltip, with the upper bound taken from
	 * GridXYZUtils.MAXIMUM_CELL_SIZE, the constant that is also reported when setCellSize rejects
	 * a value.
	 */
	public static String getCellSizeTooltips() {
		return new StringBuilder(String.valueOf(messages.getCellSize()))
		        .append(" : ").append(0)
		        .append(" -> ").append(GridXYZUtils.MAXIMUM_CELL_SIZE)
		        .toString();
	}

	/**
	 * @param gridIndex
	 * @param src
	 * @param gridXYZ
	 * @return the axis, or {@code null} if {@code src} is neither abscissa
	 *         nor ordinate.
	 * @throws UnsupportedOperationException
	 */
	private static AbstractSteppedAxis getAxis(GridType gridIndex,
	        GridAxisEventSource src, GridXYZ gridXYZ)
	        throws UnsupportedOperationException {
		// getGrid runs before the switch, so an unknown GridType raises IndexOutOfBoundsException
		// and a null src raises NullPointerException when the enum switch runs.
		Grid grid = getGrid(gridIndex, gridXYZ);
		switch (src) {
		case ABSCISSA:
			return grid.getAbscissa();
		case ORDINATE:
			return grid.getOrdinate();

		}
		// Callers that dereference the result must pass only ABSCISSA or ORDINATE.
		return null;
	}

	/**
	 * Maps a plane to its Grid inside the model; the throw is reached only for a GridType constant
	 * that is not listed in the switch.
	 */
	public static Grid getGrid(GridType row, GridXYZ gridXYZ) {
		switch (row) {
		case XY:
			return gridXYZ.getXY();
		case XZ:
			return gridXYZ.getXZ();
		case YZ:
			return gridXYZ.getYZ();
		}
		throw new IndexOutOfBoundsException(new StringBuilder("Unknown row : ")
		        .append(row).toString());
	}

	/**
	 * Uses the same plane-to-tab mapping as getGrid, so the two switches must list the same
	 * constants.
	 */
	public static GridXYZ_TAB getGridXYZ_TAB(GridType row,
	        GridXYZSketcherPanel p) {
		switch (row) {
		case XY:
			return p.getGridXYZ_TAB_XY();
		case XZ:
			return p.getGridXYZ_TAB_XZ();
		case YZ:
			return p.getGridXYZ_TAB_YZ();

		}
		throw new IndexOutOfBoundsException(new StringBuilder("Unknown row : ")
		        .append(row).toString());

	}

	/**
	 * Sets a new bg color if all grids have same color.
	 * 
	 * @param p
	 *            is the panel.
	 */
	static void updateButtonBgColorAll(GridXYZSketcherPanel p) {
		GridXYZ grids = p.getGridXYZ();
		Color xy = grids.getXY().getColor();
		Color xz = grids.getXZ().getColor();
		Color yz = grids.getYZ().getColor();

		// Objects.equals compares null safely, so three null colors count as agreeing and null is
		// passed on.
		if (Objects.equals(xy, xz) && Objects.equals(xz, yz))
			GridXYZ_TAB_UTILS.setButtonBGColor(p.getGridXYZ_TAB_Global(), xy);
	}

	/**
	 * Update the selectAllCheckbox.
	 * 
	 * @param p
	 *            is the panel.
	 */
	public static void updateCheckBoxSelectAll(GridXYZSketcherPanel p) {
		GridXYZ grids = p.getGridXYZ();
		boolean xy = grids.getXY().isVisible();
		boolean xz = grids.getXZ().isVisible();
		boolean yz = grids.getYZ().isVisible();

		// When the planes disagree, the global checkbox is left as it was and is not cleared.
		if (xy == xz && xz == yz)
			GridXYZ_TAB_UTILS.selectCheckBoxVisible(p.getGridXYZ_TAB_Global(),
			        xy);
	}

	/**
	 * Update the global combobox origin.
	 * 
	 * @param p
	 *            is the panel.
	 */
	static void updateComboBoxOriginAll(GridXYZSketcherPanel p) {
		GridXYZ grids = p.getGridXYZ();
		CENTERING_MODE xy = grids.getXY().getCentringMODE();
		CENTERING_MODE xz = grids.getXZ().getCentringMODE();
		CENTERING_MODE yz = grids.getYZ().getCentringMODE();

		if (xy == xz && xz == yz)
			GridXYZ_TAB_UTILS.selectComboBoxOrigin(p.getGridXYZ_TAB_Global(),
			        xy);

	}

	/**
	 * Update the global combobox shift mode.
	 * 
	 * @param p
	 *            is the panel.
	 */
	static void updateComboBoxShiftMode(GridXYZSketcherPanel p) {
		GridXYZ grids = p.getGridXYZ();
		SHIFT_MODE xy = grids.getXY().getShiftMode();
		SHIFT_MODE xz = grids.getXZ().getShiftMode();
		SHIFT_MODE yz = grids.getYZ().getShiftMode();

		if (xy == xz && xz == yz)
			GridXYZ_TAB_UTILS.selectComboBoxShiftMode(p.getGridXYZ_TAB_Global(),
			        xy);

	}

	/**
	 * Unlike the neighbouring helpers, this one reads from the three tab widgets rather than from
	 * the GridXYZ model.
	 */
	private static void updateCheckBoxScalingVisibleGlobal(GridXYZSketcherPanel p) {
		System.out.println("Update scaling visible");
		boolean xy = p.getGridXYZ_TAB_XY().isScalingVisible();
		boolean xz = p.getGridXYZ_TAB_XZ().isScalingVisible();
		boolean yz = p.getGridXYZ_TAB_YZ().isScalingVisible();

		if (xy == xz && xz == yz)
			GridXYZ_TAB_UTILS.selectCheckBoxScalingVisible(p.getGridXYZ_TAB_Global(),
			        xy);
	}

	private static void updateSpinnerStepGlobal(GridXYZSketcherPanel p) {
		System.out.println("Update spinner");
		Integer xy = p.getGridXYZ_TAB_XY().getScalingStepValue();
		Integer xz = p.getGridXYZ_TAB_XZ().getScalingStepValue();
		Integer yz = p.getGridXYZ_TAB_YZ().getScalingStepValue();

		// The steps are boxed Integers, so == would compare object identity; Objects.equals
		// compares the values and also handles null.
		if (Objects.equals(xy, xz) && Objects.equals(xz, yz))
			GridXYZ_TAB_UTILS.selectSpinnerStepGlobal(p.getGridXYZ_TAB_Global(),
			        xy);
	}

	/**
	 * Update the global spinner cell count.
	 * 
	 * @param p
	 *            is the panel.
	 */
	static void updateSpinnerCellCountAll(GridXYZSketcherPanel p) {
		GridXYZ grids = p.getGridXYZ();
		int xy = grids.getXY().getCellCount();
		int xz = grids.getXZ().getCellCount();
		int yz = grids.getYZ().getCellCount();

		if (xy == xz && xz == yz)
			GridXYZ_TAB_UTILS.selectSpinnerCellCount(p.getGridXYZ_TAB_Global(),
			        xy);
	}

	/**
	 * Update the global spinner cell size.
	 * 
	 * @param p
	 *            is the panel.
	 */
	static void updateSpinnerCellSizeAll(GridXYZSketcherPanel p) {
		GridXYZ grids = p.getGridXYZ();
		float xy = grids.getXY().getCellSize();
		float xz = grids.getXZ().getCellSize();
		float yz = grids.getYZ().getCellSize();

		// Exact float comparison: 2.5f in all three planes syncs the spinner, while 2.5f against
		// 2.5000002f does not.
		if (xy == xz && xz == yz)
			GridXYZ_TAB_UTILS.selectSpinnerCellSize(p.getGridXYZ_TAB_Global(),
			        xy);
	}

	/**
	 * Manage a change of grid.
	 * 
	 * @param p
	 *            is the panel.
	 * @param type
	 * @param evt
	 * @param value
	 * @param notify
	 *            if {@code true} calls the panel's actionPerformed.
	 * 
	 */
	static synchronized void manageGridChanged(GridXYZSketcherPanel p,
	        GridType type, GridEventType evt, Object value, boolean notify) {
		// Because the method is static synchronized it locks on the class, so concurrent calls are
		// serialized across all panels; a null plane is ignored and does not notify.
		if (type == null)
			return;

		Grid grid = getGrid(type, p.getGridXYZ());

		switch (evt) {
		case VISIBLE:
			Boolean b = Boolean.class.cast(value);
			// Unboxes value, so a null Boolean raises NullPointerException. Returning when nothing
			// changed means that setting a control to its current value neither updates the global
			// tab nor notifies the panel.
			if (b == grid.isVisible())
				return;
			grid.setVisible(b);
			updateCheckBoxSelectAll(p);
			break;
		case ORIGIN:
			// The combo box supplies the mode as a string, which is converted through
			// CENTERING_MODE.getCentringMODE.
			String val = (String) value;
			CENTERING_MODE mode = CENTERING_MODE.getCentringMODE(val);
			if (mode == grid.getCentringMODE())
				return;
			grid.setCentringMode(mode);
			updateComboBoxOriginAll(p);
			break;
		// Coordinate events are ignored and return before the notify step.
		case COORDINATES:
			return;

		case COLOR:
			Color color = Color.class.cast(value);
			// A null color raises NullPointerException here. After a change, the global button
			// color and this plane's tab icon are both refreshed.
			if (color.equals(grid.getColor()))
				return;
			grid.setColor(color);
			updateButtonBgColorAll(p);
			updateTabIcon(grid,p.getJTabbedPane(), type);
			break;
		case CELL_COUNT:
			Integer i = (Integer) value;
			// Compares the number, not the box; a null value raises NullPointerException when it
			// is unboxed.
			if (i == grid.getCellCount())
				return;

			// A rejected count is shown in a dialog and the method returns without notifying. Any
			// other cause is rethrown, which compiles without a throws clause only because
			// IllegalCellCountException is unchecked.
			try {
				grid.setCellCount(i);

			} catch (IllegalCellCountException ex) {
				NumericExceptionCause cause = ex.getNumericExceptionCause();
				if (cause == NumericExceptionCause.NEGATIVE) {
					String msg = messages.getCellCoundMustBePositive();
					// %1 receives the rejected count, so -3 produces a message containing "-3".
					MessageDialog.print(
					        null,
					        msg.replace("%1",
					                new StringBuilder().append(i).toString()));
					return;
				}

				if (cause == NumericExceptionCause.GREAT_THAN_MAXIMUM_BOUND) {
					String msg = messages.getCellCountGreatThanMaximumBound();
					// %1 becomes the bound 999 and %2 the rejected count, so 1200 gives a message
					// naming 999 and 1200.
					MessageDialog.print(
					        null,
					        msg.replace("%1", "999")
					                .replace(
					                        "%2",
					                        new StringBuilder()
					                                .append(i).toString()));
					return;
				}

				throw ex;
			}

			// Runs only after setCellCount succeeds: the global spinner is synced first and the
			// bounding box is then regenerated from the new count.
			updateSpinnerCellCountAll(p);
			p.gridXYZ.generateBoundingBox();
			break;

		case CELL_SIZE:
			// Any Number from the spinner model is accepted. It is widened to double, then
			// narrowed to float to match the stored cell size, so a Double of 0.1 is compared as
			// 0.1f.
			Double f = ((Number) value).doubleValue();

			if (f.floatValue() == grid.getCellSize())
				return;

			try {
				grid.setCellSize(f.floatValue());

			} catch (IllegalCellSizeException ex) {
				NumericExceptionCause cause = ex.getNumericExceptionCause();
				if (cause == NumericExceptionCause.NEGATIVE) {
					String msg = messages.getCellSizeMustBePositive();
					MessageDialog.print(
					        null,
					        msg.replace("%1",
					                new StringBuilder().append(f).toString()));
					return;
				}

				if (cause == NumericExceptionCause.GREAT_THAN_MAXIMUM_BOUND) {
					String msg = messages.getCellSizeGreatThanMaximumBound();
					MessageDialog.print(
					        null,
					        msg.replace(
					                "%1",
					                new StringBuilder()
					                        .append(GridXYZUtils.MAXIMUM_CELL_SIZE)
					                        .toString())
					                .replace(
					                        "%2",
					                        new StringBuilder()
					                                .append(f).toString()));
					return;
				}

				throw ex;
			}

			// The bounding box is regenerated before the global spinner is synced, which is the
			// reverse of the cell-count order.
			p.gridXYZ.generateBoundingBox();
			updateSpinnerCellSizeAll(p);
			break;

		case SHIFT_MODE:
			System.out.println("Shift mode");
			// Reuses the val variable declared in the ORIGIN case; the string is converted through
			// SHIFT_MODE.getShifModeMODE.
			val = (String) value;
			SHIFT_MODE mode2 = SHIFT_MODE.getShifModeMODE(val);

			if (mode2 == grid.getShiftMode())
				return;
			grid.setShiftMode(mode2);
			updateComboBoxShiftMode(p);
			break;
		case ALL_AXIS_VISIBLE:
			// Returns when both axes already match the requested visibility; otherwise only the
			// global scaling checkbox is re-synced from the three tabs.
			b = (Boolean) value;
			if (grid.getAbscissa().isVisible() == b.booleanValue()
			        && grid.getOrdinate().isVisible() == b.booleanValue())
				return;
			updateCheckBoxScalingVisibleGlobal(p);
			break;
		case ALL_STEPS_CHANGED:
			// Returns when both axes already use step n; otherwise only the global step spinner is
			// re-synced from the three tabs.
			int n = ((Integer) value).intValue();
			if (grid.getAbscissa().getAxisStep() == n
			        && grid.getOrdinate().getAxisStep() == n)
				return;

			updateSpinnerStepGlobal(p);
			break;
		default:
			break;
		}

		// Every case that changed something reaches this point; the early returns above skip it.
		if (notify)
			p.actionPerformed(null);
	}

	/**
	 * Manage a change of grid axis.
	 * 
	 */
	public static void manageGridAxisChanged(GridType gridIndex,
	        GridAxisEventSource src, GridAxisEventType type, Object val,
	        GridXYZSketcherPanel p, boolean notify) {

		// The first four cases dereference axis, so src must be ABSCISSA or ORDINATE for them.
		AbstractSteppedAxis axis = getAxis(gridIndex, src, p.gridXYZ);

		// Change the axis
		switch (type) {
		case VISIBLE:
			// Each case writes the value into the model axis first and then re-syncs the matching
			// global control for the same axis kind.
			axis.setVisible((Boolean) val);
			updateCheckBoxAxisVisibleAll(p, src);
			break;

		case LOCATION:
			axis.setAxisLocation(AxisLocation.getAxisLocation((String) val));
			updateComboBoxAxisLocationAll(p, src);
			break;
		case ORIGIN:
			axis.setAxisOrigin(AxisOrigin.getAxisOrigin((String) val));
			updateComboBoxAxisOriginAll(p, src);
			break;
		case STEP:
			axis.setAxisStep((Integer) val);
			updateSpinnerAxisStepAll(p, src);
			break;
		case LOCATION_ORIGIN:
			// This case does not touch the axis here; it sets the tab's controls through
			// setGridPlace. In each preset the first origin/location pair follows the horizontal
			// side (LEFT→MINIMUM_BOUND, RIGHT→MAXIMUM_BOUND) and the second follows the vertical
			// side (TOP→MAXIMUM_BOUND, BOTTOM→MINIMUM_BOUND).
			GridXYZ_TAB tab = getGridXYZ_TAB(gridIndex, p);
			GRID_PLACE place = (GRID_PLACE) val;
			switch (place) {
			case TOP_LEFT:
				GridXYZ_TAB_UTILS.setGridPlace(tab, AxisOrigin.MINIMUM_BOUND,
				        AxisOrigin.MAXIMUM_BOUND, AxisLocation.TOP,
				        AxisLocation.LEFT);
				break;
			case TOP_RIGHT:
				GridXYZ_TAB_UTILS.setGridPlace(tab, AxisOrigin.MAXIMUM_BOUND,
				        AxisOrigin.MAXIMUM_BOUND, AxisLocation.TOP,
				        AxisLocation.RIGHT);
				break;
			// CENTER centers both origins but still places the axes at the bottom and the left.
			case CENTER:
				GridXYZ_TAB_UTILS.setGridPlace(tab, AxisOrigin.CENTERED,
				        AxisOrigin.CENTERED, AxisLocation.BOTTOM,
				        AxisLocation.LEFT);
				break;
			case BOTTOM_LEFT:
				GridXYZ_TAB_UTILS.setGridPlace(tab, AxisOrigin.MINIMUM_BOUND,
				        AxisOrigin.MINIMUM_BOUND, AxisLocation.BOTTOM,
				        AxisLocation.LEFT);
				break;
			case BOTTOM_RIGHT:
				GridXYZ_TAB_UTILS.setGridPlace(tab, AxisOrigin.MAXIMUM_BOUND,
				        AxisOrigin.MINIMUM_BOUND, AxisLocation.BOTTOM,
				        AxisLocation.RIGHT);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		if (notify)
			p.actionPerformed(null);
	}

	/**
	 * Updates the axis location in the global panel.
	 * 
	 * @param p
	 *            is the panel.
	 * @param src
	 *            indicates the axis type.
	 */
	static void updateComboBoxAxisLocationAll(GridXYZSketcherPanel p,
	        GridAxisEventSource src) {
		GridXYZ grids = p.getGridXYZ();

		AbstractSteppedAxis axis = null;
		AxisLocation xy = null;
		// Any src other than ABSCISSA reads the ordinate, so the three reads below always pick the
		// same axis kind in each plane.
		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getXY()
		        .getAbscissa() : grids.getXY().getOrdinate());
		xy = axis.getAxisLocation();
		AxisLocation xz = null;

		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getXZ()
		        .getAbscissa() : grids.getXZ().getOrdinate());
		xz = axis.getAxisLocation();

		AxisLocation yz = null;
		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getYZ()
		        .getAbscissa() : grids.getYZ().getOrdinate());
		yz = axis.getAxisLocation();

		// Enum constants are singletons, so == is a correct comparison; a null location in all
		// three planes also counts as agreeing.
		if (xy == xz && xz == yz)
			GridXYZ_TAB_UTILS.selectComboBoxAxisLocationAll(
			        p.getGridXYZ_TAB_Global(), src, xy);
	}

	/**
	 * Updates the axis origin in the global panel.
	 * 
	 * @param p
	 *            is the panel.
	 * @param src
	 *            indicates the axis type.
	 */
	static void updateComboBoxAxisOriginAll(GridXYZSketcherPanel p,
	        GridAxisEventSource src) {
		GridXYZ grids = p.getGridXYZ();

		AbstractSteppedAxis axis = null;
		AxisOrigin xy = null;
		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getXY()
		        .getAbscissa() : grids.getXY().getOrdinate());
		xy = axis.getAxisOrigin();
		AxisOrigin xz = null;

		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getXZ()
		        .getAbscissa() : grids.getXZ().getOrdinate());
		xz = axis.getAxisOrigin();

		AxisOrigin yz = null;
		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getYZ()
		        .getAbscissa() : grids.getYZ().getOrdinate());
		yz = axis.getAxisOrigin();

		if (xy == xz && xz == yz)
			GridXYZ_TAB_UTILS.selectComboBoxAxisOriginAll(
			        p.getGridXYZ_TAB_Global(), src, xy);
	}

	/**
	 * Updates the axis step in the global panel.
	 * 
	 * @param p
	 *            is the panel.
	 * @param src
	 *            indicates the axis type.
	 */
	static void updateSpinnerAxisStepAll(GridXYZSketcherPanel p,
	        GridAxisEventSource src) {
		GridXYZ grids = p.getGridXYZ();

		AbstractSteppedAxis axis = null;
		int xy = 0;
		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getXY()
		        .getAbscissa() : grids.getXY().getOrdinate());
		xy = axis.getAxisStep();
		int xz = 0;

		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getXZ()
		        .getAbscissa() : grids.getXZ().getOrdinate());
		xz = axis.getAxisStep();

		int yz = 0;
		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getYZ()
		        .getAbscissa() : grids.getYZ().getOrdinate());
		yz = axis.getAxisStep();

		// For example, abscissa steps of 5, 5 and 5 set the global abscissa spinner to 5, while 5,
		// 5 and 10 leave it unchanged.
		if (xy == xz && xz == yz)
			GridXYZ_TAB_UTILS.selectSpinnerAxisStepAll(
			        p.getGridXYZ_TAB_Global(), src, xy);
	}

	/**
	 * Updates the axis visible in the global panel.
	 * 
	 * @param p
	 *            is the panel.
	 * @param src
	 *            indicates the axis type.
	 */
	static void updateCheckBoxAxisVisibleAll(GridXYZSketcherPanel p,
	        GridAxisEventSource src) {
		GridXYZ grids = p.getGridXYZ();

		AbstractSteppedAxis axis = null;
		boolean xy = false;
		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getXY()
		        .getAbscissa() : grids.getXY().getOrdinate());
		xy = axis.isVisible();
		boolean xz = false;

		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getXZ()
		        .getAbscissa() : grids.getXZ().getOrdinate());
		xz = axis.isVisible();

		boolean yz = false;
		axis = (src == GridAxisEventSource.ABSCISSA ? grids.getYZ()
		        .getAbscissa() : grids.getYZ().getOrdinate());
		yz = axis.isVisible();

		// Same agreement rule as the other per-axis helpers, applied to the visibility flag of the
		// chosen axis kind.
		if (xy == xz && xz == yz)
			GridXYZ_TAB_UTILS.selectCheckBoxVisibleAll(
			        p.getGridXYZ_TAB_Global(), src, xy);
	}

	/**
	 * @param val
	 *            is the name of the centering mode.
	 * @param gridXYZ
	 *            to change its origin.
	 * @param caller
	 *            if origin is selection.
	 * @return {@code true} if changed, otherwise {@code false}.
	 * @throws IllegalArgumentException
	 *             if the mode is neither origin nor selection.
	 */
	static boolean updateOrigin(String val, GridXYZ gridXYZ,
	        InstantConfigurable caller) {
		// A name that maps to a null mode raises NullPointerException when the switch runs.
		CENTERING_MODE mode = CENTERING_MODE.getCentringMODE(val);
		switch (mode) {
		case ORIGIN:

			// Already centered on the origin, so nothing changes and false is returned.
			if (gridXYZ.isCenterOnOrigin())
				return false;
			gridXYZ.centerOnOrigin();
			break;
		case SELECTION:
			// The caller must be a GridXYZSketcher, otherwise the cast fails; the result of
			// centerOnSelection is returned as is.
			GridXYZSketcher gSketcher = (GridXYZSketcher) caller;
			return GridXYZSketcherUtils.centerOnSelection(gSketcher.getModel(),
			        gridXYZ);
		default:
			// Any mode other than ORIGIN or SELECTION is rejected, and the message carries the
			// original name.
			throw new IllegalArgumentException(val);
		}
		return true;
	}

	/**
	 * Each helper reads only the model, so the call order does not matter. Shift mode, scaling
	 * visibility and scaling step are not synced by this method.
	 */
	static void updateGlobalPanel(GridXYZSketcherPanel p) {
		updateComboBoxAxisLocationAll(p, GridAxisEventSource.ABSCISSA);
		updateComboBoxAxisLocationAll(p, GridAxisEventSource.ORDINATE);
		updateComboBoxAxisOriginAll(p, GridAxisEventSource.ABSCISSA);
		updateComboBoxAxisOriginAll(p, GridAxisEventSource.ORDINATE);
		updateSpinnerAxisStepAll(p, GridAxisEventSource.ABSCISSA);
		updateSpinnerAxisStepAll(p, GridAxisEventSource.ORDINATE);
		updateCheckBoxAxisVisibleAll(p, GridAxisEventSource.ABSCISSA);
		updateCheckBoxAxisVisibleAll(p, GridAxisEventSource.ORDINATE);
		updateButtonBgColorAll(p);
		updateCheckBoxSelectAll(p);

		updateComboBoxOriginAll(p);
		updateSpinnerCellCountAll(p);
		updateSpinnerCellSizeAll(p);
	}
	
	/**
	 * Gets a 10x10 pixels {@code Image} of the given color.
	 * 
	 * @return a {@code Image}.
	 */
	static Image getImageColor(Color c) {
		// Builds the square from the given color through the shared Images factory.
		return Images.getImageColor(10, 10, c, true);
	}
	
	/**
	 * Update the {@link JTabbedPane} icon of the grid tab with the grid color.
	 * 
	 * @param grid
	 */
	static void updateTabIcon(Grid grid, JTabbedPane tabs, GridType type) {
		
		Image img = getImageColor(grid.getColor());
		// Tab index is the plane's ordinal plus one (XY with ordinal 0 maps to tab 1), so GridType
		// must be declared in the same order as the plane tabs, with index 0 left to another tab.
		tabs.setIconAt(type.ordinal()+1, new ImageIcon(img));
		
	}
}
