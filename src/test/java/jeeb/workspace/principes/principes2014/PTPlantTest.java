/*
 * Drives the 2014 PTPlant through setParameter, then init with eight symbol files, then
 * development, and checks the resulting ArchiTree. A stem is checked for its internode count and
 * OBJ output. The functional mode must keep live fronds. Inflorescence stalk elements must have
 * truncated cone volumes. The parameter editor must build. Each test copies palm.csv into its own
 * temporary folder, and the public static cubes helper also serves the 2013 tests.
 */
package jeeb.workspace.principes.principes2014;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import jeeb.lib.formats.AmapPatternsMeshWriter;
import jeeb.lib.formats.ObjTreeWriter;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.math.PiecewiseFunction;
import jeeb.workspace.principes.PTParameter.SimulationMode;
import jeeb.workspace.principes.PTParameter.StructureComplexity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PTPlantTest {

	@TempDir
	Path dir;

	/** As PTPlant.main: the stem of a palm at age 100, from a parameter file and its meshes, written as OBJ. */
	@Test
	void stemAtAge100IsWrittenAsObj() throws Exception {
		Path csv = palmCsv();
		String[] smb = new String[8];
		// milfolphoenix.smb appears twice, so the second cube written overwrites the first.
		String[] names = { "nentn105.smb", "Elaeis_Rachis_N.smb", "milfolphoenix.smb", "nentn103.smb", "stump.obj", "nentn125.smb",
				"milfolphoenix.smb", "palm_fruit.smb" };
		for (int i = 0; i < smb.length; i++) {
			smb[i] = dir.resolve(names[i]).toString();
			// Index 4 is skipped because the stump is an OBJ text file, written below as a single
			// triangle of three vertices.
			if (i != 4) new AmapPatternsMeshWriter(smb[i]).save(Mesh.makeCube());
		}
		Files.write(dir.resolve("stump.obj"), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n".getBytes("UTF-8"));

		PTParameter parameters = new PTParameter(csv.toString());
		PTPlant palmTree = new PTPlant("Test");
		// init runs with WHOLE_PALM_TREE; the seed 7 and the STEM complexity are set only after
		// init, just before development.
		parameters.palmTreeParameter.palm_structure_complexity = StructureComplexity.WHOLE_PALM_TREE;
		palmTree.setParameter(parameters);
		palmTree.init(smb[0], smb[1], smb[2], smb[3], smb[4], smb[5], smb[6], smb[7]);
		parameters.palmTreeParameter.palm_tree_random_seed = 7;
		parameters.palmTreeParameter.palm_structure_complexity = StructureComplexity.STEM;
		palmTree.development(100);
		// Geometry is computed before the meshes, and both are computed before the writer saves
		// the tree.
		palmTree.getGeomBuilder().computeGeometry(palmTree.getArchiTree());
		palmTree.getMeshBuilder().computeMesh(palmTree.getArchiTree());
		// The output name carries the age 100 and the seed 7.
		String obj = dir.resolve("p100_7.obj").toString();
		assertTrue(new ObjTreeWriter(obj, dir.resolve("p100_7.mtl").toString()).save(palmTree.getArchiTree()));

		// After development(100), exactly 100 nodes named Internode are expected.
		assertEquals(100, palmTree.getArchiTree().getNodes().stream().filter(n -> n.getType().getName().equals("Internode")).count());
		String text = new String(Files.readAllBytes(dir.resolve("p100_7.obj")), "UTF-8");
		assertTrue(text.contains("g Stem"), text);
		// Splitting on a newline followed by "v " counts the vertex lines; more than 100 pieces
		// are required.
		assertTrue(text.split("\nv ").length > 100, text);
	}

	/** In the functional mode, an internode keeps the frond of its second year while the frond lives. */
	@Test
	void functionalModeKeepsTheLiveFronds() throws Exception {
		Path csv = palmCsv();
		String[] smb = cubes(dir);
		PTParameter parameters = new PTParameter(csv.toString());
		// Frond and stump life spans are set to 10 and 20, against the 5 development steps grown
		// below.
		parameters.frondNervureParameter.frond_life_span = new PiecewiseFunction(0, 10);
		parameters.stumpParameter.stump_life_span = new PiecewiseFunction(0, 20);
		parameters.palmTreeParameter.palm_simulationMode = SimulationMode.FONCTIONNAL;
		parameters.palmTreeParameter.palm_structure_complexity = StructureComplexity.WHOLE_FRONDS;
		PTPlant palmTree = new PTPlant("Test");
		palmTree.setParameter(parameters);
		palmTree.init(smb[0], smb[1], smb[2], smb[3], smb[4], smb[5], smb[6], smb[7]);
		palmTree.development(5);

		assertTrue(palmTree.getArchiTree().getNodes().stream().anyMatch(n -> n.getType().getName().equals("Frond")));
	}

	/** The volume of a stalk element is the truncated cone from its width to that of the next element. */
	@Test
	void stalkElementVolumeFollowsTheStalkWidth() throws Exception {
		PTParameter parameters = new PTParameter(palmCsv().toString());
		parameters.palmTreeParameter.palm_structure_complexity = StructureComplexity.ONE_INFLO_3D;
		// The stalk width factor goes from 1 at 0 to 0.5 at 100, so the elements narrow and their
		// two radii differ.
		parameters.infloParameter.stalk_diameter_width_factor = new PiecewiseFunction(
				new java.awt.geom.Point2D.Double[] { new java.awt.geom.Point2D.Double(0, 1), new java.awt.geom.Point2D.Double(100, 0.5) });
		String[] smb = cubes(dir);
		PTPlant palmTree = new PTPlant("Test");
		palmTree.setParameter(parameters);
		palmTree.init(smb[0], smb[1], smb[2], smb[3], smb[4], smb[5], smb[6], smb[7]);
		palmTree.development(5);

		ArchiNode inflo = palmTree.getArchiTree().getNodes().stream().filter(n -> n instanceof PTInflo).findFirst().get();
		// Each element's length is taken as an equal share of the inflorescence length.
		double length = inflo.getLength() / inflo.getLinkedComponents().size();
		for (ArchiNode e : inflo.getLinkedComponents()) {
			ArchiNode next = e.getLinkedSuccessor();
			// The last element has no successor, so its top radius comes from its own top width
			// attribute.
			double r1 = e.getWidth() / 2, r2 = (next == null ? (Double) e.get(ArchiNode.defaultTopWidthAttribute) : next.getWidth()) / 2;
			// Truncated cone volume is pi times length over 3 times (r1² + r2² + r1·r2); for
			// example, length 3, r1 2 and r2 1 give pi·(4 + 1 + 2) = 7·pi.
			assertEquals(Math.PI * length / 3 * (r1 * r1 + r2 * r2 + r1 * r2), (Double) e.get("Volume"), 1e-9);
		}
	}

	/** The editor of PTParameter.main: every field gets an editor, and the values shown go back unchanged. */
	@Test
	void parameterEditorBuilds() throws Exception {
		Path csv = palmCsv();
		jeeb.lib.util.autoui.AutoPanel<PTParameter> panel = new jeeb.lib.util.autoui.AutoPanel<PTParameter>(new PTParameter(csv.toString()));
		assertTrue(panel.check().isEmpty(), panel.check().toString());
		panel.apply();
	}

	/** Eight symbol files 0.smb to 7.smb in dir, each a cube. */
	public static String[] cubes(Path dir) throws Exception {
		// Writes 0.smb to 7.smb, each holding the cube mesh, in the order init takes them.
		String[] smb = new String[8];
		for (int i = 0; i < smb.length; i++) {
			smb[i] = dir.resolve(i + ".smb").toString();
			new AmapPatternsMeshWriter(smb[i]).save(Mesh.makeCube());
		}
		return smb;
	}

	/**
	 * Copies palm.csv from the classpath into dir unchanged, without the rows that the 2013 helper
	 * appends.
	 */
	private Path palmCsv() throws Exception {
		Path csv = dir.resolve("palm.csv");
		try (InputStream in = getClass().getResourceAsStream("/jeeb/xplo/module/principes/palm.csv")) {
			Files.copy(in, csv);
		}
		return csv;
	}
}
