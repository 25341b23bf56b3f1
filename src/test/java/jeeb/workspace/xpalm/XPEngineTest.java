/*
 * Runs the XPalm model from a parameter file copied out of the test resources and from generated
 * daily meteo lines. One test starts the engine's main in a separate JVM and reads the files it
 * writes; the others build the meteo, plot and plant objects in-process and check humidity
 * columns, ET0 and the daily carbon balance. writeMeteo and parameters write into the temporary
 * directory that JUnit gives each test.
 */
package jeeb.workspace.xpalm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XPEngineTest {

	/**
	 * JUnit injects a new empty directory into this field for each test method.
	 */
	@TempDir
	Path dir;

	/**
	 * One line per day from start, with day, month and year followed by the same fixed values
	 * every day; plusDays handles month and year changes.
	 */
	private static void writeMeteo(File file, LocalDate start, int days) throws Exception {
		try (PrintWriter out = new PrintWriter(file)) {
			LocalDate d = start;
			for (int i = 0; i < days; i++, d = d.plusDays(1)) {
				out.println(d.getDayOfMonth() + "\t" + d.getMonthValue() + "\t" + d.getYear()
						+ "\t31\t22\t95\t60\t1\t18\t6");
			}
		}
	}

	/**
	 * Copies the XPalmParameters.txt resource of this package to dir under the name filename1; the
	 * main run below uses only this file name in its working directory, not the returned path.
	 */
	private Path parameters() throws Exception {
		Path p = dir.resolve("filename1");
		try (InputStream in = getClass().getResourceAsStream("XPalmParameters.txt")) {
			Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
		}
		return p;
	}

	/** The main simulates 3400 days and writes the daily balance and the final plant. */
	@Test
	void mainWritesDailyBalanceAndOpf() throws Exception {
		parameters();
		File data = dir.resolve("data/xpalm").toFile();
		data.mkdirs();
		writeMeteo(new File(data, "LIBO_meteo_09_2011.txt"), LocalDate.of(2011, 9, 1), 3400);

		// Same java and class path as the test, dir as working directory, and standard error
		// merged into out.txt.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), XPEngine.class.getName()).directory(dir.toFile())
				.redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		// waitFor returns false after 300 s without ending the process, which fails the test.
		assertTrue(p.waitFor(300, TimeUnit.SECONDS));
		// The child's whole output is the failure message.
		assertEquals(0, p.exitValue(), new String(Files.readAllBytes(dir.resolve("out.txt"))));

		List<String> lines = Files.readAllLines(new File(data, "data.csv").toPath());
		// One balance line per simulated day, and none may hold NaN.
		assertEquals(3400, lines.size());
		for (String line : lines) {
			assertFalse(line.contains("NaN"), line);
		}
		String last = lines.get(lines.size() - 1);
		// Takes the text after "ch2o = " up to the next tab; if the line does not match,
		// replaceAll returns it unchanged and parseDouble throws.
		double ch2o = Double.parseDouble(last.replaceAll(".*\tch2o = ([^\t]*)\t.*", "$1"));
		assertTrue(ch2o > 0, last);
		String opf = new String(Files.readAllBytes(new File(data, "testXPalmFinal1.opf").toPath()));
		assertTrue(opf.contains("Leaf"));
		assertTrue(opf.contains("Internode"));
	}

	/** The humidity columns keep their meaning: rhMax then rhMin. */
	@Test
	void meteoKeepsMaxAndMinHumidity() throws Exception {
		File meteo = dir.resolve("meteo.txt").toFile();
		writeMeteo(meteo, LocalDate.of(2011, 9, 1), 1);
		XPMeteo m = new XPMeteo(meteo.getPath(), new XPPlotParameters(parameters().toString()));
		XPDailyMeteoData d = m.getDailyMeteoData(0);
		// The sixth and seventh columns written by writeMeteo, 95 and 60, must come back as rhMax
		// and rhMin in that order.
		assertEquals(95, d.rhMax);
		assertEquals(60, d.rhMin);
		assertTrue(d.VPD > 0);
	}

	/** ET0 depends on the day of the year only: the same day of two years gives the same value. */
	@Test
	void et0DependsOnTheDayOfTheYear() {
		// Constructor arguments follow the meteo line order; a and b differ only in year, a and c
		// only in month.
		XPDailyMeteoData a = new XPDailyMeteoData(15, 1, 2011, 31, 22, 95, 60, 1, 18, 6);
		XPDailyMeteoData b = new XPDailyMeteoData(15, 1, 2013, 31, 22, 95, 60, 1, 18, 6);
		XPDailyMeteoData c = new XPDailyMeteoData(15, 7, 2011, 31, 22, 95, 60, 1, 18, 6);
		a.computeET0();
		b.computeET0();
		c.computeET0();
		assertEquals(a.ET0, b.ET0, 0);
		assertTrue(a.ET0 != c.ET0);
	}

	/** Refilling the reserve up to its minimum is paid from the day's assimilate, not added to it. */
	@Test
	void refillingTheReserveCostsAssimilate() throws Exception {
		Path param = parameters();
		// Rewrites only the line that starts with nSCTrunkMin in the copied parameters.
		Files.write(param, Files.readAllLines(param).stream().map(l -> l.startsWith("nSCTrunkMin") ? "nSCTrunkMin = 0.29" : l)
				.collect(Collectors.toList()));
		// a dull spell of a thousand days in nine sunny years
		File meteoFile = dir.resolve("meteo.txt").toFile();
		try (PrintWriter out = new PrintWriter(meteoFile)) {
			LocalDate d = LocalDate.of(2011, 9, 1);
			for (int i = 0; i < 3400; i++, d = d.plusDays(1)) {
				// The ninth column is 18 except on days 400 to 1399, where it is 6.
				out.println(d.getDayOfMonth() + "\t" + d.getMonthValue() + "\t" + d.getYear() + "\t31\t22\t95\t60\t1\t"
						+ (i < 400 || i >= 1400 ? 18 : 6) + "\t6");
			}
		}
		XPPlotParameters plotParam = new XPPlotParameters(param.toString());
		XPPlot plot = new XPPlot(plotParam);
		XPPlant plant = new XPPlant(1, new XPPlantParameters(param.toString()), new Point3f(0, 0, 0));
		plot.addPlant(plant);
		XPMeteo meteo = new XPMeteo(meteoFile.getPath(), plotParam);
		// The plant is initialised from the meteo before the engine is built over the plot.
		plant.init(meteo);
		XPEngine engine = new XPEngine(plot, meteo);
		for (int i = 0; i < 3400; i++) {
			// Each call advances one day, and the check runs after every day.
			engine.compute(i, i + 1);
			// What stays after maintenance respiration, floored at 0, so on a day when respiration
			// exceeds assimilate no growth is allowed; the tolerance grows with the size of that
			// value.
			double left = Math.max(0, plant.ch2O - plant.maintenanceRespiration);
			assertTrue(plant.carbonBalance.supplyForGrowth <= left + 1e-9 * (1 + left), "day " + i + ": growth "
					+ plant.carbonBalance.supplyForGrowth + " > assimilate left " + left);
		}
	}
}
