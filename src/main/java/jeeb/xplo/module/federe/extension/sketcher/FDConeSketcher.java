package jeeb.xplo.module.federe.extension.sketcher;

import java.util.Collection;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.vecmath.Matrix4f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Translator;
import jeeb.xplo.module.federe.model.FDDensityArchiNode;
import jeeb.xplo.module.federe.model.FDDensityData;

/**
 * The preferred sketcher of the federe density nodes: each node is drawn as a truncated cone
 * along its geometry, its base radius half the width of its base lath, its top radius half the
 * width of its top lath (the geometry's width when the node has no lath).
 */
public class FDConeSketcher extends Sketcher {

	private static final int SIDES = 12;

	public FDConeSketcher() {
	}

	public FDConeSketcher(Object referent) {
		super(referent);
	}

	@Override
	public boolean matchWith(Object referent) {
		if (!(referent instanceof Collection) || ((Collection<?>) referent).isEmpty()) return false;
		for (Object o : (Collection<?>) referent) {
			if (!(o instanceof FDDensityArchiNode)) return false;
		}
		return true;
	}

	@Override
	public String getName() {
		return Translator.swap("FDConeSketcher");
	}

	@Override
	public String getAuthor() {
		return "";
	}

	@Override
	public String getDescription() {
		return Translator.swap("FDConeSketcher.description");
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public InstantPanel getInstantPanel() {
		return null;
	}

	/** Half the width of the lath, or the default when there is no lath. */
	private static float radius(java.util.List<FDDensityData.DensitySample> lath, float defaultRadius) {
		if (lath == null || lath.isEmpty()) return defaultRadius;
		return Math.abs(lath.get(lath.size() - 1).r12 - lath.get(0).r11) / 2f;
	}

	@Override
	protected int createSceneDisplayList(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		int list = gl.glGenLists(1);
		gl.glNewList(list, GL2.GL_COMPILE);
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, getGLMode(gl));
		gl.glColor3f(0.6f, 0.45f, 0.25f);
		for (Item item : this.<Item> getItems()) {
			if (!(item instanceof FDDensityArchiNode)) continue;
			FDDensityArchiNode node = (FDDensityArchiNode) item;
			SimpleGeometry g = node.getGeometry();
			if (g == null || g.getTransformation() == null) continue;
			float length = (float) node.getLength();
			float width = (float) node.getWidth() / 2f;
			float rb = radius(node.densitySampleBase, width);
			float rt = radius(node.densitySampleTop, rb);

			Matrix4f m = g.getTransformation();
			float[] mat = { m.m00, m.m10, m.m20, m.m30, m.m01, m.m11, m.m21, m.m31, m.m02, m.m12, m.m22, m.m32,
					m.m03, m.m13, m.m23, m.m33 };
			gl.glLoadName(item.getItemId());
			gl.glPushMatrix();
			gl.glMultMatrixf(mat, 0);
			gl.glBegin(GL2.GL_QUAD_STRIP);
			for (int i = 0; i <= SIDES; i++) {
				double a = 2 * Math.PI * i / SIDES;
				float c = (float) Math.cos(a);
				float s = (float) Math.sin(a);
				gl.glNormal3f(0, c, s);
				gl.glVertex3f(0, rb * c, rb * s);
				gl.glVertex3f(length, rt * c, rt * s);
			}
			gl.glEnd();
			gl.glPopMatrix();
		}
		gl.glEndList();
		return list;
	}

}
