// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.compiler.scope;

/** The import of all the classes of a package. */
public class PackageImportOnDemand {

	private String packageName;

	public PackageImportOnDemand(Object enclosing, String packageName) {
		this.packageName = packageName;
	}

}
