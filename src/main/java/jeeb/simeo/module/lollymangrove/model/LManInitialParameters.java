package jeeb.simeo.module.lollymangrove.model;

import capsis.kernel.AbstractSettings;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;
import capsis.kernel.Plot;

import java.util.HashMap;
import java.util.Map;

import jeeb.lib.util.Automatable;
import jeeb.lib.util.Log;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.module.lollymangrove.gui.LManDetailedInventory;
import jeeb.simeo.module.lollymangrove.gui.LManDetailedTree;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;

/**
 * Lollymangrove specific InitialParameters data.
 */
public class LManInitialParameters extends AbstractSettings implements InitialParameters, Automatable {
	// Species –code from field data
	public Map<String, LManSpecies> speciesMap = new HashMap<> ();
	public String speciesFileName;

	public BiomassCalculator defaultBiomassCalculator;
	
	// One source is used to build the init scene
	public boolean dartOption;
	
	// plot properties are saved in LManScene
	public String plotName = "";
	/**
	 * No default: null until set by the caller.
	 */
	public Vertex3d plotOrigin;
	public double plotXSize;
	public double plotYSize;
	public double plotAngleFromYToNorth_deg;
	public String plotDate;
	public String plotComment;
	
	public String dartFileName;
	public Map<Integer, LManSpecies> dartSpeciesMatchMap;

	public boolean shortInventoryOption;
	public String shortInventoryFileName;
	
	public boolean inventoryCR_option;
	public LManDetailedInventory inventoryCR_createdInventory;
	
	public boolean inventoryED_option;
	public LManDetailedInventory inventoryED_inventory;
	public String inventoryED_fileName;

	/**
	 * Null until buildInitScene runs.
	 */
	private LManScene initScene;

	
	/**
	 * Constructor.
	 */
	public LManInitialParameters () throws Exception {
		
	}

	
	public GScene getInitScene () {
		return initScene;
	}

	/**
	 * Builds the init scene according to the selected input source 
	 * (only one source is used).
	 */
	public void buildInitScene (GModel gModel) throws Exception {
		
		LManModel model = (LManModel) gModel;
		// Registered before loading: LManDartFileLoader.load reads the plot properties back
		// through model.getSettings ().
		model.setSettings (this);
		
		// Retrieve the global species map
		try {
			// Replaces any existing speciesMap. The inventory paths look species up here, while
			// the DART path uses dartSpeciesMatchMap.
			this.speciesMap = model.loadSpeciesFile (this.speciesFileName);	
		} catch (Exception e) {
			Log.println (Log.ERROR, "LManInitialParameters.buildInitScene ()", "Error during species file loading", e);
			throw new Exception ("Error during species file loading, see Log file", e);
		}

		// Import one dataset (dart, short inventory, created inventory, edited inventory)
		// 1. dartOption
		if (dartOption) {
			// Sources are tried in fixed priority (dart, short inventory, created inventory,
			// edited inventory); only the first option set to true is used.
			try {
				initScene = model.loadDartFile (dartFileName, this.defaultBiomassCalculator, this.dartSpeciesMatchMap);
			} catch (Exception e) {
				Log.println (Log.ERROR, "LManInitialParameters.buildInitScene ()", "Error during dart file loading", e);
				throw new Exception ("Error during dart file loading, see Log file", e);
			}
		}
	
		// 2. shortInventoryOption
		else if (shortInventoryOption) {
			try {
				initScene = model.loadShortInventoryFile (shortInventoryFileName, this.defaultBiomassCalculator);
			} catch (Exception e) {
				Log.println (Log.ERROR, "LManInitialParameters.buildInitScene ()", "Error during Species-Dbh inventory file loading", e);
				throw new Exception ("Error during Species-Dbh inventory file loading, see Log file", e);
			}

		}
		// 3. inventory
		else if (inventoryCR_option) {
			try {
				// Create LManScene from detailed inventory data
				initScene = turnDetailedInventoryIntoLManScene (this.inventoryCR_createdInventory, this.speciesMap);
			} catch (Exception e) {
				Log.println (Log.ERROR, "LManInitialParameters.buildInitScene ()", "Error during scene creation from detailed inventory", e);
				throw new Exception ("Error during scene creation from detailed inventory, see Log file", e);
			}
		}

		else if (inventoryED_option) {
			// An inventory already in memory takes precedence over inventoryED_fileName.
			if (this.inventoryED_inventory!=null) { // an edited inventory is available
				try {
					// Create LManScene from detailed inventory data
					initScene = turnDetailedInventoryIntoLManScene (this.inventoryED_inventory, this.speciesMap);
				} catch (Exception e) {
					Log.println (Log.ERROR, "LManInitialParameters.buildInitScene ()", "Error during scene creation from edited detailed inventory", e);
					throw new Exception ("Error during scene creation from edited detailed inventory, see Log file", e);
				}
				
					
			} else { // load the inventory from its file
				try {
					initScene = model.loadDetailedInventoryFile (inventoryED_fileName, this.speciesMap);
				} catch (Exception e) {
					Log.println (Log.ERROR, "LManInitialParameters.buildInitScene ()", "Error during detailed inventory file loading", e);
					throw new Exception ("Error during detailed inventory file loading, see Log file", e);
				}
			}
		}


		if (defaultBiomassCalculator==null) {
			throw new Exception ("A default biomass calculator is mandatory");
		}
		
		// Always ensure there is a default biomassCalculator
		initScene.setDefaultBiomassCalculator (defaultBiomassCalculator);
		
	}
	
	
	/**
	 * This method creates an LManScene from a LManDetailedInventory instance (which itself results from the user input
	 * OR from file reading).
	 */
	public static LManScene turnDetailedInventoryIntoLManScene (LManDetailedInventory inventory, Map<String, LManSpecies> speciesMap) throws Exception {
		
		// 1. Create an LManScene from the LManDetailedInventory data
		LManScene initScene = new LManScene ();
		// Every scene built here is labelled with the same source name.
		initScene.setSourceName ("Detailed inventory");
		initScene.setDate (0);
		Plot plot = initScene.getPlot ();

		int maxId = 0;
		int id = 1; // first LManStem id

		
		// 2. Plot data
		initScene.plotName = inventory.plotName;
		initScene.plotAngleFromYToNorth_deg = inventory.plotAngleFromYToNorth_deg;
		plot.setOrigin (inventory.plotOrigin);
		plot.setXSize (inventory.plotXSize);
		plot.setYSize (inventory.plotYSize);
		initScene.plotDate = inventory.plotDate;
		initScene.plotComment = inventory.plotComment;
		
		// 3. Add trees, each linked to its LManSpecies
		for (LManDetailedTree t : inventory.getTrees ()) {
			System.out.println ("LManInitialParameters adding tree: " + (t.getId ()) + "...");
			// Only the exact text "alive" gives a living stem ("Alive" does not); a null status
			// throws NullPointerException.
			boolean alive = t.status.equals ("alive");
			LManStem stem = new LManStem (	t.treeId, // int treeId
					t.stemId, // stemId
					null, // Species species
					alive, // boolean alive
					t.dbh, // Dbh
					t.x, // x
					t.y, // y
					0.0, // z
					t.h1b, // crownBasis
					t.htot, // hTot
					t.crownAzimuth, // crownAzimuth
					t.crownA, // crownRadiusA
					t.crownB, // crownRadiusB
					t.btot, // btot
					t.btrunk, // btrunk
					t.bbranches, // bbranches
					t.bleaves, // bleaves
					t.broots // broots
					);
			
			// Link the tree to the specified LManSpecies
			LManSpecies species = speciesMap.get (t.speciesCode);
			// A species code missing from speciesMap leaves the stem with a null species.
			stem.setSpecies (species);
			
			// Outside dims ?
			if (stem.getX () < 0 || stem.getX () > plot.getXSize ()
				|| stem.getY () < 0 || stem.getY () > plot.getYSize ()) {
				// Bounds are measured from 0, not from the plot origin, and are inclusive; the
				// first stem outside them aborts the whole conversion.
				throw new Exception ("LManDetailedInventoryLoader:"
						+ " stem: " + stem.getId () + " (" + stem.getX () + "," + stem.getY () + ")"
						+ " is outside the range of the plot. XSize: " + plot.getXSize ()
						+ " YSize: " + plot.getYSize ());
			}
			
			// Add the tree
			initScene.addTree (stem);

		}
		return initScene;
	}

}
