package jeeb.xplo.module.gl5.gui;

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

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.gl5.model.GLModel;
import jeeb.xplo.module.gl5.sketch.GLSketchLinker;

public class GLRelay extends Relay implements SketchLinkable {

	/**
	 * Marked transient, so it is not serialized; getSketchLinker creates a new linker whenever
	 * this field is null.
	 */
	private transient GLSketchLinker sketchLinker;

	private SimpleAutoDialog<GLSettingsAuto> dlg;

	static {
		// Runs once, when the class loads, and adds the reinitialise-project command to the step
		// popup for GLModel steps.
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();
		actionCommands.add(CommandManager.getInstance().getCommand(ReinitialiseProject.class));

		// Add to model class
		StepPopup.addActionCommands(GLModel.class, actionCommands);
	}

	public GLRelay(GModel model) throws Exception {
		super(model);
	}

	public GLSketchLinker getSketchLinker() {
		if (sketchLinker == null) {
			sketchLinker = new GLSketchLinker(getModel());
		}
		return sketchLinker;
	}

	public InitialParameters getInitialParameters() throws Exception {

		StatusDispatcher.print(Translator.swap("GLRelay.gettingInitialParameters"));
		// Get model settings
		GLSettingsAuto settings = getModel().getSettings();

		try {
			dlg = new SimpleAutoDialog<GLSettingsAuto>(settings, true);
			dlg.setSaveOnExit(true);

			dlg.setSize(new Dimension(500, 500));

			dlg.setVisible(true);
			// A cancelled or closed dialog returns null, which ends initialization before the
			// model's settings are replaced.
			if (!dlg.isValidDialog()) {
				dlg.dispose();
				return null;
			}

			// The edited settings are stored in the model before buildInitScene runs, so the scene
			// is built from a model that already holds the edited values.
			model.setSettings(dlg.getEditedObjec());

			settings.buildInitScene(model);

		} catch (Exception e) {
			// On an exception the trace is printed and the exception is passed on.
			e.printStackTrace();
			throw e;
		}

		return settings;
	}

	public Step initializeModel(InitialParameters p) throws Exception {

		// Get the initial scene
		GScene s = p.getInitScene();

		// Pass it to the model and return the init step
		return model.initializeModel(p);
	}

	public EvolutionParameters getEvolutionParameters(Step stp) {
		GLEvolutionDialog dlg = new GLEvolutionDialog(MainFrame.getInstance(), this);
		// The dialog is modal, so it has already closed when isValidDialog is read. The dialog
		// object itself is returned as the evolution parameters.
		if (!dlg.isValidDialog()) return null;
		return dlg;
	}

	/**
	 * Runs the evolution for the number of steps given in the evolution dialog.
	 */
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {

		// This cast requires the parameters to come from getEvolutionParameters.
		GLEvolutionDialog dlg = (GLEvolutionDialog) p;
		int numberOfSteps = dlg.getNumberOfSteps();
		boolean finalStepOnly = dlg.getFinalStepOnly();

		return getModel().processEvolution(stp, numberOfSteps, finalStepOnly);
	}

	public void processPreIntervention(GScene s, GenericExtensionStarter caller) {

	}

	public void processPostIntervention(GScene s, GenericExtensionStarter caller) {

	}

	public GLModel getModel() {
		return (GLModel) super.getModel();
	}
}
