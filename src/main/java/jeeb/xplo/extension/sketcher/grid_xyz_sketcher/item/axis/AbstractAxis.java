package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis;

/**
 * An axis of a grid: whether its labels are shown, on which side of the grid they are drawn, and
 * where the base position of the grid lies along it.
 */
public abstract class AbstractAxis {

	private boolean visible = true;
	private AxisLocation axisLocation;
	private AxisOrigin axisOrigin = AxisOrigin.CENTERED;

	protected AbstractAxis(AxisLocation axisLocation) {
		this.axisLocation = axisLocation;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public AxisLocation getAxisLocation() {
		return axisLocation;
	}

	public void setAxisLocation(AxisLocation axisLocation) {
		this.axisLocation = axisLocation;
	}

	public AxisOrigin getAxisOrigin() {
		return axisOrigin;
	}

	public void setAxisOrigin(AxisOrigin axisOrigin) {
		this.axisOrigin = axisOrigin;
	}

}
