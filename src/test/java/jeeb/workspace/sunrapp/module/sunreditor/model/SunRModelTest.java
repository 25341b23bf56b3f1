/*
 * Writes a one-leaf plant file with OPFWriterV2 and loads it, alone or through a scene file that
 * names it twice, by the same settings steps the model uses. The checks count the leaf nodes of
 * the resulting tree and where they sit.
 */
package jeeb.workspace.sunrapp.module.sunreditor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

/** The scenes of the sunreditor module, read from plant (OPF) and scene (OPS) files. */
class SunRModelTest {

	/** A plant of one leaf, a cube of 1 cm at the origin. */
	static File plant(Path dir) throws Exception {
		// A plant root with one leaf node of id 1 whose mesh is the factory cube; save must report
		// success.
		ArchiNode root = new ArchiNode(ArchiType.PLANT);
		ArchiNode leaf = new ArchiNode(1, ArchiType.LEAF);
		leaf.setName("Leaf");
		MeshGeometry g = new MeshGeometry();
		g.setMesh(SimpleMeshFactory.makeCube());
		leaf.setGeometry(g);
		root.addComponent(leaf);
		File f = dir.resolve("leaf.opf").toFile();
		assertTrue(new OPFWriterV2(f.getAbsolutePath()).save(new ArchiTree(root)));
		return f;
	}

	/**
	 * Fills the model's own settings with a single file and its format, then builds the initial
	 * scene from them and casts it to SunRScene.
	 */
	static SunRScene load(File f, SunRInitialParameters.FileFormat format) throws Exception {
		SunRModel model = new SunRModel();
		SunRInitialParameters settings = model.getSettings();
		settings.files = new File[] { f };
		settings.format = format;
		settings.buildInitScene(model);
		return (SunRScene) settings.getInitScene();
	}

	/**
	 * Counts by the type name, not by the node name set in plant.
	 */
	static int leaves(ArchiTree t) {
		int n = 0;
		for (ArchiNode a : t.getNodes())
			if ("Leaf".equals(a.getType().getName()))
				n++;
		return n;
	}

	@Test
	void plantFileIsTheScene(@TempDir Path dir) throws Exception {
		SunRScene scene = load(plant(dir), SunRInitialParameters.FileFormat.OPF);
		assertEquals(1, scene.getPlants().size());
		// The plant entry takes the name of its file.
		assertEquals("leaf.opf", scene.getPlants().get(0).getName());
		assertEquals(1, leaves(scene.getScene()));
	}

	/** The OPS places its plants at their positions. */
	@Test
	void sceneFilePlacesItsPlants(@TempDir Path dir) throws Exception {
		// Called only so that leaf.opf exists beside the scene file; both scene rows name it, the
		// second with 500 in its fourth column.
		plant(dir);
		File ops = dir.resolve("plot.ops").toFile();
		Files.write(ops.toPath(), ("T 0 0 0 1000 1000 flat\n"
				+ "1\t1\tleaf.opf\t0\t0\t0\t1.0\t0.0\t0.0\t0.0\n"
				+ "1\t2\tleaf.opf\t500\t0\t0\t1.0\t0.0\t0.0\t0.0\n").getBytes("UTF-8"));
		SunRScene scene = load(ops, SunRInitialParameters.FileFormat.OPS);
		ArchiTree t = scene.getScene();
		assertEquals(2, leaves(t));
		// Starts from -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float, not
		// the most negative.
		float maxX = -Float.MAX_VALUE;
		for (ArchiNode a : t.getNodes())
			if ("Leaf".equals(a.getType().getName())) {
				BoundingBox3f b = a.computeBBox();
				maxX = Math.max(maxX, b.getMax().x);
			}
		// A leaf reaching beyond x = 499 shows the second plant was moved 500 along x rather than
		// left at the origin.
		assertTrue(maxX > 499, "max x " + maxX);
	}
}
