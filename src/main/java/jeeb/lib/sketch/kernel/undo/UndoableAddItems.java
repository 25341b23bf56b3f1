/*
 * Command that adds the items of an AddInfo to the model and makes them the whole selection, and
 * on undo removes them again and restores the selection from before the add.
 */
package jeeb.lib.sketch.kernel.undo;

import java.util.Collection;
import java.util.HashSet;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchModel;

public class UndoableAddItems implements UndoableCommand
{
  private int id;
  private SketchController controller;
  private SketchModel sketchModel;
  private AddInfo info;
  private Collection<Item> previousSelection;
  
  public UndoableAddItems (SketchController controller, SketchModel sketchModel, AddInfo info)
      throws Exception
  {
    this.controller = controller;
    this.sketchModel = sketchModel;
    this.info = info;

	// Copied at construction, so it holds the selection as it was before execute; execute
	// deselects it and undo selects it again.
	previousSelection = new HashSet<Item> (sketchModel.getSelection ());
	sketchModel.getUndoManager ().add (this);	
  }
  
  @Override
  public int execute () throws Exception
  {
    // A null info still registers the command; execute then returns 1 and undo does nothing.
    if (info == null)
      return 1;
    
	sketchModel.changeSelection (controller, null, previousSelection);
	sketchModel.addItems (controller, info);
	sketchModel.changeSelection (controller, info.getItems (), null);
	return 0;
  }
  
  @Override
  public char undo () throws Exception
  {
    if (info == null)
      return 'n';
	
	// Items are deselected before they are removed, the reverse of execute, which adds them and
	// then selects them.
	sketchModel.changeSelection (controller, null, info.getItems ());
	sketchModel.removeItems (controller, info.getItems ());
	sketchModel.changeSelection (controller, previousSelection, null);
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
    return "UndoableAddItems#" + id + " info=" + info;
  }
}
