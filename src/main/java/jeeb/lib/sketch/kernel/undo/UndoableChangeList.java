/*
 * Command that replaces a set of items in the model with the versions described by a given
 * AddInfo, by removing those items and adding them back from it. At construction it takes the
 * model's AddInfo for the same items, and undo removes the items again and re-adds that snapshot.
 * Redo just repeats execute. The entry method in UndoManager freezes the selection around the
 * first execute.
 */
package jeeb.lib.sketch.kernel.undo;

import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.Log;

public class UndoableChangeList implements UndoableCommand
{
  private int id;
  
  private SketchController controller;
  
  private SketchModel sketchModel;
  
  private Type originalType;
  
  private AddInfo addInfo;
  private AddInfo undoAddInfo;
  
  public UndoableChangeList (SketchController controller, SketchModel sketchModel, AddInfo addInfo) throws Exception
  {
    // These three checks only log warnings; construction goes on in each case.
    if (addInfo == null)
      Log.println (Log.WARNING, "UndoableChangeList.c ()", "addInfo == null"  );
    if (addInfo != null && addInfo.getItems () == null)
      Log.println (Log.WARNING, "UndoableChangeList.c ()", "addInfo.getAbstractItems() == null"  );
    if (addInfo != null && addInfo.getItems () != null && addInfo.getItems ().isEmpty ())
      Log.println (Log.WARNING, "UndoableChangeList.c ()", "addInfo.getAbstractItems().isEmpty ()"  );
    
    this.controller = controller;
    this.sketchModel = sketchModel;
    this.addInfo = addInfo;
    
    // A null or empty AddInfo leaves the command unregistered and undoAddInfo null; execute then
    // returns 1 or 2 and undo does nothing.
    if (addInfo == null || addInfo.isEmpty ())
      return;
    
    // current state of the items, restored on undo
    undoAddInfo = sketchModel.getAddInfo (addInfo.getItems ());
    
    sketchModel.getUndoManager ().add (this);
  }
  
  @Override
  public int execute () throws Exception
  {
    if (addInfo == null)
    	return 1;
    if (addInfo.isEmpty ())
    	return 2;
    // Both execute and undo remove the items listed in addInfo and then add from one of the two
    // descriptions, so the same items are swapped back and forth between the new and the recorded
    // state.
    sketchModel.removeItems (controller, addInfo.getItems ());
    sketchModel.addItems (controller, this.addInfo);
    return 0;
  }
  
  @Override
  public char undo () throws Exception
  {
    if (addInfo == null)
      return 'n';
    if (addInfo.isEmpty ())
      return 'n';
    
    sketchModel.removeItems (controller, addInfo.getItems ());
    sketchModel.addItems (controller, this.undoAddInfo);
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
    return "UndoableChangeList#" + id + " addInfo=" + addInfo;
  }
}
