package jeeb.lib.sketch.kernel.undo;

/**
 * Put in the UndoManager around a group of commands (BeginMark first, EndMark last) to undo and
 * redo them as a single step. It changes nothing itself.
 */
public class EndMark implements UndoableCommand {

	private int id;

	@Override
	public int execute() {
		return 0;
	}

	@Override
	public char undo() {
		return 'n';
	}

	@Override
	public char redo() {
		return 'n';
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return "EndMark#" + id;
	}
}
