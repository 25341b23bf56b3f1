// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.xl.compiler;

import java.util.ArrayList;
import java.util.List;

/** Collects the errors of a compilation. */
public class ProblemReporter {

	private List<String> problems = new ArrayList<String>();

	public ProblemReporter(long warnings, long errors) {
	}

	void add(String problem) {
		problems.add(problem);
	}

	public boolean isEmpty() {
		return problems.isEmpty();
	}

	public String getDetailedMessage(boolean html) {
		return String.join("\n", problems);
	}

}
