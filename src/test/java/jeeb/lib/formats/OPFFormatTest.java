package jeeb.lib.formats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.vecmath.Point2f;

import jeeb.Mains;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OPFFormatTest {

	@TempDir
	Path dir;

	@Test
	void treeWrittenThenReadIsTheSame() throws Exception {
		ArchiTree tree = FormatTestTrees.plant();
		Point2f[] uv = new Point2f[8];
		for (int i = 0; i < uv.length; i++) {
			uv[i] = new Point2f(i & 1, i / 8f);
		}
		((MeshGeometry) tree.getNodes().get(2).getGeometry()).getMesh().setUVTexture(uv);
		String file = dir.resolve("plant.opf").toString();
		assertTrue(new OPFWriterV2(file).save(tree));

		OPFLoader loader = new OPFLoader(file);
		ArchiTree back = loader.load();
		assertSame(back, loader.getArchiTree());
		FormatTestTrees.assertSameTopologyAndAttributes(tree, back);
		FormatTestTrees.assertSameMeshes(tree, back, true);
		assertArrayEquals(uv, back.getNodes().get(2).getMesh().getUVTexture());
		// the tag topo_Internode gives the name of the node, which is written again the same
		assertEquals(tree.getNodes().get(2).getName(), back.getNodes().get(2).getName());
	}

	/** Tubes of MeshBuilder (meshes made for their node, not stretched) come back the same. */
	@Test
	void tubesWrittenThenReadAreTheSame() throws Exception {
		ArchiTree tree = FormatTestTrees.tubes();
		String file = dir.resolve("tubes.opf").toString();
		assertTrue(new OPFWriterV2(file).save(tree));
		FormatTestTrees.assertSameMeshes(tree, new OPFLoader(file).load(), false);
	}

	/** Mesh values and matrices may start right after their tag, with no white space before them. */
	@Test
	void valuesRightAfterTheirTagsAreRead() throws Exception {
		ArchiTree tree = FormatTestTrees.plant();
		Path file = dir.resolve("plant.opf");
		assertTrue(new OPFWriterV2(file.toString()).save(tree));
		String opf = new String(Files.readAllBytes(file), "UTF-8");
		Files.write(file, opf.replaceAll("(<Points>|<Normals>|<Face [^>]*>|<mat>)\\s+", "$1").getBytes("UTF-8"));
		FormatTestTrees.assertSameMeshes(tree, new OPFLoader(file.toString()).load(), true);
	}

	/** The V1 mains: the writer's main loads its MTG, the loader's main parses its two OPFs. */
	@Test
	void v1MainsReadTheirFiles() throws Exception {
		Path data = Files.createDirectories(dir.resolve("data/opf"));
		Files.createDirectories(dir.resolve("data/mtg"));
		Files.write(dir.resolve("data/mtg/mtg5.mtg"), MTGFormatTest.MTG.getBytes("UTF-8"));
		assertTrue(new OPFWriterV1(data.resolve("mod_Fagerlind_7.opf").toString()).save(FormatTestTrees.plant()));
		Files.copy(data.resolve("mod_Fagerlind_7.opf"), data.resolve("test_write.opf"));
		assertFalse(Mains.runIn(dir, OPFWriterV1.class).contains("Exception"));
		assertFalse(Mains.runIn(dir, OPFLoaderV1.class).contains("Exception"));
	}

}
