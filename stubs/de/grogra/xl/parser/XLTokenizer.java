// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.parser;

import java.io.IOException;
import java.io.Reader;

/** Reads the text of a source file. */
public class XLTokenizer {

	String source;
	String name;

	public void setSource(Reader in, String name) throws IOException {
		StringBuilder b = new StringBuilder();
		char[] buffer = new char[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			b.append(buffer, 0, n);
		}
		in.close();
		this.source = b.toString();
		this.name = name;
	}

}
