/*
 * Entry point that runs parseFile on a new ElaeisParser.
 */
package jeeb.workspace.palms.elaeis;

import java.io.IOException;

public class Tests {

	public static void main(String[] args) throws IOException {
		ElaeisParser parser = new ElaeisParser();
		parser.parseFile();
	}
}
