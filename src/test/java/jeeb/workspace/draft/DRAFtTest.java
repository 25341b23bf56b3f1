package jeeb.workspace.draft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import jeeb.lib.formats.AmapPatternsMeshWriter;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.serial.XStreamReader;

import jeeb.lib.util.autoui.AutoPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DRAFtTest {

	@TempDir
	Path dir;

	/** The main grows the tree of a parameter file for 5 years and writes it to ~/Default_5.opf. */
	@Test
	void mainGrowsTheTreeAndWritesTheOpf() throws Exception {
		File smb = dir.resolve("data/smb").toFile();
		smb.mkdirs();
		new AmapPatternsMeshWriter(new File(smb, "entn105.smb").getPath()).save(Mesh.makeCube());
		new AmapPatternsMeshWriter(new File(smb, "feui126.smb").getPath()).save(Mesh.makeCube());
		try (Writer w = new FileWriter(dir.resolve("param.xml").toFile())) {
			XStreamReader.createXStream().toXML(new DRAFtParam(), w);
		}
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + dir, "-cp",
				System.getProperty("java.class.path"), DRAFt.class.getName(), "param.xml", "5", "5").directory(dir.toFile())
				.redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String out = new String(Files.readAllBytes(dir.resolve("out.txt")));
		assertEquals(0, p.exitValue(), out);
		assertTrue(out.contains("fin etape 5.0 Q/D="), out);
		String opf = new String(Files.readAllBytes(dir.resolve("Default_5.opf")));
		int axes = opf.split("class=\"Axe\"").length - 1;
		assertTrue(axes > 1, "axes: " + axes);
	}

	/** The parameter editor of the main: every field gets an editor, and the values shown go back unchanged. */
	@Test
	void parameterEditorBuilds() throws Exception {
		DRAFtParam param = new DRAFtParam();
		AutoPanel<DRAFtParam> panel = new AutoPanel<DRAFtParam>(param);
		org.junit.jupiter.api.Assertions.assertTrue(panel.check().isEmpty(), panel.check().toString());
		panel.apply();
	}

	/**
	 * The solver main fits the six parameters to its built-in target, whose ramification counts carry
	 * the +0.5 of file targets (so 0.5 marks an unramified shoot): Q0 goes down.
	 */
	@Test
	void solverMainFitsItsTarget() throws Exception {
		String out = jeeb.Mains.run(DRAFtSolver.class);
		assertTrue(out.contains("best solution"), out);
		assertTrue(out.contains(" (0.5),"), out);
		java.util.List<Double> costs = new java.util.ArrayList<Double>();
		for (String l : out.split("\\R")) {
			if (l.startsWith("iter ")) {
				costs.add(Double.parseDouble(l.substring(l.indexOf('(') + 1, l.indexOf(','))));
			}
		}
		double first = costs.get(0), cost = costs.get(costs.size() - 1);
		assertTrue(cost < first / 20, out);
	}
}
