/*
 * Checks the GridXYZ accessory and its sketcher on a bare SceneFacade built with a null argument,
 * outside the Xplo app. The scene model's only accessory, gridXYZ, is inserted through
 * AccessoryAction. Its three grids are colored red, green and blue, so that screenshots of the 3D
 * panel, shown in a 400 by 400 frame, can tell each grid apart. The sketcher's panel then sets the
 * cell count and the centering mode, and a selected Point item moves the grid center. The frame is
 * disposed in a finally block.
 */
package jeeb.xplo.extension.sketcher.grid_xyz_sketcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.kernel.AccessoryManager;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.lib.sketch.scene.kernel.ItemType;
import jeeb.lib.sketch.scene.kernel.SceneFacade;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.gui.command.AccessoryAction;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridXYZSketcherPanel;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.CENTERING_MODE;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.GridXYZ;

/**
 * A GridXYZ item inserted in a scene gets the GridXYZSketcher, which draws its grids, is set through its
 * panel and follows the selection. Needs a display (run under Xvfb).
 */
public class GridXYZSketcherTest {

	/**
	 * A minimal scene item used as something to select; its constructor sets the inherited itemId
	 * and type fields and the position.
	 */
	public static class Point extends SceneItem {
		public Point(int id, ItemType t, double x, double y, double z) {
			itemId = id;
			type = t;
			setXYZ(x, y, z);
		}
	}

	/**
	 * Scans the pixels until one is within 40 of the color in each channel; for example (230, 20,
	 * 30) matches red (255, 0, 0) with differences 25, 20 and 30.
	 */
	private static boolean hasColor(BufferedImage img, Color c) {
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++) {
				Color p = new Color(img.getRGB(x, y));
				if (Math.abs(p.getRed() - c.getRed()) < 40 && Math.abs(p.getGreen() - c.getGreen()) < 40
						&& Math.abs(p.getBlue() - c.getBlue()) < 40)
					return true;
			}
		return false;
	}

	@Test
	public void drawsTheGridsAndFollowsTheSelection(@TempDir Path dir) throws Exception {
		SceneFacade facade = new SceneFacade(null);
		SceneModel model = facade.getSketchModel();
		// Insert > the grid, the accessory of the scene model, as Simeo's Insert menu adds it
		AccessoryManager accessories = model.getAccessoryManager();
		// The model must offer exactly one accessory, named gridXYZ.
		assertEquals(Arrays.asList("gridXYZ"), new ArrayList<String>(accessories.getAccessoryNames()));
		new AccessoryAction(null, model, accessories.getAccessory("gridXYZ").getType().getTranslatedName())
				.actionPerformed(null);
		ItemType gridType = GridXYZ.TYPE;
		GridXYZ grids = (GridXYZ) model.getItems(gridType).iterator().next();
		grids.getXY().setColor(Color.RED);
		grids.getXZ().setColor(Color.GREEN);
		grids.getYZ().setColor(Color.BLUE);
		// The sketcher is looked up by the grid's item type, so the insertion must already have
		// happened.
		GridXYZSketcher s = (GridXYZSketcher) facade.getSketcherManager().getSketcher(gridType);

		Panel3D p3 = facade.getPanel3D();
		JFrame[] f = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			f[0] = new JFrame();
			f[0].getContentPane().add(p3);
			f[0].setSize(400, 400);
			f[0].setVisible(true);
			// The eye is at (30, 40, 50), off all three axes and looking at the origin, so none of
			// the three grid planes is seen edge-on.
			p3.setPovCenter(new Vertex3d(0, 0, 0));
			p3.setPovEye(new Vertex3d(30, 40, 50));
		});
		try {
			// the grids stay in the view when it is drawn again from the display list
			for (int i = 0; i < 2; i++) {
				// A separate file for each pass, so the second check reads a new screenshot.
				File png = dir.resolve("grid" + i + ".png").toFile();
				SwingUtilities.invokeAndWait(() -> {
					try {
						p3.takeScreenshot(png.getPath());
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				BufferedImage img = ImageIO.read(png);
				assertTrue(hasColor(img, Color.RED), "XY grid drawn " + i);
				assertTrue(hasColor(img, Color.GREEN), "XZ grid drawn " + i);
				assertTrue(hasColor(img, Color.BLUE), "YZ grid drawn " + i);
			}

			// the global tab of the panel sets the three grids
			GridXYZSketcherPanel panel = (GridXYZSketcherPanel) s.getInstantPanel();
			// Identity check: the panel must edit this same GridXYZ object.
			assertTrue(panel.getGridXYZ() == grids);
			// Setting the global spinner to 4 must reach all three grids.
			SwingUtilities.invokeAndWait(() -> panel.getGridXYZ_TAB_Global().getJSpinnerCellCount().setValue(4));
			assertEquals(4, grids.getXY().getCellCount());
			assertEquals(4, grids.getYZ().getCellCount());
			// For the XZ grid the cell count shows up as the maximum step value of its abscissa.
			assertEquals(4, grids.getXZ().getAbscissa().getMaximumStepValue());

			// centred on the selection, the grids move to the selected item
			SwingUtilities.invokeAndWait(() -> panel.getGridXYZ_TAB_Global().getJComboBoxCoordinates()
					.setSelectedItem(CENTERING_MODE.SELECTION.getCentringModeName()));
			assertEquals(CENTERING_MODE.SELECTION, grids.getCentringMODE());
			// A new item type for the point, inserted through addItems before it is selected.
			ItemType pointType = new ItemType("Point", null);
			Point point = new Point(2, pointType, 5, 6, 7);
			model.addItems(null, new SimpleAddInfo(pointType, Arrays.asList((Item) point)));
			model.changeSelection(null, Arrays.asList(point), null);
			assertTrue(grids.isCenterOn(5, 6, 7));
			// The YZ grid's base x moves to the point's x, 5.
			assertEquals(5d, grids.getYZ().getBasePosition().x);

			// back on the origin
			SwingUtilities.invokeAndWait(() -> panel.getGridXYZ_TAB_Global().getJComboBoxCoordinates()
					.setSelectedItem(CENTERING_MODE.ORIGIN.getCentringModeName()));
			assertTrue(grids.isCenterOnOrigin());
		} finally {
			// Disposing on the event thread releases the frame even when an assertion above fails.
			SwingUtilities.invokeAndWait(() -> f[0].dispose());
		}
	}
}
