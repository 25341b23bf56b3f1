package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners;

/**
 * What changed on a grid. The value of the event is a Boolean for VISIBLE and ALL_AXIS_VISIBLE,
 * the name of a CENTERING_MODE for ORIGIN, the name of a SHIFT_MODE for SHIFT_MODE, a Color for
 * COLOR, an Integer for CELL_COUNT and ALL_STEPS_CHANGED and a Number for CELL_SIZE.
 */
public enum GridEventType {
	VISIBLE, ORIGIN, COORDINATES, COLOR, CELL_COUNT, CELL_SIZE, SHIFT_MODE, ALL_AXIS_VISIBLE,
	ALL_STEPS_CHANGED
}
