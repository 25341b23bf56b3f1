/*
 * Builds a small lollymangrove stand from a species CSV and a short inventory, then exports its
 * aboveground biomass with a configurable calculator set for its one species. The stand is made
 * through a script with a Komiyama default calculator. The export writes into the same temp
 * folder, and its file is read back with blank and comment lines dropped.
 */
package jeeb.simeo.module.lollymangrove.extension.export.agbexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import jeeb.lib.util.Vertex3d;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.lollymangrove.model.LManInitialParameters;
import jeeb.simeo.module.lollymangrove.model.LManScene;
import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.ConfigurableAGB_DBHroH;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.KomiyamaBiomassCalculator;

import org.junit.jupiter.api.Test;

/** The aboveground biomass export of a lollymangrove stand, a calculator per species. */
class AGBExportTest {

	@Test
	void aLinePerStem() throws Exception {
		SimeoTestRoot.get();
		File dir = Files.createTempDirectory("agb").toFile();
		File species = new File(dir, "species.csv");
		try (FileWriter w = new FileWriter(species)) {
			// A semicolon-separated species table with a header row. The wood density of 600 is
			// the value expected as 0.6 in each exported line.
			w.write("code;name;red;green;blue;woodDensityMedian;height_a;height_b;cbh_a;cbh_b;crownA_a;crownA_b;crownB_a;crownB_b\n");
			w.write("LAra;Laguncularia racemosa;120;180;60;600;2;0.5;1;0.5;0.5;0.5;0.5;0.5\n");
		}
		File inventory = new File(dir, "inventory.txt");
		try (FileWriter w = new FileWriter(inventory)) {
			// A short inventory of species code and dbh, tab separated, one stem per line, so two
			// stems.
			w.write("LAra\t12\nLAra\t20\n");
		}
		SimeoScript script = new SimeoScript("jeeb.simeo.module.lollymangrove");
		LManInitialParameters ip = new LManInitialParameters();
		ip.plotName = "p";
		ip.plotOrigin = new Vertex3d(0, 0, 0);
		ip.plotXSize = 10;
		ip.plotYSize = 10;
		ip.speciesFileName = species.getPath();
		ip.defaultBiomassCalculator = new KomiyamaBiomassCalculator();
		ip.shortInventoryOption = true;
		ip.shortInventoryFileName = inventory.getPath();
		script.getModel().setSettings(ip);
		script.init(ip);
		LManScene scene = (LManScene) script.getRoot().getScene();

		AGBExport export = new AGBExport();
		export.init(scene);
		export.dirName = dir.getPath();
		// The species is looked up by its code after init and given its own calculator in the
		// export's map.
		LManSpecies la = ip.speciesMap.get("LAra");
		ConfigurableAGB_DBHroH calc = new ConfigurableAGB_DBHroH(la.code);
		export.biomassCalculators.put(la, calc);
		assertEquals(0, export.execute());
		List<String> lines = Files.readAllLines(export.getExportFile().toPath()).stream()
				.filter(l -> l.length() > 0 && !l.startsWith("#")).collect(Collectors.toList());
		assertEquals(2, lines.size());
		// Each kept line holds the species name followed by its wood density, 600 divided by 1000.
		assertTrue(lines.get(0).contains("Laguncularia racemosa\t0.6\t"), lines.get(0));
	}

}
