package jeeb.workspace.archimede.mmr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.time.Duration;

import javax.vecmath.Point3f;

import jeeb.Mains;
import jeeb.lib.formats.AmapPatternsMeshWriter;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.workspace.archimede.coffee.CoffeeArchiTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** MirNew main, a coffee tree read from its archi file and seen from one direction. */
class MirNewTest {

	// the paths the main names, relative to the working directory
	static final String SYMBOL = "data/xplo/coffee/nentn125.smb";
	static final String ARCHI = "D://Mes Donnees//copie_PC//PROJETS//ATP_PPP//PPPP_caf" + (char) 239 + (char) 191
			+ (char) 189 + "//archiFiles//P5_I59_ii_L2P07.txt";

	static void writeInputs(boolean truncated) throws Exception {
		new File(SYMBOL).getParentFile().mkdirs();
		Point3f[] p = {new Point3f(-.5f, -.5f, 0), new Point3f(.5f, -.5f, 0), new Point3f(.5f, .5f, 0),
				new Point3f(-.5f, .5f, 0), new Point3f(-.5f, -.5f, 1), new Point3f(.5f, -.5f, 1),
				new Point3f(.5f, .5f, 1), new Point3f(-.5f, .5f, 1)};
		new AmapPatternsMeshWriter(SYMBOL).save(new Mesh(p, new int[][] {{0, 1, 5, 4}, {1, 2, 6, 5}, {2, 3, 7, 6}, {3, 0, 4, 7}}));
		File f = new File(ARCHI);
		f.getParentFile().mkdirs();
		try (PrintWriter w = new PrintWriter(f)) {
			w.println("coffee tree P07");
			w.println("Trunk");
			w.println("<P07> <30;4> <1;3;10;9;> <2;3;10;9;> <3;3;9;8;> <4;2.5;8;7;>");
			if (truncated) return;
			w.println("");
			w.println("Primary");
			w.println("<2A> <10;2;60> <1;2;8;8;> <2;2;7;7;>");
			w.println("<3B> <9;2;60> <1;2;8;8;> <2;2;7;7;>");
			w.println("");
			w.println("Secondary");
			w.println("<2A-1A> <5;1;45> <1;1.5;6;6;>");
			w.println("");
			w.println("Tertiary");
			w.println("");
		}
	}

	@AfterEach
	void clean() {
		new File(ARCHI).delete();
		new File(SYMBOL).delete();
	}

	@Test
	void coffeeTreeLeavesAreLit() throws Exception {
		writeInputs(false);
		String out = Mains.run(MirNew.class);
		int leaves = 0, lit = 0;
		for (String l : out.split("\\R")) {
			if (l.startsWith("Leaf_")) {
				leaves++;
				if (Integer.parseInt(l.split("\t")[1]) > 0) lit++;
			}
		}
		// 4 trunk, 4 primary and 1 secondary metamers, two leaves each
		assertTrue(leaves == 18, out);
		assertTrue(lit >= 12, "lit leaves: " + lit);
	}

	/** A file ending just after the trunk line is read to its end, not waited on. */
	@Test
	void archiFileEndingAfterTrunkEnds() throws Exception {
		writeInputs(true);
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			try {
				new CoffeeArchiTree().readAndCheck(ARCHI);
			} catch (Exception e) {
				// no primary branch: nothing more to read
			}
		});
	}

	/** A branch noted on a metamer that its bearer lacks is left out; the rest of the tree is read. */
	@Test
	void axisOnAMissingMetamerIsLeftOut() throws Exception {
		writeInputs(false);
		File f = new File(ARCHI);
		String secondary = "<2A-1A> <5;1;45> <1;1.5;6;6;>";
		Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8")
				.replace(secondary, secondary + "\n<3B-7A> <5;1;45> <1;1.5;6;6;>").getBytes("UTF-8"));
		// the trunk, 2A, 3B and 2A-1A
		assertEquals(4, new CoffeeArchiTree().readAndCheck(ARCHI).getNodes(new EqualTypeCondition(ArchiType.AXIS)).size());
	}
}
