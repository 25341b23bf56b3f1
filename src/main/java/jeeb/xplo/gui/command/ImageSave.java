package jeeb.xplo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

/**
 * Saves the 3D view into an image file (PNG unless the name has another image extension).
 * Simeo's ImageSave extends it with its own frame and folder setting.
 */
public class ImageSave extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("ImageSave.imageSave");
	private static Icon icon = IconLoader.getIcon("save_16.png");

	private JFrame frame;

	public ImageSave(MainFrame mainFrame) {
		this((JFrame) mainFrame);
	}

	protected ImageSave(JFrame f) {
		super(name, icon);
		frame = f;
	}

	/** The 3D view to save. */
	protected Panel3D getPanel3D() throws Exception {
		return ((MainFrame) frame).getFrontEnd().getPanel3D();
	}

	/** The folder of the last saved image. */
	protected String getPath() {
		return System.getProperty("xplo.save.path");
	}

	protected void setPath(String path) {
		System.setProperty("xplo.save.path", path);
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			JFileChooser chooser = new JFileChooser(getPath());
			if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
				return 1;
			}
			setPath(chooser.getSelectedFile().getParent());
			return save(chooser.getSelectedFile().getPath());
		} catch (Throwable e) {
			Log.println(Log.ERROR, "ImageSave.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	/** Saves the view into the file. */
	public int save(String fileName) throws Exception {
		getPanel3D().takeScreenshot(fileName);
		StatusDispatcher.print(Translator.swap("ImageSave.imageSaved") + " " + fileName);
		return 0;
	}

}
