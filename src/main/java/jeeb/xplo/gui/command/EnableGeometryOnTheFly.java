/*
 * Switches on-the-fly geometry of the model's GeometryAdapter on or off, reading the new state
 * from the main frame's check box menu item. When it is switched on and a scene is loaded,
 * geometry and meshes are computed at once. Any error is logged and a failure message goes to the
 * status bar, and execute then returns 1 instead of 0.
 */
package jeeb.xplo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.kernel.GeometryAdapter;

/**
 * Check box command: when checked, the geometry and the meshes are computed again on each edit
 * of the model (and once now).
 */
public class EnableGeometryOnTheFly extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("Geometry.onTheFly");
	private MainFrame frame;

	public EnableGeometryOnTheFly(MainFrame mainFrame) {
		super(name, null);
		frame = mainFrame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			// The check box has already toggled when its action fires, so its selection is the new
			// state.
			boolean onTheFly = frame.geomOnTheFlyMenuItem.isSelected();
			ArchiModel model = frame.getFrontEnd().getArchiModel();
			GeometryAdapter adapter = model.getGeometryAdapter();
			adapter.setOnTheFly(onTheFly);
			// With no scene there is nothing to compute, so only the flag changes.
			if (onTheFly && model.getScene() != null) {
				model.computeGeometry();
				model.computeMesh();
			}
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "EnableGeometryOnTheFly.execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			return 1;
		}
	}

}
