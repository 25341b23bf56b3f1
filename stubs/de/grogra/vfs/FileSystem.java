// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.vfs;

import java.net.MalformedURLException;
import java.net.URL;

/** A file system, where the compiler writes the classes. */
public abstract class FileSystem {

	public abstract Object getRoot();

	public abstract URL toURL(Object file) throws MalformedURLException;

}
