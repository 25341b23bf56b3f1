package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners;

/**
 * Thrown when a listener is added a second time.
 */
public class DuplicatedListenerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DuplicatedListenerException() {
		super("Listener already added");
	}

}
