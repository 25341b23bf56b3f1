package jeeb.simeo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.MainFrame;

/**
 * Tools > Image save: saves the 3D view into an image file (PNG unless the name has another
 * image extension).
 */
public class ImageSave extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("ImageSave.imageSave");
	private static Icon icon = IconLoader.getIcon("save_16.png");

	private MainFrame frame;

	public ImageSave(MainFrame mainFrame) {
		super(name, icon);
		frame = mainFrame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			JFileChooser chooser = new JFileChooser(Settings.getProperty("simeo.image.path", ""));
			if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
				return 1;
			}
			Settings.setProperty("simeo.image.path", chooser.getSelectedFile().getParent());
			return save(chooser.getSelectedFile().getPath());
		} catch (Throwable e) {
			Log.println(Log.ERROR, "ImageSave.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	/** Saves the view into the file. */
	public int save(String fileName) throws Exception {
		frame.getFrontEnd().getPanel3D().takeScreenshot(fileName);
		StatusDispatcher.print(Translator.swap("ImageSave.imageSaved") + " " + fileName);
		return 0;
	}

}
