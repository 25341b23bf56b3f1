// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.util;

import java.util.ArrayList;

/** A list of objects. */
public class ObjectList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

}
