/*
 * A scene of Coconut plants, created empty or holding one plant, whose architecture tree for a
 * plant is that plant's getTree result.
 */
package jeeb.xplo.module.palms.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.workspace.palms.Coconut;
import jeeb.xplo.kernel.XploScene;

public class PalmScene extends XploScene<Coconut> {

	/**
	 * Default constructor.
	 */
	public PalmScene() {
		super();
	}

	/**
	 * Constructor with a plant.
	 */
	public PalmScene(Coconut tree) {
		super();
		addPlant(tree);
	}

	@Override
	public ArchiTree getArchiTreeIn(Coconut p) {
		return p.getTree();
	}

}
