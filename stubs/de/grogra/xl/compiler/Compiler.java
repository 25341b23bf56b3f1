// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.compiler;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;

import de.grogra.vfs.FileSystem;
import de.grogra.xl.compiler.scope.CompilationUnitScope;

/**
 * Compiles the units into classes in the output folder. The stand-in compiles plain Java source,
 * with the JDK's compiler, on the class path of the units plus the application's; the errors go
 * to problems.
 */
public class Compiler {

	public ProblemReporter problems;

	public CompilationUnitScope[] compile(CompilationUnit[] units, Object scopes, BytecodeWriter writer,
			FileSystem fs, File output, boolean dump) throws Exception {
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		if (javac == null) {
			problems.add("No Java compiler in this Java runtime");
			return new CompilationUnitScope[0];
		}
		List<JavaFileObject> sources = new ArrayList<JavaFileObject>();
		Set<String> classPath = new LinkedHashSet<String>();
		for (final CompilationUnit u : units) {
			String base = new File(u.fileName).getName().replaceFirst("\\.[^.]*$", "");
			sources.add(new SimpleJavaFileObject(URI.create("string:///" + base + ".java"), JavaFileObject.Kind.SOURCE) {

				@Override
				public CharSequence getCharContent(boolean ignoreEncodingErrors) {
					return u.source;
				}

				@Override
				public boolean isNameCompatible(String simpleName, JavaFileObject.Kind kind) {
					return true;
				}
			});
			for (File f : u.classPath.getTypeLoader().getFiles()) {
				classPath.add(f.getPath());
			}
		}
		classPath.addAll(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
		classPath.add(new File(Compiler.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());

		output.mkdirs();
		List<String> options = Arrays.asList("-d", output.getPath(), "-classpath",
				String.join(File.pathSeparator, classPath), "-proc:none");
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		JavacTask task = (JavacTask) javac.getTask(null, null, diagnostics, options, null, sources);

		List<CompilationUnitScope> scopeList = new ArrayList<CompilationUnitScope>();
		int i = 0;
		for (CompilationUnitTree tree : task.parse()) {
			String pkg = tree.getPackageName() == null ? "" : tree.getPackageName().toString() + ".";
			List<String> names = new ArrayList<String>();
			for (Tree t : tree.getTypeDecls()) {
				if (t instanceof ClassTree) names.add(pkg + ((ClassTree) t).getSimpleName());
			}
			scopeList.add(new CompilationUnitScope(units[i++].classPath, names));
		}
		task.generate();
		for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
			if (d.getKind() == Diagnostic.Kind.ERROR) {
				problems.add((d.getSource() == null ? "" : d.getSource().getName() + ":" + d.getLineNumber() + ": ")
						+ d.getMessage(null));
			}
		}
		return scopeList.toArray(new CompilationUnitScope[scopeList.size()]);
	}

}
