// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.compiler.scope;

import java.util.List;

import de.grogra.reflect.Method;
import de.grogra.reflect.Type;

/** A compiled unit: the top-level types it declares, in source order. */
public class CompilationUnitScope {

	/** A declared type, known by its name until its class is loaded. */
	private static class DeclaredType implements Type {

		private String name;

		DeclaredType(String name) {
			this.name = name;
		}

		public String getBinaryName() {
			return name;
		}

		public int getDeclaredMethodCount() {
			throw new UnsupportedOperationException("Class not loaded: " + name);
		}

		public Method getDeclaredMethod(int index) {
			throw new UnsupportedOperationException("Class not loaded: " + name);
		}

		public Object newInstance() {
			throw new UnsupportedOperationException("Class not loaded: " + name);
		}
	}

	private ClassPath classPath;
	private Type[] types;

	public CompilationUnitScope(ClassPath classPath, List<String> typeNames) {
		this.classPath = classPath;
		types = new Type[typeNames.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = new DeclaredType(typeNames.get(i));
		}
	}

	public Type[] getDeclaredTypes() {
		return types;
	}

	ClassPath getClassPath() {
		return classPath;
	}

}
