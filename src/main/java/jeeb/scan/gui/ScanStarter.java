/*
 * Launches the application. The constructor prints the OS, JVM width and heap limit, registers the
 * icon path, builds Options from etc/scan.options and the arguments, and prints the notice. It
 * then either searches the jeeb package for extensions and exits, or returns so that start can
 * open the MainFrame. Construction failures exit with status 1 and start failures with status 2.
 */
package jeeb.scan.gui;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Alert;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.extensionmanager.ExtensionManager;

/**
 * Scan starting class
 * 
 */
public class ScanStarter {

	/**
	 * app version
	 */
	public static String SCAN_VERSION = "1.1";

	/**
	 * trace that the application started
	 */
	static private boolean wasCalled = false;

	/**
	 * store launcher options
	 */
	private Options scanOptions;

	/**
	 * constructor
	 */
	public ScanStarter(String[] args) {
		// Only the first construction in a JVM does the setup; later ones return with scanOptions
		// left null.
		if (wasCalled)
			return;
		wasCalled = true;

		try {

			detectOsArchMem();

			// build options from args
			String optionsFileName = PathManager.getDir("etc") + "/scan.options";
			// Null, so Options is given no properties file.
			String propertiesFileName = null;
			IconLoader.addPath("jeeb/scan/image");
			Alert.setInteractive(true);
			scanOptions = new Options("Scan", SCAN_VERSION,
					optionsFileName,
					propertiesFileName, args);
			printShortNotice();

			ExtensionManager extMan = ScanExtensionManager.getInstance();
			Log.println(extMan.toString());

			if (scanOptions.isSearchExtension()) {
				List<String> packages = new ArrayList<String>();
				packages.add("jeeb");
				String filename = ScanExtensionManager
						.getExtensionListFileName();
				extMan.findNewExtensions(packages, filename);
				// Extension search is a standalone run: after findNewExtensions the process ends
				// with status 0 and no window is opened.
				System.exit(0);
			}

		} catch (Exception e) {
			Log.println(Log.ERROR, "ScanStarter.c ()",
					"Exception in ScanStarter", e);
			System.out
					.println("ScanStarter.c (): could not start, details may be found in var/scan.log");
			System.exit(1);
		}
	}

	/**
	 * start the actual app (catch and log Exceptions if any)
	 */
	public void start() {
		try {
			new MainFrame(scanOptions);
		} catch (Exception e) {
			Log.println(Log.ERROR, "ScanStarter.start ()",
					"Exception in ScanStarter", e);
			System.out
					.println("ScanStarter.start (): could not start, see var/scan.log");
			System.exit(2);
		}
	}

	/**
	 * print the start notice
	 */
	private void printShortNotice() {
		StringBuffer b = new StringBuffer();
		b.append("Scan "
				+ SCAN_VERSION
				+ ", (c) 2016 A. Author (Org-One) & B. Author (Org-Two)\n");
		b.append("This program comes with ABSOLUTELY NO WARRANTY;\n");
		b.append("This is free software, and you are welcome to redistribute it\n");
		b.append("under certain conditions; See COPYING and COPYING.LESSER for details.\n");

		System.out.println(b.toString());
	}

	/**
	 * this program's main method
	 */
	static public void main(String[] args) {

		// start program
		ScanStarter starter = new ScanStarter(args);
		starter.start();
	}

	/**
	 * diagnostic
	 */
	public static void detectOsArchMem() {
		/* 32 or 64 bits Java ? */
		int javaArch = AmapTools.getJavaArchitecture();

		/* system */
		String os = "unknown";
		// The checks run in order and each match overwrites os, so if more than one is true the
		// later one wins (mac over windows, linux over both).
		if (AmapTools.isWindowsPlatform()) {
			os = "windows";
		}
		if (AmapTools.isMacPlatform()) {
			os = "mac";
		}
		if (AmapTools.isLinuxPlatform()) {
			os = "linux";
		}

		/* VM arch */
		String arch = "unknown";
		// Any architecture other than 32 or 64 prints as "unknown".
		if (javaArch == 32) {
			arch = "32";
		}
		if (javaArch == 64) {
			arch = "64";
		}

		/* mem */
		String maxMem = AmapTools.getJVMParam("-Xmx");

		System.out.println("-> OS/JVM/memory: " + os + "/" + arch + "/" + maxMem);
	}

}
