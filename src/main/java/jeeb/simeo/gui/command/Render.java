package jeeb.simeo.gui.command;

import jeeb.lib.sketch.gui.Panel3D;
import jeeb.simeo.gui.MainFrame;

/**
 * Tools > Render: the user chooses a RenderTool extension matching the scene of the current
 * step; it renders the scene seen from the point of view of the 3D view (the Xplo command of the
 * same name, on Simeo's frame).
 */
public class Render extends jeeb.xplo.gui.command.Render {

	private MainFrame frame;

	public Render(MainFrame mainFrame) {
		super(mainFrame);
		frame = mainFrame;
	}

	@Override
	protected Panel3D getPanel3D() {
		return frame.getFrontEnd().getPanel3D();
	}

}
