/*
 * A scene of stems on one plot, with the plot properties, the name of the data source and a
 * default biomass calculator. The loaders in LManModel fill it by setting the source and plot,
 * then adding stems one by one through addTree. clone gives the copy its own list of the same stem
 * objects.
 */
package jeeb.simeo.module.lollymangrove.model;

import capsis.kernel.GScene;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;

/**
 * The scene of the lollymangrove module: the stems of a plot, with the plot properties, the
 * source of the data and the default biomass calculator.
 */
public class LManScene extends GScene {

	public String plotName;
	public double plotAngleFromYToNorth_deg;
	public String plotDate;
	public String plotComment;

	private String sourceName;
	private LManPlot plot = new LManPlot();
	private List<LManStem> trees = new ArrayList<LManStem>();
	private BiomassCalculator defaultBiomassCalculator;

	public LManScene() {
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public LManPlot getPlot() {
		return plot;
	}

	public void addTree(LManStem stem) {
		trees.add(stem);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public Collection<LManStem> getTrees() {
		return trees;
	}

	public BiomassCalculator getDefaultBiomassCalculator() {
		return defaultBiomassCalculator;
	}

	public void setDefaultBiomassCalculator(BiomassCalculator defaultBiomassCalculator) {
		this.defaultBiomassCalculator = defaultBiomassCalculator;
	}

	@Override
	public Object clone() {
		LManScene c = (LManScene) super.clone();
		// A new list with the same stems, so adding or removing stems on the copy leaves this
		// scene's list unchanged.
		c.trees = new ArrayList<LManStem>(trees);
		return c;
	}

	@Override
	public String toString() {
		return "LManScene_" + getDate() + " " + plotName + " #stems=" + trees.size();
	}

}
