package jeeb.xplo.module.xpalm.gui;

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
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.sunflower.gui.SFEvolutionDialog;
import jeeb.xplo.module.xpalm.model.XPInitialParameters;
import jeeb.xplo.module.xpalm.model.XPModel;
import jeeb.xplo.module.xpalm.sketch.XPSketchLinker;

/**
* Binds the model to the outside world, in the capsis way. It implements the
* methods called by the commands added by the MenuLauncher (for GModel) as well
* as the methods called by the built-in commands of capsis (Compute the
* evolution...).
*/
public class XPRelay
		extends Relay
		implements
			SketchLinkable {
	
	/**
	 * Created on first request and not serialized.
	 */
	private transient XPSketchLinker sketchLinker;
	
	static {
		// This part of the code defines the visible commands in the Step menu
		// (i.e. the menu that pops up when the user right clicks in the
		// projects Tree.)
		//
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();

		// The capsis command to call when the user wishes to re-run a
		// simulation
		actionCommands.add(CommandManager.getInstance()
				.getCommand(ReinitialiseProject.class));

		// Setting shared actions for that model
		StepPopup.setActionCommands(XPModel.class, actionCommands);
	}
	
	
	public XPRelay(GModel model) throws Exception {
		super(model);
	}
	
	
	// Sketchlinkable implementation
	@Override
	public XPSketchLinker getSketchLinker() {
		// One linker per relay, created on first use.
		if (this.sketchLinker == null) {
			this.sketchLinker = new XPSketchLinker(this.getModel());
		}
		return this.sketchLinker;
	}
	
	
	@Override
	public InitialParameters getInitialParameters() throws Exception {
		StatusDispatcher.print(Translator.swap("PalmRelay.gettingInitialParameters"));
		XPInitialParameters settings = this.getModel().getSettings();
		// Open a standard dialog to get information
		//
		try {
			SimpleAutoDialog<XPInitialParameters> dlg = new SimpleAutoDialog<XPInitialParameters>(settings, true);
			dlg.setVisible(true);
			// When the dialog is cancelled, null is returned and no initial scene is built.
			if (!dlg.isValidDialog()) {
				dlg.dispose();
				return null;
			}
			// If building fails, the trace is printed and the exception is passed on to
			// the caller.
			settings.buildInitScene(this.model);

		} catch(Exception exc) {
			exc.printStackTrace();
			throw exc;
		}

		return settings;
	}

	@Override
	public Step initializeModel(InitialParameters p) throws Exception {
		return this.model.initializeModel(p);
	}

	@Override
	public EvolutionParameters getEvolutionParameters(Step stp) {
		Translator.addBundle("jeeb.xplo.module.sunflower.SFLabels");
		SFEvolutionDialog dlg = new SFEvolutionDialog(MainFrame.getInstance(), this);
		return dlg.isValidDialog() ? dlg : null;
	}

	@Override
	public Step processEvolution(Step stp, EvolutionParameters parameters) throws Exception {
		// The parameters must be an SFEvolutionDialog, otherwise a ClassCastException is thrown.
		// Its number of steps is passed as the model's numberOfDegree argument.
		SFEvolutionDialog dlg = (SFEvolutionDialog) parameters;
		int numberOfSteps = dlg.getNumberOfSteps();
		return this.getModel().processEvolution(stp, numberOfSteps);
	}
	
	public void processPreIntervention(GScene newStand, GenericExtensionStarter starter) {
	}
	
	/**
	 * Narrows the type so the XPModel methods can be called without a cast.
	 */
	@Override
	public XPModel getModel() {
		return (XPModel) super.getModel();
	}

}
