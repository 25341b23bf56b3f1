package jeeb.lib.sketch.gui;

/**
 * A saved point of view of a Panel3DHandler, to be given back to it later.
 */
public interface HandlerCamera {

	public void restore(Panel3DHandler handler);

}
