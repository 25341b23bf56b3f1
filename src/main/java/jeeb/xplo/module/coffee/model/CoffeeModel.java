package jeeb.xplo.module.coffee.model;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.ReinitialiseProject;
import capsis.commongui.projectmanager.StepPopup;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Step;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;
import jeeb.workspace.archimede.coffee.CoffeeArchiTree;

/**	The Coffee model class : a contract between the gui and a real model.
 */
public class CoffeeModel extends GModel {
	
	static {
		// Translator
		Translator.addBundle("jeeb.xplo.module.coffee.CoffeeLabels");
		
		// StepPopup:
		// actions to be displayed in Project manager for GModel
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();
		// This runs once, when the class loads, and adds the reinitialise command to the project
		// manager step popup for this model.
		CommandManager cm = CommandManager.getInstance ();
		actionCommands.add (cm.getCommand (ReinitialiseProject.class));
		
		StepPopup.addActionCommands(CoffeeModel.class, actionCommands);
	}

	public CoffeeModel () throws Exception {
		// Default settings exist from construction, so the dialog can cast and fill them.
		setSettings(new CoffeeInitialParameters());
	}
	
	/**	GModel abstract method implementation.
	 */
	protected MethodProvider createMethodProvider () {return null;
		
	}

	/**	Build a scene from architree data files, one tree per file.
	 */
	public CoffeeScene computeInitialScene(File [] dataFiles) throws Exception{

		// Builds one tree per file in array order with a fresh parser each time. An empty array
		// gives an empty scene, and any read exception propagates, so no partial scene is
		// returned.
		ArrayList<ArchiTree> trees = new ArrayList<ArchiTree>(); 
		for(File f:dataFiles) {
			//Parse it
			CoffeeArchiTree coffeeParser= new CoffeeArchiTree();
			ArchiTree tree = coffeeParser.readAndCheck(f.toString());
			trees.add(tree);
		}
		return new CoffeeScene(trees);
	}

	/**	GModel abstract method implementation. 
	 */
	public Step initializeModel (InitialParameters p) throws Exception {
		// Requires buildInitScene to have produced a scene first.
		return p.getInitScene().getStep ();
	}
	
	/**	No evolution: returns the given step unchanged.
	 */
	public Step processEvolution (Step stp, int numberOfSteps) throws Exception {
		       
       int originDate = stp.getScene ().getDate ();

       Step currentStep = stp;
       
       int currentAge = originDate;
       return currentStep;
	}

	/**	GModel abstract method implementation. Get parms of that model.
	 */
	public CoffeeInitialParameters getSettings () {return (CoffeeInitialParameters) this.settings;}
}
