package jeeb.simeo.module.lollymangrove.extension.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.Current;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.module.lollymangrove.extension.export.LManExport;
import jeeb.simeo.module.lollymangrove.model.LManScene;
import jeeb.simeo.module.lollymangrove.model.LManStem;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.ChaveBiomassCalculator;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.KomiyamaBiomassCalculator;

import org.junit.jupiter.api.Test;

/** Project > Import of a species / dbh inventory into a lollymangrove project, then its stand export. */
class LManSpeciesDbhImporterTest {

	@Test
	void importsAnInventoryAndExportsTheStandBiomass() throws Exception {
		SimeoTestRoot.get();
		new CommandManager(null, "simeo");
		File dir = Files.createTempDirectory("lman").toFile();
		File species = new File(dir, "species.csv");
		try (FileWriter w = new FileWriter(species)) {
			w.write("code;name;red;green;blue;woodDensityMedian;height_a;height_b;cbh_a;cbh_b;crownA_a;crownA_b;crownB_a;crownB_b\n");
			w.write("AVge;Avicennia germinans;60;140;60;900;2;0.5;1;0.5;0.5;0.5;0.5;0.5\n");
			w.write("RHma;Rhizophora mangle;40;100;40;800;2;0.5;1;0.5;0.5;0.5;0.5;0.5\n");
		}
		File inventory = new File(dir, "inventory" + new LManSpeciesDbhImporter().getFileExtension());
		try (FileWriter w = new FileWriter(inventory)) {
			w.write("AVge\t10\nAVge\t16\nRHma\t9\n");
		}
		LManSpeciesDbhImporter i = new LManSpeciesDbhImporter();
		i.setImportFiles(new File[] {inventory});
		i.speciesFileName = species.getPath();
		i.biomassCalculator = new KomiyamaBiomassCalculator();
		i.plotName = "p1";
		i.plotXSize = 20;
		i.plotYSize = 10;
		i.plotDate = "2024";
		assertEquals(0, i.execute());

		LManScene scene = (LManScene) Current.getInstance().getStep().getScene();
		List<LManStem> stems = new ArrayList<LManStem>(scene.getTrees());
		assertEquals(3, stems.size());
		LManStem s = stems.get(0);
		assertEquals("AVge", s.getSpeciesCode());
		assertEquals(2 * Math.sqrt(10), s.getHeight(), 1e-9);
		assertEquals(0.251 * 0.9 * Math.pow(10, 2.46), s.getBtot(), 1e-9);
		for (LManStem t : stems) {
			assertTrue(t.getX() >= 0 && t.getX() <= 20 && t.getY() >= 0 && t.getY() <= 10);
		}

		LManExport export = new LManExport();
		export.init(scene);
		export.dirName = dir.getPath();
		export.fileName = "stand.txt";
		List<BiomassCalculator> calcs = new ArrayList<BiomassCalculator>();
		calcs.add(new ChaveBiomassCalculator());
		export.selectedCalculators = calcs;
		assertEquals(0, export.execute());
		String out = new String(Files.readAllBytes(new File(dir, "stand.txt").toPath()));
		double chave = 0;
		for (LManStem t : stems) {
			if (t.getSpeciesCode().equals("AVge")) {
				chave += new ChaveBiomassCalculator().getBtot_kg(t);
			}
		}
		assertTrue(out.contains("AVge\t" + chave + "\t"), out);
	}

}
