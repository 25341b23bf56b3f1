package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item;

/**
 * What holds the three grids XY, XZ and YZ.
 */
public interface InterfaceGridXYZ {

	public Grid getXY();

	public Grid getXZ();

	public Grid getYZ();

	/**
	 * @throws NullPointerException if the mode is null.
	 */
	public void setCentringMode(CENTERING_MODE mode) throws NullPointerException;

}
