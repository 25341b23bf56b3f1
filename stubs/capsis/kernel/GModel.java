// A small replacement of the platform's GModel class, written for this project.
package capsis.kernel;

import java.io.Serializable;

/**
 * The base of a module's model: its settings, its relay (the link with the pilot), its project,
 * its identity card; it builds the first steps of a project and makes it evolve.
 */
public abstract class GModel implements Serializable {

	private static final long serialVersionUID = 1L;

	protected AbstractSettings settings;
	private transient Relay relay;
	private Project project;
	private IdCard idCard;
	private transient MethodProvider methodProvider;

	public GModel() {
	}

	/** Sets the identity card of the module. */
	public void init(IdCard idCard) {
		this.idCard = idCard;
	}

	public IdCard getIdCard() {
		return idCard;
	}

	public AbstractSettings getSettings() {
		return settings;
	}

	public void setSettings(AbstractSettings settings) {
		this.settings = settings;
	}

	public Relay getRelay() {
		return relay;
	}

	public void setRelay(Relay relay) {
		this.relay = relay;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	/** The methods the module offers on its scenes, null if none. */
	protected abstract MethodProvider createMethodProvider();

	public MethodProvider getMethodProvider() {
		if (methodProvider == null) {
			methodProvider = createMethodProvider();
		}
		return methodProvider;
	}

	/**
	 * Called once the root step of the project holds p.getInitScene (): keeps p as the settings
	 * and returns the last step made, here the root step. Modules extend it to add steps.
	 */
	public Step initializeModel(InitialParameters p) throws Exception {
		if (p instanceof AbstractSettings) {
			settings = (AbstractSettings) p;
		}
		GScene initScene = p.getInitScene();
		return initScene == null ? null : initScene.getStep();
	}

	/**
	 * Makes the project evolve from stp. Returns the last step made, or null when the module
	 * has no evolution.
	 */
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {
		return null;
	}

	/** Called when the project was read again from its file, to rebuild what was not saved. */
	protected void projectJustOpened() {
	}

}
