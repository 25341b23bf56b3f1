/*
 * Checks four behaviours of a SceneModel. Items moved through its undo manager take their height
 * from the terrain and return to their old place on undo. A removed selection of two item types
 * returns under each type. Removing the terrain item clears the terrain. SelectInPolygon keeps
 * only the items whose position lies inside a polygon. Each test builds its own model from a
 * SceneFacade, and the first test also records events through a listener.
 */
package jeeb.lib.sketch.scene.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.scene.gui.command.SelectInPolygon;
import jeeb.lib.sketch.scene.item.Polygon;
import jeeb.lib.sketch.scene.item.Polyline;
import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.lib.sketch.scene.terrain.Plane;
import jeeb.lib.util.Vertex3d;

/**
 * Items of a SceneModel moved on its terrain, with undo, and the selection in a polygon.
 */
public class SceneModelTest {

	/**
	 * A scene item with only an id, a type and an x, y position; its z stays at the default until
	 * the model moves it.
	 */
	static class Thing extends SceneItem {
		Thing(int id, ItemType t, double x, double y) {
			itemId = id;
			type = t;
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Returns the corners (a,a), (b,a), (b,b), (a,b) at z 0 in a mutable ArrayList.
	 */
	private static List<Vertex3d> square(double a, double b) {
		return new ArrayList<Vertex3d>(Arrays.asList(new Vertex3d(a, a, 0), new Vertex3d(b, a, 0),
				new Vertex3d(b, b, 0), new Vertex3d(a, b, 0)));
	}

	@Test
	public void movedItemsFollowTheTerrainAndComeBack() throws Exception {
		SceneModel model = new SceneFacade(null).getSketchModel();
		final List<SketchEvent> events = new ArrayList<SketchEvent>();
		model.addSketchListener(new SketchListener() {
			@Override
			public void sketchHappening(SketchEvent e) {
				events.add(e);
			}
		});
		Plane terrain = new Plane(2, square(0, 50));
		model.setTerrain(null, terrain);
		assertSame(terrain, model.getTerrain());
		// The first recorded event carries a collection holding only the terrain.
		assertEquals(Arrays.asList((Item) terrain), new ArrayList<Object>((java.util.Collection<?>) events.get(0).getParameter()));

		ItemType type = new ItemType("Thing", null);
		Thing t = new Thing(1, type, 1, 1);
		Polyline line = new Polyline(Arrays.asList(new Vertex3d(10, 10, 0), new Vertex3d(20, 10, 0)));
		model.addItems(null, new SimpleAddInfo(type, Arrays.asList((Item) t)));
		model.addItems(null, new SimpleAddInfo(line.getType(), Arrays.asList((Item) line)));

		Map<Item, Vertex3d> origins = new HashMap<Item, Vertex3d>();
		origins.put(t, new Vertex3d(1, 1, 0));
		origins.put(line, new Vertex3d(10, 10, 0));
		// Moves each item by dx 3 and dy -1 from its origin in the map. t goes from (1,1) to (4,0)
		// and the line's second vertex from (20,10) to (23,9), and each moved point takes z 2 from
		// this terrain.
		model.getUndoManager().undoableMoveItems(null, Arrays.asList((Item) t, line), origins, 3, -1);
		assertEquals(4, t.getX());
		assertEquals(0, t.getY());
		assertEquals(2, t.getZ());
		assertEquals(13, line.getVertices().get(0).x, 1e-9);
		assertEquals(23, line.getVertices().get(1).x, 1e-9);
		assertEquals(9, line.getVertices().get(1).y, 1e-9);
		assertEquals(2, line.getVertices().get(1).z, 1e-9);
		assertEquals("items.updated", events.get(events.size() - 1).getType());

		// Undo restores x and y and puts z back to 0.
		model.getUndoManager().undo();
		assertEquals(1, t.getX());
		assertEquals(1, t.getY());
		assertEquals(0, t.getZ());
		assertEquals(20, line.getVertices().get(1).x, 1e-9);
		assertEquals(10, line.getVertices().get(1).y, 1e-9);

		// a removed selection of several types comes back with each item under its own type
		model.getUndoManager().undoableRemoveItems(null, Arrays.asList((Item) t, line));
		assertTrue(model.getItems(type).isEmpty());
		model.getUndoManager().undo();
		// After undo, each type's list holds only its own item, so an item put back under the
		// wrong type fails here.
		assertEquals(Arrays.asList((Item) t), model.getItems(type));
		assertEquals(Arrays.asList((Item) line), model.getItems(line.getType()));

		// removing the terrain item leaves the model without terrain
		model.removeItems(null, Arrays.asList((Item) terrain));
		assertEquals(null, model.getTerrain());
		assertTrue(model.getItems(terrain.getType()).isEmpty());
	}

	@Test
	public void selectsTheItemsInThePolygon() throws Exception {
		SceneModel model = new SceneFacade(null).getSketchModel();
		ItemType type = new ItemType("Thing", null);
		Thing in = new Thing(1, type, 5, 5);
		Thing out = new Thing(2, type, 15, 5);
		// in at (5,5) lies inside the square from 0 to 10 and out at (15,5) lies outside. The
		// result must hold only in, although p itself is also an item of the model.
		Polygon p = new Polygon(square(0, 10));
		model.addItems(null, new SimpleAddInfo(type, Arrays.asList((Item) in, out)));
		model.addItems(null, new SimpleAddInfo(p.getType(), Arrays.asList((Item) p)));
		assertEquals(Arrays.asList((Item) in), new ArrayList<Item>(SelectInPolygon.getItems(model, Arrays.asList(p))));
	}
}
