/*
 * Sends messages to a logger set up on first use in the "var" directory, or to standard output
 * once setup has thrown.
 */
package jeeb.lib.archimed2.util;

import java.io.File;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;

public class ArtLog {
	private static boolean initDone = false;
	private static boolean couldNotInit = false;
	
	public static void init(File logDir) {
		try {
			Log.initLogger(logDir, "Art");
			initDone = true;
		} catch (Exception e) {
			couldNotInit = true;
		}
				
	}
	
	public static void println(String message) {
		if (couldNotInit) {
			System.out.println(message);
			return;
		}
		
		// init catches its own failures; this catch covers resolving the directory.
		try {
			if (!initDone)
				init(new File(PathManager.getDir("var")));
		} catch (Exception e) {
			couldNotInit = true;
		}
		
		if (couldNotInit) {
			System.out.println(message);
			return;
		}
		
		Log.println(message);
	}
}
