package jeeb.workspace.doubleDraft;

import capsis.kernel.AbstractSettings;

import java.io.Serializable;
import java.util.ArrayList;

import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.ListElementComparable;

/**
 * DoubleDraftParam is the set of tunable parameters used to simulate the
 * growth of a Tree.
 */

@AutoUI(title = "Double DRAFt Parameters", translation = "DRAFt.Labels")
public class DoubleDraftParam extends AbstractSettings implements Serializable {
	/**
	 * Set only by main.
	 */
	private static SimpleAutoDialog<DoubleDraftParam> dlg;

	public enum AllometryModel {
		SHINOZAKI, // Shinozaki model (Shinozaki et al 1964a "A quantitative
					// analysis of plant form-The pipe model theory I. basic
					// analysis II. Model and theory")
		JEF,
		SIMPLEPOWER,
		FUNCTIONALPOWER,
		YVES,
		PROPORTION, // ratio model,
		SIGMOID
	}

	public enum GlobalBudDemand {
		BudNumber, // Number of Buds;
		ApicalDominance_order, // Use of function f(ramif) for buds;
		BudDemandSum // Summing buds individual demands
	}

	public enum IndividualBudDemand {
		ApicalDominance_order,
		ApicalDominance_order_pithSurf,
		ApicalDominance_layerSurf,
		ApicalDominance_order_layerSurf, baseDemand_layerSurf
	}

	public enum LayerDemandModel {
		ShootLength, // Length demand by Shoot;
		Paths // Number of lateral paths;
	}

	public enum PhotosynthesisModel {
		Length, // Only length of Leaves
		Volume // Volume of Leaves
	}

	// General parameters
	@Editor(group = "1-Data Param.General", label = "Plant name")
	public String plantName; // plant Name
	/**
	 * Buds spawn lateral axes only while the axis order is at most maxRamif. It has no editor and
	 * is set to 10 in the constructor.
	 */
	public int maxRamif; // Max Branching order
	@Editor(group = "1-Data Param.General", label = "Age")
	public double age = 10.0; // Plant age
	@Editor(group = "1-Data Param.General", label = "Step")
	public double step = 1.0; // Iteration
	@Editor(group = "1-Data Param.General", label = "Death/Pruning")
	public boolean deathPruning = false;
	@Editor(group = "1-Data Param.General", label = "Print details in console")
	public boolean print = false; // Verbose
	@Editor(group = "1-Data Param.General", label = "Draw leaves")
	public boolean leaf = true;

	// Initial Condition
	@Editor(group = "1-Data Param.Initial Conditions", label = "Seed Weight (MegaTon)")
	public double Q0 = 0.80;
	public double LargPA0 = 0.30;

	// Aerial Part Physio
	@Editor(group = "2-Aerial Param.Physio for aerial part", label = "Aerial apical bud dominance factor")
	public double aerialDA = 0.1; // Apical dominance factor
	@Editor(group = "2-Aerial Param.Physio for aerial part", label = "Aerial allometry parameter")
	public double aerialCf = 25.0; // c parameter Shinozaki allometry
	public double aerialdb = 1; // d parameter Shinozaki allometry
	@Editor(group = "2-Aerial Param.Physio for aerial part", label = "Carbon secondary growth relative demand (MegaTon/km3)")
	public double carbonDc = 0.01; // parameter Shinozaki allometry
	public double aerialVol = 1.0; // densite du bois
	/**
	 * A segment's LV divided by this value gives its number of aerial lateral buds, truncated. For
	 * example, LV 70 gives 2 at the default 30. It must stay positive.
	 */
	@Editor(group = "2-Aerial Param.Physio for aerial part", label = "Pith ressources threshold for aerial axillary bud birth (km3)")
	public double aerialThreshold = 30;
	@Editor(group = "2-Aerial Param.Physio for aerial part", label = "Carbon created by 1km shoot (MegaTon)")
	public double createdCarbon = 5;

	// Underground Part Physio
	@Editor(group = "3-Root Param.Physio for root part", label = "Root apical bud dominance factor")
	public double rootDA = 0.4; // Apical dominance factor
	@Editor(group = "3-Root Param.Physio for root part", label = "Root allometry parameter")
	public double rootCf = 35.0;
	public double rootDb = 1;
	@Editor(group = "3-Root Param.Physio for root part", label = "Water secondary growth relative demand (MegaTon/km3)")
	public double waterDc = 0.01;
	public double rootVol = 1.0;
	/**
	 * Root counterpart of aerialThreshold. For example, LV 70 gives 4 root buds at the default 15.
	 */
	@Editor(group = "3-Root Param.Physio for root part", label = "Pith ressources threshold for root axillary bud birth (km3)")
	public double rootThreshold = 15;
	@Editor(group = "3-Root Param.Physio for root part", label = "Water absorbed by 1km root (MegaTon)")
	public double asbWater = 5;
	// CLimate Parameter
	@Editor(group = "1-Data Param.Water and light settings", elementClass = MyCouple.class, label = "Water", minListSize = 1)
	public ArrayList<MyCouple> water;
	@Editor(group = "1-Data Param.Water and light settings", elementClass = MyCouple.class, label = "Light", minListSize = 1)
	public ArrayList<MyCouple> climate;

	// BudDemandModel

	public AllometryModel allometryModel = AllometryModel.PROPORTION;

	@Editor(group = "4-Model Configuration.Parameters", label = "Photosynthesis")
	public PhotosynthesisModel photosynthesisModel = PhotosynthesisModel.Length;

	@Editor(group = "4-Model Configuration.Parameters", label = "Layer Demand")
	public LayerDemandModel layerDemandModel = LayerDemandModel.Paths;

	@Editor(group = "4-Model Configuration.Parameters", label = "Global Bud Demand")
	public GlobalBudDemand globalBudDemand = GlobalBudDemand.ApicalDominance_order;

	@Editor(group = "4-Model Configuration.Parameters", label = "Individual Bud Demand")
	public IndividualBudDemand individualBudDemand = IndividualBudDemand.baseDemand_layerSurf;

	// Parameters Models:
	@Editor(group = "4-Model Configuration.Parameters", label = "Verbose")
	public boolean verbose = true;

	public DoubleDraftParam() { // Define the default
		// set default parameter values here
		plantName = "Default";
		maxRamif = 10;
		// One default couple in each list satisfies minListSize = 1.
		climate = new ArrayList<MyCouple>(0);
		climate.add(new MyCouple());
		water = new ArrayList<MyCouple>(0);
		water.add(new MyCouple());
	}
	
	@AutoUI(title = "couple")
	public static class MyCouple extends ListElementComparable implements Serializable {
		@Editor
		public int date;
		@Editor
		public double climate;

		@Override
		public Object getIndex() {
			return this.getDate();
		}

		@Override
		public Object getValue() {
			return this.getClimate();
		}

		@Override
		public void setElement(Object value) {
			// value must be a Number, and it is stored as a double.
			climate = ((Number) value).doubleValue();
		}

		@Override
		public void setIndex(Object value) {
			// value must be an Integer.
			date = (Integer) value;

		}

		public MyCouple(int date, int value) {
			this.date = date;
			climate = value;
		}

		/**
		 * Default couple: date 0, value 15.
		 */
		public MyCouple() {
			date = 0;
			climate = 15;
		}

		public Object getDate() {
			return date;
		}

		public Object getClimate() {
			return climate;
		}

		public String toString() {
			return date + " : " + climate;
		}
	}

	/**
	 * Opens the parameter editor on default values. The dialog is disposed when it is not
	 * validated.
	 */
	public static void main(String[] args) {
		DoubleDraftParam edit = new DoubleDraftParam();
		try {
			dlg = new SimpleAutoDialog<DoubleDraftParam>(edit, true);
			dlg.setSize(500, 600);
			dlg.setVisible(true);
			if (dlg.isValidDialog()) {

			} else {
				dlg.dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
