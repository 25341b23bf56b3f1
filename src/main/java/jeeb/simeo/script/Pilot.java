package jeeb.simeo.script;

import capsis.commongui.DefaultRelay;
import capsis.kernel.AbstractPilot;
import capsis.kernel.GModel;
import capsis.kernel.Relay;

import jeeb.lib.util.Translator;

/**
 * Pilot of the Simeo scripts ("-p script &lt;class&gt; args"): runs the main method of the class
 * named by the first argument, with all the arguments.
 */
public class Pilot extends AbstractPilot {

	private String[] arguments;

	public Pilot(String[] pilotArguments) {
		arguments = pilotArguments;
	}

	@Override
	public void start() throws Exception {
		if (arguments.length == 0) {
			throw new Exception("Usage: -p script <script class> [arguments]");
		}
		Translator.addSystemBundle("jeeb.simeo.Labels");
		Class.forName(arguments[0]).getMethod("main", String[].class).invoke(null, (Object) arguments);
	}

	@Override
	public Relay getDefaultRelay(GModel model) {
		return new DefaultRelay(model);
	}

}
