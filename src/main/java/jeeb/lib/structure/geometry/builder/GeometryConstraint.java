package jeeb.lib.structure.geometry.builder;

import java.io.Serializable;

/**
 * A constraint on the geometry of the nodes holding it (in their GeometricalConstraint
 * attribute). Once the geometry is computed, the builder hands it to its constrained object.
 */
public abstract class GeometryConstraint implements Serializable {

	private static final long serialVersionUID = 1L;

	protected ConstrainedObject constrained;

	public GeometryConstraint(ConstrainedObject constrained) {
		this.constrained = constrained;
	}

	public ConstrainedObject getConstrainedObject() {
		return constrained;
	}

	/** Lets the constrained object set the constraint up (e.g. compute its volume). */
	public void init() {
		constrained.initConstraint(this);
	}

}
