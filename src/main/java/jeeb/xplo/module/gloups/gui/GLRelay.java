package jeeb.xplo.module.gloups.gui;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;
import capsis.kernel.Relay;
import capsis.kernel.Step;
import capsis.kernel.extensiontype.GenericExtensionStarter;

import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.gloups.model.GLModel;
import jeeb.xplo.module.gloups.sketch.GLSketchLinker;

/**
 * Relay for GLModel; the dialogs' results are kept in the model's GLSettings.
 */
public class GLRelay extends Relay implements SketchLinkable {
	
	private transient GLSketchLinker sketchLinker;

	public GLRelay (GModel model) throws Exception {
		super (model);
	}
			
	/**
	 * SketchLinkable implementation
	 */
	public GLSketchLinker getSketchLinker () {
		// Built on first request; the field is transient, so after deserialization it is null and
		// gets rebuilt here.
		if (sketchLinker == null) {
			sketchLinker = new GLSketchLinker (getModel ());
		}
		return sketchLinker;
	}
	
	/**
	 * 	Determine the  parameters of initialisation (user choices)
	 */
	public InitialParameters getInitialParameters () {
		StatusDispatcher.print(Translator.swap("GLRelay.gettingInitialParameters"));
		
		// The dialog is modal, so it has closed by the next line.
		GLInitialDialog dlg = new GLInitialDialog (MainFrame.getInstance(), this);
		if (!dlg.isValidDialog ()) {dlg.dispose (); return null;}
		
		// The model's settings serve as the initial parameters, so GLSettings must implement
		// InitialParameters or this cast fails.
		return (InitialParameters) model.getSettings ();
	}

	/**
	 * 	Build the first Step (user choices)
	 */
	public Step initializeModel (InitialParameters p) throws Exception {
		p.getInitScene ();
		return model.initializeModel (p);
	}

	/**
	 * 	Determine the user choices Settings
	 */
	public EvolutionParameters getEvolutionParameters (Step stp) {
		GLEvolutionDialog dlg = new GLEvolutionDialog (MainFrame.getInstance (), this);
		if (!dlg.isValidDialog ()) {return null;}
		// The dialog itself is the EvolutionParameters; processEvolution casts it back.
		return dlg;
	}

	/**
	 * 	Launches an evolution process on the model, returns a new Step
	 */
	public Step processEvolution (Step stp, EvolutionParameters p) throws Exception {
		// p must be the object returned by getEvolutionParameters, or this cast throws
		// ClassCastException.
		GLEvolutionDialog dlg = (GLEvolutionDialog) p;
		int numberOfSteps = dlg.getNumberOfSteps();
		
		return getModel ().processEvolution (stp, numberOfSteps);
	}

	/**
	 * 	Intervention hooks, nothing is done here.
	 */
	public void processPreIntervention (GScene s, GenericExtensionStarter ie) {}
	public void processPostIntervention (GScene s, GenericExtensionStarter ie) {}

	/**
	 * this Relay is built over a GLModel
	 */
	public GLModel getModel () {
		// Expects the model given to the constructor to be a GLModel; any other model makes this
		// cast throw.
		return (GLModel) super.getModel ();
	}
	
}
