package jeeb.lib.formats;

import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * A loader that reads one mesh from a file.
 */
public interface MeshFileLoader {

	/** Reads the file and returns the mesh, or null if it could not be read. */
	public Mesh load();

}
