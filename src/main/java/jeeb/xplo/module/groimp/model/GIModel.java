package jeeb.xplo.module.groimp.model;

import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import de.grogra.graph.GraphState;
import de.grogra.graph.impl.GraphManager;
import de.grogra.graph.impl.Node;
import de.grogra.imp.IMP;
import de.grogra.imp.IMPWorkbench;
import de.grogra.pf.registry.Registry;
import de.grogra.reflect.Method;
import de.grogra.reflect.Type;
import de.grogra.rgg.Library;
import de.grogra.rgg.RGG;
import de.grogra.rgg.model.RGGGraph;

import java.lang.reflect.InvocationTargetException;

import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.Translator;

/**
 * A Groimp generic model that performs GroIMP computations.
 * Groimp sets an evolution context that rules how dynamic and static elements are
 * managed.<br>
 * This model plugs into the Groimp's API to apply a groimp model as a Capsis model.
 */
public class GIModel extends GModel {
	
	/**
	 * These transient fields are not serialized; after a reload they stay null until
	 * computeInitScene runs again.
	 */
	private transient Registry gi_reg;
	private transient Type[] gi_types;
	/**
	 * Index into gi_types that both compileXL (init) and runXL (run) read, so changing it changes
	 * the type used for both.
	 */
	private transient int gi_typeMainIndex = 0;	// run method is affected to the first rgg file
	private transient Object gi_rgg;
	private transient RGGGraph gi_graph;		// current active graph defined by GroIMP runtime
	private transient GraphState gi_graphState;

	// Converter to Archimed geometry format
	private transient DefaultGeometryBuilder geomBuilder;
	private transient MeshBuilder meshBuilder;
	private transient GIGraphConvert graphConvert;	// a graph manager (Archimed)
	
	// Nested translations
	static {
		Translator.addBundle("jeeb.xplo.module.groimp.GILabels");
	}
	
	/**
	 * Constructor.
	 */
	public GIModel () throws Exception {
		super();
		setSettings(new GIInitialParameters ());
		// Graphical output elements
		geomBuilder = new DefaultGeometryBuilder();
		geomBuilder.getInsertionAnglesDelegate().defaultVerticilMode = InsertionAnglesDelegate.VerticilMode.NONE;
		geomBuilder.getInsertionAnglesDelegate().defaultInsertionMode = InsertionAnglesDelegate.InsertionMode.CENTER;
		meshBuilder = new MeshBuilder();
	}
	
	/**
	 * Accessor for the GIModel's DefaultGeometryBuilder.
	 */
	public DefaultGeometryBuilder getGeomBuilder(){
		return geomBuilder;
	}
	
	/**
	 * Accessor for the GIModel's MeshBuilder.
	 */
	public MeshBuilder getMeshBuilder(){
		return meshBuilder;
	}
	
	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}
	
	/**
	 * Initialize the model and run the evolution from the step of the initial scene.
	 * Return the last computed step, or the initial step if the evolution fails.
	 */
	@Override
	public Step initializeModel (InitialParameters initParams) throws Exception {
		// A failed evolution is printed, not rethrown, and the initial step is returned in place
		// of the evolved one.
		super.initializeModel(initParams);
		GIScene sce = (GIScene) initParams.getInitScene ();
		// Run evolution
		Step rootStep = sce.getStep();
		try {
			Step evolvedStep = processEvolution(rootStep);
			// must set visibility frequency to one to display the virtual root timestepper correctly !?
			Project project = rootStep.getProject();
			project.setVisibilityFrequency(1);
			return evolvedStep;
		} catch (Exception e) {
			e.printStackTrace();
			// publish initialized step
			return sce.getStep();
		}
	}

	/**
	 * Create a GIScene form a groimp graph.
	 */
	public GScene computeInitScene () {
		// If compilation fails, a message is shown and null is returned. If only the conversion
		// fails, a scene is still built from a null tree.
		try {
			// Compiler for the xl files of the parameter folder
			GraphManager graphManager = compileXL();
			// compileXL must run first because it creates gi_reg. graphConvert is built here and
			// reused by every evolution step.
			gi_graphState = GraphState.current(gi_reg.getProjectGraph());
			graphConvert = new GIGraphConvert(meshBuilder, gi_reg, gi_graphState);
			// Convert Groimp model data to archimed structure
			Node rootNode = graphManager.getRoot();
			// Kept so that invokeXLMethod can make this graph current again before each later XL
			// call.
			gi_graph = de.grogra.rgg.model.Runtime.INSTANCE.currentGraph();
			// create the gi scene (one plant)
			ArchiTree tree = null;
			try {
				tree = graphConvert.convertGroimpGraphToArchiTree(rootNode, 0);
				System.out.println(tree.printNodes(tree.getRoot(), " "));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Return the gi scene to capsis
			return new GIScene(tree);
		} catch (Exception e) {
			MessageDialog.print(this, e.getMessage());
			return null;
		}
	}
	
	/**
	 * Computes the evolution according to the parameter settings until the age from the
	 * parameters is reached or the thread is interrupted.
	 */
	public Step processEvolution (Step stp) throws Exception {
		// looks current step time
		int originDate = stp.getScene().getDate();
		// GroIMP does not manage year scale of dynamics, 
		// so GIModel checks if the current age from parameters is an increment from origin (current scene step date)  
		// Apply nb of steps for evolution
		int currentAge = originDate + getSettings ().outputStep;
		// Example: origin date 0, outputStep 2 and age 10 give dates 2, 4, 6, 8 and 10, which is
		// five runs. If origin plus outputStep exceeds age, no step runs and stp is returned.
		// outputStep must be positive, or the loop only ends on interrupt.
		Step currentStep = stp;
		ProgressDispatcher.setMinMax (1, getSettings().age);
		for (int i = currentAge; i <= getSettings().age; i += getSettings().outputStep) {
			// Checked before each step. Steps already chained stay in the project, and the last
			// one is returned.
			if (Thread.currentThread ().isInterrupted()) {
				return currentStep;
			}
			// run one step using the XL program (one time step, not one year)
	    	Node rootNode = runXL();
			// convert GroIMP output to Archimed format
			ArchiTree tree = graphConvert.convertGroimpGraphToArchiTree(rootNode, i);
			// new scene
			GIScene newScene = new GIScene(tree);
			newScene.setDate(i);
			// add to the SiblingStep document
			String reason = "Evolution for " + getSettings().age + " steps";
			System.out.println(reason);
			ProgressDispatcher.setValue (i);
			// Each new step is chained onto the previous one, not onto the root.
			Step newStp = currentStep.getProject().processNewStep(currentStep, newScene, reason);
			currentStep = newStp;
		}
		return currentStep;
	}
	
	/**
	 * Return the initial parameters for this model.
	 */
	@Override
	public GIInitialParameters getSettings () {
		return (GIInitialParameters) settings;
	}
	
	/*
	 * Centralize the call of a model's function
	 */
	private void invokeXLMethod(Method m, Object[] args) {
		// gi_graph is still null during compileXL, so the graph set there stays current for the
		// init calls.
		if (gi_graph != null) {
			de.grogra.rgg.model.Runtime.INSTANCE.setCurrentGraph(gi_graph);
		}
		try {
			// A throwing call is printed and rethrown, and the derive and extent rebuild below
			// are then skipped for that call.
			m.invoke(gi_rgg, args);
			// After each call, update the virtual registry Registry (garbage collector of groimp model)
			Library.derive();
			gi_reg.getProjectGraph().rebuildExtents();
        }
        catch (InvocationTargetException e) {
        	e.printStackTrace();
        	throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
        catch (IllegalAccessException e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
        }
        catch (Exception e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
        }
	}
	
	/**
	 * Run the "run" method of the main rgg type.
	 * Return the root node of the project graph.
	 */
	private Node runXL() {
		// Get the data structure of the model, find the run function and run it
		Type rggModelType = gi_types[gi_typeMainIndex];
		int methodCount = rggModelType.getDeclaredMethodCount();
		// Every declared method named run is invoked with no arguments, in declaration order.
		// Other methods are ignored.
		for (int i = 0; i < methodCount; i++) {
			Method m = rggModelType.getDeclaredMethod(i);
			String mName = m.getName();
			if (mName.equals("run"))
				invokeXLMethod(m, new Object[0]);
			// method other that run are ignored
		}
		return gi_reg.getProjectGraph().getRoot();
	}
	
	
	/**
	 * Compiles a folder containing rgg files.
	 * 
	 * Return the internal GroIMP graph model that hosts their virtual entities.
	 */
	private GraphManager compileXL () throws Exception {
		// gi_reg is a child of a fresh parent registry, and each compilation replaces it.
		Registry rParent = Registry.create(null);
		gi_reg = Registry.create(rParent);
		gi_reg.setEmptyGraph();
		GraphManager gm = gi_reg.getProjectGraph();

		new IMP();
		IMPWorkbench wb = new IMPWorkbench (gi_reg, null);
		gm.initMainState(wb.getJobManager());
		
		// Must precede newInstance and the init calls below, which run against this graph.
		de.grogra.rgg.model.Runtime.INSTANCE.setCurrentGraph(gm); // runtime for classes derived from Node
		
		// Local compiler manager
		String srcFolderPath = getSettings().parameterFolder;
		GICompilerManager compilerManager = new GICompilerManager(srcFolderPath);
		try {
			gi_types = compilerManager.compile();
			// compile must return at least one type, or this index is out of range.
			Type rggModelType = gi_types[gi_typeMainIndex];
			// set up the active entity for gi_graph running methods
			gi_rgg = rggModelType.newInstance();
			((Node) gi_rgg).setGraphManager(gm, 0L);
			((RGG) gi_rgg).setRegistry(gi_reg);
			// fill the model graph data structure
			int methodCount = rggModelType.getDeclaredMethodCount();
			for (int i = 0; i < methodCount; i++) {
				Method m = rggModelType.getDeclaredMethod(i);
				String mName = m.getName();
				if (mName.equals("init"))
					invokeXLMethod(m, new Object[0]);
				// method other that init are ignored
			}
		}
		catch (Exception e) {
			throw e;
		}
		return gm;
	}

}
