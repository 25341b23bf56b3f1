/*
 * Builds a simulated plant and grows it into a series of project steps. computeInitialScene resets
 * the default scheduler and defines three chained bud types. It creates the plant from the seed
 * bud and attaches a pipe model and a growth manager. It then grows the plant to outputStep and
 * wraps a deep copy of its topology in a scene. initializeModel then calls processEvolution, which
 * keeps growing the same plant and manager fields and adds one step per outputStep. So
 * computeInitialScene must run before processEvolution.
 */
package jeeb.xplo.module.growthTest.model;

import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import jeeb.lib.growth2.AsymptoticDoubleValue;
import jeeb.lib.growth2.Axis;
import jeeb.lib.growth2.BudFactory;
import jeeb.lib.growth2.ConstantDoubleAgeValue;
import jeeb.lib.growth2.DormancyDoubleValue;
import jeeb.lib.growth2.DoubleAgeFunction;
import jeeb.lib.growth2.Internode;
import jeeb.lib.growth2.Leaf;
import jeeb.lib.growth2.LogisticDoubleValue;
import jeeb.lib.growth2.Manager;
import jeeb.lib.growth2.PipeModel;
import jeeb.lib.growth2.Plant;
import jeeb.lib.growth2.SubStructureFactory;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.scheduler.Scheduler;

/**
 * GTModel.
 *
 */
public class GTModel extends GModel {

	public Plant        plant;
	
	private DefaultGeometryBuilder geomBuilder;
	private Manager     manager;


	public GTModel () throws Exception {
		setSettings(new GTInitialParameters());
	
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}
	

	/**
	 * Returns 15 plus a random share of 2t, so at t = 5 a value in [15, 25); each call draws a new
	 * random number.
	 */
	static class LeafLifeSpan implements DoubleAgeFunction {

		public double getValue(double t) {

			return 15. + Math.random()*2.*t;
		}

	}

 

	public GTScene computeInitialScene (GTInitialParameters gtInitialParameters) throws Exception {
		
 
		/*****************
		 * Initialisation
		 */
		Scheduler.getDefaultSimulator().init();
		// Replaces the shared plant field; processEvolution later grows this instance.
		plant = new Plant();

		/************************* SeedBud ***************************/
		BudFactory budFactory = BudFactory.getInstance ();
		budFactory.setNewBud ("SeedBud");
		SubStructureFactory ssfactory = new SubStructureFactory ("SSTrunk");
		Axis.AxisFactoryFunctions axisF = new Axis.AxisFactoryFunctions ();

		axisF.phyllotaxyFunction = new ConstantDoubleAgeValue (91.5);
		axisF.isPlagiotrop = false;
		ssfactory.setAxis (axisF);

		// Internode length
		
		Internode.InternodeFactoryFunctions interF = new Internode.InternodeFactoryFunctions ();

		interF.lengthFunction = new LogisticDoubleValue (5.,.4,12.);
		
		ssfactory.setInternode (interF);

		Leaf.LeafFactoryFunctions leafF = new Leaf.LeafFactoryFunctions ();
		// create a leaf function

		leafF.lifeSpanFunction = new LeafLifeSpan();
		leafF.lengthFunction = new LogisticDoubleValue (7., 0.4, 12.);
		leafF.widthFunction = new LogisticDoubleValue (7., 0.4, 12.);
		leafF.insertionAngleFunction = new ConstantDoubleAgeValue (70.);
		ssfactory.addLeaf (leafF);
		ssfactory.addLeaf (leafF);

		// Bud names link the factories: the trunk spawns "PlagioBud" buds, defined in the next
		// block, so these strings must match the setNewBud names.
		ssfactory.addBud ("PlagioBud", null, 
				new AsymptoticDoubleValue (90., 15.));
		ssfactory.addBud ("PlagioBud", null, 
				new AsymptoticDoubleValue (90., 15.));
		budFactory.setSubStructureFactory ("SeedBud", ssfactory);

		budFactory.setPlastochron ("SeedBud", 
				new ConstantDoubleAgeValue (1.));
		budFactory.setDormancy ("SeedBud", 
				new ConstantDoubleAgeValue (0.));

		/************************ PlagioBud **************************/
		budFactory.setNewBud ("PlagioBud");
		SubStructureFactory ssfactory2 = new SubStructureFactory ("SSBranc");
		// A new object is assigned rather than editing the trunk's, so the settings object given
		// to the trunk factory is left unchanged.
		axisF = new Axis.AxisFactoryFunctions ();
		axisF.phyllotaxyFunction = new ConstantDoubleAgeValue (180.);
		axisF.lifeSpanFunction = new ConstantDoubleAgeValue (40.);
		axisF.isPlagiotrop = true;
		ssfactory2.setAxis (axisF);

		// The same internode and leaf function objects are passed to all three sub-structure
		// factories.
		ssfactory2.setInternode (interF);

		ssfactory2.addLeaf (leafF);
		ssfactory2.addLeaf (leafF);

		ssfactory2.addBud ("PlagioBud2", null, 
				new ConstantDoubleAgeValue (60.));
		ssfactory2.addBud ("PlagioBud2", null, 
				new ConstantDoubleAgeValue (60.));

		budFactory.setSubStructureFactory ("PlagioBud", ssfactory2);
		budFactory.setPlastochron ("PlagioBud", 
				new ConstantDoubleAgeValue (1.));
		budFactory.setDormancy ("PlagioBud", 
				new ConstantDoubleAgeValue (0.));
		
		/************************ PlagioBud 2 **************************/

		budFactory.setNewBud ("PlagioBud2");
		SubStructureFactory ssfactory3 = new SubStructureFactory ("SSBranc2");
		// The third level uses the other setAxis overload instead of a full AxisFactoryFunctions
		// object.
		ssfactory3.setAxis (new ConstantDoubleAgeValue (0.), true);

		ssfactory3.setInternode (interF);

		ssfactory3.addLeaf (leafF);
		ssfactory3.addLeaf (leafF);
		
		budFactory.setSubStructureFactory ("PlagioBud2", ssfactory3);


		budFactory.setPlastochron ("PlagioBud2", new ConstantDoubleAgeValue (1.5));
		// Of the three bud types, only this one gets a DormancyDoubleValue rather than a constant
		// dormancy.
		budFactory.setDormancy ("PlagioBud2", new DormancyDoubleValue (2., 90.));

		// The seed bud, created at date 0, is the plant's starting point.
		plant.setSeedBud (budFactory.createBud ("SeedBud", 0.));
		
		new PipeModel (plant);
		
		
		
		manager = new Manager();
		
		manager.addPlant (plant);
		manager.setUpdateRate (3.);
		
		// Grows the plant up to outputStep; with the default 1.0 the initial scene shows the plant
		// at date 1.
		manager.computeTo(gtInitialParameters.outputStep);
		
		// The deep copy keeps the scene's tree fixed while later computeTo calls keep changing the
		// live plant.
		ArchiTree stepPlant = (ArchiTree) jeeb.lib.util.DeepCopy.copy (plant.getTopology());
		GTScene scene = new GTScene(stepPlant);
		// The date is truncated to int, so an outputStep of 1.5 gives date 1.
		scene.setDate((int)getSettings().outputStep);

		return scene;
	}
	
	public Step initializeModel (InitialParameters p) throws Exception {
		
		
		super.initializeModel (p);
		
		// The cast requires that p built its scene through computeInitialScene.
		GTScene sce = (GTScene) p.getInitScene ();
		
		Step rootStep = sce.getStep();
		
		try {

			// age is passed as the end date, not as an amount to add: processEvolution stops once
			// the date passes it.
			Step step1 = processEvolution(rootStep, getSettings().age);
			Project project = rootStep.getProject();
			project.setVisibilityFrequency(1);
		
			return step1;

			
		} catch (Exception e) {
			e.printStackTrace();
			return rootStep;
		}
	}
	

	public Step processEvolution (Step stp, int timeToAdd) throws Exception {
		
		Step currentStep = stp;
		ProgressDispatcher.setMinMax(1, timeToAdd);

		double step = getSettings().outputStep;
		
		// Starts one step past the plant's current age; if the age is 1 with step 1 and timeToAdd
		// 40, it computes dates 2 to 40, which makes 39 new steps.
		for (double date = plant.getAge() + step; date <= timeToAdd ; date+= step){

			// User canceled
			if (Thread.currentThread ().isInterrupted ()) {
				// On cancel, the last completed step is returned and later dates are skipped.
				return currentStep;
			}

			// Description of the scene (will appear in ProjectManager)
			String reason = "Evolution for "+date+" steps"; 


			// Trigger model evolution
			manager.computeTo(date);
			// Next scene
			ArchiTree stepPlant = (ArchiTree) jeeb.lib.util.DeepCopy.copy (plant.getTopology());
			GTScene scene = new GTScene(stepPlant);
			
			scene.setDate((int)date);
			
			// Creates a new step and adds it to the project
			Step newStp = currentStep.getProject().processNewStep(currentStep, scene, reason);
			// Each new step is chained onto the previous one, so the steps form one linear
			// sequence.
			currentStep = newStp;

		}
		
		return currentStep;
	}
	
	@Override
	public GTInitialParameters getSettings() {
		// The cast holds because the constructor installs a GTInitialParameters.
		return (GTInitialParameters) this.settings;
	}


}
