package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui;

/**
 * The three grids of a GridXYZ, named by the plane they lie in. Their order is the order of the
 * grid tabs after the global tab of the GridXYZSketcherPanel.
 */
public enum GridType {
	XY, XZ, YZ
}
