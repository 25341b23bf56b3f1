package jeeb.simeo.gui.command;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.scene.kernel.SceneModel;

/** Test helper: the work of the Selection and Insert commands, without their dialogs. */
public class SimeoCommands {

	public static int twist(SceneModel model, SketchController c, double angle) throws Exception {
		return TwistRandomly.twist(model, c, angle, null);
	}

	public static javax.swing.JTable csvTable(String fileName) throws Exception {
		return CsvFileViewerCommand.createTable(fileName);
	}

	public static int importPolygons(SceneModel model, SketchController c, String fileName) throws Exception {
		return ImportPolygons.importPolygons(model, c, fileName);
	}

}
