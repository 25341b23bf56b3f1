/*
 * Sends log messages to the library logger named Art, which it sets up on first use from the var
 * directory; once setup throws, all later messages go to standard output instead.
 */
package jeeb.workspace.sunrapp.util;

import java.io.File;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;

public class ArtLog {

  private static boolean initDone;
  private static boolean couldNotInit;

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
    try {
      if (!initDone) {
        ArtLog.init(new File(PathManager.getDir("var")));
      }
    } catch (Exception e) {
      couldNotInit = true;
    }
    // Checked again because the lazy setup just above may have failed in this call.
    if (couldNotInit) {
      System.out.println(message);
      return;
    }
    Log.println(message);
  }
}
