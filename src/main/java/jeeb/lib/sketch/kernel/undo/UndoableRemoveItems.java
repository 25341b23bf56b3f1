/*
 * Command that removes items from the model one type group at a time and restores them on undo.
 * The constructor records the model's AddInfo for the items and groups them by type. execute
 * deselects and removes each group; undo gives each item back its type, adds all items through the
 * recorded AddInfo, then selects them. Exceptions in construction, execute and undo are logged and
 * rethrown.
 */
package jeeb.lib.sketch.kernel.undo;

import java.util.Collection;
import java.util.HashSet;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.Log;
import jeeb.lib.util.SetMap;

/*
 * removes items from sketchModel, deselecting them first
 * stores the removed items per type for undoing
 */

public class UndoableRemoveItems implements UndoableCommand
{
  private int id;
  
  private SketchController controller;
  private SketchModel sketchModel;
  
  private SetMap<Type, Item> removeJobs;
  
  private AddInfo addInfo;
  
  public UndoableRemoveItems (SketchController controller, SketchModel sketchModel, Collection<Item> items) throws Exception
  {
    try
    {
    	// A null or empty collection leaves removeJobs null, so the command is not registered and
    	// execute returns 1.
    	if (items == null || items.isEmpty ())
    		return;
    	
    	this.controller = controller;
		this.sketchModel = sketchModel;
		
		// Taken before anything is removed, so undo can rebuild the items from it.
		addInfo = sketchModel.getAddInfo (items);
				
		removeJobs = new SetMap<Type, Item> ();
		for (Item item : items)
		{
			Type type = item.getType ();
			// An item without a type aborts construction, and the command is not registered.
			if (type == null)
				throw new Exception ("type must not be null, item=" + item);
			
			removeJobs.addObject (type, item);
		}
		sketchModel.getUndoManager ().add (this);
    }
    catch (Exception e)
    {
      Log.println (Log.ERROR, "UndoableRemoveItems.c ()", "Exception", e);
      throw e;
    }
  }
  
  @Override
  public int execute () throws Exception
  {
    try
    {
		if (removeJobs == null)
			return 1;
		if (removeJobs.isEmpty ())
			return 2;
	    for (Collection<Item> items : removeJobs.values ())
	    {
	    	// Each group is copied before it is passed on, so the sets held in removeJobs stay as
	    	// recorded for undo.
	    	items = new HashSet<Item> (items);
				sketchModel.changeSelection (controller, null, items);
	      sketchModel.removeItems (controller, items);
	    }
	    return 0;
    }
    catch (Exception e)
    {
      Log.println (Log.ERROR, "UndoableRemoveItems.execute ()", "Exception", e);
      throw e;
    }
  }
  
  @Override
  public char undo () throws Exception
  {
    try
    {
      if (removeJobs == null)
	return 'n';
      if (removeJobs.isEmpty ())
	return 'n';
      
      for (Type type : removeJobs.keySet ())
	    {
	      Collection<Item> items = removeJobs.get (type);
	      items = new HashSet<Item> (items);
	      for (Item item : items)
	      {
	      	// Each item gets back the type it was grouped under before the model re-adds it.
	      	item.setType (type);
	      }
	    }
      // The full addInfo is passed once, after all types are restored.
      sketchModel.addItems (controller, addInfo);
      // Restored items end up selected, whether or not they were selected before the removal.
      for (Collection<Item> items : removeJobs.values ())
	    {
				sketchModel.changeSelection (controller, new HashSet<Item> (items), null);
	    }
      return 'n';
    }
    catch (Exception e)
    {
      Log.println (Log.ERROR, "UndoableRemoveItems.execute ()", "Exception", e);
      throw e;
    }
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
    return "UndoableRemoveItems#" + id + " removeJobs=" + (removeJobs == null ? 0 : removeJobs.size ());
  }
}
