/*
 * Connects a GroIMP-based model to the project workflow. Loading the class registers project
 * reinitialisation as the single step-popup action for GIModel steps. getInitialParameters opens
 * an editing dialog on the model's own settings object, returns null if the user cancels, and
 * otherwise builds the initial scene before returning that same object. initializeModel and
 * processEvolution forward to the model, and the sketch linker is created on first request.
 */
package jeeb.xplo.module.groimp.gui;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.ReinitialiseProject;
import capsis.commongui.projectmanager.StepPopup;
import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;
import capsis.kernel.Relay;
import capsis.kernel.Step;
import capsis.kernel.extensiontype.GenericExtensionStarter;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.xplo.module.groimp.model.GIInitialParameters;
import jeeb.xplo.module.groimp.model.GIModel;
import jeeb.xplo.module.groimp.sketch.GISketchLinker;

public class GIRelay extends Relay implements SketchLinkable {

	/**
	 * Transient, so after deserialization it is null and getSketchLinker builds a new one on the
	 * next call.
	 */
	private transient GISketchLinker sketchLinker;

	static {
		// Possible actions in Project Manager for Steps in filtrate consoles
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand> ();
		actionCommands.add (CommandManager.getInstance ().getCommand (ReinitialiseProject.class));
		StepPopup.setActionCommands (GIModel.class, actionCommands);
	}

	public GIRelay (GModel model) throws Exception {
		super (model);
	}

	@Override
	public GISketchLinker getSketchLinker () {
		if (sketchLinker == null) {
			sketchLinker = new GISketchLinker (getModel ());
		}
		return sketchLinker;
	}

	@Override
	public InitialParameters getInitialParameters () throws Exception {

		// The settings object is edited in place, not copied, so the dialog's changes remain in
		// the model's settings.
		GIInitialParameters initialParam = (GIInitialParameters) model.getSettings ();

		// Let user tune initial parameters
		try {
			SimpleAutoDialog<GIInitialParameters> dlg = new SimpleAutoDialog<GIInitialParameters> (initialParam, true);
			dlg.setAlwaysOnTop (true);
			dlg.setVisible (true);
			if (!dlg.isValidDialog ()) {
				// On cancel the dialog is disposed and null is returned, so no initial scene is
				// built.
				dlg.dispose ();
				return null;
			}

			// Build initialScene
			initialParam.buildInitScene (model);
		} catch (Exception e) {
			e.printStackTrace ();
			// Rethrown after printing, so the caller still sees the failure.
			throw e;
		}

		return initialParam;
	}

	@Override
	public Step initializeModel (InitialParameters p) {
		try {
			return model.initializeModel (p);
		} catch (Exception e) {
			Log.println (Log.ERROR, "AmapSimRelay.initializeModel ()", "Exception in model initialisation", e);
			// Errors are logged and turned into a null step instead of being thrown.
			return null;
		}
	}

	@Override
	public Step processEvolution (Step stp, EvolutionParameters p) throws Exception {
		return model.processEvolution (stp, p);
	}

	@Override
	public EvolutionParameters getEvolutionParameters (Step s) throws Exception {
		return null;
	}

	public void processPreIntervention (GScene newStand, GenericExtensionStarter starter) {
	}

	@Override
	public GIModel getModel () {
		return (GIModel) super.getModel ();
	}
}
