package jeeb.xplo.module.palms.gui;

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
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.workspace.palms.CoconutParameters;
import jeeb.xplo.module.palms.model.PalmModel;
import jeeb.xplo.module.palms.sketch.PalmSketchLinker;
import jeeb.xplo.module.sunflower.gui.SFEvolutionDialog;

/**
 * Relay between the kernel and the palm model; it also provides the sketch linker.
 */
public class PalmRelay extends Relay implements SketchLinkable {

	/**
	 * Transient, so it is not saved with the project; getSketchLinker rebuilds it on demand.
	 */
	private transient PalmSketchLinker sketchLinker;

	static {
		// COMMANDS
		// Build a List of StepCommand implementations
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();
		// Runs once, when the class loads: steps of PalmModel projects get only the reinitialise
		// command in their popup.
		actionCommands.add(CommandManager.getInstance().getCommand(ReinitialiseProject.class));
		StepPopup.setActionCommands(PalmModel.class, actionCommands);
	}
	
	public PalmRelay(GModel m) throws Exception {
		super(m);
	}

	@Override
	public PalmSketchLinker getSketchLinker() {
		// Created lazily on first request, then reused for every later call.
		if (sketchLinker == null) {
			sketchLinker = new PalmSketchLinker(getModel());
		}
		return sketchLinker;
	}

	@Override
	public InitialParameters getInitialParameters() throws Exception {

		StatusDispatcher.print(Translator.swap("PalmRelay.gettingInitialParameters"));

		// The initial dialog : asks for settings and shapes scene.
		CoconutParameters settings = getModel().getSettings();
		// On an exception the stack trace is printed and the exception is passed on.
		try {

			// Build and show the dialog, if valid, it initializes the settings
			// attributes in the other hand, return false.
			SimpleAutoDialog<CoconutParameters> dlg = new SimpleAutoDialog<>(settings, true);
			// The dialog is read right after setVisible returns, which relies on it blocking until
			// closed.
			dlg.setVisible(true);

			// A cancelled dialog yields null, and no initial scene is built.
			if (!dlg.isValidDialog()) {
				dlg.dispose();
				return null;
			}

			// Builds the initial scene
			settings.buildInitScene(model);

			// Returns the initial values of the settings
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return settings;
	}

	@Override
	public Step initializeModel(InitialParameters p) throws Exception {

		return model.initializeModel(p);
	}

	@Override
	public EvolutionParameters getEvolutionParameters(Step stp) {

		// Always null, so no evolution parameters are collected here.
		return null;
	}

	@Override
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {
		SFEvolutionDialog dlg = (SFEvolutionDialog) p;
		int numberOfSteps = dlg.getNumberOfSteps();

		// Calls processEvolution... => creates a new Step
		Step newStp = getModel().processEvolution(stp, numberOfSteps);
		return newStp;

	}

	public void processPreIntervention(GScene newStand, GenericExtensionStarter starter) {
	}

	@Override
	public PalmModel getModel() {
		// The model is always built as a PalmModel, so this cast narrows the kernel type.
		return (PalmModel) super.getModel();
	}
}
