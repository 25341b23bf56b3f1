package jeeb.lib.capsisprojectbuilder;

import capsis.kernel.GScene;
import capsis.kernel.Project;
import capsis.kernel.Step;
import jeeb.lib.formats.OPSLoader;
import jeeb.lib.formats.OPSScene;

/**
 * Builds the steps of a project from an OPS file: one step per scene of the file, in the order of
 * their dates, each following the previous one; the scenes are made by the SceneBuilder.
 */
public class ProjectBuilder {

	/** Returns the root step, null if the file holds no scene. */
	public static Step build(OPSLoader loader, Project project, SceneBuilder builder) throws Exception {
		Step root = null;
		Step previous = null;
		for (OPSScene opsScene : loader.getSceneMap().values()) {
			GScene scene = builder.createScene(opsScene);
			previous = project.processNewStep(previous, scene, "OPS scene " + opsScene.date);
			if (root == null) {
				root = previous;
			}
		}
		return root;
	}

}
