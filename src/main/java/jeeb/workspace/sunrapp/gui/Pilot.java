package jeeb.workspace.sunrapp.gui;

import capsis.commongui.DefaultRelay;
import capsis.kernel.AbstractPilot;
import capsis.kernel.GModel;
import capsis.kernel.Relay;

import java.util.Locale;

import javax.swing.SwingUtilities;

import jeeb.lib.util.Alert;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;

/**
 * Pilot of the Sun'R App Gui application.
 * 
 * This pilot starts the MainFrame.
 */
public class Pilot extends AbstractPilot {
	
	/**
	 * Set once by the constructor.
	 */
	private static Pilot instance;
	
	/**
	 * Throws an Error if called before the constructor.
	 */
	static public Pilot getInstance() {
		if (instance==null) {
			throw new Error("Design error: jeeb.workspace.sunrapp.gui.Pilot constructor must be called once before "
					+"calling getInstance (), aborted.");
		}
		return instance;
	}
	
	
	/**	GPilot  Constructor. 
	 */
	public Pilot (String[] pilotArguments) throws Throwable {		
		// A second construction throws an Error, keeping a single pilot.
		if (instance!=null) {						
			throw new Error("Design error, jeeb.workspace.sunrapp.gui.Pilot constructor must be called only once" +
					", stopped");
		} 
		instance=this;
		// The arguments are not used
	}


	/**	Starts the pilot (see abstractPilot), starts the main frame.
	*/
	public void start () throws Exception {
		// The frame is built on the Swing event thread, not the caller's.
		SwingUtilities.invokeLater (new Runnable () {
			public void run () {
				startPilot ();
			}
		});
	}
	
	
	private void startPilot () {
		
		System.out.println ("Gui Pilot booting...");
		
		Alert.setInteractive (true);  // As you like: false: no popup, only log may be written by Alert

		try { 
			// A lexicon failure is logged and startup goes on.
			Translator.initActiveLexicon (Locale.getDefault ());
		} catch (Exception e) {
			// Keep on, no fail
			Log.println (Log.WARNING, "Pilot.startPilot ()", 
				"Translator.initActiveLexicon () reported an exception, passed", e);
		}

		// Bundle added after the lexicon is initialised, before any translated labels are built.
		Translator.addSystemBundle ("jeeb.workspace.sunrapp.Labels");

		try {
			MainFrame.getInstance ();

		} catch (Exception e) {
			Log.println (Log.ERROR, "Pilot.startPilot ()", "Can not create main frame", e);
			System.out.println ("Error in Pilot (): Can not create main frame"
					+", stopped, see var/xplo.log");
		}
	}
	

	/**	Returns an instance of DefaultRelay initiated with aModel.
	*/
	public Relay getDefaultRelay (GModel aModel) {
		return new DefaultRelay (aModel);
	}

}
