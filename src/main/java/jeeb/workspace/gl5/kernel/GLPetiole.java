/*
 * Petiole organ that only fixes its type; sizes and biomass follow the inherited organ defaults.
 */
package jeeb.workspace.gl5.kernel;

public class GLPetiole extends GLOrgan {

	public GLPetiole( int birthGC, int phyAge, int growthGC, int id) {
		super( birthGC, phyAge, growthGC, id);
		setType(GLType.Petiole);
	}
	
	/**
	 * Passes -1 for birth, physiological age and growth cycle, so only the id is set.
	 */
	public static GLPetiole emptyOrgan( int id) {
		return new GLPetiole( -1, -1, -1, id);
	}
}
