/*
 * Updates the stem: draws its initial growth direction, updates each metamer in order while adding
 * up their lengths into the stem length, and gives every ramification a cumulative phyllotaxy
 * rotation with noise.
 */
package jeeb.workspace.principes.principes2014;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.structure.ArchiNode;

public class PTStem extends PTArchiNode{
	
	
	/**
	 * Re-created on each update from the fixed seed, so repeated updates reproduce the same draws.
	 */
	protected Random randomGeom; // Random generator for the stem geometry
	protected double length = 0.0;
	
	public PTStem(PTPlant plant, float initAge){
		super(plant,initAge);
		type = jeeb.workspace.principes.PTPlant.STEM;		
	}	

	@Override
	public void updateGeometry(float currentPlantAge){
		
		randomGeom = new Random(getParam().palmTreeParameter.palm_tree_random_seed);
		set(defaultRotLocalYAttribute,PTUtil.gaussianSimulation(getParam().stemParameter.stem_growth_initial_direction, getParam().stemParameter.stem_growth_initial_direction_std, randomGeom));		
		
		int pos = 1;
		double theoricPhyllotaxy = 0.0;
		
		Collection<ArchiNode> components = getLinkedComponents();
		// Reset so that the total reflects only the current update.
		length = 0.0;
		
		for(ArchiNode c : components){
			((PTMetamer)c).updateGeometry(currentPlantAge);
			length += ((PTMetamer)c).getLength();
			// The theoretical angle adds each rank's increment to a running total; the noise is
			// applied to a copy, so errors do not carry over to the next rank.
			theoricPhyllotaxy += getParam().stemParameter.stem_phyllotaxy.evaluate(pos);
			double stemPhyllotaxy = PTUtil.gaussianSimulation(theoricPhyllotaxy,getParam().stemParameter.stem_phyllotaxy_std.evaluate(pos),randomGeom);			
			
			ArrayList<ArchiNode> ram = c.getRamifications();
			
			for(ArchiNode r : ram){
				// An ARROW ramification adds one more increment of phyllotaxy, which also applies
				// to the ramifications that follow it on the same metamer.
				if(r.getType().equals(jeeb.workspace.principes.PTPlant.ARROW)){
					stemPhyllotaxy +=getParam().stemParameter.stem_phyllotaxy.evaluate(pos);
				}
				r.set(defaultRotBearerXAttribute, stemPhyllotaxy);
			}
			pos++;
		}
		
	}

}
