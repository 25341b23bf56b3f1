package jeeb.xplo.module.amapsim.gui;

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
import jeeb.xplo.module.amapsim.model.AmapSimInitialParameters;
import jeeb.xplo.module.amapsim.model.AmapSimModel;
import jeeb.xplo.module.amapsim.sketch.AmapSimSketchLinker;

/**
 * Relay between the GUI and AmapSimModel. It also supplies the sketch linker used to display the
 * scenes.
 */
public class AmapSimRelay extends Relay implements SketchLinkable {
	
	/**
	 * Transient, so it is null after deserialization; getSketchLinker rebuilds it on demand.
	 */
	private transient AmapSimSketchLinker sketchLinker;
	
	static {
		// Runs once, when the class is loaded, and adds the reinitialise command to the step popup
		// of AmapSimModel projects.
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();
		actionCommands.add (CommandManager.getInstance().getCommand(ReinitialiseProject.class));
		StepPopup.addActionCommands(AmapSimModel.class, actionCommands);
	}
	
	public AmapSimRelay(GModel model) throws Exception {
		super(model);
	}
	
	
	/**
	* Get the sketch linker. Lazy build.
	*/
	@Override
	public AmapSimSketchLinker getSketchLinker() {
		if (sketchLinker == null) {
			sketchLinker = new AmapSimSketchLinker(getModel ());
		}
		return sketchLinker;
	}
	
	
	/**
	* Opens the initialisation dialog and builds the initial scene.
	* Returns null if the dialog is cancelled.
	*/
	@Override
	public InitialParameters getInitialParameters() throws Exception {
		// The dialog edits the model's own settings object in place, and that same instance is
		// returned.
		AmapSimInitialParameters initialParam = (AmapSimInitialParameters) model.getSettings();
		try {
			SimpleAutoDialog<AmapSimInitialParameters> dlg=new SimpleAutoDialog<AmapSimInitialParameters>(initialParam,true);
			
			dlg.setAlwaysOnTop(true);
			
			dlg.setVisible(true);
			// On cancel, no initial scene is built and null is returned.
			if (!dlg.isValidDialog()) {
				dlg.dispose();
				return null;
			}
			initialParam.buildInitScene(model);
		} catch (Exception e) {
			// On failure the exception is passed on, as no init scene could be built.
			e.printStackTrace();
			throw e;
		}
		
		return initialParam;
	}
	
	/**
	* Proceed an initialization given a parameter object.
	* AmapSimModel is in charge of returning the initialized Step.
	*/
	@Override
	public Step initializeModel(InitialParameters p) {
		try {
			return model.initializeModel(p);
		} catch (Exception e) {
			// Returns null after logging instead of rethrowing.
			Log.println(Log.ERROR, "AmapSimRelay.initializeModel ()", "Exception in model initialisation", e);
			return null;
		}
	}
	
	/**
	* Proceed an evolution given its parameter object.
	* AmapSimModel is in charge of preparing and returning the next relevant Step.
	*/
	@Override
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {
		return model.processEvolution(stp,p);
	}

	@Override
	public EvolutionParameters getEvolutionParameters(Step stp) throws Exception {
		return getModel().getSettings();
	}

	public void processPreIntervention(GScene newStand,GenericExtensionStarter starter) { }
	

	/**
	 * Get the model.
	 */
	@Override
	public AmapSimModel getModel () {

		return (AmapSimModel) super.getModel ();
	}
}
