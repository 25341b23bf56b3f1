package jeeb.simeo.module.edito.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.edito.extension.export.EditoOpsExport;

import org.junit.jupiter.api.Test;

/** An Edito project from an .ops file, its mockups in copy mode, and the .ops export. */
class EditoSceneTest {

	private EditoScene load(File ops, boolean overwrite) throws Exception {
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		if (overwrite) {
			p.setEditoOverwriteMode();
		}
		p.opsFileName = ops.getPath();
		script.init(p);
		return (EditoScene) script.getRoot().getScene();
	}

	@Test
	void opsSceneIsPlacedAndExportedAgain() throws Exception {
		File dir = Files.createTempDirectory("edito").toFile();
		EditoScene scene = load(SimeoTestRoot.opsScene(dir), false);

		List<EditoMockup> mockups = scene.getElements();
		assertEquals(2, mockups.size());
		EditoMockup m1 = mockups.get(0);
		assertEquals(1, m1.getId());
		assertTrue(m1.isGwa() && m1.isLoadedInMemory());
		// the pin (20 cm head, 120 cm high) stands at (1, 2, 0): bounding box relative to it, in m
		Vertex3d[] mm = m1.getRelativeMinMax();
		assertEquals(-0.1, mm[0].x, 1e-6);
		assertEquals(1.2, mm[1].z, 1e-6);
		// its tree is placed in the scene, in cm
		assertEquals(90, m1.getReadOnlyArchiTree().computeBBox().min.x, 1e-3);
		assertEquals(10, scene.getXSize(), 1e-9);

		// copy mode: the mockups read a backup, changes are written there and not in the source
		File source = new File(dir, "pin.gwa");
		String sourceText = new String(Files.readAllBytes(source.toPath()));
		assertNotEquals(source.getCanonicalPath(), new File(m1.getBackupAbsPath()).getCanonicalPath());
		ArchiTree t = m1.getRewritableArchiTree(false);
		for (ArchiNode n : t.getNodes()) {
			n.set("Mark", "done");
		}
		t.resetPositionAndRotation();
		m1.save(t);
		assertEquals(sourceText, new String(Files.readAllBytes(source.toPath())));
		assertTrue(new String(Files.readAllBytes(new File(m1.getBackupAbsPath()).toPath())).contains("Mark"));
		assertFalse(new String(Files.readAllBytes(new File(mockups.get(1).getBackupAbsPath()).toPath())).contains("Mark"));
		// saved and reloaded, the tree is placed again
		assertEquals(90, m1.getReadOnlyArchiTree().computeBBox().min.x, 1e-3);

		// export, then the exported scene loads with the same places
		File out = new File(dir, "out");
		EditoOpsExport export = new EditoOpsExport(false, out.getPath(), "export.ops");
		export.opfSubDir = "files/";
		export.init(scene);
		assertEquals(0, export.execute());
		EditoScene again = load(new File(out, "export.ops"), false);
		List<EditoMockup> m2 = again.getElements();
		assertEquals(2, m2.size());
		assertEquals(5, m2.get(1).getXYZ()[0], 1e-9);
		assertEquals(45, m2.get(1).getRotation()[2], 1e-9);
		assertTrue(new File(out, "files/" + new File(m1.getBackupAbsPath()).getName()).exists());
	}

	/** The scale of an OPS line sizes the plant; the export writes it again. */
	@Test
	void opsScaleSizesThePlant() throws Exception {
		File dir = Files.createTempDirectory("scale").toFile();
		File ops = SimeoTestRoot.opsScene(dir);
		Files.write(ops.toPath(), "1\t1\tpin.gwa\t1\t2\t0\t1.5\t0\t0\t0\n".getBytes("UTF-8"));
		List<EditoMockup> mockups = load(ops, false).getElements();
		// the pin is 1.2 m high
		assertEquals(1.8, mockups.get(0).getRelativeMinMax()[1].z, 1e-6);

		File out = new File(dir, "out");
		EditoOpsExport export = new EditoOpsExport(false, out.getPath(), "export.ops");
		export.init(load(ops, false));
		assertEquals(0, export.execute());
		List<EditoMockup> again = load(new File(out, "export.ops"), false).getElements();
		assertEquals(1.8, again.get(0).getRelativeMinMax()[1].z, 1e-6);
	}

	/** Two source files of one name in two folders: each mockup shows its own. */
	@Test
	void sameFileNameInTwoFolders() throws Exception {
		File dir = Files.createTempDirectory("names").toFile();
		File ops = SimeoTestRoot.opsScene(dir);
		new File(dir, "b").mkdir();
		Files.write(new File(dir, "b/pin.gwa").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gwa version=\"1.0\">\n"
				+ "<node id=\"1\" name=\"Tile\" scale=\"2\"><points>0 0 0 100 0 0 100 100 0</points><face>0 1 2</face></node>\n"
				+ "</gwa>\n").getBytes("UTF-8"));
		Files.write(ops.toPath(), "1\t1\tpin.gwa\t0\t0\t0\t1\t0\t0\t0\n1\t2\tb/pin.gwa\t0\t0\t0\t1\t0\t0\t0\n".getBytes("UTF-8"));
		List<EditoMockup> mockups = load(ops, false).getElements();
		// the pin is 1.2 m high, the tile flat
		assertEquals(1.2, mockups.get(0).getRelativeMinMax()[1].z, 1e-6);
		assertEquals(0, mockups.get(1).getRelativeMinMax()[1].z, 1e-6);
	}

	@Test
	void overwriteModeNeedsAnOpsFile() throws Exception {
		SimeoTestRoot.get();
		EditoInitialParameters p = new EditoInitialParameters();
		p.setEditoOverwriteMode();
		p.initBareSoil = true;
		Exception e = null;
		try {
			p.buildInitScene(new EditoModel());
		} catch (Exception ex) {
			e = ex;
		}
		assertTrue(e != null);
		assertNull(p.getInitScene());
	}

	@Test
	void bareSoilOnASlopeStartsAtZero() throws Exception {
		SimeoTestRoot.get();
		EditoInitialParameters p = new EditoInitialParameters();
		p.initBareSoil = true;
		p.slope = true;
		p.slopeAzimut = 0;
		p.slopeElevation = 10;
		p.buildInitScene(new EditoModel());
		EditoScene s = (EditoScene) p.getInitScene();
		assertEquals(50, s.getXSize(), 1e-9);
		double min = Double.MAX_VALUE;
		for (Vertex3d v : s.getTerrainVertices()) {
			min = Math.min(min, s.getHeightMap().getZ(v.x, v.y));
		}
		assertEquals(0, min, 1e-6);
	}

}
