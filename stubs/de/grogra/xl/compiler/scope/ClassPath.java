// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.compiler.scope;

import de.grogra.xl.compiler.ASMTypeLoader;

/** The class path of a compilation, over a type loader. */
public class ClassPath {

	private ASMTypeLoader typeLoader;

	public ClassPath(ASMTypeLoader typeLoader) {
		this.typeLoader = typeLoader;
	}

	/** The package of the given name. */
	public String getPackage(String name, boolean create) {
		return name;
	}

	public static ClassPath get(CompilationUnitScope scope) {
		return scope.getClassPath();
	}

	public ClassLoader getClassLoader() {
		return typeLoader.getClassLoader();
	}

	public ASMTypeLoader getTypeLoader() {
		return typeLoader;
	}

}
