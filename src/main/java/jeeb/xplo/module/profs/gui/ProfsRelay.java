package jeeb.xplo.module.profs.gui;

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
import jeeb.xplo.module.profs.model.ProfsInitialParameters;
import jeeb.xplo.module.profs.model.ProfsModel;
import jeeb.xplo.module.profs.sketch.ProfsSketchLinker;

/**
 * ProfsRelay specifies what Profs has to do after the generic module method
 * call. new ProfsModel() -> Relay creation -> relay.getInitialParameters() ->
 * relay.getModel().initializeModel(...) ->
 * relay.getEvolutionParameters(...)- >
 * relay.getModel().processEvolution(...)
 * 
 * 
 * Step 4. The ProfsRelay is called after the modal configuration dialog, it is
 * used to link the Model with Capsis and the graphical user interface.
 */
public class ProfsRelay extends Relay implements SketchLinkable {

	// Since ProfsRelay is implementing SketchLinkable so that it can get a
	// sketchLinker member, we have to implement getSketchLinker().

	static {
		// Runs once at class load: every step popup of a ProfsModel offers the reinitialise
		// command.
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();
		actionCommands.add(CommandManager.getInstance().getCommand(ReinitialiseProject.class));

		StepPopup.addActionCommands(ProfsModel.class, actionCommands);
	}

	/**
	 * ProfsRelay constructor.
	 */
	public ProfsRelay(GModel model) throws Exception {
		super(model);
	}

	/**
	 * Transient, so it is not serialized. getSketchLinker creates it again when it is needed.
	 */
	private transient ProfsSketchLinker sketchLinker;


	@Override
	public ProfsSketchLinker getSketchLinker() {
		// Created lazily, giving one linker per relay.
		if (sketchLinker == null) {
			sketchLinker = new ProfsSketchLinker(getModel());
		}
		return sketchLinker;
	}

	@Override
	public InitialParameters getInitialParameters() throws Exception {
		// Model specific settings
		ProfsInitialParameters initialParam = (ProfsInitialParameters) model.getSettings();

		try {
			// Configuration dialog
			
			SimpleAutoDialog<ProfsInitialParameters> dlg = new SimpleAutoDialog<ProfsInitialParameters>(initialParam, true);
			dlg.setAlwaysOnTop(true);
			dlg.setVisible(true);
			// On cancel, null is returned and no initial scene is built.
			if (!dlg.isValidDialog()) {
				dlg.dispose();
				return null;
			}

			// run initial scene
			initialParam.buildInitScene(model); // ask the model to build the
												// scene from settings
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return initialParam;
	}

	/**
	 * Adds a Step to the Project with initialParameters
	 */
	@Override
	public Step initializeModel(InitialParameters p) {
		try {
			// Exceptions are logged and null is returned instead of a step.
			return model.initializeModel(p);
		} catch (Exception e) {
			Log.println(Log.ERROR, "AmapSimRelay.initializeModel ()", "Exception in model initialisation", e);
			return null;
		}
	}

	/**
	 * Run the evolution with the chosen parameters.
	 */
	@Override
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {

		// Run model
		Step step = model.processEvolution(stp, p);

		return step;
	}

	/**
	 * Does nothing.
	 */
	public void processPreIntervention(GScene newStand, GenericExtensionStarter starter) {

	}

	@Override
	public ProfsModel getModel() {
		return (ProfsModel) super.getModel();
	}

	@Override
	public EvolutionParameters getEvolutionParameters(Step s) throws Exception {
		return getModel().getSettings();
	}

}
