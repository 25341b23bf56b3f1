/*
 * Holds process-wide static paths for a working directory and six data folders: scenes, lines,
 * symbols, images, meteo and lidar. setDefault derives each folder path from a base directory,
 * using the subfolder when it exists and the base otherwise, and marks the configuration as done.
 * The setters then override single paths. Only getImagePath triggers the default setup on first
 * use, so the other getters return null until setDefault or the matching setter has run.
 */
package jeeb.workspace.archimede.old;

import java.io.File;

public class Configuration {
					/*Working directories :
					working--> scenes
					lignes
					symboles
					images
					meteo
					lidar*/



  private static boolean configurated = false;

  private static String workingPath;
  private static String scenePath;
  private static String ligPath;		//lignes path
  private static String patternPath;	// symboles path
  private static String imagePath;
  private static String meteoPath;	// *.csv meteo files
  private static String lidarPath;	// *.gis files

  private static String separator = System.getProperty("file.separator");	// Windows ="\" , unix="/"

  public static void setDefault() {
    if (configurated) return;
/*	Default configuration. Informations are the same ones as java working directory where files are searched by default. */
    String userDir = System.getProperty("user.dir");
    setDefault(userDir);
		}

  /**
   * Runs regardless of the flag, so calling it again resets every path, including ones changed by
   * setters. workingPath always ends in the separator.
   */
  public static void setDefault(String workDir) {
    String separator = System.getProperty("file.separator");
    workingPath = workDir + separator;

    scenePath = subDir(workDir, "Scenes");
    ligPath = subDir(workDir, "Lignes");
    patternPath = subDir(workDir, "Symboles");
    imagePath = subDir(workDir, "Images");
    meteoPath = subDir(workDir, "Meteo");
    lidarPath = subDir(workDir, "Lidar");
    configurated = true;
		}

  /**
   * Example on unix with path /data and dir Meteo: returns /data/Meteo/ when that path exists,
   * otherwise /data with no trailing separator.
   */
  private static String subDir(String path, String dir) {
    String separator = System.getProperty("file.separator");
    String dirPath = path + separator + dir + separator;
    if (isDirectory(dirPath)) return dirPath;
    return path;
		}

  public static boolean isDirectory(String fullPath) {
    File dir = new File(fullPath);
    return dir.exists();
		}

  public static void setWorkingPath(String workpath) { workingPath = workpath; }
  public static void setScenePath(String scnPath) { scenePath = scnPath; }
  public static void setLigPath(String lignePath) { ligPath = lignePath; }
  public static void setPatternPath(String patPath) { patternPath = patPath; }
  public static void setImagePath(String imgPath) { imagePath = imgPath; }
  public static void setMeteoPath(String radPath) { meteoPath = radPath; }
  public static void setLidarPath(String lidPath) { lidarPath = lidPath; }

  public static String getWorkingPath() { return workingPath; }
  public static String getScenePath() { return scenePath; }
  public static String getLigPath() { return ligPath; }
  public static String getPatternPath() { return patternPath; }
  public static String getImagePath() { if (!configurated) setDefault(); return imagePath; } // By default, images are searched inside working direcory and sub directories
  public static String getMeteoPath() { return meteoPath; }
  public static String getLidarPath() { return lidarPath; }

  /**
   * Lists the seven paths one per line; paths that are not yet set print as null.
   */
  public static String tostring() {
    String output = workingPath + "\n";
    output = output + scenePath + "\n";
    output = output + ligPath + "\n";
    output = output + patternPath + "\n";
    output = output + imagePath + "\n";
    output = output + meteoPath + "\n";
    output = output + lidarPath + "\n";
    return output;
		}
}
