/*
 * Settings for loading one organ type's mesh: source file, loading kind, scale, precision and
 * material.
 */
package jeeb.workspace.gloups.kernel;

import java.io.Serializable;

import jeeb.lib.structure.geometry.mesh.MeshMaterial;

public class GLMeshParameter implements Serializable
{
	enum GLMeshType{
		MEASUREMENT, SYMBOL};

	public String filename;
	public float precisison;
	public float scale = 1.0f;
	public MeshMaterial material;
	public GLMeshType type;
}
