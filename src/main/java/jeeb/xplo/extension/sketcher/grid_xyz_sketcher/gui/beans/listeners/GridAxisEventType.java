package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners;

/**
 * What changed on a grid axis. The value of the event is a Boolean for VISIBLE, the name of an
 * AxisLocation for LOCATION, the name of an AxisOrigin for ORIGIN, an Integer for STEP and a
 * GRID_PLACE for LOCATION_ORIGIN.
 */
public enum GridAxisEventType {
	VISIBLE, LOCATION, ORIGIN, STEP, LOCATION_ORIGIN
}
