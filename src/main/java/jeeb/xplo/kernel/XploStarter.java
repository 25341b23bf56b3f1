/*
 * Starts Xplo from the command line. The constructor reads the options from etc/xplo.options and
 * the arguments, then gets the extension manager. It either searches new extensions under the
 * "jeeb" package and ends the process, or builds the Engine with the pilot named by the options.
 * start then starts that pilot and, when a file was given, queues its opening on the Swing event
 * thread. main makes these two calls in order, and start relies on a constructor that has set the
 * options.
 */
package jeeb.xplo.kernel;

import capsis.commongui.DefaultRelay;
import capsis.commongui.command.InitializeTask;
import capsis.kernel.Engine;
import capsis.kernel.ModelManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Translator;
import jeeb.lib.util.extensionmanager.ExtensionManager;
import jeeb.lib.util.task.TaskManager;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.planteditor.model.PEInitialParameters;
import jeeb.xplo.module.planteditor.model.PEModel;

/**
 * Xplo starter: options, extension manager, then the Engine and its pilot (gui by default: the
 * main frame; "-p script <class> args" runs a script).
 */
public class XploStarter {

	public static String XPLO_VERSION = "1.0";

	/**
	 * A second construction returns at once and leaves xploOptions null, so start on that instance
	 * skips the opening of a file.
	 */
	private static boolean wasCalled;

	private XploOptions xploOptions;

	public XploStarter(String[] args) {
		if (wasCalled) {
			return;
		}
		wasCalled = true;

		try {
			String optionsFileName = PathManager.getDir("etc") + "/xplo.options";
			String propertiesFileName = null;
			xploOptions = new XploOptions("Xplo", XPLO_VERSION, optionsFileName, propertiesFileName, args);

			ExtensionManager extMan = XploExtensionManager.getInstance();
			Log.println(extMan.toString());

			if (xploOptions.isSearchExtension()) {
				List<String> packages = new ArrayList<String>();
				packages.add("jeeb");
				extMan.findNewExtensions(packages, XploExtensionManager.getExtensionListFileName());
				// After the extension list is written the process ends with status 0, so no Engine
				// is built in this mode.
				System.exit(0);
			}

			// The Engine is built with the models list etc/xplo.models; Engine.getInstance in
			// start depends on this construction having succeeded.
			new Engine("Xplo", "jeeb.xplo", xploOptions.getPilotName(), xploOptions.getPilotArguments(),
					PathManager.getDir("etc") + "/xplo.models", extMan, XPLO_VERSION);

		} catch (Exception e) {
			Log.println(Log.ERROR, "XploStarter.c ()", "Exception in XploStarter", e);
			System.out.println("XploStarter.c (): could not start, details may be found in var/xplo.log");
			// Status 1 marks a failure while building, and status 2 below marks a failure while
			// starting the pilot.
			System.exit(1);
		}
	}

	/** Starts the pilot, then opens the file of -f. */
	public void start() {
		try {
			Engine.getInstance().getPilot().start();
		} catch (Exception e) {
			Log.println(Log.ERROR, "XploStarter.start ()", "Exception in XploStarter", e);
			System.out.println("XploStarter.start (): could not start, see var/xplo.log");
			System.exit(2);
		}
		// -f: the file opens as a plant editor project
		if (xploOptions != null && xploOptions.getFileName() != null) {
			final File file = new File(xploOptions.getFileName());
			// The opening is queued to run after the pilot start, and the project initialization
			// is then handed to the task manager with the main frame.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						PEModel model = (PEModel) ModelManager.getInstance().loadModel("jeeb.xplo.module.planteditor");
						model.setRelay(new DefaultRelay(model));
						PEInitialParameters settings = model.getSettings();
						// The plant editor settings get the single file and build their initial
						// scene before the InitializeTask is made from them.
						settings.files = new File[] { file };
						settings.buildInitScene(model);
						TaskManager.getInstance().add(new InitializeTask("Info : " + Translator.swap("NewProject.initializingProject")
								+ " ...", file.getPath(), settings, model, MainFrame.getInstance()));
					} catch (Exception e) {
						// A failure here is only logged, and the pilot that has already started
						// keeps running.
						Log.println(Log.ERROR, "XploStarter.start ()", "Could not open " + file, e);
					}
				}
			});
		}
	}

	public static void main(String[] args) {
		XploStarter starter = new XploStarter(args);
		starter.start();
	}

}
