package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners;

/**
 * Where a grid lies around its base position: a corner, or the centre.
 */
public enum GRID_PLACE {
	TOP_LEFT, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT
}
