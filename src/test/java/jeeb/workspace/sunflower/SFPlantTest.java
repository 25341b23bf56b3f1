/*
 * Grows a sunflower by thermal time from a small parameter file. One development call of 1 makes
 * the first internode and no head. A deep copy is then advanced in steps of 10 until its thermal
 * time reaches 201. At that point it has four internodes and blades, twelve tubulated flowers, and
 * a first blade at full length, while the original still has one internode.
 */
package jeeb.workspace.sunflower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.DeepCopy;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SFPlantTest {

	@TempDir
	Path dir;

	private static int count(SFPlant plant, ArchiType type) {
		return plant.getArchiTree().getNodes(type).size();
	}

	/** As the sunflower module drives it: a leaf every phyllochron, then the head, organs growing to their final size. */
	@Test
	void developmentByThermalTime() throws Exception {
		Path file = dir.resolve("sunflower.txt");
		// Only the listed keys are written; bladeLength is read back from the parameter object for
		// the length check below.
		Files.write(file, "# test\nphyllochron = 10\nnbLeaves = 4\nleafExpansionDuration = 100\nnbTubulatedFlowers = 12\n".getBytes());
		SFPlant plant = new SFPlant("Toto");
		plant.setComputeDegreeStep(10);
		plant.getParameter().readParameterFile(file.toString());
		plant.development(1);
		assertEquals(1, count(plant, ArchiType.INTERNODE));
		assertEquals(0, count(plant, SFPlant.INFLO_TUBUL));

		// Only the copy grows from here, so the final count on the original shows that the two
		// share no growth state.
		SFPlant copy = (SFPlant) DeepCopy.copy(plant);
		// Starting at 1 and stepping by 10 while below 200 gives 20 steps, so thermal time ends at
		// 1 + 20·10 = 201.
		for (double t = 1; t < 200; t += copy.getComputeDegreeStep())
			copy.development(copy.getComputeDegreeStep());
		assertEquals(201, copy.getCurrentThermalTime(), 1e-9);
		assertEquals(4, count(copy, ArchiType.INTERNODE));
		assertEquals(4, count(copy, ArchiType.BLADE));
		assertEquals(12, count(copy, SFPlant.INFLO_TUBUL));
		ArchiNode firstBlade = copy.getArchiTree().getNodes(ArchiType.BLADE).get(0);
		assertEquals(copy.getParameter().bladeLength, (Double) firstBlade.get("Length"), 1e-9);
		// the original plant is untouched
		assertEquals(1, count(plant, ArchiType.INTERNODE));
	}
}
