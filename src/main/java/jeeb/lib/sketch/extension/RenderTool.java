package jeeb.lib.sketch.extension;

import javax.swing.JDialog;
import javax.swing.JFrame;

import capsis.kernel.GScene;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Vertex3d;

/**
 * An extension rendering a scene with another program, seen from a point of view. Its class has
 * a static matchWith (Object referent) telling which scenes it can render.
 */
public interface RenderTool {

	public void init(GScene scene) throws Exception;

	/** The point of view: eye and target. */
	public void setPov(Vertex3d eyePoint, Vertex3d targetPoint);

	/** The options dialog, null if none. */
	public AmapDialog initUI(JFrame parent);

	/** The options dialog, null if none. */
	public AmapDialog initUI(JDialog parent);

	public void activate();

	/** Does the rendering, returns 0 if ok. */
	public int execute() throws Exception;

}
