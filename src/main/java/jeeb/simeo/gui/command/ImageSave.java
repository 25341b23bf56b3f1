package jeeb.simeo.gui.command;

import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.util.Settings;
import jeeb.simeo.gui.MainFrame;

/**
 * Tools > Image save: saves the 3D view into an image file (PNG unless the name has another
 * image extension); the Xplo command of the same name, on Simeo's frame and settings.
 */
public class ImageSave extends jeeb.xplo.gui.command.ImageSave {

	private MainFrame frame;

	public ImageSave(MainFrame mainFrame) {
		super(mainFrame);
		frame = mainFrame;
	}

	@Override
	protected Panel3D getPanel3D() {
		return frame.getFrontEnd().getPanel3D();
	}

	@Override
	protected String getPath() {
		return Settings.getProperty("simeo.image.path", "");
	}

	@Override
	protected void setPath(String path) {
		Settings.setProperty("simeo.image.path", path);
	}

}
