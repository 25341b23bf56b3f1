package jeeb.simeo.module.amapsim.model;

import java.io.File;

import jeeb.lib.formats.ElasticLineLoader;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.Log;

/**
 * A tree of an amapsim scene: an FPA file simulated by gaspp at an age with a seed. Its
 * architecture is read from the files gaspp writes (outputPath.lig or .opf).
 */
public class SimItem extends SceneItem {

	private static SimFpaType fpaType;

	private String fpaFilePath;
	private int age;
	private int seed;
	/** The gaspp output path, without extension, set when the tree is simulated. */
	private String outputPath;
	private transient ArchiTree archiTree;

	public SimItem(String fpaFilePath, int age, int seed) {
		this.fpaFilePath = fpaFilePath;
		this.age = age;
		this.seed = seed;
		if (fpaType == null) {
			fpaType = new SimFpaType();
		}
		this.type = fpaType;
		this.name = new File(fpaFilePath).getName() + " " + age;
	}

	public String getFpaFilePath() {
		return fpaFilePath;
	}

	public int getAge() {
		return age;
	}

	public int getSeed() {
		return seed;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
		this.archiTree = null;
	}

	/** The architecture written by gaspp, null until it is there. */
	public ArchiTree getArchiTree() {
		if (archiTree == null && outputPath != null) {
			try {
				if (new File(outputPath + ".lig").exists()) {
					ElasticLineLoader l = new ElasticLineLoader(outputPath + ".lig", null);
					l.setLoadMaterial(false);
					archiTree = l.load();
				} else if (new File(outputPath + ".opf").exists()) {
					archiTree = new OPFLoader(outputPath + ".opf").load();
				}
			} catch (Exception e) {
				Log.println(Log.ERROR, "SimItem.getArchiTree ()", "Could not read the gaspp output " + outputPath, e);
			}
		}
		return archiTree;
	}

}
