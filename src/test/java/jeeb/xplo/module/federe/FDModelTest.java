/*
 * Checks how the federe model gives density laths to the growth units of a stem. The first test
 * writes a three-unit MTG file and a two-lath density table to a temporary folder and points the
 * module's initial parameters at them. It then initializes a project and walks from the plant root
 * to the axis and its units. A unit with a lath of its own keeps it. The unit between the two
 * laths gets one interpolated between them, and the model can also build a virtual lath at a given
 * height. The second test reads the same stem with its units renamed T through the MTG loader
 * alone, with no project.
 */
package jeeb.xplo.module.federe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.lib.structure.ArchiNode;
import jeeb.xplo.module.federe.model.FDDensityArchiNode;
import jeeb.xplo.module.federe.model.FDDensityData;
import jeeb.xplo.module.federe.model.FDInitialParameters;
import jeeb.xplo.module.federe.model.FDMTGLoader;
import jeeb.xplo.module.federe.model.FDModel;
import jeeb.xplo.module.federe.model.FDScene;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FDModelTest {

	/** A stem of three growth units of length 100. */
	static final String MTG = String.join("\n", "CODE:\tFORM-A", "", "CLASSES:",
			"SYMBOL\tSCALE\tDECOMPOSITION\tINDEXATION\tDEFINITION", "$\t0\tFREE\tFREE\tIMPLICIT",
			"P\t1\tCONNECTED\tFREE\tIMPLICIT", "A\t2\tCONNECTED\tFREE\tIMPLICIT", "U\t3\tNONE\tFREE\tIMPLICIT", "",
			"DESCRIPTION:", "LEFT\tRIGHT\tRELTYPE\tMAX", "U\tU\t<\t1", "", "FEATURES:", "NAME\tTYPE", "Length\tREAL", "",
			"MTG:", "ENTITY-CODE\t\t\tLength", "/P1\t\t\t", "^/A1\t\t\t", "^/U1\t\t\t100", "^<U2\t\t\t100",
			"^<U3\t\t\t100", "");

	/**
	 * Two laths of plant 1, at heights 50 and 250: samples id r12 tissue density year, the pith
	 * "M".
	 */
	static final String DENSITIES = String.join("\n", "idIndividu\tidLath\th\tid\tr12\tidTissue\td1\tyear",
			"1\tL1\t50\t1\t2\tE\t0.5\t2001", "1\tL1\t50\t2\t4\tE\t0.6\t2000", "1\tL1\t50\t3\t6\tM\t0.3\t2000",
			"1\tL1\t50\t4\t8\tE\t0.6\t2000", "1\tL1\t50\t5\t10\tE\t0.5\t2001", "1\tL2\t250\t1\t1\tE\t0.7\t2001",
			"1\tL2\t250\t2\t3\tM\t0.4\t2001", "1\tL2\t250\t3\t4\tE\t0.7\t2001", "");

	@TempDir
	Path dir;

	@Test
	void lathsOfTheUnitsMeasuredOrInterpolated() throws Exception {
		Path mtg = dir.resolve("stem.mtg");
		Files.write(mtg, MTG.getBytes("UTF-8"));
		Path densities = dir.resolve("densities.txt");
		Files.write(densities, DENSITIES.getBytes("UTF-8"));
		// The command manager is shared by the JVM, so it is only created when no test has made
		// one yet.
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");

		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.federe");
		model.setRelay(NewProject.createRelay(model));
		FDInitialParameters p = (FDInitialParameters) model.getSettings();
		p.mtgFileName = mtg.toString();
		p.densityFileName = densities.toString();
		Step last = InitializeTask.initializeProject("FD-1", p, model);

		FDScene scene = (FDScene) last.getScene();
		// Following the MTG's scales, the root's first component is the plant P, and its first
		// component is the axis A, whose linked components are the units U1 to U3.
		ArchiNode axis = scene.getPlant(0).getRoot().getFirstComponent().getFirstComponent();
		List<ArchiNode> us = axis.getLinkedComponents();
		assertEquals(3, us.size());
		FDDensityArchiNode u1 = (FDDensityArchiNode) us.get(0);
		FDDensityArchiNode u2 = (FDDensityArchiNode) us.get(1);
		FDDensityArchiNode u3 = (FDDensityArchiNode) us.get(2);
		FDModel fd = (FDModel) model;
		// Each unit is 100 long, so U1 spans heights 0 to 100, U2 100 to 200 and U3 200 to 300;
		// height 150 falls in U2.
		assertSame(u2, fd.getUForH(axis, 150));

		// measured laths, centred on the pith
		assertTrue(u1.measured);
		assertTrue(u3.measured);
		assertEquals(-3, u1.getLeftR(), 1e-6);
		assertEquals(5, u1.getRightR(), 1e-6);
		// The pith of U1 is L1's only sample of tissue M, the one with d1 0.3.
		assertEquals(0.3, u1.getPith().d1, 1e-9);

		// U2 gets the lath at its base (height 100), a quarter of the way from L1 to L2: the 2001
		// ring moves towards its match, the 2000 ring (no match in L2) stays
		assertFalse(u2.measured);
		// U2 keeps one sample per sample of L1 (five), and its base at height 100 lies (100 - 50)
		// / (250 - 50) = 0.25 of the way from L1 to L2.
		assertEquals(5, u2.densitySampleBase.size());
		FDDensityData.DensitySample s = u2.densitySampleBase.get(0);
		assertEquals("E", s.idTissue);
		assertEquals(2001, s.year);
		assertEquals(100, s.pInAxis, 1e-6);
		assertEquals(-4.25, s.r11, 1e-6);
		// The first 2001 ring has d1 0.5 in L1 and 0.7 in L2: 0.5 + 0.25 × (0.7 - 0.5) = 0.55.
		assertEquals(0.55, s.d1, 1e-9);
		// The second sample is a 2000 ring, which has no counterpart in L2, so it keeps L1's 0.6.
		assertEquals(0.6, u2.densitySampleBase.get(1).d1, 1e-9);
		assertEquals("M", u2.getPith().idTissue);

		// a virtual lath at height 150, as the chart asks for it
		List<FDDensityData.DensitySample> v = fd.computeInterpolatedLath(u1, 150 - 50);
		assertEquals(-3.5, v.get(0).r11, 1e-6);
		// Height 150 is halfway between L1 at 50 and L2 at 250, so d1 is halfway between 0.5 and
		// 0.7.
		assertEquals(0.6, v.get(0).d1, 1e-9);
	}

	/** Stem segments (T) are density nodes that keep their type. */
	@Test
	void stemSegmentsKeepTheirType() throws Exception {
		Path mtg = dir.resolve("stem.mtg");
		// The word boundary turns every U that starts a word into T: the class symbol, both sides
		// of the DESCRIPTION rule and the entity codes U1 to U3. The U inside words such as
		// FEATURES is left alone.
		Files.write(mtg, MTG.replaceAll("\\bU", "T").getBytes("UTF-8"));
		List<ArchiNode> ts = new FDMTGLoader(mtg.toString()).load().getNodes(FDModel.TTYPE);
		assertEquals(3, ts.size());
		assertTrue(ts.get(0) instanceof FDDensityArchiNode);
	}
}
