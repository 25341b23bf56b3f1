/*
 * Holds the set of directories used by the application, each stored with a trailing file
 * separator. setDefault derives every directory from one working directory, using a named
 * subfolder when it exists and the working directory itself otherwise. The setters then override
 * single entries, so call setDefault first or the remaining paths stay null.
 */
package jeeb.workspace.archimede.configuration;

import java.io.File;

/**
 * Directory conventions for files manipulated within ARCHIMED 3D
 * 
 */
public class DirectoryConfig {
	
	private String workingPath;
	private String scenePath;
	private String plantPath;
	private String patternPath;
	private String imagePath;
	private String meteoPath;
	private String lidarPath;
	private String outputPath;

	
    public void setDefault() {
    	// The JVM's current working directory, where the process was started.
    	String userDir = System.getProperty("user.dir");
    	setDefault(userDir);
    }
	
    public void setDefault(String workDir) {
    	workingPath = ensureFileSeparatorAtTheEnd (workDir);
    	scenePath = subDir(workingPath, "Scenes");
    	plantPath = subDir(workingPath, "Plants");
    	patternPath = subDir(workingPath, "Symboles");
    	imagePath = subDir(workingPath, "Images");
    	meteoPath = subDir(workingPath, "Meteo");
    	lidarPath = subDir(workingPath, "Lidar");
    	outputPath = subDir(workingPath, "Output");
    }

    /**
     * Example: path "/work/" and dir "Scenes" give "/work/Scenes/" if that exists, else "/work/";
     * path must already end with a separator for the join to be right.
     */
    private static String subDir(String path, String dir){
    	String dirPath = path + dir + File.separator;
    	if (isDirectory(dirPath))
    	    return dirPath;
    	return path; // default
    }
    public static boolean isDirectory(String fullPath) {
    	// Tests only existence, so an ordinary file with this name also returns true.
    	File dir = new File(fullPath);
        return dir.exists();
    }
	
	public void setWorkingPath(String workpath){
		workingPath = ensureFileSeparatorAtTheEnd (workpath);
	}

	public void setScenePath(String scnPath){
		scenePath = ensureFileSeparatorAtTheEnd (scnPath);
	}

	/**
	 * Sets the plant directory.
	 */
	public void setLigPath(String lignePath){
		plantPath = ensureFileSeparatorAtTheEnd (lignePath);
	}

	public void setPatternPath(String patPath){
		patternPath = ensureFileSeparatorAtTheEnd (patPath);
	}

	public void setImagePath(String imgPath){
		imagePath = ensureFileSeparatorAtTheEnd (imgPath);
	}

	public void setMeteoPath(String radPath){
		meteoPath = ensureFileSeparatorAtTheEnd (radPath);
	}

	public void setLidarPath(String lidPath){
		lidarPath = ensureFileSeparatorAtTheEnd (lidPath);
	}

    public void setOutputPath(String outPath) {
		outputPath = ensureFileSeparatorAtTheEnd (outPath);}
	
	public String getWorkingPath(){
		return workingPath;
	}

	public String getScenePath(){
		return scenePath;
	}

	public String getLigPath(){
		return plantPath;
	}

	public String getPatternPath(){
		return patternPath;
	}

	public String getImagePath(){
		return imagePath;
	}

	public String getMeteoPath(){
		return meteoPath;
	}

	public String getLidarPath(){
		return lidarPath;
	}

	public String getOutputPath(){
		return outputPath;
	}

	public String toString(){
		String output="\n";
		output 	= output + "workingPath\t" + workingPath+"\n";
		output 	= output + "scenePath\t" +  scenePath+"\n";
		output 	= output + "plantPath\t" +  plantPath+"\n";
		output 	= output + "patternPath\t" +  patternPath+"\n";
		output 	= output + "imagePath\t" +  imagePath+"\n";
		output 	= output + "meteoPath\t" +  meteoPath+"\n";
		output 	= output + "lidarPath\t" +  lidarPath+"\n";
		output 	= output + "outputPath\t" +  outputPath+"\n";
		return output;

	}
	
	/**
	 * Appends the platform separator only when it is missing, so "/data" and "/data/" both become
	 * "/data/" on Unix; a null argument throws NullPointerException.
	 */
	private String ensureFileSeparatorAtTheEnd(String dir){
		if (dir.endsWith(File.separator))
    	    return dir;
		else
			return dir + File.separator;
	}

}
