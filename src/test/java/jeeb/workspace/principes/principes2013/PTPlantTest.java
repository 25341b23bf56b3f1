/*
 * Grows a palm with one inflorescence from the 2013 parameter file for five steps, using cube
 * symbol files from the 2014 test's helper. It checks that a bract length with zero spread gives
 * every bract exactly the mean length.
 */
package jeeb.workspace.principes.principes2013;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.workspace.principes.PTParameter.StructureComplexity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PTPlantTest {

	@TempDir
	Path dir;

	/** With no spread of the bract length, every bract of an inflorescence has the mean length. */
	@Test
	void bractsWithoutSpreadHaveTheMeanLength() throws Exception {
		PTParameter parameters = new PTParameter(PTParameterTest.palmCsv(dir).toString());
		parameters.palmTreeParameter.palm_structure_complexity = StructureComplexity.ONE_INFLO_3D;
		// The bract nervure length mean is set to 30 and its standard deviation to 0, so no draw
		// can move a bract away from 30.
		parameters.bractParameter.bract_nervure_length = new PiecewiseFunction(0, 30);
		parameters.bractParameter.bract_nervure_length_std = new PiecewiseFunction(0, 0);
		String[] smb = jeeb.workspace.principes.principes2014.PTPlantTest.cubes(dir);
		PTPlant palmTree = new PTPlant("Test");
		palmTree.setParameter(parameters);
		// init takes the eight symbol file paths in the order cubes writes them.
		palmTree.init(smb[0], smb[1], smb[2], smb[3], smb[4], smb[5], smb[6], smb[7]);
		palmTree.development(5);

		List<ArchiNode> bracts = palmTree.getArchiTree().getNodes().stream().filter(n -> n instanceof PTBract).collect(Collectors.toList());
		// The non-empty check stops the loop below from passing with no bracts at all.
		assertTrue(!bracts.isEmpty());
		for (ArchiNode bract : bracts) assertEquals(30, bract.getLength(), 1e-9);
	}
}
