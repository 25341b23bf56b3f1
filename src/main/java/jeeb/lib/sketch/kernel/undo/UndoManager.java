/*
 * Keeps two stacks of commands so sketch edits can be undone and redone, and offers one entry
 * method per kind of edit. Each entry method builds a command whose constructor registers it here
 * through add, then runs its execute. add clears the redo stack, so any new edit discards what
 * could have been redone. undo moves commands from the undo stack to the redo stack and redo moves
 * them back, and both treat the commands between an EndMark and a BeginMark as one step.
 */
package jeeb.lib.sketch.kernel.undo;

import java.util.Collection;
import java.util.Map;
import java.util.Stack;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.util.SketchTools;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

public class UndoManager
{
  /**
   * Both stacks are created lazily by add, so they stay null until the first command is
   * registered.
   */
  private Stack<UndoableCommand> undoStack;
  private Stack<UndoableCommand> redoStack;
  private TicketDispenser actionIdDispenser = new TicketDispenser ();
  
  private SketchModel sketchModel;
  
  public UndoManager (SketchModel sketchModel)
  {
    this.sketchModel = sketchModel;
  }
  
  public void clearMemory ()
  {
    // Before the first add both stacks are null; the NullPointerException that follows is
    // swallowed, so the call then does nothing.
    try
    {
      undoStack.clear ();
      redoStack.clear ();
    }
    catch (Exception e) {}
  }
  
  public void add (UndoableCommand action)
  {
    if (undoStack == null)
      undoStack = new Stack<UndoableCommand> ();
    if (redoStack == null)
      redoStack = new Stack<UndoableCommand> ();
    
    // Each command gets its id here, before it goes on the stack; the commands print it in their
    // toString.
    action.setId (actionIdDispenser.next ());
    
    undoStack.push (action);
    redoStack.clear ();
  }
  
  // returns '0' if nothing to undo, 'b' at a begin mark, 'n' otherwise
  public char undo ()
  {
    if (undoStack == null || undoStack.isEmpty ())
      return '0';
    
    UndoableCommand action = undoStack.pop ();
    singleUndo (action);
    
    // Popping an EndMark starts a group: undo is called again until the matching BeginMark returns
    // 'b'. A nested EndMark runs its own loop and returns 'n', so the outer loop goes on. Example:
    // undo stack Begin, A, B, End with End on top undoes End, B, A, Begin in that order and
    // returns 'n'.
    if (action instanceof BeginMark)
      return 'b';
    else if (action instanceof EndMark)
    {
      char ret = ' ';
      do
      {
        ret = undo ();
      } while (ret != 'b');
    }
    return 'n';
  }
  
  private void singleUndo (UndoableCommand action)
  {
    try
    {
      action.undo ();
    }
    catch (Exception e)
    {
      Log.println (Log.ERROR, "UndoManager.singleUndo ()", "exception", e);
      MessageDialog.print (this, Translator.swap ("UndoManager.couldNotUndoCommandDueToException") + e);
    }
    // The command goes on the redo stack even when its undo threw, after the error is logged and
    // shown, so a command moves between the stacks either way.
    redoStack.push (action);
  }
  
  // returns '0' if nothing to redo, 'e' at an end mark, 'n' otherwise
  public char redo ()
  {
    if (redoStack == null || redoStack.isEmpty ())
      return '0';
    
    UndoableCommand action = redoStack.pop ();
    singleRedo (action);
    
    // Mirror of undo: singleUndo left a group on the redo stack with its BeginMark on top, so
    // popping it redoes commands until the EndMark returns 'e'.
    if (action instanceof EndMark)
      return 'e';
    else if (action instanceof BeginMark)
    {
      char ret = ' ';
      do
      {
        ret = redo ();
      } while (ret != 'e');
    }
    
    return 'n';
  }
  
  private void singleRedo (UndoableCommand action)
  {
    try
    {
      action.redo ();
    }
    catch (Exception e)
    {
      Log.println (Log.ERROR, "UndoManager.singleRedo ()", "exception", e);
      MessageDialog.print (this, Translator.swap ("UndoManager.couldNotRedoCommandDueToException") + e);
    }
    undoStack.push (action);
  }

  public void undoableAddItems (SketchController controller, AddInfo info) throws Exception
  {
    new UndoableAddItems (controller, sketchModel, info).execute ();
  }

  public void undoableRemoveItem (SketchController controller, Item item) throws Exception
  {
    undoableRemoveItems (controller, SketchTools.inSet(item));
  }

  public void undoableRemoveItems (SketchController controller, Collection<Item> items) throws Exception
  {
    new UndoableRemoveItems (controller, sketchModel, items).execute ();
  }
  
  public void undoableChangeSelection (SketchController controller, Collection selectedItems, Collection deselectedItems)
      throws Exception
  {
    new UndoableChangeSelection (controller, sketchModel, selectedItems, deselectedItems).execute ();
  }
  
  public void undoableResetSelection (SketchController controller) throws Exception
  {
    // With nothing selected no command is created; otherwise the whole current selection is
    // deselected and nothing is selected.
    if (sketchModel.getSelection ().isEmpty ())
      return;
    undoableChangeSelection (controller, null, sketchModel.getSelection ());
  }
  
  public void undoableSelect (SketchController controller, Item i) throws Exception
  {
    // Replaces the selection: with selection {a, b} and i = c the command selects {c} and
    // deselects {a, b}.
    undoableChangeSelection (controller, SketchTools.inSet(i), sketchModel.getSelection ());
  }
  
  public void undoableDeselect (SketchController controller, Item i) throws Exception
  {
    // Deselecting an item that is not selected records no command.
    if (!sketchModel.isSelected (i))
      return;
    undoableChangeSelection (controller, null, SketchTools.inSet(i));
  }
  
  public void undoableMoveItems (SketchController controller, Collection<Item> items, Map<Item, Vertex3d> originalLocations, double vx,
      double vy) throws Exception
  {
    new UndoableMoveItems (controller, sketchModel, items, originalLocations, vx, vy).execute ();
  }
  
  public void undoableChangeList (SketchController controller, AddInfo addInfo) throws Exception
  {
      // Selection is frozen only around the execute of the change, which removes the items and
      // adds them back.
      sketchModel.setSelectionFrozen (true);
      
      new UndoableChangeList (controller, sketchModel, addInfo).execute ();
      
      sketchModel.setSelectionFrozen (false);
  }
}
