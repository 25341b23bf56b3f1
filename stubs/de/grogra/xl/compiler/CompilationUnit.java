// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.compiler;

import java.util.List;

import de.grogra.reflect.Annotation;
import de.grogra.xl.compiler.scope.ClassPath;
import de.grogra.xl.compiler.scope.PackageImportOnDemand;
import de.grogra.xl.util.ObjectList;

/** A source unit to compile. */
public class CompilationUnit {

	ClassPath classPath;
	String source;
	String fileName;

	public CompilationUnit(ClassPath classPath, Object ast, String fileName, List<Exception> exceptions,
			PackageImportOnDemand imports, CompilerOptions options, ObjectList<Annotation> annotations) {
		this.classPath = classPath;
		this.source = (String) ast;
		this.fileName = fileName;
	}

}
