package jeeb.xplo.module.growthTest.gui;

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
import jeeb.xplo.module.growthTest.model.GTInitialParameters;
import jeeb.xplo.module.growthTest.model.GTModel;
import jeeb.xplo.module.growthTest.sketch.GTSketchLinker;

/**
 * GTRelay.
 *
 */
public class GTRelay extends Relay implements SketchLinkable {

	static {
		// Custom popup menu : contextual commands for GTModel steps
		List<ActionCommand> l = new ArrayList<ActionCommand>();
		// Runs once, when the class is loaded: every GTModel step gets the reinitialise command in
		// its popup menu.
		l.add(CommandManager.getInstance().getCommand(ReinitialiseProject.class));
		StepPopup.addActionCommands (GTModel.class, l);
	}
	
	/**
	 * Transient, so it is not serialized; getSketchLinker rebuilds it on demand.
	 */
	private transient GTSketchLinker sketchLinker;
	
	/**	Constructor.
	*/
	public GTRelay (GModel model) throws Exception {
		super (model);
	}
	
	@Override
	public GTSketchLinker getSketchLinker() {
		// Created lazily, and then the same linker is reused for this relay.
		if (sketchLinker == null) {
			sketchLinker = new GTSketchLinker(getModel());
		}
		return sketchLinker;
	}
	
	/**	Some infos for the state, some parameters for the process.
	*/
	public InitialParameters getInitialParameters () throws Exception {
		StatusDispatcher.print (Translator.swap ("SFRelay.gettingInitialParameters"));
		GTInitialParameters settings = getModel().getSettings();
		try {
			// The modal dialog blocks until closed and edits the model's own settings object in
			// place.
			SimpleAutoDialog<GTInitialParameters> dlg = new SimpleAutoDialog<GTInitialParameters>(settings, true); // true means modal
			dlg.setVisible(true); // modal...
			if (!dlg.isValidDialog()) {
				dlg.dispose();
				// Null tells the caller the user cancelled; no initial scene is built.
				return null; // cancelled
			}
			// If building fails, the stack trace is printed and the exception is passed on.
			settings.buildInitScene(model); // Uses model.setSettings internally
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return settings;
	}
	
	public Step initializeModel (InitialParameters p) throws Exception {
		return model.initializeModel(p);
	}
	
	/**	Some parameters for the evolution.
	*/
	public EvolutionParameters getEvolutionParameters (Step stp) {
		return null;
	}
	
	/**	Relaying the processing method in the GModel.
	*/
	public Step processEvolution (Step stp, EvolutionParameters p) throws Exception {
		return null;
	}
	
	/** Changes the current Step : add the intervention information
	*/
	public void processPreIntervention (GScene newStand, GenericExtensionStarter starter) {
	}
	
	/**
	 * Method getModel.
	 * @return GTModel 
	 */
	@Override
	public GTModel getModel () {
		// Valid only if the relay was constructed with a GTModel.
		return (GTModel) super.getModel();
	}

}
