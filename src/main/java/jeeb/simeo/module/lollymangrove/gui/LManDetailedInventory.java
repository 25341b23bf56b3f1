/*
 * Holds a plot's descriptive properties and its list of stems.
 * LManDetailedInventoryToFile.interpret builds and fills it, and the editor changes it in place.
 * Text fields start empty and the origin starts at zero, so a new inventory has no null text.
 */
package jeeb.simeo.module.lollymangrove.gui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Vertex3d;

/**
 * A detailed inventory: the plot properties and its stems.
 */
public class LManDetailedInventory implements Serializable {

	public String plotName = "";
	public Vertex3d plotOrigin = new Vertex3d(0, 0, 0);
	public double plotXSize;
	public double plotYSize;
	public double plotAngleFromYToNorth_deg;
	public String plotDate = "";
	public String plotComment = "";

	/**
	 * getTrees returns this live list, so callers add and clear stems directly through it.
	 */
	private List<LManDetailedTree> trees = new ArrayList<LManDetailedTree>();

	public List<LManDetailedTree> getTrees() {
		return trees;
	}

	public boolean isEmpty() {
		return trees.isEmpty();
	}

	@Override
	public String toString() {
		return "LManDetailedInventory " + plotName + " #stems=" + trees.size();
	}

}
