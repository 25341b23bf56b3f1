/*
 * Command that shifts items horizontally by (vx, vy) from their recorded starting locations and
 * sets each height from the scene's terrain. On undo it puts every item back at its recorded
 * location, height included. Target locations are computed once in the constructor, so execute and
 * redo place items at the same spots.
 */
package jeeb.lib.sketch.kernel.undo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.scene.item.LineItem;
import jeeb.lib.sketch.scene.kernel.DigitalTerrainModel;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.Vertex3d;

public class UndoableMoveItems implements UndoableCommand
{
	private int id;
	
	private SketchController controller;
	private SketchModel sketchModel;
	
	private DigitalTerrainModel terrain;
	
	private Collection<Item> items;
	
	private double vx;
	private double vy;
	
	private Map<Item, Vertex3d> oldLocations;
	private Map<Item, Vertex3d> newLocations;
	
	public UndoableMoveItems (SketchController controller, SketchModel sketchModel, Collection<Item> items, Map<Item, Vertex3d> originalLocations, double vx, double vy) throws Exception
	{
		this.controller = controller;
		this.sketchModel = sketchModel;
		// The model must be a SceneModel or this cast throws; the terrain supplies heights for
		// moved items.
		terrain = ((SceneModel) sketchModel).getTerrain ();		
		
		this.items = items;
		this.vx = vx;
		this.vy = vy;
		oldLocations = new HashMap<Item, Vertex3d> ();
		// The map is copied entry by entry, so later changes to the caller's map do not affect
		// undo.
		for (Item i : originalLocations.keySet ())
			oldLocations.put (i, originalLocations.get (i));
		
		newLocations = new HashMap<Item, Vertex3d> ();
		
		// Every item needs an entry in originalLocations, or the lookup returns null and the
		// constructor throws. Example: start (10, 5, 2) with vx 3 and vy -1 gives target (13, 4,
		// 0); the 0 height is never read, since execute takes height from the terrain.
		for (Item item : items)
		{
			Vertex3d oldLocation = oldLocations.get (item);
			newLocations.put (item, new Vertex3d (oldLocation.x + vx, oldLocation.y + vy, 0));
		}
		
		sketchModel.getUndoManager ().add (this);
	}
	
	@Override
	public int execute () throws Exception
	{
		if (items == null)
			return 1;
		
		for (Item item : items)
		{
			Vertex3d newLocation = newLocations.get (item);
			item.setX (newLocation.x);
			item.setY (newLocation.y);
			// Line items set their own height from the terrain; other items take the terrain
			// height at their new x and y.
			if (item instanceof LineItem)
				((LineItem) item).setZ (terrain);
			else
				item.setZ (terrain.getZ (newLocation.x, newLocation.y));
		}
		
		sketchModel.updateItems (controller, items);
		return 0;
	}
	
	@Override
	public char undo () throws Exception
	{
		if (items == null)
			return 'n';
		for (Item item : items)
		{
			Vertex3d oldLocation = oldLocations.get (item);
			item.setX (oldLocation.x);
			item.setY (oldLocation.y);
			// Undo restores the recorded height instead of asking the terrain.
			item.setZ (oldLocation.z);
		}
		sketchModel.updateItems (controller, items);
		return 'n';
	}
	
	@Override
	public char redo () throws Exception
	{
		execute ();
		return 'n';
	}
	
	@Override
	public void setId (int id)
	{
		this.id = id;
	}
	
	@Override
	public int getId ()
	{
		return id;
	}
	
	@Override
	public String toString ()
	{
		return "UndoableMoveItems#" + id + " #items=" + (items == null ? 0 : items.size () + " vx=" + vx + " vy=" + vy);
	}
}
