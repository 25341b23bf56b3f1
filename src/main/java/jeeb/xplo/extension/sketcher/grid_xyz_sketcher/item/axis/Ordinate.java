package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis;

/**
 * The vertical axis of a grid, its labels on its left by default.
 */
public class Ordinate extends AbstractSteppedAxis {

	public Ordinate(int maximumStepValue) {
		super(AxisLocation.LEFT, maximumStepValue);
	}

}
