/*
 * Models one stem internode and the fronds, arrow fronds and inflorescences it carries, rebuilt
 * from its age in one of two ways. computeFinalTopology clears and regenerates every ramification
 * in one pass, while updateTopology adds and removes them step by step. Both set the currentAge
 * field that updateGeometry reads, so a topology call must come first at each age.
 */
package jeeb.workspace.principes.principes2013;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.workspace.principes.PTParameter.StructureComplexity;

/**
 * 
 * Classe représentant le métamère du stipe, ie un entre-noeud
 *
 */
public class PTMetamer extends PTArchiNode {

	/**
	 * Age in the internode's own years, 1 in the year it was created; set only by the two topology
	 * methods.
	 */
	private float currentAge ; 

	public PTMetamer(PTPlant plant, float initAge) {
		super(plant, initAge);
		type = PTPlant.INTERNODE ;

	}

	public void removeRamifications() {
		// suppression de toutes les ramifications
		ArrayList<ArchiNode> Ramifications =  getRamifications();

		for (ArchiNode r : Ramifications)  {
			r.selfRemove();
		}
	}

	public void removeArrows() {
		// Only children of type ARROW go; fronds and inflorescences stay.
		ArrayList<ArchiNode> Ramifications =  getRamifications(new EqualTypeCondition(PTPlant.ARROW));

		for (ArchiNode r : Ramifications)  {
			r.selfRemove();
		}
	}

	/**
	 * 	boucle de dynamique Principe 
	 */
	public void computeFinalTopology(float currentPlantAge) throws Exception {
		// A metamer created at plant age 8 has currentAge 3 when the plant is 10.
		currentAge = currentPlantAge-initAge+1 ;
		removeRamifications() ;
		// With STEM complexity the internode stays bare.
		if (! plant.param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.STEM)) {

			if (plant.param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_PALM_TREE) || plant.param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_FRONDS)) {
				// creation de frond de fleche
				if (currentAge == 1) {
					// Arrow fronds come only in the first year; their count is the life span value
					// cut to an int, so 2.7 gives 2.
					int nbFrond = (int) plant.param.arrowFrondParameter.arrow_frond_life_span.evaluate(initAge) ; 
					for (int i=0; i<nbFrond; i++) {
						PTArrow arrowFrond = new PTArrow(plant, initAge) ;
						addRamification(arrowFrond);
					}
				}
				// A frond is made only where localisation gives exactly 1: built with flag false
				// up to frond_life_span, with flag true after that up to stump_life_span, and not
				// at all beyond both.
				if (plant.param.stemParameter.frond_localisation.evaluate(initAge)==1) {
					if (currentAge <= plant.param.frondNervureParameter.frond_life_span.evaluate(initAge)) {
						PTFrond frond = new PTFrond(plant, initAge);
						addRamification(frond) ; 
						frond.computeTopology(false);
					} else {
						if (currentAge <= plant.param.stumpParameter.stump_life_span.evaluate(initAge)) {
							PTFrond frond = new PTFrond(plant, initAge);
							addRamification(frond) ; 
							frond.computeTopology(true);
						}
					}
				}
			}
			if (( plant.param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_PALM_TREE) || plant.param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_INFLOS)))
				if (plant.param.stemParameter.inflo_localisation.evaluate(initAge)==1) {				
					float dormancy = (float) plant.param.infloParameter.inflo_dormancy.evaluate(initAge);
					// Inflorescences need currentAge strictly past dormancy and not past life
					// span: dormancy 2 and life span 5 give ages 3 to 5.
					if (currentAge > dormancy) {
						if (currentAge <= plant.param.infloParameter.inflo_life_span.evaluate(initAge)) {
							PTInflo inflo = new PTInflo(plant, initAge);
							addRamification(inflo) ; 
							inflo.computeTopology(); 
						}  
					}
				}
		}
		// else --> rien à faire
	}

	public void updateTopology(float currentPlantAge) {
		currentAge = currentPlantAge-initAge+1 ;
		if (currentAge == 1) {
			// creation de frond de fleche
			int nbFrond = (int) plant.param.arrowFrondParameter.arrow_frond_life_span.evaluate(initAge) ; 
			for (int i=0; i<nbFrond; i++) {
				PTArrow arrowFrond = new PTArrow(plant, initAge) ;
				addRamification(arrowFrond);
			}
		}
		// In the second year the arrow fronds are replaced by one frond; if building it fails, the
		// error is printed and the frond stays attached.
		if (currentAge == 2) {
			// arrowfrond  disparaissent
			removeArrows() ;
			PTFrond frond = new PTFrond(plant, initAge);
			addRamification(frond) ; 
			try {
				frond.computeTopology(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// frond passe de leaflet à stump
		if (currentAge < plant.param.stumpParameter.stump_life_span.evaluate(initAge)) {
			// pas d'action
		} else {
			// From stump_life_span on, every ramification is dropped at each later step.
			removeRamifications();
		}		
	}


	@Override
	public void updateGeometry(float currentPlantAge){
		PTParameter param = plant.param;
		// le métamère gère la géométrie du stipe et des feuilles
		PTStem stem = (PTStem)getComplex() ;
		int current_position = getPositionInComplex() + 1 ;

		// Diameter depends on the internode's current age and its position, length on its creation
		// age; both draw from the stem's shared random generator.
		double currentDiameter = PTUtil.gaussianSimulation(
				getParam().stemParameter.stem_internode_diameter_mean.evaluate(currentAge),
				getParam().stemParameter.stem_internode_diameter_std.evaluate(currentAge), stem.randomGeom);
		currentDiameter *=param.stemParameter.stem_internode_diameter_position_factor.evaluate(current_position);

		double length = PTUtil.gaussianSimulation(param.stemParameter.stem_internode_length.evaluate(initAge),
				param.stemParameter.stem_internode_length_std.evaluate(initAge), stem.randomGeom);

		Point2D.Double[] ctrlPts = getParam().stemParameter.stem_internode_diameter_mean.getControlPoints();
		// The x of the diameter curve's second control point is the growth time: with nbStep 4 and
		// currentAge 2 the length is half the sampled value.
		double nbStep = ctrlPts[1].x;

		if (currentAge <= nbStep) {
			setLength((length * (currentAge / nbStep)));
		}
		else {
			setLength(length);
		}
		setWidth(currentDiameter);

		ArrayList<ArchiNode> ramifications = getRamifications();
		for (ArchiNode r : ramifications)
			((PTArchiNode)r).updateGeometry(currentPlantAge);

		// In the inclusive band the initial direction is spread evenly: 30 degrees over positions
		// 1 to 11 gives 3 per internode.
		if ((current_position >= param.stemParameter.stem_growth_direction_begin_straightening) && (current_position <= param.stemParameter.stem_growth_direction_end_straightening)) {
			double totalBending = param.stemParameter.stem_growth_initial_direction; // (°)
			int lengthBending = param.stemParameter.stem_growth_direction_end_straightening - param.stemParameter.stem_growth_direction_begin_straightening;
			set(ArchiNode.defaultOrthotropyAttribute, totalBending/lengthBending); // modif de l'intensité du tropisme tronc
		}

	}

}
