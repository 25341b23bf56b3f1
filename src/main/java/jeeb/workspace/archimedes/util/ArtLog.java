/*
 * Sends messages to the shared Log opened under the name "Art", creating it on the first println
 * from the "var" directory; once opening fails, println sends every later message to standard
 * output instead.
 */
package jeeb.workspace.archimedes.util;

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
		
		// This guard also catches failures from resolving the directory, which init's own catch
		// does not cover.
		try {
			if (!initDone) {
				init(new File(PathManager.getDir("var")));
			}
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
