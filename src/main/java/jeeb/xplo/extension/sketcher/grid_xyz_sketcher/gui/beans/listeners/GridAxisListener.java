package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners;

/**
 * Told of the changes made in the axes panel of a grid.
 */
public interface GridAxisListener {

	/**
	 * @param source the axis that changed.
	 * @param type what changed.
	 * @param value the new value, whose class depends on the type.
	 */
	public void gridAxisChanged(GridAxisEventSource source, GridAxisEventType type, Object value);

}
