package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners;

/**
 * The axis of a grid an event comes from.
 */
public enum GridAxisEventSource {
	ABSCISSA, ORDINATE
}
