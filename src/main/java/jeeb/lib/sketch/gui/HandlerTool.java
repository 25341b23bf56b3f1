package jeeb.lib.sketch.gui;

import java.util.Collection;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import jeeb.lib.util.Vertex3d;

/**
 * The current tool of a Panel3DHandler (orbit, pan, select...): it listens to the mouse of the
 * drawable it is given in init () and receives the GL callbacks and the picking results.
 */
public interface HandlerTool {

	public void init(GLAutoDrawable drawable);

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

	public void preRender(GLAutoDrawable drawable);

	public void postRender(GLAutoDrawable drawable);

	/** The items picked by Panel3D.select (), and the world position under the pointer. */
	public void processSelection(GL2 gl, Collection<SelectionHit> selectionHits, Vertex3d worldPosition);

	/** The tool is replaced: it stops listening. */
	public void dispose();

}
