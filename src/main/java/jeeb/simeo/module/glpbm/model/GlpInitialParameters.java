/*
 * Builds the starting scene for a GLpbm project from these settings: either a flat bare-soil
 * rectangle of the given extents, or a scene that the model loads from initFileName.
 * buildInitScene must run before getInitScene, which returns null until then.
 */
package jeeb.simeo.module.glpbm.model;

import capsis.kernel.AbstractSettings;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Log;
import jeeb.lib.util.Vertex3d;
import jeeb.workspace.gl5.gui.GLSettingsAuto;

/**
 * A GLpbm initial parameters.
 * 
 */
public class GlpInitialParameters extends AbstractSettings implements InitialParameters, Serializable {

	public boolean initBareSoil;
	public double initXExtension;
	public double initYExtension;
	public String initFileName;
	public GLSettingsAuto greenlabSettings;

	/**
	 * Stays null until buildInitScene succeeds.
	 */
	private GlpScene initialScene;

	@Override
	public void buildInitScene(GModel model) throws Exception {

		// Extensions of 100 and 50 give corners (0,0), (100,0), (100,50) and (0,50) at altitude 0,
		// and initFileName is not read.
		if (initBareSoil) {

			double altitude = 0d;
			double x0 = 0d, y0 = 0d;
			double x1 = x0 + initXExtension;
			double y1 = y0 + initYExtension;

			// The corners are added in order around the rectangle.
			List<Vertex3d> vertices = new ArrayList<Vertex3d>();
			vertices.add(new Vertex3d(x0, y0, altitude));
			vertices.add(new Vertex3d(x1, y0, altitude));
			vertices.add(new Vertex3d(x1, y1, altitude));
			vertices.add(new Vertex3d(x0, y1, altitude));

			// Create an initialScene with these vertices
			initialScene = new GlpScene();
			initialScene.setTerrainVertices(vertices);
			initialScene.setAltitude(altitude);

		} else {
			try {
				// The cast needs a GlpModel. The loaded terrain is the bounding rectangle of the
				// file's plants.
				initialScene = ((GlpModel) model).loadInitialScene(initFileName);
			} catch (Exception e) {
				Log.println(Log.ERROR, "GlpInitialDialog.okAction ()", "could not load inventory file", e);
				// The exception is rethrown so the caller sees the failure, and initialScene is
				// left unchanged.
				throw e;
			}

		}

	}

	@Override
	public GScene getInitScene() {
		return initialScene;
	}

}
