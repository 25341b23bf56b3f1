package jeeb.xplo.extension.sketcher;

import javax.media.opengl.GLAutoDrawable;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.NurbsGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.util.InstantPanel;

/**
 * Base of the sketchers drawing the nodes of a type as nurbs surfaces: before drawing, each node
 * of the type gets the nurbs geometry of its geometry (getNurbsGeometry), whose mesh is drawn as
 * in MeshSketcher2.
 */
public abstract class NurbsSketcher extends MeshSketcher2 {

	public NurbsSketcher() {
	}

	public NurbsSketcher(Object referent) throws Exception {
		super(referent);
	}

	/** The nurbs geometry of the node having the given geometry. */
	protected abstract NurbsGeometry getNurbsGeometry(SimpleGeometry currentSimpleGeometry);

	@Override
	public InstantPanel getInstantPanel() {
		if (instantPanel == null) {
			instantPanel = new NurbsSketcherPanel(this);
		}
		return instantPanel;
	}

	@Override
	public int createSceneDisplayList(GLAutoDrawable drawable) {
		ArchiTree tree = ((ArchiModel) getModel()).getArchiTree();
		if (tree != null) {
			try {
				for (Object o : tree.getNodes(sketchType)) {
					ArchiNode node = (ArchiNode) o;
					if (node.getGeometry() != null) {
						node.setGeometry(getNurbsGeometry(node.getGeometry()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.createSceneDisplayList(drawable);
	}

}
