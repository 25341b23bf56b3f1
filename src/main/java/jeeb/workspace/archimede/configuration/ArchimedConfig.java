package jeeb.workspace.archimede.configuration;

import javax.swing.JFrame;
import javax.vecmath.Point2i;

import jeeb.workspace.archimede.scene.Scene;

/**
 * The configuration shared by the Archimed tools: the directories and the MMR settings (scene,
 * light, image). One instance only, see getInstance().
 */
public class ArchimedConfig {

	private static ArchimedConfig instance;

	/** The directories, by default those under the working directory. */
	public DirectoryConfig dirConfig;

	/** The frame of the calling program, if any. */
	public JFrame rootFrame;

	private MmrConfig mmrConfig;

	private ArchimedConfig() {
		dirConfig = new DirectoryConfig();
		dirConfig.setDefault();
		mmrConfig = new MmrConfig();
	}

	public static synchronized ArchimedConfig getInstance() {
		if (instance == null) instance = new ArchimedConfig();
		return instance;
	}

	public void setDirConfig(DirectoryConfig dirConfig) {
		this.dirConfig = dirConfig;
	}

	public void setMmrConfig(MmrConfig mmrConfig) {
		this.mmrConfig = mmrConfig;
	}

	public MmrConfig getMmrConfig() {
		return mmrConfig;
	}

	public Scene getScene() {
		return mmrConfig.getScene();
	}

	public Point2i getImgSize() {
		return mmrConfig.getImgSize();
	}

}
