package jeeb.simeo.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import capsis.kernel.Step;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.module.glpbm.model.GlpEvolutionParameters;
import jeeb.simeo.module.glpbm.model.GlpInitialParameters;
import jeeb.simeo.module.glpbm.model.GlpModel;
import jeeb.simeo.module.edito.scripts.Ops2Obj;
import jeeb.simeo.script.Pilot;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.kernel.GLUtil;

import org.junit.jupiter.api.Test;

/**
 * The start with the script pilot, in its own JVM (the start sets the application's singletons):
 * "-p script Ops2Obj scene.ops" writes the scene in .obj.
 */
class SimeoStartTest {

	/** The class path of the tests: the urls of the class loader (a launcher's), then java.class.path. */
	private static String classPath() {
		StringBuilder b = new StringBuilder();
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		if (l instanceof URLClassLoader) {
			for (URL u : ((URLClassLoader) l).getURLs()) {
				b.append(new File(u.getPath()).getPath()).append(File.pathSeparator);
			}
		}
		return b.append(System.getProperty("java.class.path")).toString();
	}

	@Test
	void scriptPilotRunsOps2Obj() throws Exception {
		File root = SimeoTestRoot.get();
		File ops = SimeoTestRoot.opsScene(new File(root, "ops2obj"));

		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", classPath(), "-Djeeb.root="
				+ root.getAbsolutePath(), SimeoStarter.class.getName(), "-p", "script", Ops2Obj.class.getName(),
				ops.getAbsolutePath());
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(root, "start.out"));
		Process p = pb.start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String out = new String(Files.readAllBytes(new File(root, "start.out").toPath()));
		assertEquals(0, p.exitValue(), out);
		assertTrue(out.contains("Ops2Obj succeeded"), out);
		assertTrue(new String(Files.readAllBytes(new File(root, "var/simeo.log").toPath())).contains(
				"pilot: " + Pilot.class.getName()));

		File obj = new File(ops.getParentFile(), "scene.obj");
		List<String> lines = Files.readAllLines(obj.toPath());
		List<String> groups = lines.stream().filter(l -> l.startsWith("g ")).collect(Collectors.toList());
		// the terrain, then the two meshes (stem and head) of each pin
		assertEquals(List.of("g terrain", "g e1_1", "g e1_2", "g e2_1", "g e2_2"), groups);
		// the stem of pin 1 is a 4 cm wide prism standing at (1, 2): its first vertex is in m
		String[] v = lines.get(lines.indexOf("g e1_1") + 1).split(" ");
		assertEquals(0.98, Double.parseDouble(v[1]), 1e-6);
		assertEquals(1.98, Double.parseDouble(v[2]), 1e-6);
		assertTrue(new File(root, "tmp").isDirectory());
	}

	/** A glpbm script: a project from an x y file, then 2 growth cycles. */
	public static class GlpScript {
		public static void main(String[] args) throws Exception {
			SimeoScript script = new SimeoScript("jeeb.simeo.module.glpbm");
			GlpInitialParameters p = (GlpInitialParameters) script.getModel().getSettings();
			p.initFileName = args[1];
			p.greenlabSettings = new GLSettingsAuto();
			p.greenlabSettings.modelType = GLUtil.GLModelType.EFM_PNN;
			p.greenlabSettings.specificFileName = GlpModel.class.getResource("blackPineSpecies.txt").getPath();
			script.init(p);
			Step last = script.getModel().processEvolution(script.getRoot(), new GlpEvolutionParameters(2, false));
			System.out.println("glpbm script at date " + last.getScene().getDate());
		}
	}

	/** "-p script" with a script of the GLpbm module, whose model is made with no window. */
	@Test
	void scriptPilotRunsGlpbm() throws Exception {
		File root = SimeoTestRoot.get();
		File xy = new File(root, "glpbm/plants.txt");
		xy.getParentFile().mkdirs();
		Files.write(xy.toPath(), "1 1\n6 2\n3 6\n".getBytes());

		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", classPath(), "-Djeeb.root=" + root.getAbsolutePath(),
				"-Djava.awt.headless=true", SimeoStarter.class.getName(), "-p", "script", GlpScript.class.getName(),
				xy.getAbsolutePath());
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(root, "glpbm.out"));
		Process p = pb.start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String out = new String(Files.readAllBytes(new File(root, "glpbm.out").toPath()));
		assertEquals(0, p.exitValue(), out);
		assertTrue(out.contains("glpbm script at date 2"), out);
	}

}
