/*
 * Reads a DART tree file as a RecordSet of ellipsoid-crown records and turns each record into a
 * single-stem LManStem. The constructor parses the file. load then builds an LManScene from the
 * model's initial parameters, attaches a species and five biomass values to each stem, adds the
 * stems to the scene and moves the model's tree id dispenser forward. loadTreeList swaps the DART
 * axes into plot coordinates, gives the trees sequential ids and rejects unknown records,
 * non-ellipsoid crowns and positions outside the plot.
 */
package jeeb.simeo.module.lollymangrove.model;

import capsis.kernel.GModel;
import capsis.kernel.GScene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jeeb.lib.util.Import;
import jeeb.lib.util.Record;
import jeeb.lib.util.RecordSet;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;

public class LManDartFileLoader extends RecordSet {

	public static String NAME = Translator.swap ("LManDartFileLoader");
	public static String AUTHOR = "J. Doe, R. Roe";
	public static String VERSION = "1.0";
	public static String DESCRIPTION = Translator.swap ("LManDartFileLoader.description");

	/**
	 * Supplied at construction and used in load to compute the total, trunk, branch, leaf and root
	 * biomass of each stem.
	 */
	private BiomassCalculator biomassCalculator;

	@Import
	static public class EllipsoidCrown extends Record {
		public int dartSpeciesId;
		public double x, y, dartTrunkHeightBelowCrown, dartTrunkHeightWithinCrown,
		dartTrunkDiameterBelowCrown;
		public int dartCrownType;
		public double dartCrownHeight, dartCrownAzimuthRotation,
		dartCrownAxis1, dartCrownAxis2;
		
		public EllipsoidCrown () {  } // for importer
		public EllipsoidCrown (String dartLine) throws Exception { super (dartLine); }
	}
	
	
	public LManDartFileLoader (String fileName, BiomassCalculator biomassCalculator) throws Exception {
		this.biomassCalculator = biomassCalculator;
		// The file is parsed here, so read errors surface at construction, before load is ever
		// called.
		this.createRecordSet (fileName);
	}

	
	/**
	 * Load InitialParameters
	 * gModel is LManModel
	 * dartSpeciesMatchMap links species codes in the file to our LManSpecies
	 */
	public GScene load (GModel gModel, Map<Integer, LManSpecies> dartSpeciesMatchMap) throws Exception {
		// gModel must be an LManModel, otherwise the cast throws ClassCastException.
		LManModel model = (LManModel) gModel;
		LManInitialParameters ip = model.getSettings ();
		
		// Prepare the LManScene
		LManScene initScene = new LManScene ();
		initScene.plotName = ip.plotName;
		initScene.plotAngleFromYToNorth_deg = ip.plotAngleFromYToNorth_deg;
		initScene.plotDate = ip.plotDate;
		initScene.plotComment = ip.plotComment;		
		initScene.setSourceName (source);
		initScene.setDate (0);

		LManPlot plot = initScene.getPlot ();
		plot.setOrigin (ip.plotOrigin);
		plot.setXSize (ip.plotXSize);
		plot.setYSize (ip.plotYSize);
		
		// Add the trees of the file to the initial scene
		int maxId = 0;
		// These sizes were just copied from ip. The bounds check inside loadTreeList reads ip
		// directly, so both give the same limits here.
		List<LManStem> treeList = loadTreeList (ip, plot.getXSize (), plot.getYSize ());
		for (LManStem t : treeList) {
			int dartSpeciesId = t.getDartSpeciesId ();
			// A DART species code that is absent from the map gives a null species, because
			// Map.get returns null for missing keys.
			LManSpecies species = dartSpeciesMatchMap.get (dartSpeciesId);
			t.setSpecies (species);
			// Specific to Dart files: we calculate biomass with the chosen biomass calculator
			t.setBtot (this.biomassCalculator.getBtot_kg (t));
			t.setBtrunk (this.biomassCalculator.getBtrunk_kg (t));
			t.setBbranches (this.biomassCalculator.getBbranches_kg (t));
			t.setBleaves (this.biomassCalculator.getBleaves_kg (t));
			t.setBroots (this.biomassCalculator.getBroots_kg (t));
			initScene.addTree (t);
			// Ids run from 1 to n, so maxId ends at the tree count. With 3 trees it is 3, and the
			// dispenser then continues after 3.
			maxId = Math.max (maxId, t.getId ());
		}
		// Set the value for next id to give
		model.getTreeIdDispenser ().setCurrentValue (maxId);
		
		return initScene;
	}


	public List<LManStem> loadTreeList (LManInitialParameters ip, double plotXSize, double plotYSize) throws Exception {
		List<LManStem> treeList = new ArrayList<> ();

		// Ids restart at 1 on each call.
		int id = 1; // dart files do not have a tree ID

		double xMin = Double.MAX_VALUE;
		double xMax = -Double.MAX_VALUE;
		double yMin = Double.MAX_VALUE;
		double yMax = -Double.MAX_VALUE;

		// Records are visited in file order. An empty file gives an empty list.
		for (Iterator i = iterator (); i.hasNext ();) {
			Record record = (Record) i.next ();

			if (record instanceof EllipsoidCrown) {
				EllipsoidCrown r = (EllipsoidCrown) record;
				// Any crown type other than 0 aborts the whole load, not just that record.
				if (r.dartCrownType != 0)
					throw new Exception ("Lollymangrove can only read DART/Cesbio files for trees with a crownType = 0 (Ellipsoid crown). "
							+ "Found a wrong crownType: " + r.dartCrownType + ", record: " + r);
				
				// Change origin + axis x-y
				double newX = r.y;
				// DART x/y are swapped and flipped onto the plot. With plotYSize 130, DART (10,
				// 20) becomes (20, 120). A DART x larger than plotYSize gives a negative Y.
				double newY = plotYSize - r.x;		
				
				int treeId = id++;
				// Each DART record becomes a tree with a single stem, always stemId 1 and subclass
				// 0.
				int stemId = 1;
				double subclass = 0;
				LManStem tree = new LManStem (treeId, stemId, null, 
						r.dartSpeciesId,
						r.dartTrunkHeightBelowCrown,
						r.dartTrunkHeightWithinCrown,
						r.dartTrunkDiameterBelowCrown,
						r.dartCrownHeight,
						r.dartCrownAzimuthRotation,
						r.dartCrownAxis1,
						r.dartCrownAxis2,
						newX,
						newY,
						subclass
				);
				xMin = Math.min (xMin, newX);
				xMax = Math.max (xMax, newX);
				yMin = Math.min (yMin, newY);
				yMax = Math.max (yMax, newY);
				treeList.add (tree);
				
			} else  {	
				// Any record that is not an EllipsoidCrown aborts the load.
				throw new Exception ("Unrecognized record : " + record);
			}
		}
		
		// Check the XY positions versus the plot's dimensions
		if (ip!=null) {
			// Runs only when ip is non-null. The limits are inclusive, so a tree at exactly (0,
			// plotYSize) is accepted. The first tree outside them aborts the load.
			for (LManStem t: treeList) {
				if (t.getX ()<0 
					|| t.getX ()>ip.plotXSize
					|| t.getY ()<0 
					|| t.getY ()>ip.plotYSize) {
					
					throw new Exception ("Error, found a tree which coordinates: (" 
							+ t.getX () + ", " + t.getY () 
							+ ") are not within the limits of the plot");
				}
			}
		}
		
		return treeList;
	}

}
