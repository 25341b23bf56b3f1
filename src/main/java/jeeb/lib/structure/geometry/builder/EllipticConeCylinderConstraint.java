/*
 * Ties a constrained object to an elliptic cone-cylinder shape; GeometryConstraint.init hands this
 * constraint to the object, which reads the shape through getCylinder.
 */
package jeeb.lib.structure.geometry.builder;

import jeeb.lib.structure.geometry.util.EllipticConeCylinder;

/**
 * A constraint bounding an object by an elliptic cone-cylinder.
 */
public class EllipticConeCylinderConstraint extends GeometryConstraint {

	private static final long serialVersionUID = 1L;

	private EllipticConeCylinder cylinder;

	public EllipticConeCylinderConstraint(ConstrainedObject constrained, EllipticConeCylinder cylinder) {
		super(constrained);
		this.cylinder = cylinder;
	}

	public EllipticConeCylinder getCylinder() {
		return cylinder;
	}

}
