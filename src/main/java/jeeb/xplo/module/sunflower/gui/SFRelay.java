package jeeb.xplo.module.sunflower.gui;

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
import jeeb.xplo.module.sunflower.model.SFModel;
import jeeb.xplo.module.sunflower.model.SFSettings;
import jeeb.xplo.module.sunflower.sketch.SFSketchLinker;

public class SFRelay extends Relay implements SketchLinkable {
	
	static {
		// Runs once when the class is loaded, adding the reinitialise command to the step popup of
		// SFModel steps.
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand> ();

		actionCommands.add (CommandManager.getInstance ()
				.getCommand (ReinitialiseProject.class));
		// Add other ActionCommands here...
		
		StepPopup.addActionCommands (SFModel.class, actionCommands);
	}
	
	/**
	 * Not serialized, so it is null after deserialization. getSketchLinker rebuilds it lazily
	 * whenever it is null.
	 */
	private transient SFSketchLinker sketchLinker;
	
	
	/**	Constructor
	*/
	public SFRelay (GModel model) throws Exception {
		super (model);
	}
	
	
	@Override
	public SFSketchLinker getSketchLinker () {
		if (sketchLinker == null) {sketchLinker = new SFSketchLinker (getModel ());}
		return sketchLinker;
	}
	
	@Override
	public InitialParameters getInitialParameters () throws Exception {
    StatusDispatcher.print (Translator.swap ("SFRelay.gettingInitialParameters"));
    
    SFSettings settings = getModel ().getSettings ();
    
    try {
    	SimpleAutoDialog<SFSettings> dlg = new SimpleAutoDialog<SFSettings> (settings, true);
    	dlg.setVisible (true);
    	
    	// Returning null tells the caller that the user canceled.
    	if (!dlg.isValidDialog ()) {
    		dlg.dispose();
    		return null;  // simulation canceled by user
    	}
    	
    	settings.buildInitScene (model);
    } catch (Exception e) {
    	e.printStackTrace ();
    	throw e;
    }
    
    return settings;
  }

  /**
  * Step creation if deterministic model.
  */
  @Override
  public Step initializeModel (InitialParameters p) throws Exception {
    return model.initializeModel (p);
  }

  /**
  * Open and fill an interactive evolution dialog for the sunflower module.
  */
  @Override
  public EvolutionParameters getEvolutionParameters (Step stp) {
    
    // The dialog shows itself modally in its constructor, so it is read only after the user
    // has closed it, with ok or cancel; cancel gives null and no evolution.
    SFEvolutionDialog dlg = new SFEvolutionDialog (MainFrame.getInstance (), this);
    if (!dlg.isValidDialog ()) {return null;}
    
    return dlg;
  }


  /**
  * Run the evolution with given parameters btw steps.
  */
  @Override
  public Step processEvolution (Step stp, EvolutionParameters p) throws Exception {
    // p comes from getEvolutionParameters, which returns an SFEvolutionDialog. Any other type
    // would throw ClassCastException here.
    SFEvolutionDialog dlg = (SFEvolutionDialog) p;
		int numberOfSteps = dlg.getNumberOfSteps ();
    return getModel ().processEvolution (stp, numberOfSteps);
  }

	public void processPreIntervention(GScene newStand,
			GenericExtensionStarter starter) {
	}

	@Override
	public SFModel getModel() {
		// The model given to the constructor has to be an SFModel, otherwise this cast fails.
		return (SFModel)super.getModel();
	}
	
}
