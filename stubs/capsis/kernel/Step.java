// A small replacement of the platform's Step class, written for this project.
package capsis.kernel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node in the tree of steps of a Project. Each step holds one scene; the sons of a step are
 * the steps computed from it (evolution, intervention, duplication).
 */
public class Step implements Serializable {

	private static final long serialVersionUID = 1L;

	private Project project;
	private Step father;
	private List<Step> sons = new ArrayList<Step>();
	private GScene scene;
	private int id;
	private String reason;

	Step(Project project, Step father, GScene scene, int id, String reason) {
		this.project = project;
		this.father = father;
		this.scene = scene;
		this.id = id;
		this.reason = reason;
		scene.setStep(this);
	}

	public GScene getScene() {
		return scene;
	}

	public Project getProject() {
		return project;
	}

	public int getId() {
		return id;
	}

	/** The father step, null for the root step. */
	public Step getFather() {
		return father;
	}

	public List<Step> getSons() {
		return sons;
	}

	public boolean isRoot() {
		return father == null;
	}

	/** The project name followed by the step id, e.g. "project.3". */
	public String getName() {
		return project.getName() + "." + id;
	}

	/** The text shown for this step: the caption of its scene. */
	public String getCaption() {
		return scene.getCaption();
	}

	@Override
	public String toString() {
		return getCaption();
	}

}
