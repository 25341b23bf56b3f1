/*
 * Opens a scan file chosen by the user and hands it to the main frame's loadAScan, then refreshes
 * the frame. If the model holds unsaved work, the user is first asked to confirm closing the
 * project. The last chosen path is remembered under "scan.data.path" for the next chooser. Every
 * Throwable is caught; the wait cursor is reset and the failure is logged and reported on the
 * status bar and in a dialog.
 */
package jeeb.scan.gui.command;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Question;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.MainFrame;

public class ImportScanAction extends AbstractAction implements ActionCommand {
	static {
		IconLoader.addPath("jeeb/scan/image");
	}
	private static String name = Translator.swap("ImportScanAction.open");

	private MainFrame frame;

	public ImportScanAction(MainFrame frame) {
		super(name);
		this.frame = frame;
		// Icons come from the path added in the static block.
		putValue(SMALL_ICON, IconLoader.getIcon("open_16.png"));
		putValue(Action.LARGE_ICON_KEY, IconLoader.getIcon("open_24.png"));
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	public int execute() {
		try {
			if (!frame.getFrontEnd().getScanModel().isSaved()) {
				String title = Translator.swap("CloseProject.confirmation");
				String question = Translator.swap("CloseProject.areYouSureYouWantToCloseTheProject");
				String textOnYesButton = Translator.swap("CloseProject.closeProject");
				String textOnNoButton = Translator.swap("CloseProject.keepProject");
				boolean yep = Question.ask(frame, title, question, textOnYesButton, textOnNoButton);
				// Answering no cancels before the chooser appears and returns 0.
				if (!yep) return 0;
			}

			// Starts from the last scan file's path, or the install directory when no path is
			// stored.
			JFileChooser chooser = new JFileChooser(Settings.getProperty("scan.data.path", MainFrame.getInstallDir()));
			int returnVal = chooser.showOpenDialog(frame);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String fileName = chooser.getSelectedFile().toString();
				Settings.setProperty("scan.data.path", fileName);

				frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				StatusDispatcher.print(Translator.swap("ImportScanAction.loadingScan")+" : "+fileName);
				// Loading is left entirely to the frame; this action touches no topology items
				// itself.
				frame.loadAScan(fileName);

				frame.updateMainFrame();

				frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				StatusDispatcher.print(Translator.swap("ImportScanAction.loadedScan")+" : "+fileName);
			}
		} catch (Throwable e) {
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			Log.println(Log.ERROR, "ImportScanAction.execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
		}
		// Returns 0 on success, cancellation and failure alike.
		return 0;
	}

}
