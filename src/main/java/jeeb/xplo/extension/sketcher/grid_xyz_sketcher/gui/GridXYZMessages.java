/*
 * A single instance, built on first request, registers its translation bundle once in its private
 * constructor. Each getter then looks up its label by prefixing a fixed key with the class name.
 */
package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui;

import jeeb.lib.util.Translator;

/**
 * The labels of the grid sketcher, from its bundle GridXYZMessages.
 */
public class GridXYZMessages {

	private static GridXYZMessages instance;

	/**
	 * Synchronized, so two threads asking at the same time cannot each build an instance and add
	 * the bundle twice.
	 */
	public static synchronized GridXYZMessages getInstance() {
		if (instance == null)
			instance = new GridXYZMessages();
		return instance;
	}

	/**
	 * The bundle is always added before any lookup, because getters are reachable only through the
	 * instance this builds.
	 */
	private GridXYZMessages() {
		Translator.addBundle("jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridXYZMessages");
	}

	/**
	 * For example, getCellSize passes "cellSize", which is looked up as
	 * "GridXYZMessages.cellSize".
	 */
	private String get(String key) {
		return Translator.swap("GridXYZMessages." + key);
	}

	public String getName() {
		return get("name");
	}

	public String getDescription() {
		return get("description");
	}

	public String getCellCount() {
		return get("cellCount");
	}

	public String getCellSize() {
		return get("cellSize");
	}

	/** Holds %1, the count. */
	public String getCellCoundMustBePositive() {
		return get("cellCountMustBePositive");
	}

	/** Holds %1, the bound, and %2, the count. */
	public String getCellCountGreatThanMaximumBound() {
		return get("cellCountGreatThanMaximumBound");
	}

	/** Holds %1, the size. */
	public String getCellSizeMustBePositive() {
		return get("cellSizeMustBePositive");
	}

	/** Holds %1, the bound, and %2, the size. */
	public String getCellSizeGreatThanMaximumBound() {
		return get("cellSizeGreatThanMaximumBound");
	}

	public String getAbscissa() {
		return get("abscissa");
	}

	public String getOrdinate() {
		return get("ordinate");
	}

	public String getGlobal() {
		return get("global");
	}

	public String getVisible() {
		return get("visible");
	}

	public String getColor() {
		return get("color");
	}

	public String getCenteredOn() {
		return get("centeredOn");
	}

	public String getShiftMode() {
		return get("shiftMode");
	}

	public String getScaling() {
		return get("scaling");
	}

	public String getDepth() {
		return get("depth");
	}

}
