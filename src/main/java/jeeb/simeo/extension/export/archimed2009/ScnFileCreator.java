/*
 * Writes sceneName plus ".scn" in sceneExportDir. The first line is nbPlants, followed by one line
 * per item, where each line is an empty name field, a tab and levelOfDetail. Return codes match
 * PlotFileCreator: 0 for success, 3 when the directory cannot be made, 1 for write errors and 2
 * for flush or close errors.
 */
package jeeb.simeo.extension.export.archimed2009;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.lib.util.Command;
import jeeb.lib.util.Log;

public class ScnFileCreator implements Command {
  private String sceneExportDir;
  private String sceneName;
  private int nbPlants;
  private int levelOfDetail;
  private Collection<SceneItem> items;
  
  public ScnFileCreator (String sceneExportDir, String sceneName, int nbPlants, int levelOfDetail,
      Collection<SceneItem> items) {
    this.sceneExportDir = sceneExportDir;
    this.sceneName = sceneName;
    this.nbPlants = nbPlants;
    this.levelOfDetail = levelOfDetail;
    this.items = items;
  }
  
  /**
   * A return 2 from the finally block overrides the 0 or 1 already chosen in the try or catch.
   */
  public int execute () {
    int status = checkDir (sceneExportDir);
    if (status != 0) {
      return 3;
    }
    BufferedWriter writer = null;
    
    String fullFileName = sceneExportDir + File.separator + sceneName + ".scn";
    
    try {
      writer = new BufferedWriter (new FileWriter (fullFileName));
      
      // This count comes from the constructor and is not checked against items, so the number of
      // item lines follows items.size().
      String l1 = nbPlants + "";
      writer.write (l1);
      writer.newLine ();
      
      Iterator i = items.iterator ();
      // For example, nbPlants 2, levelOfDetail 2 and three items give "2" followed by three lines
      // of "\t2". The item's own data does not reach the file.
      while (i.hasNext ()) {
        SceneItem o = (SceneItem) i.next ();
        
        String littleFileName = "";
        String l3 = littleFileName + "\t" + levelOfDetail;
        writer.write (l3);
        writer.newLine ();
      }
      
      return 0;
      
    } catch (Exception e) {
      Log.println (Log.ERROR, "ScnFileCreator.execute ()", "could not create file: " + fullFileName, e);
      return 1;
    } finally {
      // close stream
      try {
        if (writer != null) {
          try {
            writer.flush ();
          } finally {
            writer.close ();
          }
        }
      } catch (Exception e) {
        Log.println (Log.ERROR, "ScnFileCreator.execute ()", "error when flushing / closing file: " + fullFileName, e);
        return 2;
      }
    }
  }
  
  /**
   * Checks for given directory, creates it if needed
   */
  private int checkDir (String dirName) {
    // Only the last directory level is created, so a missing parent directory leads execute to
    // return 3.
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
