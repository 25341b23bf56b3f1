package jeeb.workspace.palms.elaeis;

/**
 * Runs the parser as Tests.main does and prints the rachis twist parameters it read.
 */
public class ElaeisParserProbe {

	public static void main(String[] args) throws Exception {
		ElaeisParser parser = new ElaeisParser();
		parser.parseFile();
		System.out.println("twist " + parser.rachisTwistFinal_M + " " + parser.rachisTwistFinal_SD + " "
				+ parser.rachisTwistInitFinalA + " " + parser.rachisTwistInitFinalB);
	}
}
