// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.vfs;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/** The file system of a local folder; its files are java.io.File. */
public class LocalFileSystem extends FileSystem {

	/** Tells that the files given to a type loader are java.io.File. */
	public static final Object FILE_ADAPTER = File.class;

	private String name;
	private File root;

	public LocalFileSystem(String name, File root) {
		this.name = name;
		this.root = root;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public URL toURL(Object file) throws MalformedURLException {
		return ((File) file).toURI().toURL();
	}

}
