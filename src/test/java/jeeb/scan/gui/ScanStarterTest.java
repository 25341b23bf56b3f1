/*
 * Starts ScanStarter with -s in a separate headless JVM whose jeeb.root is a temporary folder,
 * then checks that it exits with 0 and that etc/scan.extension.list names the four sketcher
 * classes as Sketcher extensions. The child gets the test's class path from classPath, and its
 * merged output goes to out.txt, which becomes the failure message.
 */
package jeeb.scan.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScanStarterTest {

	@TempDir
	Path root;

	/** The class path of the tests, also when their class loader is not the system one. */
	private static String classPath() throws Exception {
		StringBuilder b = new StringBuilder(System.getProperty("java.class.path"));
		// Walks from the test's class loader up through its parents and adds the URLs of each
		// URLClassLoader, so the child also sees classes that a launcher loads outside
		// java.class.path.
		for (ClassLoader l = ScanStarterTest.class.getClassLoader(); l != null; l = l.getParent()) {
			if (!(l instanceof URLClassLoader)) continue;
			for (URL u : ((URLClassLoader) l).getURLs()) {
				b.append(File.pathSeparator).append(new File(u.toURI()).getPath());
			}
		}
		return b.toString();
	}

	/** With -s, the start searches the extensions, writes the list file and exits with 0. */
	@Test
	void searchWritesTheExtensionList() throws Exception {
		Files.createDirectories(root.resolve("etc"));
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-Djeeb.root=" + root, "-cp", classPath(),
				ScanStarter.class.getName(), "-s").redirectErrorStream(true).redirectOutput(root.resolve("out.txt").toFile())
				.start();
		// waitFor returns false if the child still runs after 120 s, which fails the test before
		// exitValue is called on a live process.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), new String(Files.readAllBytes(root.resolve("out.txt"))));
		List<String> list = Files.readAllLines(root.resolve("etc/scan.extension.list"));
		for (String s : new String[] {"PointSketcher", "EdgeSketcher", "VertexSketcher", "DrawingSketcher"}) {
			assertTrue(list.contains("jeeb.scan.sketcher." + s + "=Sketcher"), s + " in " + list);
		}
	}

}
