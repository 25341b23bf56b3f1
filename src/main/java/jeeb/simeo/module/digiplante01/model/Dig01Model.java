/*
 * Acts as the model entry point for a scene that never evolves. The constructor installs default
 * initial parameters and a plant id dispenser. Loaders are built on demand to read either an x-y
 * file or a Digiplante export file into plants, and each load becomes a Dig01Scene whose terrain
 * is the rectangle bounding those plants. initializeModel hands back the step of the scene that
 * the initial parameters built, while processEvolution yields no new step. A species list is read
 * the same way from a names file under the configured binary directory.
 */
package jeeb.simeo.module.digiplante01.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Step;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import jeeb.lib.sketch.scene.item.SketchSceneElements;
import jeeb.lib.util.Log;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

/**
 * Creates and manages a Dig01 model (High level objects)
 */
public class Dig01Model extends GModel {
	
	/**
	 * Shared source of plant ids. The x-y loader draws one id per record from it, so successive
	 * loads on one model draw from one sequence.
	 */
	private TicketDispenser plantIdDispenser;
	
	
	/**
	 * Constructor.
	 */
	public Dig01Model ()  throws Exception {
		// new model have default parameters
		setSettings (new Dig01InitialParameters ());
		
		plantIdDispenser = new TicketDispenser ();


	}
	

	/**
	 * Create default MethodProvider. Dig01 model does not implement
	 * StepGrowth.
	 */
	@Override
	protected MethodProvider createMethodProvider () {return null;}
	
	
	public Collection<String> getSpeciesList () {
		try {
			// With no simeo.bin property the prefix is empty, so the path starts at /jeeb/... from
			// the filesystem root.
			String fileName = Settings.getProperty ("simeo.bin", "") + "/jeeb/simeo/module/digiplante01/model/speciesNames.txt";
			Dig01SpeciesFileLoader loader = new Dig01SpeciesFileLoader (fileName);
			loader.load (this);
			return loader.getSpeciesList ();
			
		} catch (Exception e) {
			Log.println (Log.ERROR, "Dig01Model.getSpeciesList ()", "Exception", e);
		}
		return Collections.emptyList ();
	}


	public Dig01Scene loadInitialScene (String fileName) throws Exception {
		System.out.println ("Dig01Model.loadInitialScene ()...");
		
		Dig01XYFileLoader loader = new Dig01XYFileLoader (fileName);
		loader.load (this);
		System.out.println ("  loaded.");
		
		Dig01Scene initialScene = new Dig01Scene ();
		
		Collection<Dig01Plant> plants = loader.getPlants ();
		
		// Bounds start at opposite extremes so the first plant sets them. With one plant at (2,
		// 3), all four terrain corners become (2, 3); with no plants, the loop does not run and
		// the corners keep these starting values.
		double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
		double yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
		for (Dig01Plant plant : plants) {
			xMin = Math.min (xMin, SketchSceneElements.getX (plant));
			xMax = Math.max (xMax, SketchSceneElements.getX (plant));
			yMin = Math.min (yMin, SketchSceneElements.getY (plant));
			yMax = Math.max (yMax, SketchSceneElements.getY (plant));
		}
		double altitude = 0;
		double x0 = xMin, y0 = yMin;
		double x1 = xMax, y1 = yMax;
			
		// Corners go counter-clockwise from the lower left: (xMin, yMin), (xMax, yMin), (xMax,
		// yMax), (xMin, yMax).
		List<Vertex3d> vertices = new ArrayList<Vertex3d> ();
		vertices.add (new Vertex3d (x0, y0, altitude));
		vertices.add (new Vertex3d (x1, y0, altitude));
		vertices.add (new Vertex3d (x1, y1, altitude));
		vertices.add (new Vertex3d (x0, y1, altitude));
		initialScene.setTerrainVertices (vertices);
		initialScene.setAltitude (altitude);
		
		// Plants go straight into the scene's own list, so the Voronoi map is built afterwards
		// from the list as it then stands.
		initialScene.getPlants ().addAll (plants);
		
		initialScene.updateVoronoiDiagram ();
		
		System.out.println ("  initialScene is complete, done.");
		return initialScene;
	}


	/**
	 * Builds the scene the same way as loadInitialScene, but the plants come from an export file
	 * and keep the ids written there instead of drawing them from the dispenser.
	 */
	public Dig01Scene loadDigiplanteExportFile (String fileName) throws Exception {
		System.out.println ("Dig01Model.loadDigiplante01ExportFile ()...");
		
		Dig01ExportFileLoader loader = new Dig01ExportFileLoader (fileName);
		loader.load (this);
		System.out.println ("  loaded.");
		
		Dig01Scene initialScene = new Dig01Scene ();
		
		Collection<Dig01Plant> plants = loader.getPlants ();
		
		double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
		double yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
		for (Dig01Plant plant : plants) {
			xMin = Math.min (xMin, SketchSceneElements.getX (plant));
			xMax = Math.max (xMax, SketchSceneElements.getX (plant));
			yMin = Math.min (yMin, SketchSceneElements.getY (plant));
			yMax = Math.max (yMax, SketchSceneElements.getY (plant));
		}
		double altitude = 0;
		double x0 = xMin, y0 = yMin;
		double x1 = xMax, y1 = yMax;
			
		List<Vertex3d> vertices = new ArrayList<Vertex3d> ();
		vertices.add (new Vertex3d (x0, y0, altitude));
		vertices.add (new Vertex3d (x1, y0, altitude));
		vertices.add (new Vertex3d (x1, y1, altitude));
		vertices.add (new Vertex3d (x0, y1, altitude));
		initialScene.setTerrainVertices (vertices);
		initialScene.setAltitude (altitude);
		
		initialScene.getPlants ().addAll (plants);
		
		initialScene.updateVoronoiDiagram ();
		
		System.out.println ("  initialScene is complete, done.");
		return initialScene;
	}


	/**
	 * Make the first step of the run from the initial scene built
	 * by the initial parameters.
	 */
	@Override
	public Step initializeModel (InitialParameters parameters)  throws Exception {
		parameters.getInitScene ();

		StatusDispatcher.print (Translator.swap ("Dig01Model.initsAreDone"));
		// getInitScene returns null until buildInitScene has run on these parameters, so that call
		// must come first.
		return parameters.getInitScene ().getStep ();
	}
	
	
	/**
	 * There is no evolution for Dig01 model: returns null.
	 */
	@Override
	public Step processEvolution (Step scene, EvolutionParameters parms) throws Exception {
		return null;
	}
	

	
	// Accessors
	//
	@Override
	public Dig01InitialParameters getSettings() { return (Dig01InitialParameters)settings; }




	public TicketDispenser getPlantIdDispenser () {
		return plantIdDispenser;
	}



}
