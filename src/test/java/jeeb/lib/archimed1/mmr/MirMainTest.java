package jeeb.lib.archimed1.mmr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeeb.lib.archimed1.SmallScene;
import jeeb.lib.util.PathManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Mir demo: a plant and its crown hull from the install folder, one vertical
 * direction, three images. Needs a display (xvfb-run).
 */
public class MirMainTest {

	@Test
	void mainRunsOnAPlantAndItsHull(@TempDir Path dir) throws Exception {
		SmallScene.writeOpf(new File(dir.toFile(), "data/opf/mod_Rauh_14.opf"));
		String old = System.getProperty(PathManager.ROOT_PROPERTY);
		System.setProperty(PathManager.ROOT_PROPERTY, dir.toString());
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Mir.main(new String[0]);
		} finally {
			System.setOut(out);
			if (old == null) System.clearProperty(PathManager.ROOT_PROPERTY);
			else System.setProperty(PathManager.ROOT_PROPERTY, old);
			for (Frame f : Frame.getFrames()) f.dispose();
		}
		String s = buf.toString();
		System.out.print(s);
		assertTrue(s.contains("Pixel table size"));
		// leaves and hull are both scaled from cm to m: the top leaf is at 1.5 m
		Matcher m = Pattern.compile("BoundingBox \\(.*\\) \\(([-0-9.E]+), ([-0-9.E]+), ([-0-9.E]+)\\)").matcher(s);
		assertTrue(m.find());
		assertEquals(1.5, Float.parseFloat(m.group(3)), 1e-3);
	}
}
