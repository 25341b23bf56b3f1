package jeeb.workspace.palms.elaeis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElaeisTest {

	@TempDir
	Path dir;

	/** Runs a main in the temporary folder, in another process, and returns its output. */
	private String run(Class<?> mainClass) throws Exception {
		Path out = dir.resolve("out.txt");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), mainClass.getName())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String output = new String(Files.readAllBytes(out));
		assertEquals(0, p.exitValue(), output);
		return output;
	}

	/** The parameter file with the rachis twist parameters set apart from the frond conicity. */
	private void writeParameters(String name) throws Exception {
		Path palms = dir.resolve("data/palms");
		Files.createDirectories(palms);
		Path file = palms.resolve(name);
		try (InputStream in = getClass().getResourceAsStream("ElaeisParameters.txt")) {
			Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
		}
		List<String> lines = Files.readAllLines(file);
		lines.replaceAll(l -> l.startsWith("double rachisTwistFinal_M") ? "double rachisTwistFinal_M = 31.5"
				: l.startsWith("double rachisTwistInitFinalB") ? "double rachisTwistInitFinalB = -7.5" : l);
		Files.write(file, lines);
	}

	/** Tests.main parses data/palms/ElaeisParameters.txt. */
	@Test
	void parserMainReadsTheParameterFile() throws Exception {
		writeParameters("ElaeisParameters.txt");
		String out = run(Tests.class);
		assertTrue(out.contains("frondConicity\t0.35"), out);
	}

	/** Each rachis twist parameter comes from its own line, not from the frond conicity. */
	@Test
	void parserReadsEachRachisTwistParameter() throws Exception {
		writeParameters("ElaeisParameters.txt");
		String out = run(ElaeisParserProbe.class);
		assertTrue(out.contains("twist 31.5 20.0 0.829 -7.5"), out);
	}

	/** The main builds the palm of data/palms/ElaeisParametersSick.txt and writes it as an OPF. */
	@Test
	void archiTreeMainWritesTheOpf() throws Exception {
		writeParameters("ElaeisParametersSick.txt");
		run(ElaeisArchiTree.class);
		String opf = new String(Files.readAllBytes(dir.resolve("data/palms/Elaeis.opf")));
		assertTrue(opf.contains("Frond"));
		assertTrue(opf.contains("Leaflet"));
	}

	/** The parameter file overrides the defaults and the leaflet type table follows it. */
	@Test
	void parametersFromFile() throws Exception {
		writeParameters("ElaeisParameters.txt");
		ElaeisParameters p = new ElaeisParameters(dir.resolve("data/palms/ElaeisParameters.txt").toString());
		assertEquals(31.5, p.rachisTwistFinal_M);
		assertEquals(10, p.leafletTypeFrequencies.size());
		assertEquals(0.75, p.leafletTypeFrequencies.get(0).y, 1e-12);
	}

	/** The normal draws of MathFunctions: 1000 values of mean 0 and standard deviation 10. */
	@Test
	void mathFunctionsMainPrintsNormalDraws() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			MathFunctions.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String[] lines = buffer.toString().trim().split("\\R");
		assertEquals(1000, lines.length);
		double sum = 0, sum2 = 0;
		for (String line : lines) {
			double x = Double.parseDouble(line);
			sum += x;
			sum2 += x * x;
		}
		double mean = sum / lines.length;
		double sd = Math.sqrt(sum2 / lines.length - mean * mean);
		assertEquals(0, mean, 2);
		assertEquals(10, sd, 1.5);
	}

	/** The frond structure demo prints 132 leaflet positions spread over the 350 cm rachis. */
	@Test
	void frondStructureMainPrintsPositions() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			ElaeisFrondStructure.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String[] lines = buffer.toString().trim().split("\\R");
		assertEquals(132, lines.length);
		assertEquals(0, Double.parseDouble(lines[0].split("\t")[1]), 1e-3);
		assertEquals(350, Double.parseDouble(lines[131].split("\t")[1]), 1e-2);
	}
}
