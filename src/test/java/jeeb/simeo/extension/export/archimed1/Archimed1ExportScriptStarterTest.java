package jeeb.simeo.extension.export.archimed1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import jeeb.Mains;
import jeeb.lib.formats.GWALoader;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.Settings;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.gui.command.ExportDialog;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoScene;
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
	 * lost (here the two meshes of the blue pin, the flat tree of a .gwa file).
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
		assertNotNull(back.getNodes().get(2).getAttribute("irradiance_MJ_m2"));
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

}
