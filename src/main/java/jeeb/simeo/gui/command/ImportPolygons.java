/*
 * Lets the user pick a text file, remembers its folder, and hands the path to importPolygons,
 * which parses it into point blocks and adds them to the scene model. Blocks are sorted into
 * polylines and closed polygons, and each kind goes in as one batch. The command itself is passed
 * as the controller that makes the change. A parse or I/O failure ends up in the catch of execute,
 * which logs it and shows it.
 */
package jeeb.simeo.gui.command;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.BuiltinType;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.scene.item.Polygon;
import jeeb.lib.sketch.scene.item.Polyline;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.gui.MainFrame;

/**
 * Insert > Import polygons: reads polylines and polygons from a text file into the scene. The
 * file holds one point "x y [z]" (m) per line, blank lines separate the lines; a line ending on
 * its first point is a polygon. '#' starts a comment.
 */
public class ImportPolygons extends AbstractAction implements ActionCommand, SketchController {

	private static String name = Translator.swap("ImportPolygons");

	private MainFrame frame;

	public ImportPolygons(MainFrame frame) {
		super(name, null);
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			// The chooser opens in the folder stored by the last import; the empty default lets
			// the chooser pick its own start folder.
			JFileChooser chooser = new JFileChooser(Settings.getProperty("simeo.polygons.path", ""));
			if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
				return 1;
			}
			// The folder is stored before parsing, so it is remembered even when the file turns
			// out to be malformed.
			Settings.setProperty("simeo.polygons.path", chooser.getSelectedFile().getParent());
			int n = importPolygons(frame.getFrontEnd().getSceneModel(), this, chooser.getSelectedFile().getPath());
			StatusDispatcher.print(n + " " + Translator.swap("ImportPolygons.imported"));
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "ImportPolygons.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	/** Adds the lines of the file to the model, returns their number. */
	static int importPolygons(SceneModel model, SketchController controller, String fileName) throws Exception {
		List<List<Vertex3d>> blocks = new ArrayList<List<Vertex3d>>();
		List<Vertex3d> block = new ArrayList<Vertex3d>();
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			// This is the physical line count, comments and blank lines included, so error
			// messages point to the real line in the file.
			int n = 0;
			while ((line = in.readLine()) != null) {
				n++;
				int c = line.indexOf('#');
				// Text after '#' is dropped before trimming, so "1 2 # corner" reads as "1 2" and
				// a line holding only a comment counts as blank.
				line = (c >= 0 ? line.substring(0, c) : line).trim();
				if (line.length() == 0) {
					// A run of several blank lines closes at most one block, because an empty
					// block is never added.
					if (!block.isEmpty()) {
						blocks.add(block);
						block = new ArrayList<Vertex3d>();
					}
					continue;
				}
				// Spaces, tabs, ';' and ',' all separate coordinates, so "1;2;3" and "1, 2 3" read
				// alike.
				String[] t = line.split("[\\s;,]+");
				try {
					// A missing y gives an index error and a non-number a NumberFormatException;
					// both are RuntimeExceptions, so the catch below reports either one.
					block.add(new Vertex3d(Double.parseDouble(t[0]), Double.parseDouble(t[1]), t.length > 2 ? Double
							.parseDouble(t[2]) : 0));
				} catch (RuntimeException e) {
					throw new Exception("Wrong point at line " + n + " in " + fileName + ": " + line);
				}
			}
		} finally {
			in.close();
		}
		// The file may end without a blank line, so the last open block is flushed here.
		if (!block.isEmpty()) {
			blocks.add(block);
		}
		Collection<Item> polylines = new ArrayList<Item>();
		Collection<Item> polygons = new ArrayList<Item>();
		for (List<Vertex3d> b : blocks) {
			Vertex3d first = b.get(0);
			Vertex3d last = b.get(b.size() - 1);
			// Ends are compared for exact equality. The block 0 0, 1 0, 1 1, 0 0 becomes a
			// three-vertex polygon once the repeated point is dropped. A two-point block whose
			// ends coincide stays a polyline.
			if (b.size() > 2 && first.x == last.x && first.y == last.y && first.z == last.z) {
				b.remove(b.size() - 1);
				polygons.add(new Polygon(b));
			} else {
				polylines.add(new Polyline(b));
			}
		}
		if (!polylines.isEmpty()) {
			model.addItems(controller, new SimpleAddInfo(new BuiltinType("Polyline"), polylines));
		}
		if (!polygons.isEmpty()) {
			model.addItems(controller, new SimpleAddInfo(new BuiltinType("Polygon"), polygons));
		}
		// Polylines and polygons are counted together, and this total is what the status bar
		// shows.
		return blocks.size();
	}

}
