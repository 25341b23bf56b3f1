package jeeb.scan.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import jeeb.Mains;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XYZGenericFileLoaderTest {

	@TempDir
	Path dir;

	/** The main loads a space separated file after a failed comma pass, skips the header. */
	@Test
	void mainLoadsAndPrintsTheSize() throws Exception {
		File f = dir.resolve("cloud.xyz").toFile();
		Files.write(f.toPath(), "x y z\n1 2 3\n-4 5.5 6\n7 8 9\n".getBytes());
		String out = Mains.run(XYZGenericFileLoader.class, f.getPath());
		assertTrue(out.contains("File was loaded, size: 3"), out);
	}

	/**
	 * A pass that fails on a later line leaves no record: the first line, read by the space pass
	 * before the second line failed it, is kept once, by the tab pass that reads the file.
	 */
	@Test
	void failedSeparatorPassKeepsNoRecord() throws Exception {
		File f = dir.resolve("mixed.xyz").toFile();
		Files.write(f.toPath(), "1 \t2 \t3\n4\t5\t6\n".getBytes());
		XYZGenericFileLoader loader = new XYZGenericFileLoader(",");
		assertEquals(null, loader.load(f.getPath()));
		assertEquals(2, loader.xyzRecords.size());
		assertEquals(1f, loader.xyzRecords.get(0).x);
		assertEquals(6f, loader.xyzRecords.get(1).z);
	}

	/** A value that no separator makes a number is reported, after every separator was tried. */
	@Test
	void lineThatNoSeparatorParsesIsReported() throws Exception {
		File f = dir.resolve("typo.xyz").toFile();
		Files.write(f.toPath(), "1 2 3\n4 5 x\n".getBytes());
		String report = new XYZGenericFileLoader(",").load(f.getPath());
		assertTrue(report != null && report.contains("could not parse"), report);
	}

}
