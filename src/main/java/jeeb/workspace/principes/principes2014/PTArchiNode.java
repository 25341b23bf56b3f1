package jeeb.workspace.principes.principes2014;

import jeeb.lib.structure.ArchiNode;

/**
 * Classe abstraite etendant ArchiNode et gerant une acceptation generique de {@link PTPlant} ainsi que la redefinition de l'age dans ce module.
 * @see jeeb.workspace.principes.principes2014.PTPlant
 */
public abstract class PTArchiNode extends ArchiNode  {
		
	protected float initAge ;
	protected PTPlant plant;
	
	public PTArchiNode(PTPlant plant,float initAge){
		
		this.initAge=initAge;
		this.plant=plant;

		set("InitAge",initAge);
		
		set("Age", plant.getParameter().palmTreeParameter.palm_tree_age - initAge+1.0 );
	}
		
	
	protected PTParameter getParam(){
		return plant.getParameter();
	}
	
	/**
	 * Age counted inclusively from the node's creation age. For example, plant age 10 with initAge
	 * 8 gives 3, so a node created in the current step has age 1.
	 */
	protected float getAge(){
		return  plant.getCurrentAge() - initAge+1 ;
	}
	
	abstract public void updateGeometry(final float currentPlantAge);

}
