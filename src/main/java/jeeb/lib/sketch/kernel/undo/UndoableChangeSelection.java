/*
 * Command that selects one group of items and deselects another in a single model call, and undoes
 * it by making the same call with the two groups swapped. Either group may be null. A command
 * whose groups are both null or empty is not registered, yet the entry method in UndoManager still
 * calls its execute.
 */
package jeeb.lib.sketch.kernel.undo;

import java.util.ArrayList;
import java.util.Collection;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchModel;

public class UndoableChangeSelection implements UndoableCommand
{
	public static final String RESET = "reset";
	public static final String SELECT = "select";
	public static final String DESELECT = "deselect";
	
	private int id;
	
	private SketchController controller;
	private SketchModel sketchModel;
	
	private Collection<Item> itemsToBeSelected;
	private Collection<Item> itemsToBeDeselected;
	
	public UndoableChangeSelection (SketchController controller, SketchModel sketchModel, Collection<Item> itemsToBeSelected, Collection<Item> itemsToBeDeselected) throws Exception
	{
		this.controller = controller;
		this.sketchModel = sketchModel;
		
		// The groups are copied into new lists, so later changes to the caller's collections, such
		// as the model's live selection passed by undoableSelect, do not alter what undo restores.
		if (itemsToBeSelected != null)
			this.itemsToBeSelected = new ArrayList<Item> (itemsToBeSelected);
		if (itemsToBeDeselected != null)
			this.itemsToBeDeselected = new ArrayList<Item> (itemsToBeDeselected);
		
		if ( (itemsToBeSelected == null || itemsToBeSelected.isEmpty ()) && (itemsToBeDeselected == null || itemsToBeDeselected.isEmpty ()))
			return;
		
		sketchModel.getUndoManager ().add (this);
	}
	
	@Override
	public int execute () throws Exception
	{
		// Return codes: 1 when both groups are null, 2 when both are non-null and empty, 0 after
		// the change. A null group paired with an empty one falls through to changeSelection.
		if (itemsToBeSelected == null && itemsToBeDeselected == null)
			return 1;
		
		if (itemsToBeSelected != null && itemsToBeDeselected != null && itemsToBeSelected.isEmpty () && itemsToBeDeselected.isEmpty ())
			return 2;
		sketchModel.changeSelection (controller, itemsToBeSelected, itemsToBeDeselected);
		return 0;
	}
	
	@Override
	public char undo () throws Exception
	{
		if (itemsToBeSelected == null && itemsToBeDeselected == null)
			return 'n';
		
		if (itemsToBeSelected != null && itemsToBeDeselected != null && itemsToBeSelected.isEmpty () && itemsToBeDeselected.isEmpty ())
			return 'n';
		
		// Swapping the arguments reverses the change: select {c}, deselect {a, b} is undone by
		// select {a, b}, deselect {c}.
		sketchModel.changeSelection (controller, itemsToBeDeselected, itemsToBeSelected);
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
		return "UndoableChangeSelection#" + id + " itemsToBeSelected=" + (itemsToBeSelected == null ? 0 : itemsToBeSelected.size ())
				+ " itemsToBeDeselected=" + (itemsToBeDeselected == null ? 0 : itemsToBeDeselected.size ());
	}
}
