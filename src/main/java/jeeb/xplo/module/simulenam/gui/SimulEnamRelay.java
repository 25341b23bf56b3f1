/*
 * Connects the SimulEnam model to the Capsis kernel. It opens a parameter dialog on the model's
 * own settings, has those settings build the initial scene, and then lets the model turn that
 * scene into the first step. A sketch linker for the model is created lazily and is not
 * serialized. A static block adds the project reinitialisation command to the step popup for
 * SimulEnam models.
 */
package jeeb.xplo.module.simulenam.gui;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.ReinitialiseProject;
import capsis.commongui.projectmanager.StepPopup;
import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.Relay;
import capsis.kernel.Step;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.workspace.simulenam.SimulEnamParam;
import jeeb.xplo.module.simulenam.model.SimulEnamInitialParameters;
import jeeb.xplo.module.simulenam.model.SimulEnamModel;
import jeeb.xplo.module.simulenam.sketch.SimulEnamSketchLinker;

public class SimulEnamRelay extends Relay implements SketchLinkable {

	
	/**
	 * Transient, so after deserialization it is null and getSketchLinker builds a new one.
	 */
	private transient SimulEnamSketchLinker sketchLinker;
	
	static {
		// Runs once when the class loads, so the command is registered for SimulEnam step popups
		// however many relays are created.
		List <ActionCommand> actionCommands = new ArrayList <ActionCommand> ();
		actionCommands.add (CommandManager.getInstance ().getCommand (ReinitialiseProject.class));
		StepPopup.addActionCommands (SimulEnamModel.class, actionCommands);
	}

	public SimulEnamRelay(GModel model) throws Exception {
		super(model);
	}


	@Override
	public SimulEnamSketchLinker getSketchLinker() {
		if (sketchLinker == null) {
			sketchLinker = new SimulEnamSketchLinker (getModel ());
		}

		return sketchLinker;
	}
	
	@Override
	public InitialParameters getInitialParameters() throws Exception {
		// The model's current settings object is passed on, so the dialog edits it in place rather
		// than a copy.
		SimulEnamInitialParameters initialParam = getModel().getSettings();
		return editParameters(initialParam);
	}

	/**
	 * Edits the parameters of drp in place. Returns null if the dialog is cancelled; an
	 * exception from building the scene is passed on.
	 */
	public InitialParameters editParameters(SimulEnamInitialParameters drp) throws Exception {

		StatusDispatcher.print(Translator.swap("PaleoDentRelay.gettingInitialParameters"));

		
		// Get the default values
		SimulEnamParam settings = drp.getParam();

		try {
			// Open an input dialog
			SimpleAutoDialog <SimulEnamParam> dlg = new SimpleAutoDialog <SimulEnamParam> (
					settings, true);
			dlg.setSize(500, 850);
			dlg.setAlwaysOnTop(true);
			dlg.setVisible(true);
			// On cancel the dialog is disposed and null is returned, leaving the initial scene
			// unbuilt.
			if (!dlg.isValidDialog()) {
				dlg.dispose();
				return null;
			}
			drp.setParam(settings);
			// This also stores drp as the model's settings before the scene is computed from them.
			drp.buildInitScene(model);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return drp;
	}

	@Override
	public Step initializeModel(InitialParameters p) {
		// Any initialisation failure is logged and turned into a null step instead of being
		// thrown.
		try {
			// We have to use model's initialisation
			return model.initializeModel(p);
		} catch (Exception e) {
			Log.println(Log.ERROR, "PaleoDentRelay.initializeModel ()",
					"Exception in model initialisation", e);
			return null;
		}
	}

    @Override
    public SimulEnamModel getModel () {return (SimulEnamModel) super.getModel ();}

	@Override
	public EvolutionParameters getEvolutionParameters(Step stp) throws Exception{
		// No evolution parameters are asked for; null is returned for every step.
		return null;
	}
}
