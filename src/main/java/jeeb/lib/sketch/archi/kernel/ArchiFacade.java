/*
 * Creates the facade with an ArchiModel bound to it and returns that model typed as ArchiModel.
 */
package jeeb.lib.sketch.archi.kernel;

import java.awt.Window;

import jeeb.lib.sketch.kernel.SketchFacade;

/**
 * The facade of an ArchiModel.
 */
public class ArchiFacade extends SketchFacade {

	public ArchiFacade(Window topWindow) throws Exception {
		super(topWindow);
		model = new ArchiModel(this);
	}

	@Override
	public ArchiModel getSketchModel() {
		return (ArchiModel) model;
	}

}
