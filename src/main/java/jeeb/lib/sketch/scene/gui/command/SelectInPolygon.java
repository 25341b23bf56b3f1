/*
 * Selects the items whose location lies inside any of the selected polygons. chooseItems ()
 * collects the polygons from the current selection and passes them to getItems (), which tests
 * every item of the model against them.
 */
package jeeb.lib.sketch.scene.gui.command;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.command.SelectionCommand;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.scene.item.Polygon;
import jeeb.lib.util.Translator;

/**
 * Selects the items located inside the selected polygons (in x, y).
 */
public class SelectInPolygon extends SelectionCommand {

	public SelectInPolygon(JFrame frame) {
		super(Translator.swap("SelectInPolygon"), null, frame);
	}

	@Override
	protected Collection<Item> chooseItems(SketchModel model) throws Exception {
		Collection<Polygon> polygons = new ArrayList<Polygon>();
		for (Item i : model.getSelection()) {
			if (i instanceof Polygon) {
				polygons.add((Polygon) i);
			}
		}
		// Without a selected polygon, the command fails with a message asking for one.
		if (polygons.isEmpty()) {
			throw new Exception(Translator.swap("SelectInPolygon.selectAPolygonFirst"));
		}
		return getItems(model, polygons);
	}

	/** The items of the model inside one of the polygons, the polygons excepted. */
	public static Collection<Item> getItems(SketchModel model, Collection<Polygon> polygons) {
		Collection<Item> items = new ArrayList<Item>();
		for (Item i : model.getAllItems()) {
			// The given polygons are skipped so they are never returned. Other polygons are tested
			// by their location like any other item.
			if (polygons.contains(i)) {
				continue;
			}
			for (Polygon p : polygons) {
				// Only the item's x, y location is tested, not its extent. The break keeps an item
				// that lies in several overlapping polygons from being added twice.
				if (p.contains(i.getX(), i.getY())) {
					items.add(i);
					break;
				}
			}
		}
		return items;
	}
}
