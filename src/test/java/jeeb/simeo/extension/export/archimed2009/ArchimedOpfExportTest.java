package jeeb.simeo.extension.export.archimed2009;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.vecmath.Point3f;

import jeeb.Mains;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoScene;
import jeeb.simeo.module.edito.scripts.Script01;
import jeeb.workspace.archimede.configuration.ArchimedConfig;

import org.junit.jupiter.api.Test;

/** The Archimed 2009 export of a scene of .opf files: the files, the plot box and the MMR run. */
class ArchimedOpfExportTest {

	@Test
	void plotBoxHoldsThePlants() throws Exception {
		SimeoTestRoot.get();
		File dir = Files.createTempDirectory("archimedopf").toFile();
		new OPFWriterV2(new File(dir, "pin.opf").getPath()).save(SimeoTestRoot.plant());
		File ops = new File(dir, "scene.ops");
		try (FileWriter w = new FileWriter(ops)) {
			w.write("1\t1\tpin.opf\t2\t3\t0\t1\t0\t0\t0\n");
		}
		File in = export(ops);
		assertTrue(new File(in, "pin.opf").exists());

		Point3f min = ArchimedConfig.getInstance().getMmrConfig().getScene().getPlotMin();
		Point3f max = ArchimedConfig.getInstance().getMmrConfig().getScene().getPlotMax();
		assertEquals(100, min.x, 1e-3);
		assertEquals(300, max.x, 1e-3);
		// the plant is 120 cm high
		assertTrue(max.z >= 120, "plot top " + max.z);
	}

	/** A scene with a .gwa pin beside an .opf plant: the pin has no .opf file and is left out. */
	@Test
	void elementsWithoutOpfAreLeftOut() throws Exception {
		File ops = SimeoTestRoot.opsScene(Files.createTempDirectory("archimedopfgwa").toFile());
		File dir = ops.getParentFile();
		new OPFWriterV2(new File(dir, "plant.opf").getPath()).save(SimeoTestRoot.plant());
		try (FileWriter w = new FileWriter(ops)) {
			w.write("1\t1\tplant.opf\t2\t3\t0\t1\t0\t0\t0\n1\t2\tpin.gwa\t1\t2\t0\t1\t0\t0\t0\n");
		}
		File in = export(ops);
		assertEquals(1, in.list().length);
	}

	/** Script01: one export a record of its command file (ops, suffix, edges, pixels). */
	@Test
	void script01ExportsEachRecord() throws Exception {
		SimeoTestRoot.get();
		File dir = Files.createTempDirectory("script01").toFile();
		new OPFWriterV2(new File(dir, "pin.opf").getPath()).save(SimeoTestRoot.plant());
		try (FileWriter w = new FileWriter(new File(dir, "scene.ops"))) {
			w.write("1\t1\tpin.opf\t2\t3\t0\t1\t0\t0\t0\n");
		}
		File cmd = new File(dir, "cmd.txt");
		try (FileWriter w = new FileWriter(cmd)) {
			w.write("scene.ops\t_a\t1\t1\t1\t1\t400\n");
		}
		String out = Mains.run(Script01.class, "script", cmd.getPath());
		assertTrue(out.contains("#simulations expected: 1 real:1"), out);
	}

	/** Exports the Edito scene of the ops file, with the plot's settings, to in/ and out/ beside it; returns in/. */
	static File export(File ops) throws Exception {
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		p.opsFileName = ops.getPath();
		script.init(p);

		ArchimedOpfExport export = new ArchimedOpfExport();
		export.init((EditoScene) script.getRoot().getScene());
		export.setMainParams("scene", 400, true, false);
		export.setLocation(0, 0, 43.6, 3.9);
		export.setSplitting(1, 1, 1);
		export.setEdges(1, 1, 1, 1);
		File in = new File(ops.getParentFile(), "in");
		File out = new File(ops.getParentFile(), "out");
		in.mkdirs();
		out.mkdirs();
		export.setDirs(in.getPath() + "/", out.getPath() + "/");
		// the MMR run goes through to the end, with the default light of the plot's latitude
		assertEquals(0, export.execute());
		return in;
	}
}
