// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.rgg;

/** Functions for the models. */
public class Library {

	/**
	 * Applies the pending changes of the graph: the stand-in changes the graph at once, so none is
	 * pending.
	 */
	public static void derive() {
	}

}
