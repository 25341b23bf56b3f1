// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.parser;

import java.util.List;

/** A parser of a source file. */
public abstract class Parser {

	/** The parsed unit. */
	public abstract Object getAST();

	public abstract String getFilename();

	/** The problems met while parsing. */
	public abstract List<Exception> getExceptionList();

}
