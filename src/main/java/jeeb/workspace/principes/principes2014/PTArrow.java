/*
 * Builds one spear (arrow) frond on a stem. Each update draws a length from a Gaussian around
 * parameter curves taken at the bearer's position on the stem, and creates elements on the first
 * call only. It then tapers diameters along the elements, stores each element's volume and
 * biomass, and applies the bending angle. The random draws use the generator held by the bearer's
 * PTStem complex.
 */
package jeeb.workspace.principes.principes2014;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;

/**
 * Classe representant les fleches du palmier
 *
 */
public class PTArrow extends PTArchiNode {
	
	final int topDiameter = 1;
	private int nbElement;
	private double length;
	/**
	 * Relative diameter along the arrow, by percent of its length: 1 at the base (0) and 0.1 at
	 * the tip (100).
	 */
	static final PiecewiseFunction arrowShape = new PiecewiseFunction(true);
	static {
		arrowShape.addControlPoint(new Point2D.Double(0, 1));
		arrowShape.addControlPoint(new Point2D.Double(100, 0.1));
	};

	public PTArrow(PTPlant plant, float initAge) {
		super(plant, initAge);
		type = PTPlant.ARROW;
	}

	public void updateGeometry(final float currentPlantAge){
		
		final PTParameter param =getParam();
		
		// The position is made 1-based before it is used to evaluate the length and diameter
		// curves.
		final int positionOnStem = getBearer().getPositionInComplex()+1;
		
		final Random random= ((PTStem)getBearer().getComplex()).randomGeom;

		length = PTUtil.gaussianSimulation(getParam().arrowFrondParameter.arrow_frond_length.evaluate(positionOnStem), getParam().arrowFrondParameter.arrow_frond_length_std.evaluate(positionOnStem), random);
		setLength(length);

		// Elements are created only once; later calls redraw the length but keep the same
		// elements.
		if(!hasLinkedComponents()){
			// For example, a length of 45 with a unit of 10 gives 4 elements; any length shorter
			// than one unit still gets 1.
			nbElement = (int)(length/getParam().palmTreeParameter.palm_geometry_length_unit1); 
			if(nbElement==0) {
				nbElement=1;
			}

			try {
				for(int i=0;i<nbElement;i++){
					addComponent(new ArchiNode(PTPlant.ARROW_ELEMENT));
				}

			} catch (Exception e){e.printStackTrace();}
		} 
                
		set(ArchiNode.defaultRotBearerYAttribute, param.arrowFrondParameter.arrow_frond_insertion_angle);
		
		final Collection<ArchiNode> arrowElem = getLinkedComponents();

		double baseDiameter = param.arrowFrondParameter.arrow_frond_diameter.evaluate(getBearer().getPositionInComplex()+1);

		double elementNb = arrowElem.size();
		int position = 1;
		for(final ArchiNode e : arrowElem){
			// With 4 elements, the widths are taken at 25, 50, 75 and 100 percent, so the last one
			// is 0.1 of the base diameter.
			final double currentDiameter = baseDiameter * arrowShape.evaluate(((double)position)/elementNb*100);
			e.setWidth(currentDiameter);
			// The position is clamped to elementNb, so the last element's top diameter equals its
			// own diameter.
			final double nextDiameter = baseDiameter * arrowShape.evaluate(Math.min(position+1, elementNb)/elementNb*100);

			double currentRadius = currentDiameter/2.0d;
			double nextRadius = nextDiameter/2.0d;
			// Frustum volume: height (length/elementNb) × π/3 × (r1² + r2² + r1·r2).
			double volume = (length/elementNb)*(Math.PI/3)*(Math.pow(currentRadius,2)+Math.pow(nextRadius,2)+currentRadius*nextRadius);
			double biomass = volume/1000d*param.palmTreeParameter.palm_spear_density;
			e.set("Volume", volume);
			e.set("Biomass", biomass);
			
			position++;
		}

		try{
			PTUtil.computeTransformation( this, param.arrowFrondParameter.arrow_frond_bending_angle, null, ArchiNode.defaultOrthotropyAttribute,
					 length, length/nbElement, 1, 1.0, null);
		}
		catch (Exception e){e.printStackTrace();}
	}
}
