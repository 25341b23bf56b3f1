package jeeb.workspace.gl5.kernel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import jeeb.lib.structure.ArchiNode;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.kernel.GLFittingTargetManager.GLTargetDataType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GLPlantAgentTest {

	@TempDir
	Path dir;

	/** Default settings with one leaf per metamer, in the normal biomass mode. */
	private static GLSettingsAuto settings() {
		GLSettingsAuto gs = new GLSettingsAuto();
		gs.biomassMode = GLUtil.GLBiomassMode.BiomassNormal;
		gs.maxCUNb = 6;
		for (int i = 0; i < gs.maxPhyAge; i++) {
			gs.automaton.leafNbInMetamer.set(i, 1);
		}
		return gs;
	}

	/** The plant grows cycle after cycle: its biomass is the sum of the productions, shared among its organs. */
	@Test
	void growthConservesTheProducedBiomass() throws Exception {
		GLPlantAgent agent = new GLPlantAgent(settings());
		agent.initialize(false);
		List<GLArchiTree> trees = agent.computeGrowth(null, 5, new int[] { -1 });
		assertEquals(5, trees.size());
		double produced = 0;
		for (int age = 1; age <= 5; age++) {
			GLArchiTree tree = trees.get(age - 1);
			assertEquals(age, tree.getChronoAge());
			produced += tree.getCommonPoolIncrement();
			assertEquals(produced, tree.getGlobalBiomass(), 1e-9);
			double organs = 0;
			for (ArchiNode n : tree.getNodes()) {
				assertTrue(((GLArchiNode) n).getBirthGC() <= age);
				if (GLUtil.isValidInTypeArray(n.getType(), GLUtil.GLOrganTypeWithMeasure) && n.get("Biomass") != null)
					organs += (Double) n.get("Biomass");
			}
			assertEquals(tree.getGlobalBiomass(), organs, 1e-9);
		}
		assertEquals(1.0, trees.get(0).getCommonPoolIncrement(), 1e-12);
		assertTrue(trees.get(4).getAliveLeavesArea() > trees.get(0).getAliveLeavesArea());
		assertTrue(trees.get(4).getNodes().size() > trees.get(0).getNodes().size());
	}

	/** Growth goes on from a given tree, as Simeo's plants do. */
	@Test
	void growthGoesOnFromATree() throws Exception {
		GLPlantAgent agent = new GLPlantAgent(settings());
		agent.initialize(false);
		GLArchiTree at3 = agent.computeGrowth(null, 3, new int[] { 3 }).get(0);
		List<GLArchiTree> next = agent.computeGrowth(at3, 2, new int[] { 2 });
		assertEquals(1, next.size());
		assertEquals(5, next.get(0).getChronoAge());
		assertEquals(agent.getTreeAtAge(5).getNodes().size(), next.get(0).getNodes().size());
	}

	/** Without biomass the organs take the default sizes of the settings. */
	@Test
	void noBiomassGivesDefaultSizes() throws Exception {
		GLSettingsAuto gs = settings();
		gs.biomassMode = GLUtil.GLBiomassMode.NoBiomass;
		GLPlantAgent agent = new GLPlantAgent(gs);
		agent.initialize(false);
		GLArchiTree tree = agent.computeGrowth(null, 3, new int[] { 3 }).get(0);
		boolean internode = false;
		for (ArchiNode n : tree.getNodes()) {
			if (n.getType() == GLType.Internode) {
				internode = true;
				assertTrue(n.getLength() > 0);
			}
		}
		assertTrue(internode);
	}

	/** The least squares fitting finds back the resistance of a plant from its simulated compartment biomasses. */
	@Test
	void glsFittingFindsTheResistance() throws Exception {
		GLSettingsAuto gs = settings();
		gs.enableFitting = true;
		gs.fittingConfiguration.fittingParameter.paramR = true;
		gs.fittingConfiguration.fitGlobalFlag = true;
		gs.fittingConfiguration.fitPhyFlag = false;
		GLPlantAgent agent = new GLPlantAgent(gs);
		agent.initialize(false);
		StringBuilder target = new StringBuilder("Information\nmaxGC period\n6 3\nmeasurements\n2 4 6\n-\n1 1 1 0 0 0 1\n"
				+ "Global_Biomass\ngc Q B P I F M R\n");
		for (int gc : new int[] { 2, 4, 6 }) {
			GLArchiTree tree = agent.getTreeAtAge(gc);
			java.util.HashMap<GLType, Double> c = tree.getCompartmentBiomass();
			target.append(gc + " " + tree.getGlobalBiomass() + " " + c.get(GLType.Blade) + " 0 " + c.get(GLType.Internode)
					+ " 0 0 " + c.get(GLType.Root) + "\n");
		}
		Path file = dir.resolve("target.txt");
		Files.write(file, target.toString().getBytes());

		gs.resistance = 13;
		GLPlantParameter.settingParameter(gs);
		GLFittingTargetManager.setTargetFlag(gs.fittingConfiguration.getTargetFlags());
		GLGLSFitting fitter = new GLGLSFitting(gs);
		fitter.Fitting(file.toString(), 6);
		assertEquals(10, GLPlantParameter.getInstance().resistance, 1e-6);
	}

	/** The particle swarm fitting takes the parameter limits without opening any window. */
	@Test
	void psoFittingTakesTheParameterRange() throws Exception {
		Vector<GLValueLimitation> limits = new Vector<GLValueLimitation>();
		for (int i = 0; i < GLFitting.paraSize; i++) {
			limits.add(new GLValueLimitation(0, i + 1));
		}
		long shown = Arrays.stream(Window.getWindows()).filter(Window::isShowing).count();
		GLPSOFitting.initiateParameterRange(null, limits);
		assertEquals(limits, GLPSOFitting.paramRange);
		assertEquals(shown, Arrays.stream(Window.getWindows()).filter(Window::isShowing).count());
	}

	/** The phytomer targets of an observed cycle are the observations of that cycle, after those of the cycles before. */
	@Test
	void phytomerTargetRangeOfACycle() throws Exception {
		GLPlantParameter.settingParameter(settings());
		GLFittingTargetManager.setTargetFlag(new boolean[] { false, false, true });
		String head = "Information\nmaxGC period\n6 2\nmeasurements\n3 6\n-\n1 1 1 0 0 0 1\n";
		Path file = dir.resolve("target.txt");
		Files.write(file, head.getBytes());
		GLFittingTargetManager manager = new GLFittingTargetManager();
		manager.loadTargetFile(file.toString(), new LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>>());
		// Each selected (type, phyAge) has a block: ranks 1-3 observed at cycle 3, all six at cycle 6.
		StringBuilder target = new StringBuilder(head + "size/position\n");
		for (int block = 0; block < manager.phytomerRepeat; block++) {
			target.append(block > 0 ? "W 1\nrank 3 6\n" : "rank 3 6\n");
			for (int rank = 1; rank <= 6; rank++)
				target.append(rank + (rank <= 3 ? " 1 1\n" : " -1 1\n"));
		}
		Files.write(file, target.toString().getBytes());
		manager = new GLFittingTargetManager();
		manager.loadTargetFile(file.toString(), new LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>>());
		assertArrayEquals(new int[] { 0, 3 }, manager.computeIndexRangeOf(GLTargetDataType.WB, 1, 3));
		assertArrayEquals(new int[] { 3, 9 }, manager.computeIndexRangeOf(GLTargetDataType.WB, 1, 6));
	}

	/** A target file with a size/position section is read when no phytomer target is fitted. */
	@Test
	void phytomerSectionWithoutPhytomerTargets() throws Exception {
		GLPlantParameter.settingParameter(settings());
		GLFittingTargetManager.setTargetFlag(new boolean[] { false, false, false });
		Path file = dir.resolve("target.txt");
		Files.write(file, "Information\nmaxGC period\n6 1\nmeasurements\n6\n-\n1 1 1 0 0 0 1\nsize/position\nrank 6\n1 1\n".getBytes());
		GLFittingTargetManager manager = new GLFittingTargetManager();
		manager.loadTargetFile(file.toString(), new LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>>());
		assertEquals(0, manager.getTargetSize());
	}

	/** The black pine plug-in without a definition file (an empty name typed in the dialog) uses its own tables. */
	@Test
	void blackPineWithoutDefinitionFile() throws Exception {
		GLSettingsAuto gs = settings();
		gs.modelType = GLUtil.GLModelType.EFM_PNN;
		gs.specificFileName = new String("");
		GLPlantAgent agent = new GLPlantAgent(gs);
		agent.initialize(false);
		assertTrue(agent.getPlantSpecific() instanceof jeeb.workspace.gl5.app.GLBlackPine);
		assertTrue(agent.computeGrowth(null, 4, new int[] { 4 }).get(0).getNodes().size() > 1);
	}

	/** The sink laws are computed without writing any file. */
	@Test
	void sinkComputationWritesNoFile() throws Exception {
		File debug = new File("f:\\backup\\jeeb\\trunk\\data\\GLOUPS2\\output\\sinkTest.txt");
		debug.delete();
		GLPlantParameter.settingParameter(settings());
		GLSink.computeSink();
		assertFalse(debug.exists());
		assertTrue(GLSink.getSinkAt(GLType.Blade, 1, 1, 1) > 0);
	}

	/** A target file whose sections come in a wrong order is read without stopping the program. */
	@Test
	void targetFileWithUnexpectedSection() throws Exception {
		GLPlantParameter.settingParameter(settings());
		Path file = dir.resolve("target.txt");
		Files.write(file, "Global_Biomass\n".getBytes());
		GLFittingTargetManager manager = new GLFittingTargetManager();
		LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> data = new LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>>();
		manager.loadTargetFile(file.toString(), data);
		assertEquals(0, manager.getTargetSize());
	}
}
