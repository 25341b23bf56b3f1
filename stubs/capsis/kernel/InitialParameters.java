// A small replacement of the platform's InitialParameters interface, written for this project.
package capsis.kernel;

/**
 * The parameters that start a project: they build the initial scene of the root step.
 */
public interface InitialParameters {

	/** Builds the initial scene with the given model. */
	public void buildInitScene(GModel model) throws Exception;

	/** The scene built by buildInitScene (), null before. */
	public GScene getInitScene();

}
