// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.util;

import java.io.IOException;

/** An IOException wrapping another exception. */
public class IOWrapException extends IOException {

	public IOWrapException(Throwable cause) {
		super(cause);
	}

}
