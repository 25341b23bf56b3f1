package jeeb.xplo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import jeeb.lib.formats.OPFWriterV2;
import jeeb.xplo.gui.MainFrame;

import org.junit.jupiter.api.Test;

/** MainFrame's main starts Xplo as its starter does; -f opens the file (own JVM: Xplo starts once). */
class XploMainFrameMainTest {

	@Test
	void mainFrameMainStartsXploOnTheFileOfF() throws Exception {
		File f = new File(Files.createTempDirectory("xplo-f").toFile(), "plant.opf");
		new OPFWriterV2(f.getPath()).save(XploTestApp.plant(0));
		MainFrame frame = XploTestApp.start(MainFrame::main, "-f", f.getPath());
		assertEquals("Xplo", frame.getTitle());
		XploTestApp.waitForNewStep(null);
		assertEquals(2, XploTestApp.nodes("Internode").size());
	}

}
