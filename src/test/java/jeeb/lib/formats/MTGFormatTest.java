/*
 * Reads, writes and prints MTG files. Each test writes MTG text into a temporary folder and loads
 * it with MTGLoader into an ArchiTree. The tests check decomposition (/ and ^/), succession (<),
 * branches (+) and typed features, the dated form that gives one tree per date, and round trips
 * through MTGWriter.
 */
package jeeb.lib.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MTGFormatTest {

	/** Two plants; the first has an axis of three internodes, the second bearing a branch. */
	static final String MTG = String.join("\n", "CODE:\tFORM-A", "", "CLASSES:",
			"SYMBOL\tSCALE\tDECOMPOSITION\tINDEXATION\tDEFINITION", "$\t0\tFREE\tFREE\tIMPLICIT",
			"P\t1\tCONNECTED\tFREE\tIMPLICIT", "A\t2\tCONNECTED\tFREE\tIMPLICIT", "I\t3\tNONE\tFREE\tIMPLICIT", "",
			"DESCRIPTION:", "LEFT\tRIGHT\tRELTYPE\tMAX", "I\tI\t<\t1", "", "FEATURES:", "NAME\tTYPE", "Length\tREAL",
			"NbLeaves\tINT", "Variety\tALPHA", "", "MTG:", "ENTITY-CODE\t\t\tLength\tNbLeaves\tVariety",
			"/P1\t\t\t\t\tRobusta", "^/A1\t\t\t\t\t", "^/I1\t\t\t12.5\t2\t", "^<I2\t\t\t10.0\t2\t", "\t+A2\t\t\t\t",
			"\t^/I1\t\t4.5\t1\t", "\t^<I2\t\t3.25\t0\t", "^<I3\t\t\t8\t3\t", "/P2\t\t\t\t\tArabica",
			"^/A1\t\t\t\t\t", "^/I1\t\t\t7.5\t1\t", "");

	@TempDir
	Path dir;

	@Test
	void mtgIsRead() throws Exception {
		Path file = dir.resolve("plot.mtg");
		Files.write(file, MTG.getBytes("UTF-8"));
		ArchiTree tree = new MTGLoader(file.toString()).load();

		ArchiNode scene = tree.getRoot();
		assertEquals(2, scene.getLinkedComponentsNumber());
		ArchiNode plant = scene.getFirstComponent();
		assertEquals("Robusta", plant.get("Variety"));
		ArchiNode axis = plant.getFirstComponent();
		assertEquals(3, axis.getLinkedComponentsNumber());
		ArchiNode i2 = axis.getLinkedComponent(1);
		// Index comes from the number in the entity code I2.
		assertEquals(Integer.valueOf(2), i2.get("Index"));
		assertEquals(10.0, (Double) i2.get("Length"), 0);
		assertEquals(Integer.valueOf(2), i2.get("NbLeaves"));
		// I2 is reached from I1 as its successor.
		assertEquals(i2, axis.getFirstComponent().getLinkedSuccessor());
		ArchiNode branch = i2.getLinkedRamifications().get(0);
		assertEquals("A", branch.getType().getName());
		assertEquals(2, branch.getLinkedComponentsNumber());
		assertEquals(3.25, (Double) branch.getLinkedComponent(1).get("Length"), 0);
		assertEquals(12, tree.getNodes().size());
	}

	/** Feature cells with spaces around them or in quotes are read as their values. */
	@Test
	void spacedAndQuotedCellsAreReadAsTheirValues() throws Exception {
		Path file = dir.resolve("quoted.mtg");
		// Here the entity code has a single column, so Length is the second one. The cells ' 12.5
		// ', '"2"' and '"1.5"' must read as 12.5, 2 and 1.5.
		Files.write(file, String.join("\n", "CLASSES:", "SYMBOL\tSCALE", "P\t1", "I\t3", "FEATURES:", "NAME\tTYPE",
				"Length\tREAL", "NbLeaves\tINT", "Variety\tALPHA", "XX\tREAL", "YY\tREAL", "ZZ\tREAL", "MTG:",
				"ENTITY-CODE\tLength\tNbLeaves\tVariety\tXX\tYY\tZZ", "/P1\t\t\t\"Robusta\"\t\t\t",
				"^/I1\t 12.5 \t\"2\"\t\t\"1.5\"\t 2 \t3", "").getBytes("UTF-8"));
		ArchiNode plant = new MTGLoader(file.toString()).load().getRoot().getFirstComponent();
		assertEquals("Robusta", plant.get("Variety"));
		ArchiNode i1 = plant.getFirstComponent();
		assertEquals(12.5, (Double) i1.get("Length"), 0);
		assertEquals(Integer.valueOf(2), i1.get("NbLeaves"));
		// The XX feature is taken as the x of the geometry position.
		assertEquals(1.5f, ((jeeb.lib.structure.MeshGeometry) i1.getGeometry()).getPosition().x, 0);
	}

	/** An axis measured at two dates: the second date adds an internode and a new length. */
	static final String DATED_MTG = String.join("\n", "CODE:\tFORM-A", "CLASSES:",
			"SYMBOL\tSCALE\tDECOMPOSITION\tINDEXATION\tDEFINITION", "P\t1\tCONNECTED\tFREE\tIMPLICIT",
			"A\t2\tCONNECTED\tFREE\tIMPLICIT", "I\t3\tNONE\tFREE\tIMPLICIT", "FEATURES:", "NAME\tTYPE",
			"Date\tDD/MM/YY", "Length\tREAL", "MTG:", "ENTITY-CODE\tDate\tLength", "/P1\t01/03/10\t",
			"^/A1\t01/03/10\t", "^/I1\t01/03/10\t2.5", "*\t01/06/10\t4.0", "^<I2\t01/06/10\t1.0", "");

	@Test
	void datedMtgGivesOneTreePerDate() throws Exception {
		Path file = dir.resolve("dated.mtg");
		Files.write(file, DATED_MTG.getBytes("UTF-8"));
		MTGLoader loader = new MTGLoader(file.toString());
		ArchiTree first = loader.load();
		assertTrue(loader.isDynamic());
		// Two dates give two trees in the scenario; load returns the first one, which has a single
		// internode.
		assertEquals(2, loader.getScenario().size());
		// A new ArchiType with the same name and scale selects the internodes, so types are
		// matched by value here.
		assertEquals(1, first.getNodes(new jeeb.lib.structure.ArchiType("I", 3)).size());
		// lastEntry gives the tree that holds both internodes and I1's later length.
		ArchiTree last = loader.getScenario().lastEntry().getValue();
		assertEquals(2, last.getNodes(new jeeb.lib.structure.ArchiType("I", 3)).size());
		assertEquals(4.0, (Double) last.getNodes(new jeeb.lib.structure.ArchiType("I", 3)).get(0).get("Length"), 0);
	}

	@Test
	void treeWrittenThenReadIsTheSame() throws Exception {
		Path file = dir.resolve("plot.mtg");
		Files.write(file, MTG.getBytes("UTF-8"));
		ArchiTree tree = new MTGLoader(file.toString()).load();

		String copy = dir.resolve("copy.mtg").toString();
		assertTrue(new MTGWriter(copy).save(tree));
		ArchiTree back = new MTGLoader(copy).load();
		// Only topology and attributes are compared, not meshes.
		FormatTestTrees.assertSameTopologyAndAttributes(tree, back);
	}

	/** A feature of whole and decimal numbers (as an OPF file gives them) is written REAL. */
	@Test
	void wholeAndDecimalNumbersAreWrittenReal() throws Exception {
		Path file = dir.resolve("plot.mtg");
		Files.write(file, MTG.getBytes("UTF-8"));
		ArchiTree tree = new MTGLoader(file.toString()).load();
		List<ArchiNode> internodes = tree.getNodes(new ArchiType("I", 3));
		// The same feature holds an Integer on the first internode and a Double on the second.
		internodes.get(0).set("Diameter", 2);
		internodes.get(1).set("Diameter", 1.5);

		String copy = dir.resolve("copy.mtg").toString();
		assertTrue(new MTGWriter(copy).save(tree));
		List<ArchiNode> back = new MTGLoader(copy).load().getNodes(new ArchiType("I", 3));
		// Read as Number, since the test does not fix which boxed type the loader makes; the
		// values must be 2.0 and 1.5.
		assertEquals(2.0, ((Number) back.get(0).get("Diameter")).doubleValue(), 0);
		assertEquals(1.5, ((Number) back.get(1).get("Diameter")).doubleValue(), 0);
	}

	@Test
	void mainPrintsThePlot() throws Exception {
		// The MTG text is written under the file name that MTGLoader's main loads when run in dir.
		Files.write(dir.resolve("Parcelle2001_Togo.txt"), MTG.getBytes("UTF-8"));
		String out = jeeb.Mains.runIn(dir, MTGLoader.class);
		// Counts the '[' characters in the printed output, expecting one per node, 12 in all.
		assertEquals(12, out.split("\\[").length - 1, out);
		assertTrue(out.contains("+\tI [I, 3"), out);
	}

}
