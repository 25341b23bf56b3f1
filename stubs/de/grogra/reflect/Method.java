// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.reflect;

import java.lang.reflect.InvocationTargetException;

/** A method of a compiled type. */
public interface Method {

	String getName();

	Object invoke(Object instance, Object[] args) throws IllegalAccessException, InvocationTargetException;

}
