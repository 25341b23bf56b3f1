package jeeb.lib.structure;

import jeeb.lib.structure.geometry.nurbs.Nurbs;

/**
 * A mesh geometry whose mesh is the surface of a Nurbs, in the node's local coordinates.
 */
public class NurbsGeometry extends MeshGeometry {

	private static final long serialVersionUID = 1L;

	private Nurbs nurbs;

	/** A geometry with the placement and sizes of the given one and the surface of the nurbs. */
	public NurbsGeometry(SimpleGeometry g, Nurbs nurbs) {
		super(g);
		this.nurbs = nurbs;
		setMesh(nurbs.getMesh());
	}

	public Nurbs getNurbs() {
		return nurbs;
	}

	/** Rebuilds the mesh from the nurbs, after its control points changed. */
	public void updateMesh() {
		setMesh(nurbs.getMesh());
	}

}
