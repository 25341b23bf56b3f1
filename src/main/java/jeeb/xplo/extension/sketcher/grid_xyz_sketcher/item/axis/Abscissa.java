package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis;

/**
 * The horizontal axis of a grid, its labels below it by default.
 */
public class Abscissa extends AbstractSteppedAxis {

	public Abscissa(int maximumStepValue) {
		super(AxisLocation.BOTTOM, maximumStepValue);
	}

}
