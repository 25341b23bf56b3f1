package jeeb.workspace.archimede.mmr;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiTree;

/**
 * The canopy of the French Guiana plot, in its absolute (UTM, metres) coordinates, read from the
 * OPF file CANOPY_FILE.
 */
public class Guyane {

	public static final String CANOPY_FILE = "D:/Mes Donnees/Simuls/Guyane/canopy.opf";

	public ArchiTree getArchitree() throws Exception {
		return new OPFLoader(CANOPY_FILE).load();
	}

}
