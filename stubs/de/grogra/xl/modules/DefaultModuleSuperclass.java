// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.modules;

/** Names the default superclass of the modules of a compilation unit. */
public @interface DefaultModuleSuperclass {

	Class<?> value();

}
