/*
 * Imports a topology with SimpleTreeLoaderV2 and swaps it in for the one in the scan model. It
 * follows the same sequence as ImportSimpleTreeAction. The user confirms if the project is
 * unsaved, and a file is chosen, loaded and tagged with its name. The old vertex and edge items
 * are then removed, the new ones added, and the main frame refreshed. Only the loader class and
 * the translation keys differ. Any Throwable resets the cursor and is logged and reported on the
 * status bar and in a dialog.
 */
package jeeb.scan.gui.command;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Question;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.scan.app.SimpleTreeLoaderV2;
import jeeb.scan.app.Topology;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanModel;

public class ImportSimpleTreeActionV2 extends AbstractAction implements ActionCommand, SketchController {
	static {
		IconLoader.addPath("jeeb/scan/image");
	}
	private static String name = Translator.swap("ImportSimpleTreeActionV2.import");

	private MainFrame frame;

	public ImportSimpleTreeActionV2(MainFrame frame) {
		super(name);
		this.frame = frame;
		putValue(SMALL_ICON, IconLoader.getIcon("open_16.png"));
		// Icons resolve through the path added in the static block.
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
				// Declining returns 0 before any file dialog opens.
				if (!yep) return 0;
			}

			// Reads and writes the same "scan.simpletree.path" key as ImportSimpleTreeAction, so a
			// file chosen in either action becomes the starting point of both.
			JFileChooser chooser = new JFileChooser(Settings.getProperty("scan.simpletree.path", MainFrame.getInstallDir()));
			int returnVal = chooser.showOpenDialog(frame);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String fileName = chooser.getSelectedFile().toString();
				Settings.setProperty("scan.simpletree.path", fileName);

				frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				StatusDispatcher.print(Translator.swap("ImportSimpleTreeActionV2.loadingSimpleTreeFile")+" : "+fileName);

				// Only the loader differs from ImportSimpleTreeAction; the returned topology is
				// handled identically afterwards.
				SimpleTreeLoaderV2 loader = new SimpleTreeLoaderV2(fileName);
				Topology topo = loader.load();
				topo.setFileName(fileName);

				ScanModel model = frame.getFrontEnd().getScanModel();
				// The old vertices and edges are removed before the new items are added, so the
				// model never holds both sets at once after this block.
				frame.getFrontEnd().getScanModel().removeItems(this, frame.getFrontEnd().getScanModel().getTopology().getVertexItems());
				frame.getFrontEnd().getScanModel().removeItems(this, frame.getFrontEnd().getScanModel().getTopology().getEdgeItems());
				frame.getFrontEnd().getScanModel().addItems(this, model.getAddInfo(topo.getVertexItems()));
				frame.getFrontEnd().getScanModel().addItems(this, model.getAddInfo(topo.getEdgeItems()));
				frame.updateMainFrame();

				// Reached only when no step above threw; otherwise the catch block resets the
				// cursor.
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				StatusDispatcher.print(Translator.swap("ImportSimpleTreeActionV2.simpleTreeFileWasImported")+" : "+fileName);
			}
		} catch (Throwable e) {
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			Log.println(Log.ERROR, "ImportSimpleTreeActionV2.execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
		}
		// Returns 0 for every outcome.
		return 0;
	}

}
