package jeeb.xplo.kernel;

import capsis.kernel.Engine;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.extensionmanager.ExtensionManager;

/**
 * Xplo starter: options, extension manager, then the Engine and its pilot (gui by default: the
 * main frame; "-p script <class> args" runs a script).
 */
public class XploStarter {

	public static String XPLO_VERSION = "1.0";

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
				System.exit(0);
			}

			new Engine("Xplo", "jeeb.xplo", xploOptions.getPilotName(), xploOptions.getPilotArguments(),
					PathManager.getDir("etc") + "/xplo.models", extMan, XPLO_VERSION);

		} catch (Exception e) {
			Log.println(Log.ERROR, "XploStarter.c ()", "Exception in XploStarter", e);
			System.out.println("XploStarter.c (): could not start, details may be found in var/xplo.log");
			System.exit(1);
		}
	}

	/** Starts the pilot. */
	public void start() {
		try {
			Engine.getInstance().getPilot().start();
		} catch (Exception e) {
			Log.println(Log.ERROR, "XploStarter.start ()", "Exception in XploStarter", e);
			System.out.println("XploStarter.start (): could not start, see var/xplo.log");
			System.exit(2);
		}
	}

	public static void main(String[] args) {
		XploStarter starter = new XploStarter(args);
		starter.start();
	}

}
