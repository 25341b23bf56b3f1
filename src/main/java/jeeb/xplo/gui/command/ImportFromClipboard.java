/*
 * Reads text from the system clipboard, writes it to a temporary file and opens that file as a new
 * plant-editor project. execute only queues an ImportClipboardTask. Its worker step writes the
 * file, loads the plant-editor model and builds the initial scene, keeping the model and settings
 * in task fields. The EDT step then queues an InitializeTask with them, unless the worker failed
 * and left the model null.
 */
package jeeb.xplo.gui.command;

import capsis.commongui.DefaultRelay;
import capsis.commongui.command.InitializeTask;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.task.Task;
import jeeb.lib.util.task.TaskManager;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.planteditor.model.PEInitialParameters;
import jeeb.xplo.module.planteditor.model.PEModel;

/**
 * Import MTG or OPF data from the clipboard and display it
 */
public class ImportFromClipboard extends AbstractAction implements ActionCommand {

	/**
	 * The label is translated once, when the class loads.
	 */
	private static String name = Translator.swap("File.importFromClipboard");

	private MainFrame frame;

	/**
	 * Constructor
	 */
	public ImportFromClipboard(MainFrame frame) {
		super(name, null);
		this.frame = frame;
		ImageIcon smallIcon = IconLoader.getIcon("import_16.png");
		ImageIcon largeIcon = IconLoader.getIcon("import_24.png");
		this.putValue(Action.SMALL_ICON, smallIcon);
		this.putValue(Action.LARGE_ICON_KEY, largeIcon);

		// Bound to Ctrl+Shift+V.
		this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
	}

	/**
	 * Action of this command
	 */
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	/**
	 * Execution of this command
	 */
	public int execute() {
		// Returns 0 as soon as the task is queued; the import runs later, so the result says
		// nothing about success.
		String name = "Info : " + Translator.swap("NewProject.initializingProject") + " ...";
		Task task = new ImportClipboardTask(name);
		TaskManager.getInstance().add(task);
		return 0;
	}

	class ImportClipboardTask extends Task<String, Void> {
		/**
		 * Written by doInWorker and read by doInEDTafterWorker; a null model tells the EDT step to
		 * do nothing.
		 */
		GModel model = null;
		PEInitialParameters settings = null;
		File temp = null;

		public ImportClipboardTask(String name) {
			super(name);
			setIndeterminate();
		}

		@Override
		protected String doInWorker() {
			try {
				// An empty clipboard, or one without text, gives "", which still produces an empty
				// .mtg file that goes on to be loaded.
				String data = getClipboardContents();
				BufferedWriter bw;
				// For example, text holding "<opf" anywhere gets a ".opf" temp file, and any other
				// text gets ".mtg".
				if (data.contains("<opf")) {
					temp = File.createTempFile("tempfile", ".opf");
				} else {
					temp = File.createTempFile("tempfile", ".mtg");
				}
				bw = new BufferedWriter(new FileWriter(temp));
				bw.write(data);
				bw.close();

				// PE project
				model = (PEModel) ModelManager.getInstance().loadModel("jeeb.xplo.module.planteditor");
				model.setRelay(new DefaultRelay(model));
				settings = (PEInitialParameters) model.getSettings();
				// The temp file is the only input file handed to the settings before the scene is
				// built.
				settings.files = new File[] { temp };
				settings.buildInitScene(model);

			} catch (Throwable e) {
				// Any Throwable, including a failed cast of the loaded model or settings, ends up
				// here: it is logged, shown in the status bar and a dialog, and the model is
				// cleared so no initialisation follows.
				Log.println(Log.ERROR, "ImportFromClipboard.execute ()", "An Exception/Error occured", e);
				StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
				MessageDialog.print(this, Translator.swap("Shared.commandFailed"), e);
				model = null;
			}

			// The return value is not used; results travel through the task fields.
			return null;
		}

		@Override
		protected void doInEDTafterWorker() {

			// After a successful worker step, a project initialisation task is queued with the model
			// and settings built there.
			if (model == null) {
				return;
			}
			String name = "Info : " + Translator.swap("NewProject.initializingProject") + " ...";
			Task task = null;
			task = new InitializeTask(name, "ImportFromClipboard", settings, model, MainFrame.getInstance());

			TaskManager.getInstance().add(task);
		}

	}

	/**
	 * Reads the text content of the system clipboard, or an empty string if
	 * there is none
	 */

	public String getClipboardContents() {
		// Stays "" when the clipboard is empty, offers no string flavour, or the read throws.
		String result = "";

		// get the system clipboard
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

		// get the contents on the clipboard in a
		// transferable object
		Transferable contents = clipboard.getContents(null);

		// The null check must come first, since getContents may return null.
		boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);

		if (hasTransferableText) {
			try {
				result = (String) contents.getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException ex) {
				System.out.println(ex);
				ex.printStackTrace();
			} catch (IOException ex) {
				System.out.println(ex);
				ex.printStackTrace();
			}
		}

		return result;
	}

}
