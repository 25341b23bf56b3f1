/*
 * Relay of the DigR module. When the class loads it adds the reinitialise command to the step
 * popup of DRModel. It makes its sketch linker on first use, asks for the initial parameters
 * through a dialog on the settings' DigRParam, and builds their initial scene. The same settings
 * object serves as the evolution parameters.
 */
package jeeb.xplo.module.digr.gui;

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
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.workspace.digr.DigRParam;
import jeeb.xplo.module.digr.model.DRInitialParameters;
import jeeb.xplo.module.digr.model.DRModel;
import jeeb.xplo.module.digr.sketch.DRSketchLinker;

/**
 * DRRelay: the DigRParam of the settings edited in their AutoUI dialog (which imports a parameter
 * file), then the DigR model.
 */
public class DRRelay extends Relay implements SketchLinkable {

	static {
		// This block runs once, when the class is loaded, and registers the command for the
		// DRModel class as a whole.
		List<ActionCommand> l = new ArrayList<ActionCommand>();
		l.add(CommandManager.getInstance().getCommand(ReinitialiseProject.class));
		StepPopup.addActionCommands(DRModel.class, l);
	}

	/**
	 * Transient, so it is not saved; getSketchLinker makes it again on first use after reading.
	 */
	private transient DRSketchLinker sketchLinker;

	public DRRelay(GModel model) throws Exception {
		super(model);
	}

	@Override
	public DRSketchLinker getSketchLinker() {
		if (sketchLinker == null) {
			sketchLinker = new DRSketchLinker(getModel());
		}
		return sketchLinker;
	}

	/** The DigRParam dialog; null if cancelled. */
	@Override
	public InitialParameters getInitialParameters() throws Exception {
		DRInitialParameters settings = getModel().getSettings();
		SimpleAutoDialog<DigRParam> dlg = new SimpleAutoDialog<DigRParam>(settings.getParam(), true);
		dlg.setVisible(true);
		// On cancel the dialog is disposed and null is returned, and no initial scene is built.
		if (!dlg.isValidDialog()) {
			dlg.dispose();
			return null;
		}
		// This stores the settings in the model and grows the first scene before the settings are
		// returned.
		settings.buildInitScene(model);
		return settings;
	}

	/** The settings: an evolution of their evolution time. */
	@Override
	public EvolutionParameters getEvolutionParameters(Step stp) {
		// Returning the same object means an evolution uses the evolutionTime of the DigRParam as
		// it currently stands.
		return getModel().getSettings();
	}

	@Override
	public DRModel getModel() {
		return (DRModel) super.getModel();
	}

}
