/*
 * Builds an arrow organ's geometry: a length drawn from a Gaussian around per-position parameters,
 * a chain of elements created once, widths tapering along that chain, and a bending transform over
 * the whole length.
 */
package jeeb.workspace.principes.principes2013;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;

public class PTArrow extends PTArchiNode {
	final int topDiameter = 1;

	private int nbElement;
	private double length;

	/**
	 * Width profile over the percentage of arrow length: factor 1 at 0 and 0.1 at 100, multiplied
	 * by the base diameter for each element.
	 */
	static final PiecewiseFunction arrowShape;
	static {
		arrowShape = new PiecewiseFunction(true);
		arrowShape.addControlPoint(new Point2D.Double(0, 1));
		arrowShape.addControlPoint(new Point2D.Double(100, 0.1));
	}

	public PTArrow(PTPlant plant, float initAge) {
		super(plant, initAge);
		this.type = PTPlant.ARROW;
	}

	@Override
	public void updateGeometry(float currentPlantAge) {
		// get internal parameter
		PTParameter param = getParam();
		int positionOnStem = getBearer().getPositionInComplex() + 1; // diff
																		// between
																		// position
																		// in
																		// complex
																		// and
																		// functions
		Random random = ((PTStem) this.getBearer().getComplex()).randomGeom;

		// simulate length
		this.length = PTUtil.gaussianSimulation(getParam().arrowFrondParameter.arrow_frond_length
				.evaluate(positionOnStem),
				getParam().arrowFrondParameter.arrow_frond_length_std.evaluate(positionOnStem), random);
		this.setLength(this.length);

		// if mesh is not already initialised
		if (!this.hasLinkedComponents()) {
			// compute number of element in the arrow
			nbElement = (int) (this.length / getParam().palmTreeParameter.palm_geometry_length_unit1);

			// create mesh
			try {
				for (int i = 0; i < nbElement; i++) {
					this.addComponent(new ArchiNode(PTPlant.ARROW_ELEMENT));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// set insertion angle
		this.set(ArchiNode.defaultRotBearerYAttribute, param.arrowFrondParameter.arrow_frond_insertion_angle);

		// Get mesh and set width/height
		Collection<ArchiNode> arrowElem = this.getLinkedComponents();
		double baseDiameter = param.arrowFrondParameter.arrow_frond_diameter.evaluate(getBearer().getPositionInComplex() + 1);

		// Positions start at 1 so that the last element reaches the 100 end of the shape; with 4
		// elements the shape inputs are 25, 50, 75 and 100.
		int position = 1;
		double elementNb = arrowElem.size();
		for (ArchiNode e : arrowElem) {
			// compute diameter value
			e.setWidth(baseDiameter * arrowShape.evaluate((position / elementNb) * 100.0));
			position++;
		}

		// compute the shape of the arrow (bending)
		try {
			// Bending runs over the full length in steps of one element length, with direction
			// factor 1 and neither a std function nor a random source.
			PTUtil.computeTransformation(this, param.arrowFrondParameter.arrow_frond_bending_angle, null,
					ArchiNode.defaultOrthotropyAttribute, length, length / nbElement, 1, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

}
