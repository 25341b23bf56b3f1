package jeeb.scan.app;

import java.util.Collection;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.AddInfo;

/**
 * Adds a whole Scan to a ScanModel, where it replaces the current scan.
 */
public class ScanAddInfo implements AddInfo {

	private Scan scan;

	public ScanAddInfo(Scan scan) {
		this.scan = scan;
	}

	public Scan getScan() { return scan; }

	public Collection<Item> getItems() { return scan.getItems(); }

	public boolean isEmpty() { return scan.size() == 0; }

}
