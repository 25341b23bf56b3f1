package jeeb.xplo.script;

import capsis.commongui.DefaultRelay;
import capsis.kernel.AbstractPilot;
import capsis.kernel.GModel;
import capsis.kernel.Relay;

import jeeb.lib.util.Translator;

/**
 * Pilot of the Xplo scripts ("-p script <class> args"): runs the main method of the class named
 * by the first argument, with all the arguments.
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
		Translator.addSystemBundle("jeeb.xplo.Labels");
		Class.forName(arguments[0]).getMethod("main", String[].class).invoke(null, (Object) arguments);
	}

	@Override
	public Relay getDefaultRelay(GModel model) {
		return new DefaultRelay(model);
	}

}
