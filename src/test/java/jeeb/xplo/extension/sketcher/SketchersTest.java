/*
 * Checks the sketchers that draw the internodes in the 3D view. Before each test a new plant with
 * two internodes is created, and each internode must already have a geometry. drawWith sets a
 * sketcher class for the internode type through the front end's SketcherManager, takes a
 * screenshot of the 3D panel and returns the sketcher. The tests then check the geometry left on
 * the nodes, or drive the sketcher's panel.
 */
package jeeb.xplo.extension.sketcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.SwingUtilities;

import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.NurbsGeometry;
import jeeb.lib.structure.TubeGeometry;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.geometry.nurbs.SwungNurbs;
import jeeb.lib.util.Translator;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.gui.MainFrame;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The sketchers of the Render view, drawing the internodes of a new plant. */
class SketchersTest {

	/**
	 * Replaced before each test by the frame that XploTestApp.start returns.
	 */
	private MainFrame frame;

	@BeforeEach
	void newPlantWithGeometry() throws Exception {
		frame = XploTestApp.start();
		XploTestApp.newPlantWithInternodes(2);
		for (ArchiNode n : XploTestApp.nodes("Internode")) {
			assertNotNull(n.getGeometry());
		}
	}

	/** Sets the sketcher of the internodes and draws the view into an image. */
	private Sketcher drawWith(Class<? extends Sketcher> c) throws Exception {
		SketcherManager sm = frame.getFrontEnd().getSketcherManager();
		ArchiNode internode = XploTestApp.nodes("Internode").get(0);
		Sketcher[] s = new Sketcher[1];
		// A one-element array carries the sketcher out of the lambda that runs on the event
		// thread.
		SwingUtilities.invokeAndWait(() -> s[0] = sm.setSketcher(internode.getType(), c.getName()));
		assertNotNull(s[0]);
		File f = new File(XploTestApp.root, c.getSimpleName() + ".png");
		// takeScreenshot throws a checked exception, which a Runnable cannot declare, so it is
		// rethrown wrapped.
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame.getFrontEnd().getPanel3D().takeScreenshot(f.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The screenshot must read back as an image with a width.
		assertTrue(ImageIO.read(f).getWidth() > 0);
		return s[0];
	}

	@Test
	void meshSketcher() throws Exception {
		assertTrue(drawWith(MeshSketcher2.class).getInstantPanel() != null);
	}

	@Test
	void convexHullSketcher() throws Exception {
		drawWith(ConvexHullSketcher.class);
		assertNotNull(XploTestApp.nodes("Plant").get(0).getGeometry());
	}

	@Test
	void tubeSketcherDrawsTubes() throws Exception {
		drawWith(TubeSketcher.class);
		for (ArchiNode n : XploTestApp.nodes("Internode")) {
			assertTrue(n.getGeometry() instanceof TubeGeometry);
		}
	}

	/** The line color and the texture file chosen in the nurbs sketchers' panel reach the tubes' meshes. */
	@Test
	void tubeSketcherTakesTheChosenColorAndTexture() throws Exception {
		NurbsSketcherPanel panel = (NurbsSketcherPanel) drawWith(TubeSketcher.class).getInstantPanel();
		float[] red = { 1, 0, 0, 1 };
		// The color button is the first button with empty text; it is clicked through later
		// because it opens a dialog that this thread must then answer.
		XploTestApp.later(XploTestApp.components(panel, JButton.class, b -> b.getText().isEmpty()).get(0)::doClick);
		JColorChooser colors = XploTestApp.waitForDialogComponent(JColorChooser.class);
		SwingUtilities.invokeAndWait(() -> colors.setColor(Color.RED));
		XploTestApp.click(SwingUtilities.getWindowAncestor(colors), "OK");
		// The color is compared as RGBA floats, so Color.RED must become 1, 0, 0, 1; the wait
		// gives up after 10000 ms.
		XploTestApp.waitFor(() -> material() != null && Arrays.equals(red, material().getDiffuse()), 10000);

		File texture = new File(XploTestApp.root, "bark.png");
		// A real 2 by 2 PNG is written, so the file chooser is given an existing image.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", texture);
		XploTestApp.click(panel, Translator.swap("NurbsSketcher.browse"));
		XploTestApp.choose(texture);
		XploTestApp.waitFor(() -> texture.getAbsolutePath().equals(material().getTextureFileName()), 10000);
		// Choosing the texture must keep the red chosen before.
		assertArrayEquals(red, material().getDiffuse());
	}

	/**
	 * Reads the material from the first internode; the cast expects a MeshGeometry, as the tube
	 * sketcher gives.
	 */
	private static MeshMaterial material() {
		return ((MeshGeometry) XploTestApp.nodes("Internode").get(0).getGeometry()).getMesh().getMaterial();
	}

	@Test
	void revolutionSketcherDrawsSurfacesOfRevolution() throws Exception {
		drawWith(RevolutionSketcher.class);
		for (ArchiNode n : XploTestApp.nodes("Internode")) {
			assertTrue(((NurbsGeometry) n.getGeometry()).getNurbs() instanceof SwungNurbs);
		}
	}

}
