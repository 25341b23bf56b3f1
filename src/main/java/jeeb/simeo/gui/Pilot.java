/*
 * Starts the Simeo GUI: start schedules startPilot on the Swing event thread, where alerts are
 * made interactive, the lexicon is loaded for the default locale and the MainFrame is built from
 * the Simeo options. A lexicon failure is logged and startup goes on; a frame failure is logged
 * and reported on standard output. Projects get a plain DefaultRelay.
 */
package jeeb.simeo.gui;

import capsis.commongui.DefaultRelay;
import capsis.kernel.AbstractPilot;
import capsis.kernel.GModel;
import capsis.kernel.Relay;

import java.util.Locale;

import javax.swing.SwingUtilities;

import jeeb.lib.util.Alert;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.simeo.app.SimeoOptions;

/**
 * Pilot of the Simeo GUI: opens the main frame.
 */
public class Pilot extends AbstractPilot {

	public Pilot(String[] pilotArguments) {
	}

	@Override
	public void start() throws Exception {
		// start returns at once, and the frame is built later on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				startPilot();
			}
		});
	}

	private void startPilot() {
		Alert.setInteractive(true);
		try {
			Translator.initActiveLexicon(Locale.getDefault());
		} catch (Exception e) {
			Log.println(Log.WARNING, "Pilot.startPilot ()", "Translator.initActiveLexicon () reported an exception, passed", e);
		}
		try {
			new MainFrame(SimeoOptions.getInstance());
		} catch (Exception e) {
			Log.println(Log.ERROR, "Pilot.startPilot ()", "Can not create main frame", e);
			System.out.println("Error in Pilot (): Can not create main frame, stopped, see var/simeo.log");
		}
	}

	@Override
	public Relay getDefaultRelay(GModel model) {
		return new DefaultRelay(model);
	}

}
