/*
 * Imports a species and dbh inventory into a lollymangrove project, once by setting the importer's
 * fields directly and once through its dialog driven by a polling thread. The first test checks
 * the stems the import creates: their heights, their Komiyama biomass and their places in the
 * plot. It then exports the stand with the Chave calculator and matches its AVge total. The second
 * checks that importing through the dialog runs execute exactly once and yields one stem. Both
 * read the imported project through Current.
 */
package jeeb.simeo.module.lollymangrove.extension.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.Current;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.gui.command.Import;
import jeeb.simeo.module.lollymangrove.extension.export.LManExport;
import jeeb.simeo.module.lollymangrove.model.LManScene;
import jeeb.simeo.module.lollymangrove.model.LManStem;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.ChaveBiomassCalculator;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.KomiyamaBiomassCalculator;

import org.junit.jupiter.api.Test;

/** Project > Import of a species / dbh inventory into a lollymangrove project, then its stand export. */
class LManSpeciesDbhImporterTest {

	/**
	 * Two species with the same allometry coefficients but different wood densities, 900 and 800.
	 */
	private static File species(File dir) throws Exception {
		File species = new File(dir, "species.csv");
		try (FileWriter w = new FileWriter(species)) {
			w.write("code;name;red;green;blue;woodDensityMedian;height_a;height_b;cbh_a;cbh_b;crownA_a;crownA_b;crownB_a;crownB_b\n");
			w.write("AVge;Avicennia germinans;60;140;60;900;2;0.5;1;0.5;0.5;0.5;0.5;0.5\n");
			w.write("RHma;Rhizophora mangle;40;100;40;800;2;0.5;1;0.5;0.5;0.5;0.5;0.5\n");
		}
		return species;
	}

	@Test
	void importsAnInventoryAndExportsTheStandBiomass() throws Exception {
		SimeoTestRoot.get();
		new CommandManager(null, "simeo");
		File dir = Files.createTempDirectory("lman").toFile();
		File species = species(dir);
		// The inventory file gets the importer's own file extension.
		File inventory = new File(dir, "inventory" + new LManSpeciesDbhImporter().getFileExtension());
		try (FileWriter w = new FileWriter(inventory)) {
			// Three stems: two AVge of dbh 10 and 16, and one RHma of dbh 9.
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
		// The first stem is expected to be the first inventory line, an AVge of dbh 10.
		LManStem s = stems.get(0);
		assertEquals("AVge", s.getSpeciesCode());
		// The height comes from height_a = 2 and height_b = 0.5, giving 2 × 10^0.5. The biomass on
		// the next line is 0.251 × ρ × D^2.46, with ρ = 900/1000 = 0.9 and D = 10.
		assertEquals(2 * Math.sqrt(10), s.getHeight(), 1e-9);
		assertEquals(0.251 * 0.9 * Math.pow(10, 2.46), s.getBtot(), 1e-9);
		for (LManStem t : stems) {
			// Every stem must lie inside the 20 × 10 m plot, edges included.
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
		// The expected AVge total is the Chave biomass of the two AVge stems (10 and 16 cm). It is
		// concatenated with Java's default double formatting, so the export must write the same
		// digits.
		double chave = 0;
		for (LManStem t : stems) {
			if (t.getSpeciesCode().equals("AVge")) {
				chave += new ChaveBiomassCalculator().getBtot_kg(t);
			}
		}
		assertTrue(out.contains("AVge\t" + chave + "\t"), out);
	}

	/** Project > Import with the importer's dialog (under Xvfb): the inventory is imported once, on Ok. */
	@Test
	void importFromTheDialogMakesOneProject() throws Exception {
		SimeoTestRoot.get();
		new CommandManager(null, "simeo");
		File dir = Files.createTempDirectory("lman").toFile();
		File species = species(dir);
		File inventory = new File(dir, "inventory.txt");
		Files.write(inventory.toPath(), "AVge\t10\n".getBytes());
		// The anonymous subclass counts calls to execute, to show that Ok in the dialog imports
		// only once.
		int[] runs = {0};
		LManSpeciesDbhImporter importer = new LManSpeciesDbhImporter() {
			@Override
			public int execute() throws Exception {
				runs[0]++;
				return super.execute();
			}
		};
		Thread ok = new Thread(() -> {
			try {
				for (int i = 0; i < 100; i++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof LManSpeciesDbhImporterDialog && w.isVisible()) {
							SwingUtilities.invokeLater(() -> {
								List<Component> c = components((Container) w);
								// Values for the text fields in the order they are found in the
								// dialog; any field past these nine gets the inventory path.
								String[] v = {species.getPath(), "p1", "0", "0", "20", "10", "0", "2024", "-"};
								int k = 0;
								for (Component f : c) {
									if (f instanceof JTextField) {
										((JTextField) f).setText(k < v.length ? v[k++] : inventory.getPath());
									}
								}
								for (Component b : c) {
									// Buttons are matched on the text ok in any letter case.
									if (b instanceof JButton && ((JButton) b).getText().matches("(?i)ok")) {
										((JButton) b).doClick();
									}
								}
							});
							return;
						}
					}
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				// test ends
			}
		});
		ok.start();
		// The dialog is expected to open during this call, which is why the thread is started
		// first.
		assertEquals(0, new Import(null).importFiles(importer, new File[] {inventory}));
		assertEquals(1, runs[0]);
		assertEquals(1, ((LManScene) Current.getInstance().getStep().getScene()).getTrees().size());
	}

	private static List<Component> components(Container c) {
		List<Component> l = new ArrayList<Component>();
		for (Component k : c.getComponents()) {
			l.add(k);
			if (k instanceof Container) {
				l.addAll(components((Container) k));
			}
		}
		return l;
	}

}
