package jeeb.lib.capsisprojectbuilder;

import capsis.kernel.GScene;
import jeeb.lib.formats.OPSScene;

/**
 * A module model able to make its own scene from a scene of an OPS file, for ProjectBuilder.
 */
public interface SceneBuilder {

	public GScene createScene(OPSScene opsScene) throws Exception;

}
