// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The parser of a source file. The stand-in compiles plain Java source (with the JDK's
 * compiler), so its unit is the source text, parsed by the compiler.
 */
public class XLParser extends Parser {

	private XLTokenizer tokenizer;
	private String ast;
	private List<Exception> exceptions = new ArrayList<Exception>();

	public XLParser(XLTokenizer tokenizer) {
		this.tokenizer = tokenizer;
	}

	public void setDumpTree(boolean dumpTree) {
	}

	public void parse() {
		ast = tokenizer.source;
	}

	@Override
	public Object getAST() {
		return ast;
	}

	@Override
	public String getFilename() {
		return tokenizer.name;
	}

	@Override
	public List<Exception> getExceptionList() {
		return exceptions;
	}

}
