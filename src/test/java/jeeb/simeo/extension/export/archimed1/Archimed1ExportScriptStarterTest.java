package jeeb.simeo.extension.export.archimed1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import jeeb.Mains;
import jeeb.lib.formats.GWALoader;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.util.Settings;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.gui.command.ExportDialog;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoScene;
import jeeb.simeo.module.edito.scripts.ScriptRaphael2013;
import jeeb.simeo.module.edito.scripts.ScriptTristan2012;

import org.junit.jupiter.api.Test;

/**
 * ScriptTristan2012: an .ops scene lit by Archimed1 with the parameters of a config file; the
 * mockups get the light attributes and the scene is written in tmp/archimed1Export.
 */
class Archimed1ExportScriptStarterTest {

	@Test
	void scriptLightsTheScene() throws Exception {
		File root = SimeoTestRoot.get();
		File dir = Files.createTempDirectory("archimed1").toFile();
		File ops = SimeoTestRoot.opsScene(dir);
		File config = new File(dir, "archimed1.config");
		try (FileWriter w = new FileWriter(config)) {
			w.write("# Archimed1 config\nlatitude_deg = 43.6\nclearness = 0.75\ntime1 = 2012/172/6.00\ntime2 = 2012/172/18.00\n"
					+ "numberOfPixels = 2500\ninterceptionModel = TranslucentModel:0\n");
		}
		String out = Mains.run(ScriptTristan2012.class, "script", ops.getPath(), config.getPath());
		assertTrue(out.contains("-- Archimed1Export done --"), out);
		String gwa = new String(Files.readAllBytes(new File(dir, "pin.gwa").toPath()));
		assertTrue(gwa.contains("irradiance_MJ_m2"));
		String scene = new String(Files.readAllBytes(new File(root, "tmp/archimed1Export/archimed1Export.ops").toPath()));
		assertTrue(scene.contains("pin.gwa\t5.0\t5.0"));
	}

	/**
	 * ScriptRaphael2015's path: a plant written to .opf, placed by an .ops scene and lit by
	 * Archimed1; the reloaded nodes keep their ids (Archimed1 aborts on duplicate ids) and none is
	 * lost (here the two meshes of the blue pin, the flat tree of a .gwa file); the light of a
	 * node is in MJ, its irradiance times its area in m2.
	 */
	@Test
	void opfPlantKeepsItsNodesAndIds() throws Exception {
		File root = SimeoTestRoot.get();
		File dir = Files.createTempDirectory("archimed1opf").toFile();
		ArchiTree pin = new GWALoader(new File(root, "etc/editoBluePin.gwa").getPath()).load();
		File opf = new File(dir, "pin.opf");
		new OPFWriterV2(opf.getPath()).save(pin);
		File ops = new File(dir, "scene.ops");
		try (FileWriter w = new FileWriter(ops)) {
			w.write("1\t1\tpin.opf\t1\t2\t0\t1\t0\t0\t0\n1\t2\tpin.opf\t5\t5\t0\t1\t0\t0\t45\nT 0 0 0 10 10 flat\n");
		}
		File config = new File(dir, "archimed1.config");
		try (FileWriter w = new FileWriter(config)) {
			w.write("latitude_deg = 43.6\nclearness = 0.75\ntime1 = 2012/172/6.00\ntime2 = 2012/172/18.00\n"
					+ "numberOfPixels = 2500\ninterceptionModel = TranslucentModel:0\n");
		}
		String out = Mains.run(ScriptTristan2012.class, "script", ops.getPath(), config.getPath());
		assertTrue(out.contains("-- Archimed1Export done --"), out);

		ArchiTree back = new OPFLoader(opf.getPath()).load();
		assertEquals(3, back.getNodes().size());
		for (int i = 0; i < 3; i++) {
			assertEquals(i, back.getNodes().get(i).getId());
		}
		ArchiNode n = back.getNodes().get(2);
		double area_m2 = ((MeshGeometry) n.getGeometry()).getMesh().getArea() / 10000d;
		assertEquals(((Number) n.get("irradiance_MJ_m2")).doubleValue() * area_m2, (Double) n.get("interceptedLight_MJ"), 1e-4);
	}

	/** Project > Export > Archimed1Export (under Xvfb): after Ok in its dialog, the console is written in Archimed1Export.out. */
	@Test
	void dialogExportWritesItsReport() throws Exception {
		SimeoTestRoot.get();
		File ops = SimeoTestRoot.opsScene(Files.createTempDirectory("archimed1dlg").toFile());
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		p.opsFileName = ops.getPath();
		script.init(p);
		EditoScene scene = (EditoScene) script.getRoot().getScene();
		Archimed1Export export = new Archimed1Export();
		export.init(scene);
		Settings.setProperty("Archimed1ExportDialog.numberOfPixels", "2500");
		Thread ok = new Thread(() -> {
			try {
				for (int i = 0; i < 100; i++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof Archimed1ExportDialog && w.isVisible()) {
							SwingUtilities.invokeLater(() -> ((Archimed1ExportDialog) w).getRootPane().getDefaultButton().doClick());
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
		assertEquals(0, new ExportDialog(null, export, Archimed1Export.NAME).execute());
		File report = new File(new File(export.mockups.get(0).getBackupAbsPath()).getParentFile(), "Archimed1Export.out");
		assertTrue(report.exists());
	}

	/**
	 * ScriptRaphael2013: a principes 2013 palm (its symbols in the install's data/) written to
	 * .opf, copied at two places, lit by Archimed1; the report gives the light of each palm.
	 */
	@Test
	void principesScriptReportsTheLightOfEachPalm() throws Exception {
		File root = SimeoTestRoot.get();
		File smb = new File(root, "data/xplo/principes/smb");
		smb.mkdirs();
		// the project's symbols (the tests run in target/)
		for (File f : new File(System.getProperty("user.dir"), "../data/xplo/principes/smb").listFiles()) {
			Files.copy(f.toPath(), new File(smb, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		File dir = Files.createTempDirectory("principes2013").toFile();
		// a 2013 parameter file: the 2014 test file with elements of 10 cm, fronds of 3 m and
		// arrows of 2 m, all pinnae in the first group, and the rows that 2013 reads and 2014 does not
		File csv = new File(dir, "palm.csv");
		try (InputStream in = getClass().getResourceAsStream("/jeeb/xplo/module/principes/palm.csv")) {
			Files.copy(in, csv.toPath());
		}
		String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
		text = text.replace("PalmGeometryLengthUnit_1\t\tF\t\t\t\t\t\t1", "PalmGeometryLengthUnit_1\t\tF\t\t\t\t\t\t10");
		String[][] values = {{"FrondNervureLength_1", "300"}, {"ArrowFrondLength_1", "200"}, {"PinnaeGroupFrequency_1", "100"},
				{"PinnaeGroupFrequency_2", "0"}, {"PinnaeGroupFrequency_3", "0"}, {"PinnaeGroupFrequency_4", "0"}};
		for (String[] v : values) {
			text = text.replace(v[0] + "\t\t2D\t\t\t1\t2\t0\t1\t100\t1", v[0] + "\t\t2D\t\t\t1\t2\t0\t" + v[1] + "\t100\t" + v[1]);
		}
		StringBuilder rows = new StringBuilder(text);
		for (String k : new String[] {"FruitDiameter_1", "FruitDiameter_2", "FruitLength_1", "FruitLength_2", "PinnaeLocalisation_1",
				"PinnaeLocalisation_2", "PinnaeStiffness_3", "SpikeletLocalisation_1", "SpikeletLocalisation_2", "SpikeletStiffness_3",
				"StemInternodeDiameter_4", "StumpGeomFactor_1", "StumpGeomFactor_2"}) {
			rows.append("\t" + k + "\t\t2D\t\t\t1\t2\t0\t1\t100\t1\n");
		}
		for (String k : new String[] {"PinnaePhasisAngle_1", "PinnaePhasisAngle_2", "PinnaePhasisAngle_3", "PinnaePhasisAngle_4"}) {
			rows.append("\t" + k + "\t\tF\t\t\t\t\t\t1\t\t\n");
		}
		rows.append("\tPinnaeStiffness_4\t\tE\t\t\t\t\t\t1\t\t\n\tSpikeletStiffness_4\t\tE\t\t\t\t\t\t1\t\t\n");
		Files.write(csv.toPath(), rows.toString().getBytes("UTF-8"));
		Files.write(new File(dir, "archimed1.config").toPath(), ("latitude_deg = 43.6\nclearness = 0.75\ntime1 = 2012/172/6.00\n"
				+ "time2 = 2012/172/18.00\nnumberOfPixels = 2500\ninterceptionModel = TranslucentModel:0\n").getBytes());
		File cmd = new File(dir, "palms.txt");
		Files.write(cmd.toPath(), ("parameterFileName = palm.csv\narchimed1ConfigFileName = archimed1.config\nplantAge = 3\n"
				+ "plantSeed = 7\npattern = (0,0);(300,0)\npatternBounds = (-300,-300);(600,300)\nsimA\tSimulationAge(F;3)\n").getBytes());

		String out = Mains.run(ScriptRaphael2013.class, "script", cmd.getPath());
		assertTrue(out.contains("-- Archimed1Export done --"), out);
		String[] line = Files.readAllLines(new File(dir, "palms/palms.report").toPath()).get(1).split("\t");
		assertEquals(7, line.length); // the simulation, then a file and its light for each palm
		assertTrue(Double.parseDouble(line[4]) > 0 && Double.parseDouble(line[6]) > 0);
	}

}
