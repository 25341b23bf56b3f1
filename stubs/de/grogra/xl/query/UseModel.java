// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.query;

/** Names the query model of a compilation unit. */
public @interface UseModel {

	Class<?> value();

}
