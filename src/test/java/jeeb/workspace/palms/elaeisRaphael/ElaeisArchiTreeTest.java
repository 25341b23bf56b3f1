/*
 * Tests the elaeisRaphael palm builder with a parameter file copied from the test resources. The
 * main writes an OPF that names fronds, leaflets and an inflorescence. A computed tree's leaflets
 * carry relative positions from 0 to 1 along the rachis. MathFunctions' main prints 1000 draws
 * whose root mean square is near 10. Tests that use the parameter file each copy it fresh into
 * their own temporary folder.
 */
package jeeb.workspace.palms.elaeisRaphael;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElaeisArchiTreeTest {

	@TempDir
	Path dir;

	/**
	 * Copies the ElaeisParameters.txt resource found next to this class to params.txt. Files.copy
	 * without options throws if the target exists, so each test calls this at most once.
	 */
	private Path parameters() throws Exception {
		Path file = dir.resolve("params.txt");
		try (InputStream in = getClass().getResourceAsStream("ElaeisParameters.txt")) {
			Files.copy(in, file);
		}
		return file;
	}

	/** The main builds the palm of the parameter file, with leaflets and an inflorescence, and writes the OPF. */
	@Test
	void mainWritesTheOpf() throws Exception {
		Path params = parameters();
		List<String> lines = Files.readAllLines(params);
		// Lines that begin with either the public or the plain declaration of nbInflorescences are
		// rewritten to ask for exactly one inflorescence, which the "Inflo" check below relies on.
		lines.replaceAll(l -> l.startsWith("public int nbInflorescences") || l.startsWith("int nbInflorescences")
				? "int nbInflorescences = 1" : l);
		Files.write(params, lines);
		Path opf = dir.resolve("palm.opf");
		// The main takes the parameter file, then the output path, as its two arguments.
		ElaeisArchiTree.main(new String[] { params.toString(), opf.toString() });
		String text = new String(Files.readAllBytes(opf));
		assertTrue(text.contains("Frond"));
		assertTrue(text.contains("Leaflet"));
		assertTrue(text.contains("Inflo"));
	}

	/** The leaflets of a frond are grouped, from the base of the rachis to its tip. */
	@Test
	void frondLeafletsAlongTheRachis() throws Exception {
		ElaeisArchiTree tree = new ElaeisArchiTree(parameters().toString());
		ElaeisArchiTree.computeTree(tree);
		// Leaflets are looked up by the type name "Leaflet" at scale 2.
		List<jeeb.lib.structure.ArchiNode> leaflets = tree.getNodes(new jeeb.lib.structure.ArchiType("Leaflet", 2));
		assertTrue(leaflets.size() > 0);
		double maxPos = 0;
		for (jeeb.lib.structure.ArchiNode l : leaflets) {
			double pos = (Double) l.get("RelativePosition");
			assertTrue(pos >= 0 && pos <= 1 + 1e-6, "" + pos);
			maxPos = Math.max(maxPos, pos);
		}
		// A maximum of 1 shows that some leaflet sits at the tip, so the positions cover the whole
		// rachis and not just part of it.
		assertEquals(1, maxPos, 1e-6);
	}

	/** The main prints 1000 normal draws of standard deviation 10. */
	@Test
	void mathFunctionsMainPrintsNormalDraws() throws Exception {
		String[] lines = jeeb.Mains.run(MathFunctions.class).trim().split("\\R");
		assertEquals(1000, lines.length);
		double sum2 = 0;
		for (String line : lines) {
			// The mean is not subtracted, so a root mean square near 10 stands for the standard
			// deviation only if the draws are centred near 0.
			sum2 += Math.pow(Double.parseDouble(line), 2);
		}
		assertEquals(10, Math.sqrt(sum2 / lines.length), 1.5);
	}
}
