package jeeb.workspace.gloups.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jeeb.lib.structure.ArchiNode;
import jeeb.workspace.gloups.kernel.GLFittingTargetManager.GLTargetDataType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GLPlantTest {

	@TempDir
	Path dir;

	private Path parameters(String name) throws Exception {
		Path file = dir.resolve(name);
		try (InputStream in = getClass().getResourceAsStream("gl_para_test.xml")) {
			Files.copy(in, file);
		}
		return file;
	}

	/** The plant grows one metamer per cycle, with its leaf, its fruits where the parameters put them, and its root. */
	@Test
	void growthBuildsAndFillsTheOrgans() throws Exception {
		assertTrue(new GLParameterParser(parameters("p.xml").toString()).load());
		GLPlant plant = new GLPlant();
		plant.growth(GLPlantParameter.getInstance().maxChronoAge);
		int metamers = 0, female = 0, male = 0;
		double bladeArea = 0;
		for (ArchiNode n : plant.getTopoBuilder().getTopology().getNodes()) {
			if (n instanceof GLMetamer) metamers++;
			if (n.getType() == GLType.FruitFemale) female++;
			if (n.getType() == GLType.FruitMale) male++;
			if (n instanceof GLBlade) bladeArea += ((GLBlade) n).getCurrentArea();
			if (n instanceof GLRoot) assertTrue(((GLOrgan) n).biomass > 0);
			// the root's volume (a cone) holds all the biomass it received
			if (n instanceof GLRoot) assertEquals(((GLOrgan) n).biomass, (Double) n.get("Volume"), 1e-9);
		}
		assertEquals(8, metamers);
		assertEquals(1, female);
		assertEquals(1, male);
		assertTrue(bladeArea > 0);
		plant.computeGeometry();
		for (ArchiNode n : plant.getTopoBuilder().getTopology().getNodes()) {
			if (n instanceof GLBlade && ((GLBlade) n).getCurrentArea() > 0)
				assertTrue((Double) n.get(ArchiNode.defaultLengthAttribute) > 0);
		}
	}

	/** The metamer at the rank of the male fruit keeps its leaf, and a female fruit at that rank too. */
	@Test
	void maleFruitRankKeepsItsLeafAndFemaleFruit() throws Exception {
		assertTrue(new GLParameterParser(parameters("p.xml").toString()).load());
		GLPlantParameter.getInstance().fruitFPosition = new int[] { 4, 6 };
		GLPlant plant = new GLPlant();
		plant.growth(GLPlantParameter.getInstance().maxChronoAge);
		int leaves = 0, female = 0;
		for (ArchiNode n : plant.getTopoBuilder().getTopology().getNodes()) {
			if (n instanceof GLLeaf) leaves++;
			if (n.getType() == GLType.FruitFemale) female++;
		}
		assertEquals(8, leaves);
		assertEquals(2, female);
	}

	/** A female fruit without delay grows to the end of its expansion. */
	@Test
	void fruitWithoutDelayGrows() throws Exception {
		Path file = parameters("p.xml");
		Files.write(file, new String(Files.readAllBytes(file)).replace("<delay>1<", "<delay>0<").getBytes());
		assertTrue(new GLParameterParser(file.toString()).load());
		assertEquals(0, GLPlantParameter.getInstance().fruitDelay);
		new GLPlant().growth(GLPlantParameter.getInstance().maxChronoAge);
	}

	/** Writes the measurements simulated with the parameters of the file, at cycles 4, 6 and 8. */
	private File simulatedTarget() throws Exception {
		new GLParameterParser(parameters("p.xml").toString()).load();
		int[] gcs = { 4, 6, 8 };
		// a first target file with the shape of the measurements, then the simulated values
		File target = dir.resolve("target.txt").toFile();
		StringBuilder shape = new StringBuilder("0\ngc 4 6 8\n");
		for (int gc : gcs) {
			shape.append("comp ").append(gc).append(" 1 1 1 1 1 1\n");
			for (int m = 0; m < gc; m++)
				shape.append("met ").append(gc).append(" 1 1 1 1 1\n");
		}
		Files.write(target.toPath(), shape.toString().getBytes());
		GLFittingTargetManager manager = new GLFittingTargetManager();
		manager.loadTargetFile(target.getPath(), new HashMap<GLTargetDataType, double[]>());
		HashMap<GLTargetDataType, double[]> simulated = new HashMap<GLTargetDataType, double[]>();
		manager.allocateTargetMapData(simulated);
		new GLPlant().getTargetOf(manager, simulated);
		try (PrintWriter out = new PrintWriter(target)) {
			out.println("0\ngc 4 6 8");
			for (int i = 0; i < gcs.length; i++) {
				out.print("comp " + gcs[i]);
				for (GLTargetDataType key : GLFittingTargetManager.COMPORDER)
					out.print(" " + simulated.get(key)[i]);
				out.println();
				for (int m = manager.sumGUNumberToIndex(i - 1); m < manager.sumGUNumberToIndex(i); m++) {
					out.print("met " + gcs[i]);
					for (GLTargetDataType key : GLFittingTargetManager.METORDER)
						out.print(" " + simulated.get(key)[m]);
					out.println();
				}
			}
		}
		GLPlantParameter.getInstance().resistance = 36;
		Arrays.fill(GLPlantParameter.getInstance().paraFlag, false);
		GLPlantParameter.getInstance().paraFlag[0] = true;
		return target;
	}

	/** The least squares fitting finds back the resistance of a plant from its simulated measurements. */
	@Test
	void glsFittingFindsTheResistance() throws Exception {
		File target = simulatedTarget();
		GLGLSFitting fitter = new GLGLSFitting();
		fitter.Fitting(target.getPath(), 5);
		assertEquals(30, GLPlantParameter.getInstance().resistance, 1e-6);
		assertEquals(fitter.getDataByGC(true, GLTargetDataType.COMPB, 8)[0], fitter.getDataByGC(false, GLTargetDataType.COMPB, 8)[0], 1e-6);
	}

	/** The particle swarm fitting finds the resistance within its range. */
	@Test
	void psoFittingFindsTheResistance() throws Exception {
		File target = simulatedTarget();
		GLPSOFitting.paramRange.clear();
		GLPSOFitting.paramRange.add(new GLValueLimitation(10, 60));
		GLPSOFitting fitter = new GLPSOFitting();
		fitter.setParticleNb(10);
		fitter.Fitting(target.getPath(), 15);
		assertEquals(30, GLPlantParameter.getInstance().resistance, 1.5);
	}

	/** The fitting main fits its parameter file, started at resistance 36, to the target simulated at 30. */
	@Test
	void fittingMainWritesItsOutputs() throws Exception {
		Files.move(simulatedTarget().toPath(), dir.resolve("..\\data\\GLOUPS\\TargetFile\\target_cucumber.m"));
		Files.write(dir.resolve("..\\data\\GLOUPS\\ParaFile\\glcucumber_para.xml"), new String(Files.readAllBytes(dir.resolve("p.xml")))
				.replace("<resistance>30<", "<resistance>36<").getBytes());
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), GLFitting.class.getName()).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out.txt").toFile()).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), new String(Files.readAllBytes(dir.resolve("out.txt"))));
		assertTrue(Files.size(dir.resolve("..\\data\\GLOUPS\\test\\targetCheck.txt")) > 0);
		String xml = new String(Files.readAllBytes(dir.resolve("..\\data\\GLOUPS\\test\\newParam.xml")));
		assertEquals(30, Double.parseDouble(xml.replaceAll("(?s).*<resistance>([^<]*)<.*", "$1")), 1);
	}

	/** The plant main grows the plant of its parameter file, the parser main reads its file. */
	@Test
	void plantAndParserMainsRun() throws Exception {
		parameters("..\\data\\GLOUPS\\ParaFile\\glcoton_para_test.xml");
		parameters("..\\data\\GLOUPS\\ParaFile\\glmaize_para.xml");
		String out = jeeb.Mains.runIn(dir, GLPlant.class) + jeeb.Mains.runIn(dir, GLParameterParser.class);
		assertTrue(!out.contains("Exception"), out);
	}
}
