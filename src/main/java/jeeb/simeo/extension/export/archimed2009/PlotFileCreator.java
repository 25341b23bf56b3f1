/*
 * Writes a six-line, tab-separated text file named sceneName plus ".plot" in sceneExportDir. The
 * lines hold the scene name and toricity option, the min corner, the max corner, the slice count
 * for three axes, the azimuth, and then latitude, longitude and altitude. All values are fixed at
 * construction, and execute first makes sure the directory exists.
 */
package jeeb.simeo.extension.export.archimed2009;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import jeeb.lib.util.Command;
import jeeb.lib.util.Log;
import jeeb.lib.util.Vertex3d;

public class PlotFileCreator implements Command {
  private String sceneExportDir;
  private String sceneName;
  private int toricityOption;
  private Vertex3d min, max;
  private int nSlices;
  private double azimuth, latitude, longitude, altitude;
  
  public PlotFileCreator (String sceneExportDir, String sceneName, int toricityOption, Vertex3d min, Vertex3d max,
      int nSlices, double azimuth, double latitude, double longitude, double altitude) {
    this.sceneExportDir = sceneExportDir;
    this.sceneName = sceneName;
    this.toricityOption = toricityOption;
    this.min = min;
    this.max = max;
    this.nSlices = nSlices;
    this.azimuth = azimuth;
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
  }
  
  /**
   * Returns 0 on success, 3 if the directory cannot be created, 1 if opening or writing fails, and
   * 2 if flushing or closing fails. A 2 from the finally block replaces an earlier 0 or 1.
   */
  public int execute () {
    int status = checkDir (sceneExportDir);
    if (status != 0) {
      return 3;
    }
    
    BufferedWriter writer = null;
    
    // For example, dir "out" and scene "p1" give "out/p1.plot" on a system that uses "/" as the
    // separator.
    String fullFileName = sceneExportDir + File.separator + sceneName + ".plot";
    
    try {
      writer = new BufferedWriter (new FileWriter (fullFileName));
      
      String l1 = sceneName + "\t" + toricityOption;
      writer.write (l1);
      writer.newLine ();
      
      String l2 = min.x + "\t" + min.y + "\t" + min.z;
      writer.write (l2);
      writer.newLine ();
      
      String l3 = max.x + "\t" + max.y + "\t" + max.z;
      writer.write (l3);
      writer.newLine ();
      
      // One nSlices value is used for all three axes, so 4 gives the line "4\t4\t4".
      String l4 = nSlices + "\t" + nSlices + "\t" + nSlices;
      writer.write (l4);
      writer.newLine ();
      
      String l5 = azimuth + "";
      writer.write (l5);
      writer.newLine ();
      
      String l6 = latitude + "\t" + longitude + "\t" + altitude;
      writer.write (l6);
      writer.newLine ();
      
      return 0;
      
    } catch (Exception e) {
      Log.println (Log.ERROR, "PlotFileCreator.execute ()", "could not create file: " + fullFileName, e);
      return 1;
    } finally {
      // close stream
      try {
        if (writer != null) {
          try {
            // close() still runs when flush() throws, because of the inner finally.
            writer.flush ();
          } finally {
            writer.close ();
          }
        }
      } catch (Exception e) {
        Log.println (Log.ERROR, "PlotFileCreator.execute ()", "error when flushing / closing file: " + fullFileName, e);
        return 2;
      }
    }
  }
  
  /**
   * Checks for given directory, creates it if needed
   */
  private int checkDir (String dirName) {
    // mkdir creates only the last directory level, so a missing parent makes it fail and execute
    // returns 3. An existing path returns 0 even if it is a plain file.
    File f = new File (dirName);
    if (!f.exists ()) {
      boolean success = f.mkdir ();
      if (!success) {
        return 1; // cannot create dir
      }
    }
    return 0;
  }
}
