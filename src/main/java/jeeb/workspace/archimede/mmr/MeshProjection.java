package jeeb.workspace.archimede.mmr;

import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.workspace.archimede.configuration.MmrConfig;

/**
 * Projection of a mesh on the pixels of the MMR plot (see archimedes.mmr.MeshProjection).
 */
public class MeshProjection extends jeeb.workspace.archimedes.mmr.MeshProjection {

	/**
	 * The pixels covered by the mesh seen in the given direction, on the image of the
	 * configuration (origin at the plot minimum, configured image and pixel sizes).
	 */
	public ArrayList<Pixel> projectOnGround(Mesh mesh, int id, Vector3f direction, MmrConfig cfg) {
		Point3f origin = new Point3f(cfg.getScene().getPlot().getMin());
		return projectOnGround(mesh, id, direction, origin, cfg.getImgSize().x, cfg.getImgSize().y,
				(float) cfg.getPixelSize().x, (float) cfg.getPixelSize().y);
	}

}
