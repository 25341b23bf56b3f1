package jeeb.workspace.principes.principes2014;

import java.util.ArrayList;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.workspace.principes.PTParameter.StructureComplexity;

/**
 * Palm tree stem internode (metamer).
 * 
 * This class describes the behaviour of a stem internode and of the
 * organs (arrows, fronds, inflorescences) it bears.
 */
public class PTMetamer extends PTArchiNode {

	/**
	 * Age from getAge() stored by the last topology call. updateGeometry reads this stored value,
	 * so a topology call must run before it.
	 */
	private float currentAge;
	
	
	/**
	 * Creates a metamer for the given plant with the given initial age.
	 * @param plant 
	 * @param initAge 
	 */
	public PTMetamer(PTPlant plant, float initAge){
		super(plant, initAge);
		
		this.type = PTPlant.INTERNODE;
	}

	/**
	 * Removes all the current ramifications of the palm tree internode
	 */
	@SuppressWarnings("unchecked")
	public void removeRamifications(){
		ArrayList<ArchiNode> ramifications = getRamifications();
		for(ArchiNode r : ramifications){
			r.selfRemove();
		}
	}
	
	/**
	 * Removes arrows from ramifications
	 */
	@SuppressWarnings("unchecked")
	public void removeArrows(){
		ArrayList<ArchiNode> ramifications = getRamifications(new EqualTypeCondition(PTPlant.ARROW));
		for(ArchiNode r : ramifications){
			r.selfRemove();
		}
	}
	
	/**
	 * Computes the final topology of the metamer, i.e. the arrows, fronds
	 * and inflorescences it bears at its current age.
	 * @param currentPlantAge 
	 * 
	 * @throws Exception 
	 */
	public void computeFinalTopology(float currentPlantAge) throws Exception {
		currentAge = getAge();
		
		// Everything is cleared first so that repeated calls rebuild the organs instead of adding
		// duplicates to the internode.
		removeRamifications();
		
		if(plant.param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.STEM)){
			/* A bare stem bears no organ */
		}
		else {
			
			/* Fronds are computed only when the structure considers the whole palm tree or the fronds */
			
			if(plant.param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_PALM_TREE)
					|| plant.param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_FRONDS)){
				
				/* Adding arrows */
				if(currentAge == 1.0f){
					// Arrows are added only at an age of exactly 1. Their count is the arrow life
					// span truncated, so 2.7 gives 2 arrows.
					int nbFrond = (int) plant.param.arrowFrondParameter.arrow_frond_life_span.evaluate(initAge);
					for(int i=0;i<nbFrond;i++){
						PTArrow arrowFrond = new PTArrow(plant, initAge);
						this.addRamification(arrowFrond);
					}
				}
				
				// Exact comparison: a frond is borne only where the localisation function yields
				// exactly 1.0 for this internode.
				if(plant.param.stemParameter.frond_localisation.evaluate(initAge)==1.0){
					
					// Up to the frond life span a frond is built with false. After it and up to
					// the stump life span, the frond is built with true. Older internodes bear no
					// frond.
					if(currentAge <= plant.param.frondNervureParameter.frond_life_span.evaluate(initAge)){
						PTFrond frond = new PTFrond(plant, initAge);
						addRamification(frond);
						frond.computeTopology(false);
					}
					else if(currentAge <= plant.param.stumpParameter.stump_life_span.evaluate(initAge)){
						PTFrond frond = new PTFrond(plant, initAge);
						addRamification(frond);
						frond.computeTopology(true);
					}
				}
			}

			if(plant.param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_PALM_TREE)
					|| plant.param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_INFLOS)){
				/* Adding inflorescences */
				if(plant.param.stemParameter.inflo_localisation.evaluate(initAge)==1.0){
					float dormancy = (float) plant.param.infloParameter.inflo_dormancy.evaluate(initAge);
					// An inflorescence exists only while dormancy < age <= inflo life span.
					if(currentAge > dormancy){
						if(currentAge <= plant.param.infloParameter.inflo_life_span.evaluate(initAge)){
							PTInflo inflo = new PTInflo(plant, initAge);
							addRamification(inflo); 
							inflo.computeTopology();
						}
					}
				}
			}
		}
	}

	
	/**
	 * Updates current topology of the stem according to dynamics i.e. appearance
	 * of arrows with initial age and inflo/frond aging.
	 * @param currentPlantAge 
	 */
	public void updateTopology(float currentPlantAge){
		currentAge = getAge();
	
		/* Adding arrows */
		if(currentAge == 1.0f){
			int nbFrond = (int) plant.param.arrowFrondParameter.arrow_frond_life_span.evaluate(initAge);
			for(int i=0;i<nbFrond;i++){
				PTArrow arrowFrond = new PTArrow(plant, initAge);
				addRamification(arrowFrond);
			}
		}
		
		// At an age of exactly 2, all arrows give way to a single frond.
		if(currentAge == 2.0f){
			/* Arrows are replaced by a frond */
			removeArrows();
			
			/* Adding fronds */
			PTFrond frond = new PTFrond(plant, initAge);
			addRamification(frond);
			try {
				frond.computeTopology(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(currentAge > plant.param.frondNervureParameter.frond_life_span.evaluate(initAge)
				&& currentAge < plant.param.stumpParameter.stump_life_span.evaluate(initAge)){
			/* Frond nervure has died, the stump is kept */
		}
		else if(currentAge >= plant.param.stumpParameter.stump_life_span.evaluate(initAge)){
			removeRamifications();
		}
	}
	
	/**
	 * Updates the metamer geometry (length, width, volume, biomass and orthotropy)
	 * @param currentPlantAge 
	 */
	@Override
	public void updateGeometry(float currentPlantAge){
		
		PTParameter param = plant.param;
		PTStem stem = ((PTStem)getComplex());

		int current_position = getPositionInComplex();
		current_position = current_position+1;


		double currentDiameter, nextDiameter;
	
		currentDiameter = PTUtil.computeValueAccordingEvolution(param.stemParameter.stem_internode_diameter_mean,
				param.stemParameter.stem_internode_diameter_std, 
				param.stemParameter.stem_internode_diameter_evol, 
				currentAge, stem.randomGeom, current_position);
		
		double length = PTUtil.computeValueAccordingEvolution(param.stemParameter.stem_internode_length,
				param.stemParameter.stem_internode_length_std,
				param.stemParameter.stem_internode_length_evol,
				currentAge, stem.randomGeom, current_position);
		
		setLength(length);
		setWidth(currentDiameter);
		
		
		// The diameter at the following position is the top of this internode's cone.
		nextDiameter = PTUtil.computeValueAccordingEvolution(param.stemParameter.stem_internode_diameter_mean,
				param.stemParameter.stem_internode_diameter_std, 
				param.stemParameter.stem_internode_diameter_evol, 
				currentAge, stem.randomGeom, current_position + 1);
		

		/* Volume of a truncated cone */
		double currentRadius = currentDiameter / 2;
		double nextRadius = nextDiameter / 2;
		
		// Truncated cone with base radius r1 and top radius r2. Length 10, r1 2 and r2 1 give
		// 10*pi/3*(4+1+2), about 73.3.
		double volume = length * (Math.PI / 3) 
				* (Math.pow(currentRadius, 2) + Math.pow(nextRadius, 2) + currentRadius * nextRadius);
		
		// Volume is divided by 1000 before density is applied, so the density must match that
		// scale.
		double biomass = (volume / 1000) * param.palmTreeParameter.palm_stem_density;
		
		set("Volume", volume);
		set("Biomass", biomass);

		
		@SuppressWarnings("unchecked")
		ArrayList<ArchiNode> ramifications = getRamifications();
		// Borne organs are updated after this internode's own geometry is set.
		for(ArchiNode r : ramifications){
			((PTArchiNode)r).updateGeometry(currentPlantAge);
		}
		
		/* Straightening of the growth direction between the begin and end positions */
		if(current_position >= param.stemParameter.stem_growth_direction_begin_straightening
				&& current_position <= param.stemParameter.stem_growth_direction_end_straightening) {
			
			// Change the orthotropy
			double totalBending = param.stemParameter.stem_growth_initial_direction;
			// Orthotropy is the initial direction spread over the span: 30 over positions 5 to 15
			// gives 3 per internode. Begin and end must differ, since equal values divide by zero.
			// Internodes outside the range keep their existing orthotropy.
			int lengthBending = param.stemParameter.stem_growth_direction_end_straightening 
					- param.stemParameter.stem_growth_direction_begin_straightening;
			
			set(ArchiNode.defaultOrthotropyAttribute, (totalBending / lengthBending));
		}
	}
}
