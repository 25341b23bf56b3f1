// A small replacement of the platform's Project class, written for this project.
package capsis.kernel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * A simulation project: a model and the tree of steps it computed, from a root step that holds
 * the initial scene.
 */
public class Project implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private GModel model;
	private Step root;
	private Step lastStep;
	private int stepCounter;
	private String fileName;
	private boolean saved;
	private boolean projectFile;
	private int visibilityFrequency = 1;

	public Project(String name, GModel model) {
		this.name = name;
		this.model = model;
		model.setProject(this);
	}

	/**
	 * Adds a step holding the given scene after father, or the root step when father is null.
	 * Returns the new step.
	 */
	public synchronized Step processNewStep(Step father, GScene scene, String reason) {
		Step step = new Step(this, father, scene, ++stepCounter, reason);
		if (father == null) {
			root = step;
		} else {
			father.getSons().add(step);
		}
		lastStep = step;
		saved = false;
		return step;
	}

	/** Removes the step and all the steps under it. The root step can not be removed. */
	public synchronized void removeStep(Step step) {
		if (step.getFather() == null) {
			throw new IllegalArgumentException("The root step of a project can not be removed");
		}
		step.getFather().getSons().remove(step);
		if (lastStep != null && getStepsFromRoot(lastStep).contains(step)) {
			lastStep = step.getFather();
		}
	}

	/** The steps from the root step down to the given step, both included. */
	public Vector<Step> getStepsFromRoot(Step step) {
		Vector<Step> steps = new Vector<Step>();
		for (Step s = step; s != null; s = s.getFather()) {
			steps.add(0, s);
		}
		return steps;
	}

	public Step getRoot() {
		return root;
	}

	/** The step added last. */
	public Step getLastStep() {
		return lastStep;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GModel getModel() {
		return model;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** True if the project did not change since it was saved or opened. */
	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	/** True if the file name is the project file, written by save () or read by load (). */
	public boolean hasProjectFile() {
		return projectFile;
	}

	/** In a chain of steps, one step in visibilityFrequency is shown (plus the ends). */
	public int getVisibilityFrequency() {
		return visibilityFrequency;
	}

	public void setVisibilityFrequency(int visibilityFrequency) {
		this.visibilityFrequency = Math.max(1, visibilityFrequency);
	}

	/** Writes the project, its model and all its steps into the given file. */
	public void save(String fileName) throws IOException {
		String previous = this.fileName;
		boolean wasSaved = saved;
		boolean wasProjectFile = projectFile;
		this.fileName = fileName;
		saved = true;
		projectFile = true;
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName))) {
			out.writeObject(this);
		} catch (IOException e) {
			this.fileName = previous;
			saved = wasSaved;
			projectFile = wasProjectFile;
			throw e;
		}
	}

	/** Reads a project written by save (). */
	public static Project load(String fileName) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName))) {
			Project p = (Project) in.readObject();
			p.fileName = fileName;
			p.saved = true;
			p.projectFile = true;
			p.getModel().projectJustOpened();
			return p;
		}
	}

	@Override
	public String toString() {
		return name;
	}

}
