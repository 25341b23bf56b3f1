/*
 * Shows a scene holding one tree item in a Swing window, then checks that Panel3D draws it, using
 * a screenshot, and selects it by picking. The item's type names TreeSketcher, which the facade's
 * SketcherManager must return for it. The ArchiToolbar set as handler centres the view on the
 * scene before the window opens. The window is built, the screenshot taken, picking done and the
 * window disposed on the event thread through invokeAndWait; the finally block disposes the window
 * even when an assertion fails.
 */
package jeeb.lib.sketch.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.toolbar.ArchiToolbar;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.scene.extension.sketcher.TreeSketcher;
import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.lib.sketch.scene.kernel.ItemType;
import jeeb.lib.sketch.scene.kernel.SceneFacade;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.Vertex3d;

/**
 * A Panel3D showing a small tree (a scene item drawn by its type's TreeSketcher) in a window:
 * its screenshot is not blank, and picking at the centre selects the tree. Needs a display (run
 * under Xvfb).
 */
public class Panel3DTest {

	/** A tree 10 m high at the origin, with a crown 6 m wide. */
	public static class SmallTree extends SceneItem {
		/**
		 * Sets the inherited itemId and type fields directly; getMin and getMax give a box 6 wide
		 * in x and y and 10 high from z 0.
		 */
		public SmallTree(int id, ItemType type) {
			itemId = id;
			this.type = type;
		}

		@Override
		public Vertex3d getMin() {
			return new Vertex3d(-3, -3, 0);
		}

		@Override
		public Vertex3d getMax() {
			return new Vertex3d(3, 3, 10);
		}
	}

	@Test
	public void drawsAndPicksASmallTree(@TempDir Path dir) throws Exception {
		SceneFacade facade = new SceneFacade(null);
		SceneModel model = facade.getSketchModel();
		ItemType type = new ItemType("Tree", TreeSketcher.class);
		SmallTree tree = new SmallTree(1, type);
		model.addItems(null, new SimpleAddInfo(type, Arrays.asList((Item) tree)));

		final Panel3D panel = facade.getPanel3D();
		final ArchiToolbar handler = new ArchiToolbar(panel);
		panel.setHandler(handler);
		// Centres on the scene, whose only item is the tree, so the tree is expected in the middle
		// of the view, where the pick below aims.
		handler.centerOnScene();
		SketcherManager sm = facade.getSketcherManager();
		Sketcher s = sm.getSketcher(type);
		assertTrue(s instanceof TreeSketcher);

		final JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				frame[0] = new JFrame("Panel3DTest");
				frame[0].getContentPane().add(panel.getPanel3DWithToolBar(BorderLayout.EAST, true, true, false,
						false, false));
				frame[0].setSize(320, 300);
				frame[0].setVisible(true);
			}
		});
		try {
			// Waits at most 50 × 100 ms = 5 s for the panel to be showing with a non-zero width.
			// After that the loop ends without failing and the screenshot is taken anyway.
			for (int i = 0; i < 50 && !(panel.isShowing() && panel.getWidth() > 0); i++) {
				Thread.sleep(100);
			}
			final File f = dir.resolve("view.png").toFile();
			// An exception thrown on the event thread is caught there, kept in error and rethrown
			// on the test thread, so a failed screenshot fails the test.
			final Exception[] error = new Exception[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					try {
						panel.takeScreenshot(f.getPath());
					} catch (Exception e) {
						error[0] = e;
					}
				}
			});
			if (error[0] != null) {
				throw error[0];
			}
			BufferedImage img = ImageIO.read(f);
			assertNotNull(img);
			int lit = 0;
			int green = 0;
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					// Masking with 0xffffff drops the alpha byte, so a pixel counts as lit when
					// any colour channel is non-zero.
					int rgb = img.getRGB(x, y) & 0xffffff;
					if (rgb != 0) {
						lit++;
					}
					// Counts a pixel as green when the green byte exceeds the red byte by more
					// than 20. For example, 0x206040 has green 0x60 = 96 against red 0x20 = 32, so
					// it counts.
					if (((rgb >> 8) & 0xff) > ((rgb >> 16) & 0xff) + 20) {
						green++;
					}
				}
			}
			assertTrue(lit > 500, "lit pixels: " + lit);
			assertTrue(green > 100, "green pixels: " + green);

			// picking at the centre of the view selects the tree
			final int cx = panel.getWidth() / 2;
			final int cy = panel.getHeight() / 2;
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// A 6 by 6 pick area at the panel centre must leave exactly the tree selected.
					panel.select(cx, cy, 6, 6);
				}
			});
			assertEquals(Arrays.asList(tree), Arrays.asList(model.getSelection().toArray()));
			// and picking the empty corner deselects it
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// A 2 by 2 area near the top-left corner, where no item is drawn, must empty
					// the selection.
					panel.select(3, 3, 2, 2);
				}
			});
			assertTrue(model.getSelection().isEmpty());
		} finally {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					frame[0].dispose();
				}
			});
		}
	}
}
