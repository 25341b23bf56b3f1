/*
 * Runs the plant editor batch scripts through the script Pilot on small inputs written to
 * temporary folders, then reads back the files the scripts write. A one-time setup finds the
 * project folder by climbing up from the working directory and copies the Groovy files the scripts
 * need into place. When no such folder exists, every test in the class is skipped. One test writes
 * two trees, an ElasticLine file and an .obj mesh, and reads their DBH. The other writes an OPF
 * plant with two .ops scenes and reads the count of each node type.
 */
package jeeb.xplo.module.planteditor.scripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.vecmath.Vector3f;

import jeeb.lib.formats.ElasticLineWriter;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.XploTestApp;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The plant editor batch scripts, run by the script pilot ("-p script <class> args") with the
 * Groovy files of the install folder: etc/xplo.groovy, ./data/groovy/dbh.groovy and
 * ./samples/groovy/plasteco.groovy (copied from the project folder into the working directory).
 */
class PlantEditorScriptsTest {

	@BeforeAll
	static void installGroovyFiles() throws Exception {
		XploTestApp.start(); // the install folder (jeeb.root)
		Path project = null;
		// Walks up from user.dir one parent at a time until a folder holding etc/xplo.groovy is
		// found. getParent returns null at the filesystem root, which ends the loop with project
		// still null.
		for (Path p = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); p != null; p = p.getParent()) {
			if (Files.exists(p.resolve("etc/xplo.groovy"))) {
				project = p;
				break;
			}
		}
		Assumptions.assumeTrue(project != null, "project folder not found");
		// xplo.groovy goes under the install root set by XploTestApp.start, and the other two
		// files go to paths relative to the working directory. createDirectories makes their
		// parent folders, and REPLACE_EXISTING lets the setup run again over earlier copies.
		Files.copy(project.resolve("etc/xplo.groovy"), XploTestApp.root.toPath().resolve("etc/xplo.groovy"),
				StandardCopyOption.REPLACE_EXISTING);
		for (String f : new String[] { "data/groovy/dbh.groovy", "samples/groovy/plasteco.groovy" }) {
			Path to = Paths.get(f);
			Files.createDirectories(to.getParent());
			Files.copy(project.resolve(f), to, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void runScript(String... args) throws Exception {
		new jeeb.xplo.script.Pilot(args).start();
	}

	@Test
	void dbhScriptWritesTheDbhOfEachTree() throws Exception {
		File dir = Files.createTempDirectory("trees").toFile();
		// internodes 2 wide from 0 to 10 and (moved up) from 125 to 135, at breast height
		ArchiTree tree = XploTestApp.plant(0);
		// Only the node at index 3 is moved, so the plant from XploTestApp.plant(0) must have at
		// least four nodes, and that node must have a geometry.
		tree.getNodes().get(3).getGeometry().getTransformation().setTranslation(new Vector3f(0, 0, 125));
		new ElasticLineWriter(new File(dir, "t1.lig").getPath(), null).save(tree);
		// a tree given as an .obj mesh is read too
		XploTestApp.write(new File(dir, "post.obj"), "v 0 0 0\nv 1 0 0\nv 0 0 200\nf 1 2 3\n");
		File out = new File(dir, "dbh.txt");
		// The script receives the input folder and the output file as its two arguments after the
		// script class name.
		runScript(DBHScript.class.getName(), dir.getPath(), out.getPath());

		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("FileName\tDBH", lines.get(0));
		assertEquals(3, lines.size());
		String[] t1 = lines.get(lines.get(1).contains("t1") ? 1 : 2).split("\t");
		assertEquals(new File(dir, "t1").getAbsolutePath(), t1[0]);
		assertEquals(2.0, Double.parseDouble(t1[1]), 1e-4);
	}

	@Test
	void plastEcoScriptRunsOnEachOpsScene() throws Exception {
		File dir = Files.createTempDirectory("ops").toFile();
		new OPFWriterV2(new File(dir, "plant.opf").getPath()).save(XploTestApp.plant(0));
		// Both rows of a.ops name plant.opf, so the scene holds two plants. tmpOpsFile.ops gets
		// content that is not a scene, and the last assertion requires that no types file is
		// written for it.
		XploTestApp.write(new File(dir, "a.ops"), "50\t1\tplant.opf\t0\t0\t0\t1\t0\t0\t0\n50\t2\tplant.opf\t9\t0\t0\t1\t0\t0\t0\n");
		XploTestApp.write(new File(dir, "tmpOpsFile.ops"), "not read");
		runScript(PlastEcoScript.class.getName(), dir.getPath());

		// The types file for a.ops is a_types.txt beside it, with one tab-separated type name and
		// count on each line.
		List<String> lines = Files.readAllLines(new File(dir, "a_types.txt").toPath());
		assertTrue(lines.contains("Internode\t4"), lines.toString());
		assertTrue(lines.contains("Plant\t2"), lines.toString());
		assertTrue(!new File(dir, "tmpOpsFile_types.txt").exists());
	}

}
