package jeeb.simeo.module.lollymangrove.model;

import capsis.kernel.GModel;
import capsis.kernel.MethodProvider;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import jeeb.lib.util.Import;
import jeeb.lib.util.Record;
import jeeb.lib.util.RecordSet;
import jeeb.lib.util.TicketDispenser;
import jeeb.simeo.module.lollymangrove.gui.LManDetailedInventoryToFile;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;

/**
 * The model of the lollymangrove module: mangrove stands made from a species file and a DART
 * file, a species / dbh inventory or a detailed inventory.
 */
public class LManModel extends GModel {

	private TicketDispenser treeIdDispenser = new TicketDispenser();

	public LManModel() throws Exception {
		setSettings(new LManInitialParameters());
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}

	@Override
	public LManInitialParameters getSettings() {
		return (LManInitialParameters) settings;
	}

	public TicketDispenser getTreeIdDispenser() {
		return treeIdDispenser;
	}

	/**
	 * Reads the species file: a header line, then one species a line, separated by ';':
	 * code;name;red;green;blue;woodDensityMedian (kg/m3);height a;height b;cbh a;cbh b;crownA a;
	 * crownA b;crownB a;crownB b (allometries a * dbh^b, m). Lines starting with '#' are comments.
	 */
	public Map<String, LManSpecies> loadSpeciesFile(String fileName) throws Exception {
		Map<String, LManSpecies> map = new LinkedHashMap<String, LManSpecies>();
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			int n = 0;
			boolean header = true;
			while ((line = in.readLine()) != null) {
				n++;
				if (line.trim().length() == 0 || line.trim().startsWith("#")) {
					continue;
				}
				if (header) {
					header = false;
					continue;
				}
				String[] t = line.split(";");
				try {
					LManSpecies s = new LManSpecies(t[0].trim(), t[1].trim(), new Color(Integer.parseInt(t[2].trim()),
							Integer.parseInt(t[3].trim()), Integer.parseInt(t[4].trim())), d(t[5]));
					s.heightA = d(t[6]);
					s.heightB = d(t[7]);
					s.cbhA = d(t[8]);
					s.cbhB = d(t[9]);
					s.crownAA = d(t[10]);
					s.crownAB = d(t[11]);
					s.crownBA = d(t[12]);
					s.crownBB = d(t[13]);
					map.put(s.code, s);
				} catch (RuntimeException e) {
					throw new Exception("LManModel: wrong species line " + n + " in " + fileName + ": " + line, e);
				}
			}
		} finally {
			in.close();
		}
		if (map.isEmpty()) {
			throw new Exception("LManModel: no species found in " + fileName);
		}
		return map;
	}

	private static double d(String s) {
		return Double.parseDouble(s.trim());
	}

	public LManScene loadDartFile(String fileName, BiomassCalculator calculator, Map<Integer, LManSpecies> dartSpeciesMatchMap)
			throws Exception {
		return (LManScene) new LManDartFileLoader(fileName, calculator).load(this, dartSpeciesMatchMap);
	}

	/** One stem of the species / dbh inventory: "speciesCode dbh" (cm). */
	public static class ShortInventory extends RecordSet {
		@Import
		public static class SpeciesDbh extends Record {
			public String speciesCode;
			public double dbh;

			public SpeciesDbh(String line) throws Exception {
				super(line);
			}
		}

		public ShortInventory(String fileName) throws Exception {
			addAdditionalCommentMark("//");
			createRecordSet(fileName);
		}
	}

	/**
	 * Makes a scene from a species / dbh inventory on the plot of the settings: each stem gets
	 * the allometries of its species and a random location in the plot (seed 1); its biomass
	 * comes from the calculator.
	 */
	public LManScene loadShortInventoryFile(String fileName, BiomassCalculator calculator) throws Exception {
		LManInitialParameters ip = getSettings();
		LManScene scene = new LManScene();
		scene.setSourceName(fileName);
		scene.setDate(0);
		scene.plotName = ip.plotName;
		scene.plotAngleFromYToNorth_deg = ip.plotAngleFromYToNorth_deg;
		scene.plotDate = ip.plotDate;
		scene.plotComment = ip.plotComment;
		LManPlot plot = scene.getPlot();
		plot.setOrigin(ip.plotOrigin);
		plot.setXSize(ip.plotXSize);
		plot.setYSize(ip.plotYSize);
		Random random = new Random(1);
		for (Record r : new ShortInventory(fileName)) {
			if (!(r instanceof ShortInventory.SpeciesDbh)) {
				throw new Exception("LManModel: wrong line in " + fileName + ": " + r);
			}
			ShortInventory.SpeciesDbh sd = (ShortInventory.SpeciesDbh) r;
			LManSpecies species = ip.speciesMap.get(sd.speciesCode);
			if (species == null) {
				throw new Exception("LManModel: unknown species " + sd.speciesCode + " in " + fileName);
			}
			int id = treeIdDispenser.getNext();
			double x = ip.plotOrigin.x + random.nextDouble() * ip.plotXSize;
			double y = ip.plotOrigin.y + random.nextDouble() * ip.plotYSize;
			LManStem stem = new LManStem(id, 1, scene, true, sd.dbh, x, y, 0, species.getCbh(sd.dbh), species.getHeight(sd.dbh),
					0, species.getCrownA(sd.dbh), species.getCrownB(sd.dbh), 0, 0, 0, 0, 0);
			stem.setSpecies(species);
			stem.setBtot(calculator.getBtot_kg(stem));
			stem.setBtrunk(calculator.getBtrunk_kg(stem));
			stem.setBbranches(calculator.getBbranches_kg(stem));
			stem.setBleaves(calculator.getBleaves_kg(stem));
			stem.setBroots(calculator.getBroots_kg(stem));
			scene.addTree(stem);
		}
		return scene;
	}

	public LManScene loadDetailedInventoryFile(String fileName, Map<String, LManSpecies> speciesMap) throws Exception {
		LManScene scene = LManInitialParameters.turnDetailedInventoryIntoLManScene(new LManDetailedInventoryToFile(fileName)
				.interpret(), speciesMap);
		scene.setSourceName(fileName);
		return scene;
	}

}
