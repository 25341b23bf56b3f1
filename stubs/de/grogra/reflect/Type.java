// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.reflect;

/** A compiled type. */
public interface Type {

	String getBinaryName();

	int getDeclaredMethodCount();

	Method getDeclaredMethod(int index);

	/** A new instance, made with the constructor without arguments. */
	Object newInstance() throws Exception;

}
