package jeeb.workspace.digr;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.lib.util.Log;
import jeeb.lib.util.functionalEventSourceListener.FunctionalEventManager;
import jeeb.lib.util.scheduler.Scheduler;
import jeeb.lib.util.serial.Reader;
import jeeb.lib.util.serial.XStreamReader;

/**
 * Example class implementing the DigR root model. 
 *
 */
public class DigR implements Serializable {

	private RootSystem rootSystem;
	SoilDemo soil ;
	
	/**
	 * Initialize an empty DigR model.
	 */
	public DigR() {
		// Clears the shared functional event manager before anything else is built, so this model
		// starts with no events left over from a previous one.
		FunctionalEventManager.getFunctionalEventManager().clear() ;
		this.rootSystem = new RootSystem( ) ;
		this.rootSystem.setEditable( false );
	}

	/**
	 * Get the root architecture.
	 * @return the RootSystem 
	 */
	public RootSystem getRootSystem(){
		return this.rootSystem ;
	}
	
	/**
	 * Update the Root Bud parameters.
	 * Useful when a RootBud is borne, as the RootSystem must have been initialized.
	 * 
	 * @param param parameters used to build new roots
	 */
	public void setParam( DigRParam param ){
		Collection<ArchiNode> roots ;
		try{
			// Only the first scale-2 node found receives the parameters; Root.setParam then passes
			// them on to its own scale-2 descendants. If the lookup throws, the soil is left
			// unchanged.
			roots = this.rootSystem.getRoot().getDescendants( new EqualScaleCondition(2) ) ;
		} catch( Exception e ){
			e.printStackTrace() ;
			return ;
		}			
		Iterator<ArchiNode> iter = roots.iterator() ;

		if( iter.hasNext() ){
			Root root ;
			root = (Root) iter.next() ;
			root.setParam(param) ;			
		}
		if( param.withSoil )
			this.soil = new SoilDemo() ;
	}

	/**
	 * Set a root architecture.
	 * 
	 * This method can be for example used after importing the attributes of a root system
	 * without any geometry.
	 * 
	 * @param rootSystem new root system to simulate
	 */
	public void setRootSystem(RootSystem rootSystem) {

		this.rootSystem = rootSystem ;
		
		Collection<ArchiNode> roots ;
		try{
			roots = rootSystem.getRoot().getDescendants( new EqualScaleCondition(2) ) ;
		} catch( Exception e ){
			e.printStackTrace() ;
			return ;
		}
		// The simulator is reset before bud events are registered again for the new root system.
		Scheduler.getDefaultSimulator().init();
		Iterator<ArchiNode> iter = roots.iterator() ;
		if( iter.hasNext() ){
			Root root ;
			root = (Root) iter.next() ;
			root.registerBorneBudEvents() ;
		}
	}
	
	/**
	 * Grow the current root system to a specified age.
	 * @param age target DigR simulation time.
	 */
	public void runTo( double age ){	
		
		try{
			// Exceptions from this first run are ignored. Geometry is then rebuilt, the pivot is
			// grown, and the scheduler runs to the same age again to handle anything scheduled
			// during growth.
			Scheduler.getDefaultSimulator().startTo(age);
		} catch( Exception e ){} ;
		new RootGeomBuilder(this.rootSystem, age) ;
		try{
			// The pivot is the plant's linked component 0, as added by init.
			Root pivot = (Root)this.rootSystem.getRoot().getLinkedComponent(0) ;
			pivot.growTo(age) ;
		} catch( Exception e ){
			e.printStackTrace() ;
		}
		Scheduler.getDefaultSimulator().startTo(age);
				
	}

	/**
	 * Run the model using a parameter file and an end time specified
	 * 
	 * @param sparam parameter file
	 * @param age simulated time for the root system
	 */
	public void run( String sparam, double age ){
		this.run(sparam, age, age) ;
	}

	public void init( DigRParam param, double age, double step ){	
		param.init() ;

		if( param.withSoil )
			this.soil = new SoilDemo() ;

		ArchiNode plant = new ArchiNode( ArchiType.PLANT ) ;
		
		this.rootSystem.setRoot( plant ) ;
		
		plant.set( "age" , age ) ;
		// Each init installs a new default scheduler, which drops anything scheduled before.
		Scheduler sched = new Scheduler ();
		sched.setDefaultSimulator(sched) ;
		
		Root pivot = new Root(0, 0., param, null) ;
		this.rootSystem.addComponent(plant, pivot);

		// The seed from the parameters replaces the id-based seed set in the constructor, for the
		// pivot and for its bud.
		pivot.setSeed( param.seed ) ;
	}
	
	public void init(String sparam, double age, double step){
		DigRParam param = new DigRParam();
		Reader r = new XStreamReader(sparam);
		try {
			param = (DigRParam)r.readObject();
		} catch (Exception e) {
			Log.println( Log.ERROR, "DigR param file ", e.toString(), e );
			// An unreadable file leaves the model uninitialised, and run then stops without
			// calling runTo.
			return;
		}
		
		this.init(param, age, step) ;
	}
	
	/**
	 * Run the model using a parameter file, simulation end time and intermediate state steps.
	 * 
	 * @param sparam parameter file name
	 * @param age end age of the root system
	 * @param step simulation is stopped each 'step' units of time, in order to get intermediary outputs.
	 */
	public void run( String sparam, double age, double step ){
		this.init(sparam, age, step) ;
		if( this.rootSystem.getRoot() == null )
			return ;

		// Step must be positive. For age 10 and step 3, runTo is called at 3, 6 and 9, and then at
		// 10 by the final check. When step equals age, there is a single call.
		double cur = step ;
		while( cur <= age ){
			this.runTo(cur) ;
			cur += step ;
		}
		// last step did not reach the end age
		if( cur - step < age )
			this.runTo( age );
	}


	/** 
	 * Usage function
	 */
	public static void usage(){
		System.out.println("usage : DigR paramFile age [step]") ;
		System.out.println("        paramFile : name of parameter file to load") ;
		System.out.println("        age : simulation time") ;
		System.out.println("        step : output step (age by default)") ;
	}

	// Main function
	public static void main( String [] args ){
		DigR d = new DigR() ;
		// Needs at least paramFile and age. The step is optional.
		if( args.length < 2 ){
			usage() ;
			return ;
		}
		if( args.length > 2 )
			d.run(args[0], Double.parseDouble(args[1]), Double.parseDouble(args[2]) );
		else
			d.run(args[0], Double.parseDouble(args[1]) );
	}

}
