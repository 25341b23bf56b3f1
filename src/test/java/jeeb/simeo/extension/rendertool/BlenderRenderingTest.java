/*
 * Renders the pin scene with BlenderRendering and checks the render.data file it writes under
 * etc/blenderrendering in the test root. That file holds the point of view with the image size, an
 * input file that exists and an absolute output path. The test then polls for the image for up to
 * 600 × 200 ms = 120 s.
 */
package jeeb.simeo.extension.rendertool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jeeb.lib.util.Vertex3d;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.edito.model.EditoInitialParameters;

import org.junit.jupiter.api.Test;

/** Tools > Render with Blender: the scene in .obj, render.data, and the image made by Blender. */
class BlenderRenderingTest {

	@Test
	void blenderRendersThePins() throws Exception {
		File root = SimeoTestRoot.get();
		File bd = new File(root, "etc/blenderrendering");
		File dir = Files.createTempDirectory("blender").toFile();
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		p.opsFileName = SimeoTestRoot.opsScene(dir).getPath();
		script.init(p);

		assertTrue(BlenderRendering.matchWith(script.getRoot().getScene()));
		BlenderRendering r = new BlenderRendering();
		r.init(script.getRoot().getScene());
		// The eye is at (5, -15, 6) and the centre at (5, 5, 0), and both appear in that order on
		// the pov line of render.data.
		r.setPov(new Vertex3d(5, -15, 6), new Vertex3d(5, 5, 0));
		// a relative output folder is the user's, not Blender's working directory
		r.outputDir = new File("").getAbsoluteFile().toPath().relativize(dir.toPath()).toString();
		r.imageName = "pins";
		// A ratio of 2 shows up as 1024 × 512 on the pov line, so the width is twice the height.
		r.imageRatio = 2;
		r.execute();

		List<String> data = Files.readAllLines(new File(bd, "render.data").toPath());
		assertEquals("pov: 5.0 -15.0 6.0 5.0 5.0 0.0 1024 512", data.get(0));
		// substring(7) drops the seven characters of "input: " and leaves the path.
		assertTrue(data.get(1).startsWith("input: ") && new File(data.get(1).substring(7)).exists());
		File output = new File(data.get(2).substring("output: ".length()));
		assertTrue(output.isAbsolute(), data.get(2));
		// Both sides are canonicalised, so the relative outputDir, once resolved, compares equal
		// to the temporary directory's path.
		assertEquals(new File(dir, "pins.png").getCanonicalFile(), output.getCanonicalFile());
		File image = new File(dir, "pins.png");
		for (int i = 0; i < 600 && !image.exists(); i++) {
			Thread.sleep(200);
		}
		assertTrue(image.exists(), "Blender wrote no image");
	}

}
