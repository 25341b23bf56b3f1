package jeeb.lib.structure.geometry.builder;

import java.io.Serializable;

/**
 * The object (e.g. a node) that a geometry constraint bounds.
 */
public abstract class ConstrainedObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public Object parent;

	public ConstrainedObject(Object parent) {
		this.parent = parent;
	}

	/** Sets the constraint up once the geometry of the parent is computed. */
	public abstract void initConstraint(GeometryConstraint constraint);

}
