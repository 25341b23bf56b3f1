/*
 * Wraps a list of architecture trees as plants of an Xplo scene; each plant is its own tree, so
 * getArchiTreeIn returns it unchanged.
 */
package jeeb.xplo.module.coffee.model;

import java.util.List;

import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.kernel.XploScene;

/**	A Coffee scene contains the plants.
 */
@SuppressWarnings("serial")
public class CoffeeScene extends XploScene<ArchiTree>{

	public CoffeeScene() {
		super();
	}
	
	public CoffeeScene(List<ArchiTree> plant) {
		super();
		for(ArchiTree t:plant)
			addPlant(t);
	}

	@Override
	public ArchiTree getArchiTreeIn(ArchiTree plant) {
		return plant;
	}
}
