package jeeb.simeo.module.amapsim.model;

import capsis.kernel.GScene;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jeeb.lib.util.Log;
import jeeb.lib.util.Notifiable;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Vertex3d;

/**
 * The scene of the amapsim module: trees simulated by gaspp on a flat terrain.
 */
public class SimScene extends GScene {

	private String outputDir;
	/** The gaspp output path of each tree, by tree id. */
	private Map<Integer, String> dirMap;
	private TicketDispenser treeIds;
	private List<SimItem> trees = new ArrayList<SimItem>();
	private List<Vertex3d> terrainVertices = new ArrayList<Vertex3d>();
	private double altitude;

	public SimScene(int date, String outputDir, Map<Integer, String> dirMap, TicketDispenser treeIds) {
		setDate(date);
		this.outputDir = outputDir;
		this.dirMap = dirMap;
		this.treeIds = treeIds;
	}

	public List<SimItem> getTrees() {
		return trees;
	}

	/**
	 * Adds the tree and runs gaspp for it in the output directory (the files wanted: lig, opf,
	 * mtg); the caller is told with the request when gaspp is over.
	 */
	public void addTree(SimItem tree, boolean doLig, boolean doOpf, boolean doMtg, Notifiable caller,
			Object callerRequest) {
		if (tree.getItemId() <= 0) {
			tree.setItemId(treeIds.getNext());
		}
		trees.add(tree);
		try {
			String prefix = "t" + tree.getItemId() + "_" + getDate() + "_";
			String name = new java.io.File(tree.getFpaFilePath()).getName();
			String outputPath = outputDir + java.io.File.separator + prefix + jeeb.lib.util.AmapTools.removeFileExtension(name);
			tree.setOutputPath(outputPath);
			dirMap.put(tree.getItemId(), outputPath);
			new GasppLauncher(tree.getFpaFilePath(), tree.getAge(), tree.getSeed(), outputDir, prefix, doLig, doOpf,
					doMtg, caller, callerRequest).execute();
		} catch (Exception e) {
			Log.println(Log.ERROR, "SimScene.addTree ()", "Could not run gaspp for " + tree, e);
		}
	}

	public void removeTree(SimItem tree) {
		trees.remove(tree);
	}

	public List<Vertex3d> getTerrainVertices() {
		return terrainVertices;
	}

	public void setTerrainVertices(List<Vertex3d> terrainVertices) {
		this.terrainVertices = terrainVertices;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public String getOutputDir() {
		return outputDir;
	}

	/** A short description of the scene. */
	public String getState() {
		return "SimScene date " + getDate() + ", " + trees.size() + " tree(s), outputDir " + outputDir;
	}

	@Override
	public Object clone() {
		SimScene c = (SimScene) super.clone();
		c.trees = new ArrayList<SimItem>(trees);
		c.terrainVertices = new ArrayList<Vertex3d>(terrainVertices);
		return c;
	}

}
