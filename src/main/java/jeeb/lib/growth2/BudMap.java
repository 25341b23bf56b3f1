/*
 * A single shared map of buds keyed by name, created on first access.
 */
package jeeb.lib.growth2;

import java.util.HashMap;

public class BudMap extends HashMap<String, Bud> {
	private static BudMap budMap = null;

	public static BudMap getInstance() {
		if(budMap == null)
			budMap = new BudMap();
		return budMap;
	}
}
