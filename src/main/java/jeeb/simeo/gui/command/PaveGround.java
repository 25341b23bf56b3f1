/*
 * Asks for a rectangle in metres and a cobblestone size in centimetres, checks that every field is
 * a number, then asks for a colour. makePavement turns the input into one mockup backed by a
 * freshly written .gwa file. execute wraps that mockup in an EmbeddingItem of the Edito type
 * matching the file and adds it to the scene model. Cancelling either dialog returns 1 and changes
 * nothing.
 */
package jeeb.simeo.gui.command;

import capsis.commongui.projectmanager.Current;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.vecmath.Point3f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.sketch.scene.kernel.CustomType;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Check;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex2d;
import jeeb.lib.util.heightmap.HeightMap;
import jeeb.simeo.gui.MainFrame;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;
import jeeb.simeo.module.edito.sketch.EditoType;

/**
 * Insert > Pave ground: covers a rectangle of the Edito scene with cobblestones, one mockup
 * (a .gwa file written in tmp/).
 */
public class PaveGround extends AbstractAction implements ActionCommand, SketchController {

	private static String name = Translator.swap("PaveGround");

	/** The gap between two cobblestones, cm. */
	private static final double JOINT_CM = 2;

	private MainFrame frame;

	public PaveGround(MainFrame frame) {
		super(name, null);
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			// When the current scene is not an EditoScene, the cast throws and the catch below
			// reports the command as failed.
			EditoScene scene = (EditoScene) Current.getInstance().getStep().getScene();
			// The rectangle defaults to the whole scene, from its origin to origin plus size.
			JTextField xMin = new JTextField("" + scene.getOrigin().x);
			JTextField yMin = new JTextField("" + scene.getOrigin().y);
			JTextField xMax = new JTextField("" + (scene.getOrigin().x + scene.getXSize()));
			JTextField yMax = new JTextField("" + (scene.getOrigin().y + scene.getYSize()));
			JTextField xSize = new JTextField("100");
			JTextField ySize = new JTextField("100");
			JPanel p = new JPanel(new GridLayout(0, 2));
			p.add(new JLabel(Translator.swap("PaveGround.xMin_m")));
			p.add(xMin);
			p.add(new JLabel(Translator.swap("PaveGround.yMin_m")));
			p.add(yMin);
			p.add(new JLabel(Translator.swap("PaveGround.xMax_m")));
			p.add(xMax);
			p.add(new JLabel(Translator.swap("PaveGround.yMax_m")));
			p.add(yMax);
			p.add(new JLabel(Translator.swap("PaveGround.cobblestoneXSize_cm")));
			p.add(xSize);
			p.add(new JLabel(Translator.swap("PaveGround.cobblestoneYSize_cm")));
			p.add(ySize);
			if (JOptionPane.showConfirmDialog(frame, p, name, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
				return 1;
			}
			// Every field is checked before v() parses any of them, so v never sees text that is
			// not a number.
			for (JTextField f : new JTextField[] {xMin, yMin, xMax, yMax, xSize, ySize}) {
				if (!Check.isDouble(f.getText().trim())) {
					MessageDialog.print(frame, Translator.swap("PaveGround.numbersExpected"));
					return 1;
				}
			}
			Color color = JColorChooser.showDialog(frame, Translator.swap("PaveGround.cobblestoneColor"), new Color(169, 174,
					249));
			// null means the colour chooser was cancelled.
			if (color == null) {
				return 1;
			}
			EditoMockup m = makePavement(scene, new Vertex2d(v(xMin), v(yMin)), new Vertex2d(v(xMax), v(yMax)), v(xSize),
					v(ySize), color);
			CustomType type = EditoType.getEditoType(m.getExternalFileName());
			Collection<Item> items = new ArrayList<Item>();
			items.add(new EmbeddingItem(m, type));
			frame.getFrontEnd().getSceneModel().addItems(this, new SimpleAddInfo(type, items));
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "PaveGround.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	/**
	 * Trims and parses a field; it is only called after the check in execute has passed.
	 */
	private static double v(JTextField f) {
		return Check.doubleValue(f.getText().trim());
	}

	/**
	 * Makes a pavement mockup covering the rectangle absMin_m - absMax_m (m) with cobblestones of
	 * the given size (cm), at the height of the scene's terrain; it is not added to the scene.
	 */
	public static EditoMockup makePavement(EditoScene scene, Vertex2d absMin_m, Vertex2d absMax_m, double cobblestoneXSize_cm,
			double cobblestoneYSize_cm, Color color) throws Exception {
		// A zero or negative size would stop the loops below from advancing, so it is refused up
		// front.
		if (cobblestoneXSize_cm <= 0 || cobblestoneYSize_cm <= 0) {
			throw new Exception("PaveGround: cobblestone sizes must be positive");
		}
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		HeightMap hm = scene.getHeightMap();
		// Coordinates are worked in centimetres from here on, to match the cobblestone size and
		// JOINT_CM.
		double x0 = absMin_m.x * 100, y0 = absMin_m.y * 100;
		double x1 = absMax_m.x * 100, y1 = absMax_m.y * 100;
		int id = 1;
		// Tiles start at the minimum corner and step by the cobblestone size; the last row and
		// column are cut at the maximum corner.
		for (double x = x0; x < x1; x += cobblestoneXSize_cm) {
			for (double y = y0; y < y1; y += cobblestoneYSize_cm) {
				float xa = (float) x;
				float ya = (float) y;
				// The joint is taken off the far edges only. For x0 = 0, x1 = 250 cm and a size of
				// 100, the tiles span 0-98, 100-198 and 200-248.
				float xb = (float) (Math.min(x + cobblestoneXSize_cm, x1) - JOINT_CM);
				float yb = (float) (Math.min(y + cobblestoneYSize_cm, y1) - JOINT_CM);
				// A cut tile no wider than the joint is skipped. With x1 = 201, the tile at 200
				// would end at 199.
				if (xb <= xa || yb <= ya) {
					continue;
				}
				// The height map is read at the tile centre in metres, since (xa + xb) / 2 cm
				// divided by 100 gives metres, and the result is scaled back to centimetres. Each
				// tile is flat at that height, and a scene with no height map puts it at 0.
				float z = hm == null ? 0 : (float) (hm.getZ((xa + xb) / 200d, (ya + yb) / 200d) * 100);
				Point3f[] points = {new Point3f(xa, ya, z), new Point3f(xb, ya, z), new Point3f(xb, yb, z),
						new Point3f(xa, yb, z)};
				// Two triangles over the four corners make up the quad.
				int[][] paths = {{0, 1, 2}, {0, 2, 3}};
				gwa.addNode(id, "Cobblestone", new SimpleMesh(points, paths));
				gwa.setAttribute(id, "Color", color);
				// Node ids run from 1 upward, one per tile kept.
				id++;
			}
		}
		// System.nanoTime makes each pavement file name distinct, so earlier pavements are not
		// overwritten.
		String fileName = PathManager.getDir("tmp") + "/pavement" + System.nanoTime() + ".gwa";
		// A failed write would leave the mockup without a file, so it becomes an exception here.
		if (!new GWAWriter(fileName).save(gwa.getArchiTree())) {
			throw new Exception("PaveGround: could not write " + fileName);
		}
		return EditoMockup.createMockup(fileName);
	}

}
