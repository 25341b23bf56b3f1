// A small replacement of the platform's GScene class, written for this project.
package capsis.kernel;

import java.io.Serializable;

/**
 * The state of a model at one date: each Step of a Project holds one scene.
 */
public abstract class GScene implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private Step step;
	private int date;
	private boolean interventionResult;

	public Step getStep() {
		return step;
	}

	public void setStep(Step step) {
		this.step = step;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public boolean isInterventionResult() {
		return interventionResult;
	}

	public void setInterventionResult(boolean interventionResult) {
		this.interventionResult = interventionResult;
	}

	/** The short text that the project manager shows for the step of this scene. */
	public String getCaption() {
		return (interventionResult ? "*" : "") + date;
	}

	/** A copy of this scene, not yet attached to any step. */
	public GScene copy() {
		return (GScene) clone();
	}

	@Override
	public Object clone() {
		try {
			GScene c = (GScene) super.clone();
			c.step = null;
			return c;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

}
