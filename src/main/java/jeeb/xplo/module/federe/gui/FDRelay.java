package jeeb.xplo.module.federe.gui;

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
import jeeb.xplo.module.federe.model.FDInitialParameters;
import jeeb.xplo.module.federe.model.FDModel;
import jeeb.xplo.module.federe.sketch.FDSketchLinker;
import jeeb.xplo.module.palms.model.PalmModel;

/**
 * Relay between Capsis and FDModel: builds the initial project from a settings dialog; evolution
 * is not supported.
 */
public class FDRelay extends Relay implements SketchLinkable {

	/**
	 * Not serialized; getSketchLinker recreates it on first use.
	 */
	private transient FDSketchLinker sketchLinker;
	
	// Sets the action commands of the step popup: project reinitialisation
	static {
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();
		actionCommands.add (CommandManager.getInstance().getCommand (ReinitialiseProject.class));
		StepPopup.setActionCommands (FDModel.class, actionCommands);
	}
	
	/**	Simple constructor.
	*/
	public FDRelay (GModel model) throws Exception {
		super (model);
	}



	public FDSketchLinker getSketchLinker() {
		if (sketchLinker == null) sketchLinker = new FDSketchLinker (getModel ());
		return sketchLinker;
	}


	/**	Called by Capsis to let user set up an initial project.*/
	public InitialParameters getInitialParameters () throws Exception {
		StatusDispatcher.print(Translator.swap ("FDRelay.gettingInitialParameters"));

		// The dialog edits the model's own settings object, so accepted values stay on the model.
		FDInitialParameters settings = getModel ().getSettings ();

		try {
			SimpleAutoDialog<FDInitialParameters> dlg = new SimpleAutoDialog<FDInitialParameters> (settings, true);
			dlg.setVisible(true);
			// A cancelled dialog returns null and no project is created.
			if(!dlg.isValidDialog())
			{
				dlg.dispose();
				return null;
			}
			// The scene is built only after the dialog is validated.
			settings.buildInitScene(this.model);
		} catch (Exception e) {
			// Any exception from the dialog or the scene build is printed and passed on, so no
			// project is created.
			e.printStackTrace();
			throw e;
		}

		return settings;
	}

	/**	Called by Capsis when a project is created. A project contains an
	 * existing project (indicated by a GScene) and an existing step that can
	 * be used to evolve trees.*/
	public Step initializeModel (InitialParameters p) throws Exception {
		return model.initializeModel (p);
	}

	/**	Called by Capsis to get specific information on how to step an evolution.
	 * Built out of a dialog displayed to the user.
	 * This method is called from SimpleScenario and SimpleStep.*/
	public EvolutionParameters getEvolutionParameters (Step stp) {
		// No evolution parameters are ever offered.
		return null;
	}

	/**	Called by Capsis when an evolution is needed.
	 * Called from SimpleScenario and SimpleStep.*/
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {
		// No evolution step is ever produced.
		return null;
	}

	/**	processPreIntervention (IntervenerStarter)
	 * This method is called once, at the beginning of an intervention.
	 * It is intended to perform some initialization using the code 
	 * wanted by the scientist in charge of the model.
	 * 
	 * This is the place where we add the control panel, if any, to the 
	 * GPanel. 
	 */
	public void processPreIntervention (GScene stand, GenericExtensionStarter iS) {
	}

	public  FDModel getModel (){
		return (FDModel) super.getModel ();
	}
}
