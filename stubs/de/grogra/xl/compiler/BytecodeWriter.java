// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.compiler;

/** Writes the classes: the stand-in leaves it to the JDK's compiler. */
public class BytecodeWriter {

	public BytecodeWriter(CompilerOptions options) {
	}

}
