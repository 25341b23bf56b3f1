package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis;

/**
 * An axis labelled every axisStep grid lines. The step can not exceed the maximum step value, the
 * cell count of the grid, which the grid sets.
 */
public abstract class AbstractSteppedAxis extends AbstractAxis {

	private int axisStep = 1;
	private int maximumStepValue;

	protected AbstractSteppedAxis(AxisLocation axisLocation, int maximumStepValue) {
		super(axisLocation);
		this.maximumStepValue = maximumStepValue;
	}

	public int getAxisStep() {
		return axisStep;
	}

	public void setAxisStep(int axisStep) {
		this.axisStep = axisStep;
	}

	public int getMaximumStepValue() {
		return maximumStepValue;
	}

	public void setMaximumStepValue(int maximumStepValue) {
		this.maximumStepValue = maximumStepValue;
	}

}
