/*
 * Compiles XL source with the GroIMP XL compiler and returns the resulting classes as loaded
 * runtime types. compile lists the source folder, then tokenizes and parses the first listed file.
 * It builds a type loader from the GroIMP jar under the xplo.ext setting plus the working
 * directory, boot and extension class paths. It then compiles one unit per parser, each carrying
 * the annotations from getEnclosingAnnotations. Bytecode is written into the working directory,
 * and each declared type is reloaded through a class loader over that directory and wrapped with
 * ClassAdapter. Any compiler problem ends the call with GIExceptionCompile.
 */
package jeeb.xplo.module.groimp.model;

import de.grogra.graph.impl.Node;
import de.grogra.reflect.Annotation;
import de.grogra.reflect.AnnotationImpl;
import de.grogra.reflect.ClassAdapter;
import de.grogra.reflect.Type;
import de.grogra.rgg.model.Compiletime;
import de.grogra.util.IOWrapException;
import de.grogra.vfs.FileSystem;
import de.grogra.vfs.LocalFileSystem;
import de.grogra.xl.compiler.ASMTypeLoader;
import de.grogra.xl.compiler.BytecodeWriter;
import de.grogra.xl.compiler.CompilationUnit;
import de.grogra.xl.compiler.CompilerOptions;
import de.grogra.xl.compiler.ProblemReporter;
import de.grogra.xl.compiler.scope.ClassPath;
import de.grogra.xl.compiler.scope.CompilationUnitScope;
import de.grogra.xl.compiler.scope.PackageImportOnDemand;
import de.grogra.xl.modules.DefaultModuleSuperclass;
import de.grogra.xl.parser.Parser;
import de.grogra.xl.parser.XLParser;
import de.grogra.xl.parser.XLTokenizer;
import de.grogra.xl.query.UseModel;
import de.grogra.xl.util.ObjectList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import jeeb.lib.util.Settings;

/**
 * Holds just the source folder path; each compile call builds a fresh loader, reporter and output
 * file system, so no compiler state carries over between calls.
 */
public class GICompilerManager {

	/** Folder holding the XL source files */
	private String srcFolderPath;

	public GICompilerManager(String srcFolder) {
		super();
		this.srcFolderPath = srcFolder;
	}

	/**
	 * Compiles the first XL source file of the source folder with the GroIMP
	 * XL compiler.
	 * 
	 * @return list of compiled classes from local folder
	 * @throws Exception
	 */
	public Type[] compile() throws Exception {

		// If the path is not a readable directory, listFiles returns null and the listing throws
		// NullPointerException before the try block is entered.
		File srcFolder = new File(this.srcFolderPath);
		ArrayList<String> srcFilePaths = this.listFilePathsForFolder(srcFolder);
		ArrayList<String> srcFileNames = this.listFileNamesForFolder(srcFolder);

		try {
			boolean dumpExpr = false; // final option : dumpExpr
			boolean dumpMembers = false; // final option : dumpMembers
			boolean warnings = true; // final option : warnings

			// Compiled classes are written into the working directory, which is also used as the
			// user class path below.
			File output = new File(System.getProperty("user.dir"));
			String exec = null;
			String classPath = System.getProperty("user.dir");
			String extensionDirs = System.getProperty("java.ext.dirs", null);
			String bootClassPath = null;

			final CompilerOptions opts = new CompilerOptions();
			final ASMTypeLoader typeLoader = new ASMTypeLoader(null,
					Thread.currentThread().getContextClassLoader());
			final FileSystem fs = new LocalFileSystem("output", output);

			final ArrayList<Parser> parsers = new ArrayList<Parser>();
			// With warnings true the first mask is -1L, which has all bits set; the second mask is
			// 0L.
			final ProblemReporter problems = new ProblemReporter(
					warnings ? -1l : 0l, 0l);

			// The loop bound is 1, so exactly the first entry of the listing is parsed;
			// File.listFiles gives no ordering guarantee, and an empty folder makes get(0) throw
			// IndexOutOfBoundsException.
			for (int i = 0; i < 1; i++) {
				final InputStream is = new FileInputStream(srcFilePaths.get(i));
				final InputStreamReader isr = new InputStreamReader(is);
				try {
					final XLTokenizer tokenizer = new XLTokenizer();
					// The bare file name, not the full path, becomes the source name that
					// getFilename later hands to the compilation unit; compile pairs the name at
					// each index with the path at the same index.
					tokenizer.setSource(isr, srcFileNames.get(i));
					final XLParser xlParser = new XLParser(tokenizer);
					xlParser.setDumpTree(dumpExpr);
					xlParser.parse();
					parsers.add(xlParser);
				} finally {
					// Closing in finally releases the file even when parsing throws, and the parse
					// failure still propagates out of compile.
					isr.close();
				}
			}

			final CompilationUnit[] units = new CompilationUnit[parsers.size()];

			// Add the GroImp JAR from the xplo.ext directory

			String etcDirectory = "";
			etcDirectory = Settings.getProperty("xplo.ext", etcDirectory);
			File groImpJarFile = new File(etcDirectory + File.separator
					+ "groimp" + File.separator + "GroImp.jar");
			
			final File[] ext = extensionDirs != null ? ASMTypeLoader
					.getExtensionClassPath(extensionDirs) : new File[0];
			// bootClassPath is null here, so the boot class path is derived from the extension
			// directories by getBootClassPath.
			final File[] boot = bootClassPath != null ? ASMTypeLoader
					.getClassPath(bootClassPath) : ASMTypeLoader
					.getBootClassPath(ext);

			// A malformed jar path or a read failure is printed and compilation goes on without
			// the GroIMP jar.
			try {
				URL classLocationGroImp = groImpJarFile.toURL();
				typeLoader.addJars(new URL[] { classLocationGroImp }, true);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			typeLoader.addFiles(LocalFileSystem.FILE_ADAPTER,
					ASMTypeLoader.getClassPath(classPath), false);
			typeLoader.addFiles(LocalFileSystem.FILE_ADAPTER, boot, false);
			typeLoader.addFiles(LocalFileSystem.FILE_ADAPTER, ext, false);

			ClassPath root = new ClassPath(typeLoader);
			BytecodeWriter writer = new BytecodeWriter(opts);

			for (int i = 0; i < parsers.size(); i++) {
				final Parser p = parsers.get(i);
				// Each unit gets an on-demand import of java.lang and its own list of enclosing
				// annotations.
				units[i] = new CompilationUnit(root, p.getAST(),
						p.getFilename(), p.getExceptionList(),
						new PackageImportOnDemand(null, root.getPackage(
								"java.lang", false)), opts,
						getEnclosingAnnotations());
			}

			de.grogra.xl.compiler.Compiler comp = new de.grogra.xl.compiler.Compiler();
			// The reporter is attached before compile runs so the problems collected during
			// compilation can be checked right after it returns.
			comp.problems = problems;
			final CompilationUnitScope[] results = comp.compile(units, null,
					writer, fs, output, dumpExpr);

			// Any problem left in the reporter is printed and aborts the call, with the same
			// detailed message carried by GIExceptionCompile.
			if (!problems.isEmpty()) {
				System.err.println(problems.getDetailedMessage(false));
				throw new GIExceptionCompile(problems.getDetailedMessage(false));
			}
			final ObjectList<Type> types = new ObjectList<Type>();
			for (int j = 0; j < results.length; j++) {
				Type[] declaredTypes = results[j].getDeclaredTypes();
				for (int k = 0; k < declaredTypes.length; k++) {
					types.add(declaredTypes[k]);
				}
			}
			final Type[] classes = types.toArray(new Type[types.size()]);
			// Needs at least one result: the parent loader comes from the first unit's class path,
			// while the child loader reads the freshly written classes from the output file system
			// root.
			final ClassLoader parentLoader = ClassPath.get(results[0])
					.getClassLoader();
			final ClassLoader loader = new ClassAdapter.URLClassLoaderWithPool(new URL[] { fs
					.toURL(fs.getRoot()) }, parentLoader);

			for (int i = 0; i < classes.length; i++) {
				String name = classes[i].getBinaryName();
				try {
					// initialize is false, so static initializers do not run here; each
					// compile-time Type in the array is replaced in place by the ClassAdapter
					// wrapper of the loaded class.
					Class<?> c = Class.forName(name, false, loader);
					classes[i] = ClassAdapter.wrap(c);
				} catch (ClassNotFoundException e) {
					throw new IOWrapException(e);
				}
			}

			return classes;
		} catch (Exception e) {
			// The message is printed and the same exception is rethrown unchanged, so callers
			// still see GIExceptionCompile or the original I/O failure.
			System.err.println(e.getMessage());
			throw e;

		}

	}

	/**
	 * Make a list of absolute paths from a local folder
	 */
	public ArrayList<String> listFilePathsForFolder(final File folder) {

		// Collects absolute paths of the folder's plain file entries in listFiles order; subfolder
		// entries add nothing to the returned list.
		ArrayList<String> srcFilePaths = new ArrayList<String>();

		for (final File fileEntry : folder.listFiles()) {
			if (fileEntry.isDirectory()) {
				listFilePathsForFolder(fileEntry);
			} else {
				srcFilePaths.add(fileEntry.getAbsolutePath());
			}
		}
		return srcFilePaths;
	}

	/**
	 * Make a list of file names without paths from a local folder
	 */
	public ArrayList<String> listFileNamesForFolder(final File folder) {

		ArrayList<String> srcFileNames = new ArrayList<String>();

		for (final File fileEntry : folder.listFiles()) {
			if (fileEntry.isDirectory()) {
				listFilePathsForFolder(fileEntry);
			} else {
				srcFileNames.add(fileEntry.getName());
			}
		}
		return srcFileNames;
	}

	/**
	 * Reads a whole file into a string
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	private String readFile(String pathname) throws IOException {
		File file = new File(pathname);
		// The file length is just an initial capacity hint, cast to int; each line is
		// re-terminated with the platform line separator, so a non-empty file's text always ends
		// with one.
		StringBuilder fileContents = new StringBuilder((int) file.length());
		Scanner scanner = new Scanner(file);
		String lineSeparator = System.getProperty("line.separator");

		try {
			while (scanner.hasNextLine()) {
				fileContents.append(scanner.nextLine() + lineSeparator);
			}
			return fileContents.toString();
		} finally {
			scanner.close();
		}
	}

	/**
	 * Annotations in to ensure that compilation units use an appropriate model
	 * and superclass.
	 */
	protected ObjectList<Annotation> getEnclosingAnnotations() {
		// A new list is built on each call, so every compilation unit receives its own annotation
		// instances, each with its value member set.
		ObjectList<Annotation> list = new ObjectList<Annotation>();
		list.add(new AnnotationImpl(UseModel.class).setValue("value",
				Compiletime.class));
		list.add(new AnnotationImpl(DefaultModuleSuperclass.class).setValue(
				"value", Node.class));
		return list;
	}
}
