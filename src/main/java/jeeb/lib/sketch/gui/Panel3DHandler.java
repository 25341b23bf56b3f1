package jeeb.lib.sketch.gui;

import java.util.Collection;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.swing.Action;

import jeeb.lib.util.ToggleToolBar;
import jeeb.lib.util.Vertex3d;

/**
 * Drives a Panel3D: sets the camera (preRender), holds the tools (a toolbar of actions, one
 * HandlerTool at a time) and gets the picking results.
 */
public interface Panel3DHandler {

	public Panel3D getPanel3D();

	public ToggleToolBar getToolBar(boolean handlingTools, boolean selectionTools,
			boolean movingTools, boolean addingTools, boolean editionTools, boolean allExcept3D);

	public ToggleToolBar getToolBar();

	public Action getDefaultAction();

	public Collection<Action> getActions();

	public void setHandlerTool(HandlerTool handlerTool);

	public HandlerTool getHandlerTool();

	public void init(GLAutoDrawable drawable);

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

	/** Sets the projection and modelview matrices, before the sketchers draw. */
	public void preRender(GLAutoDrawable drawable);

	/** After the sketchers drew (e.g. overlays). */
	public void postRender(GLAutoDrawable drawable);

	public void processSelection(GL2 gl, Collection<SelectionHit> selectionHits, Vertex3d worldPosition);

	/** Views along the axes. */
	public void xView();

	public void yView();

	public void zView();

	/** Takes the panel's point of view centre as the scene centre. */
	public void resetSceneCenter();

	public HandlerCamera getCamera();

	public void setCamera(HandlerCamera camera);

}
