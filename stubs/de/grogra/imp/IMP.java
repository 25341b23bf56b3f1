// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.imp;

/** The application object: the stand-in has nothing to start. */
public class IMP {

	public IMP() {
	}

}
