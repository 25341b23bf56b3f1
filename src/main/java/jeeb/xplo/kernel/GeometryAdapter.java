package jeeb.xplo.kernel;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.structure.geometry.builder.ArchiGeomBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;

/**
 * Holds the geometry builder and the mesh builder of an ArchiModel. On the fly, it computes the
 * geometry and the meshes of the architecture again each time the model is initialized or its
 * nodes or their attributes change (but for the items.updated events that this computing sends).
 */
public class GeometryAdapter implements SketchListener {

	private ArchiModel model;
	private ArchiGeomBuilder geometryBuilder;
	private MeshBuilder meshBuilder;
	private boolean onTheFly;
	private boolean computing;

	public GeometryAdapter(ArchiModel model, ArchiGeomBuilder geometryBuilder, MeshBuilder meshBuilder) {
		this.model = model;
		this.geometryBuilder = geometryBuilder;
		this.meshBuilder = meshBuilder;
		model.addSketchListener(this);
	}

	public ArchiGeomBuilder getGeometryBuilder() {
		return geometryBuilder;
	}

	public void setGeometryBuilder(ArchiGeomBuilder geometryBuilder) {
		this.geometryBuilder = geometryBuilder;
	}

	public MeshBuilder getMeshBuilder() {
		return meshBuilder;
	}

	public void setMeshBuilder(MeshBuilder meshBuilder) {
		this.meshBuilder = meshBuilder;
	}

	public boolean isOnTheFly() {
		return onTheFly;
	}

	public void setOnTheFly(boolean onTheFly) {
		this.onTheFly = onTheFly;
	}

	@Override
	public void sketchHappening(SketchEvent e) {
		if (!onTheFly || computing || model.getScene() == null) {
			return;
		}
		String t = e.getType();
		if (t.equals("model.initialized") || t.equals("items.added") || t.equals("items.removed")
				|| t.equals("items.updated") || t.equals(ArchiModel.ATTRIBUTE_UPDATED)
				|| t.equals(ArchiModel.ATTRIBUTE_EDITED) || t.equals(ArchiModel.ATTRIBUTE_REMOVED)) {
			computing = true;
			try {
				model.computeGeometry();
				model.computeMesh();
			} finally {
				computing = false;
			}
		}
	}

}
