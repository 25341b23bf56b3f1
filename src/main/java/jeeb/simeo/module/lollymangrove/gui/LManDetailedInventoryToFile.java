package jeeb.simeo.module.lollymangrove.gui;

import jeeb.lib.util.Import;
import jeeb.lib.util.Record;
import jeeb.lib.util.RecordSet;

/**
 * The file of a detailed inventory: "key = value" lines for the plot (plotName, plotOrigin
 * (x, y, z), plotXSize, plotYSize, plotAngleFromYToNorth_deg, plotDate, plotComment), then one
 * line per stem (see LManDetailedTree), tab separated. '#' starts a comment.
 */
public class LManDetailedInventoryToFile extends RecordSet {

	@Import
	public static class TreeLine extends LManDetailedTree {
		public TreeLine(String line) throws Exception {
			super(line);
		}
	}

	private String fileName;

	public LManDetailedInventoryToFile(String fileName) throws Exception {
		this.fileName = fileName;
		createRecordSet(fileName);
	}

	/** The inventory of the file. */
	public LManDetailedInventory interpret() throws Exception {
		LManDetailedInventory inv = new LManDetailedInventory();
		for (Record record : this) {
			if (record instanceof LManDetailedTree) {
				inv.getTrees().add((LManDetailedTree) record);
				continue;
			}
			if (!(record instanceof KeyRecord)) {
				throw new Exception("LManDetailedInventoryToFile: wrong line in " + fileName + ": " + record);
			}
			KeyRecord r = (KeyRecord) record;
			if (r.hasKey("plotName")) {
				inv.plotName = r.value;
			} else if (r.hasKey("plotOrigin")) {
				inv.plotOrigin = r.getVertex3d();
			} else if (r.hasKey("plotXSize")) {
				inv.plotXSize = r.getDoubleValue();
			} else if (r.hasKey("plotYSize")) {
				inv.plotYSize = r.getDoubleValue();
			} else if (r.hasKey("plotAngleFromYToNorth_deg")) {
				inv.plotAngleFromYToNorth_deg = r.getDoubleValue();
			} else if (r.hasKey("plotDate")) {
				inv.plotDate = r.value;
			} else if (r.hasKey("plotComment")) {
				inv.plotComment = r.value;
			} else {
				throw new Exception("LManDetailedInventoryToFile: unknown key " + r.key + " in " + fileName);
			}
		}
		return inv;
	}

}
