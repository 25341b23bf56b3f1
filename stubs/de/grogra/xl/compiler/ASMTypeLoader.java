// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.compiler;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Knows the class path of a compilation: the jars and folders added to it. */
public class ASMTypeLoader {

	private ClassLoader loader;
	private List<File> files = new ArrayList<File>();

	public ASMTypeLoader(ASMTypeLoader parent, ClassLoader loader) {
		this.loader = loader;
	}

	/** The jars of the given folders (separated as in a class path). */
	public static File[] getExtensionClassPath(String dirs) {
		List<File> jars = new ArrayList<File>();
		for (File d : getClassPath(dirs)) {
			File[] l = d.listFiles();
			if (l == null) continue;
			for (File f : l) {
				if (f.getName().endsWith(".jar")) jars.add(f);
			}
		}
		return jars.toArray(new File[jars.size()]);
	}

	public static File[] getClassPath(String path) {
		List<File> l = new ArrayList<File>();
		for (String s : path.split(File.pathSeparator)) {
			if (s.length() > 0) l.add(new File(s));
		}
		return l.toArray(new File[l.size()]);
	}

	/** The JDK's compiler knows the platform classes itself: none to add. */
	public static File[] getBootClassPath(File[] ext) {
		return new File[0];
	}

	public void addJars(URL[] urls, boolean x) throws IOException {
		for (URL u : urls) {
			File f;
			try {
				f = new File(u.toURI());
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
			if (!f.isFile()) throw new IOException("No such jar: " + f);
			files.add(f);
		}
	}

	public void addFiles(Object adapter, File[] files, boolean x) {
		for (File f : files) {
			this.files.add(f);
		}
	}

	public List<File> getFiles() {
		return files;
	}

	public ClassLoader getClassLoader() {
		return loader;
	}

}
