package jeeb.xplo.module.archibacktrack.gui;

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
import jeeb.xplo.module.archibacktrack.model.ABTInitialParameters;
import jeeb.xplo.module.archibacktrack.model.ABTModel;
import jeeb.xplo.module.archibacktrack.sketch.ABTSketchLinker;

/**
 * 
 * ABTRelay manages model and gui interactions for ArchiBackTrack.
 * Relay will respond properly to user request. It may depend on the
 * configuration it is put in.
 *
 */
public class ABTRelay extends Relay implements SketchLinkable {

	/**
	 * Transient, so after deserialization it is null and recreated on demand by getSketchLinker.
	 */
	private transient ABTSketchLinker sketchLinker;
	
	
	static {
		// Runs once at class load: ReinitialiseProject is the only step popup command registered
		// for ABTModel.
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();
		
		actionCommands.add(CommandManager.getInstance().getCommand(ReinitialiseProject.class));

		StepPopup.setActionCommands(ABTModel.class, actionCommands);
	}
	

	/**
	 * Constructor.
	 */
	public ABTRelay(GModel model) throws Exception {
		super(model);
	}



	/**
	 * SketchLinkable implementation
	 */
	@Override
	public ABTSketchLinker getSketchLinker() {
		// Created lazily on first request and then reused for this relay.
		if (sketchLinker == null) {
			sketchLinker = new ABTSketchLinker(getModel());
		}
		return sketchLinker;
	}
	
	

	/**
	 * GModel Relay interface implementation.
	 */
	@Override
	public InitialParameters getInitialParameters() throws Exception {

		// We open the configuration dialog.
		// Once closed, getSettings contains the new user settings (parameters).
        StatusDispatcher.print(Translator.swap("ABTRelay.gettingInitialParameters"));
        // The dialog edits this settings object in place; no copy is made.
        ABTInitialParameters settings = getModel().getSettings();

		try {
			SimpleAutoDialog<ABTInitialParameters> dlg = new SimpleAutoDialog(settings, true);
			dlg.setVisible(true);
			
			// In case of cancelled dialog...
	        if (!dlg.isValidDialog()) {
	        	// A cancelled dialog yields null instead of settings.
	        	dlg.dispose();
	        	return null;
	        }
			
			// initScene
			settings.buildInitScene(model);
			
		} catch (Exception e) {
			// Errors while building the initial scene are printed and passed on to the
			// caller, which reports them.
			e.printStackTrace();
			throw e;
		}

		return settings;
	}

	
	
	
	@Override
	public Step initializeModel(InitialParameters p) throws Exception {
		// All steps are created here, one per date, so no separate evolution is needed.
		return model.initializeModel(p);
	}
	
	
	
	@Override
	public EvolutionParameters getEvolutionParameters(Step stp) {
		// No evolution parameters are asked for; evolution happens entirely in initializeModel.
		return null;
	}
	
	
	
	@Override
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {
		// Returns null: the model does no further evolution after initialization.
		return null;
	}

	  
  public void processPreIntervention(GScene newStand, GenericExtensionStarter event) {
  	// processPreIntervention is supposed to modify newStand according to
  	// event parameters. newStand is the stand resulting from the last step of
  	// simulation, the user is going to perform an intervention on it. You can
  	// get target scales from event param (e.g. targetScene, tree ids, etc.)
  	// You do not need to return anything. Modifications will be applied on
  	// newStand after call back of this method.
  	// If nothing to do, just empty the method.
  }

  
	
	@Override
	public ABTModel getModel() {
		// Safe only because the relay is built for an ABTModel.
		return (ABTModel) super.getModel();
	}

}
