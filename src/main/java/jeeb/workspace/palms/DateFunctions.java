package jeeb.workspace.palms;

/**
 * Functions of the date palm model (DatePalm) that CoconutFunctions does not hold.
 */
public class DateFunctions {

	/**
	 * Cumulative frequencies of the leaflet group sizes 1 to 5, the table of
	 * elaeisRaphael.ElaeisFrondStructure: sizes 2, 3, 4 and 5 with 0.47, 0.33, 0.16 and 0.04.
	 */
	private static final double[] GROUP_SIZE_CUM_FREQUENCIES = { 0, .47, .8, .96, 1 };

	/** Draws the size of a group of leaflets. */
	public static int leafletGrouping() {
		double t = Math.random();
		for (int g = 0; g < GROUP_SIZE_CUM_FREQUENCIES.length - 1; g++) {
			if (t < GROUP_SIZE_CUM_FREQUENCIES[g])
				return g + 1;
		}
		return GROUP_SIZE_CUM_FREQUENCIES.length;
	}
}
