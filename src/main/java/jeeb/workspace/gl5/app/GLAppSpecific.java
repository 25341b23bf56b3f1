package jeeb.workspace.gl5.app;

import java.util.LinkedHashMap;
import java.util.TreeMap;

import jeeb.workspace.gl5.kernel.GLOrgan;
import jeeb.workspace.gl5.kernel.GLType;

/**
 * A species plug-in of GL5: it may replace the sizes, angles and death of the generic model by
 * its own. A negative length, diameter or angle, and a death boundary of -1, mean that the
 * generic model decides.
 */
public abstract class GLAppSpecific {

	/** The rank from which the branches of an axis of this age survive, -1 if all do. */
	public abstract int getDeathBoudary(int phyAge, int currentAxisAge);

	public abstract double getInternodeLength(int phyAge, int rankInAxis, int[] rankOfBearer);

	public abstract double getInternodeDiameter(int phyAge, int currentAxisAge, int rankInAxis, int[] rankOfBearer);

	public abstract double getInsertionAngle(int phyAge, int axisOfRank, int age);

	/** Loads measured organ sizes into the library (type, phyAge, birth GC, rank). */
	public abstract void loadOrgansizeToLibrary(
			LinkedHashMap<GLType, TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, GLOrgan>>>> organLibrary);

	/** Whether leaves are built as organs of the metamers. */
	public abstract boolean getLeafConstituteFlag();

	/**
	 * The germination date (growth cycle) of a plant drawn with the probability cp in [0, 1[.
	 * The species of this plug-in germinate at date 0.
	 */
	public int calculateGerminationDate(double cp) {
		return 0;
	}
}
