/*
 * Checks that the Quit command ends Xplo and saves the layout, which needs a JVM of its own. The
 * test builds an install folder, starts this class's main in a child JVM with jeeb.root pointing
 * there, and expects exit code 0 and a non-empty etc/xplo.layout. The main starts Xplo, waits up
 * to 30 s for the main frame, and runs Quit on the event thread. If the child is still alive 30 s
 * later it exits with 3, so a 0 can only come from Quit.
 */
package jeeb.xplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.Quit;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.kernel.XploStarter;

import org.junit.jupiter.api.Test;

/** Project > Quit ends Xplo (in its own JVM) after saving the layout in ./etc/xplo.layout. */
class XploQuitTest {

	/** In the other JVM: starts Xplo in the working directory, then quits. */
	public static void main(String[] args) throws Exception {
		XploStarter.main(new String[0]);
		XploTestApp.waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof MainFrame && f.isShowing()) {
					return true;
				}
			}
			return false;
		}, 30000);
		SwingUtilities.invokeLater(() -> CommandManager.getInstance().getCommand(Quit.class).execute());
		Thread.sleep(30000);
		System.exit(3); // not quit
	}

	@Test
	void quitSavesTheLayoutAndEnds() throws Exception {
		File root = Files.createTempDirectory("xplo-quit").toFile();
		for (String d : new String[] { "bin", "ext", "etc" }) {
			new File(root, d).mkdir();
		}
		XploTestApp.write(new File(root, "etc/xplo.models"), "jeeb.xplo.module.planteditor\n");
		// Adds the context loader's URLs when it is a URLClassLoader, so classes that loader
		// reaches are also on the child's class path.
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		if (l instanceof URLClassLoader) {
			for (URL u : ((URLClassLoader) l).getURLs()) {
				cp.append(File.pathSeparator).append(new File(u.toURI()).getPath());
			}
		}
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djeeb.root=" + root, "-cp", cp.toString(), XploQuitTest.class.getName()).directory(root)
						.inheritIO().start();
		// 60 s is enough for the child's 30 s wait for the frame, but not for its 30 s wait after
		// Quit as well, so a child that never quits fails here.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		assertTrue(new File(root, "etc/xplo.layout").length() > 0);
	}

}
