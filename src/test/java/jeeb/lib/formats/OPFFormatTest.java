package jeeb.lib.formats;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import jeeb.lib.structure.ArchiTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OPFFormatTest {

	@TempDir
	Path dir;

	@Test
	void treeWrittenThenReadIsTheSame() throws Exception {
		ArchiTree tree = FormatTestTrees.plant();
		String file = dir.resolve("plant.opf").toString();
		assertTrue(new OPFWriterV2(file).save(tree));

		OPFLoader loader = new OPFLoader(file);
		ArchiTree back = loader.load();
		assertSame(back, loader.getArchiTree());
		FormatTestTrees.assertSameTopologyAndAttributes(tree, back);
		FormatTestTrees.assertSameMeshes(tree, back, true);
	}

}
