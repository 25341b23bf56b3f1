package jeeb.lib.sketch.kernel.undo;

/**
 * A change of a SketchModel that the UndoManager can undo and redo. It registers itself to the
 * UndoManager when built; execute () then does it the first time.
 */
public interface UndoableCommand {

	/** Does the change, returns 0 if done. */
	public int execute() throws Exception;

	public char undo() throws Exception;

	public char redo() throws Exception;

	public void setId(int id);

	public int getId();

}
