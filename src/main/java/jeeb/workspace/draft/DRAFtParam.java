/*
 * Settings of the DRAFt model, read from an XStream file by DRAFt.init and editable in an AutoUI
 * dialog. Fields marked @Editor appear under their group; the others are not shown. The enums
 * select model variants, and MyCouple holds climate table entries. main opens the dialog on
 * default values.
 */
package jeeb.workspace.draft;

import capsis.kernel.AbstractSettings;

import java.io.Serializable;
import java.util.ArrayList;

import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.ListElementComparable;

/*
* The DRAFt parameter class.
*/

@AutoUI(title = "DRAFt parameters", translation = "DRAFt.Labels")

public class DRAFtParam extends AbstractSettings implements Serializable {


	public enum PhotosynthesisModel {
		Length,
		Volume
	}


	public enum LayerDemandModel {
		ShootLength,
		Paths
	}

	public enum GlobalBudDemand {
		BudNumber,
		ApicalDominance_order,
		BudDemandSum
	}

	public enum IndividualBudDemand {
		ApicalDominance_order,
		ApicalDominance_order_pithSurf,
		ApicalDominance_layerSurf,
		ApicalDominance_order_layerSurf,
		baseDemand_layerSurf
	}

	public static enum AllometryModel{
		SHINOZAKI,
		JEF,
		SIMPLEPOWER,
		FUNCTIONALPOWER,
		YVES,
		PROPORTION,
		SIGMOID
	}

	/**
	 * Climate table entry, where date serves as the list index and climate as the value.
	 */
	@AutoUI(title = "couple")
	public static class MyCouple extends ListElementComparable implements Serializable{
		@Editor
		public int date;
		@Editor
		public double climate;

		/**
		 * Both arguments are ints; climate is widened to double.
		 */
		public MyCouple(int i, int v) {
			date=i;
			climate=v;
		}

		public MyCouple() {
			date=0;
			climate=10;
		}

		public Object getDate() {
			return date;
		}

		public Object getClimate() {
			return climate;
		}

		@Override
		public Object getIndex(){
			return getDate();
		}

		@Override
		public Object getValue(){
			return getClimate();
		}

		@Override
		public void setElement(Object o){
			// o must be a Number, and it is stored as a double.
			climate = ((Number)o).doubleValue();
		}

		/**
		 * The index must be an Integer; any other type throws ClassCastException.
		 */
		@Override
		public void setIndex(Object o){
			date = (Integer)o;
		}


		@Override
		public String toString() {
			return date+" : "+climate;
		}
	}

	// General
	@Editor(group="DataParam.General")
	public String plantName = "Default";
	/**
	 * Compared with axis order in DRAFtBud, where axes of order up to this value grow lateral
	 * buds. The constructor runs after this initialiser and sets 10, so a new instance holds 10.
	 */
	public int maxRamif = 100;
	@Editor(group="DataParam.General")
	public double age = 5;
	@Editor(group="DataParam.General")
	public double step = 1;

	// Initial
	@Editor(group="DataParam.Initial", label="Seed Weight (MegaTon)")
	public double Q0 = 0.8;		// seed energy
	public double LargPA0 = 0.3;	// factor of compartment ratio left*right for apical bud initial sugar allocation
	@Editor(group="DataParam.Physio", label="Apical bud dominance factor")
	public double DA = 0.1;			// factor for apical bud dominance

	public AllometryModel allometryModel = AllometryModel.PROPORTION;

	@Editor(group="DataParam.Physio", label = "allometry parameter")
	public double cf = 20;

	public double db = 1; //sugar deducted per unit of length new segment construction

	@Editor(group="DataParam.Physio", label="Sugar secondary growth relative demand (MegaTon/km3)")
	public double dc = 0.01;		// secondary growth coefficient from sugar demand

	public double Vol = 1;

	/**
	 * b and b0 fix the lateral bud count of a new node as LV/b - b0, truncated.
	 */
	@Editor(group="DataParam.Physio", label="Pith sugar threshold for axillary bud birth (km3)")
	public double b = 30;			// sugar/length emission new bud
	public double b0 = 0; 			// sugar/length threshold for axillary bud birth
	@Editor(group="DataParam.Physio", label="Sugar created by 1km shoot (MegaTon)")
	public double a = 5; 			// solar constant

	public double c = 0;
	

	@Editor(group="DataParam.Physio", label="death/pruning")
	public boolean deathPruning = true; 	// enables branch death and pruning

	// Climate
	@Editor(group="DataParam.TabClimate", elementClass=MyCouple.class, label="Climate(10=average)", minListSize=1, maxListSize=8)
	public ArrayList <MyCouple> climate = new ArrayList<MyCouple>(0);


	// ModelDefinition
	@Editor(group="ModelConfiguration.1_photosynthesis", label= " ")
	public PhotosynthesisModel photosynthesisModel = PhotosynthesisModel.Length;

	@Editor(group="ModelConfiguration.2_layerDemand", label= " ")
	public LayerDemandModel layerDemandModel = LayerDemandModel.Paths;

	@Editor(group="ModelConfiguration.3_GlobalBudDemand", label= " ")
	public GlobalBudDemand globalBudDemand = GlobalBudDemand.ApicalDominance_order;

	@Editor(group="ModelConfiguration.4_IndividualBudDemand", label= " ")
	public IndividualBudDemand individualBudDemand = IndividualBudDemand.baseDemand_layerSurf;

	/**
	 * Also gates lateral-axis phyllotaxy and stiffness and the unknown-event message in DRAFtBud.
	 */
	@Editor(group="ModelConfiguration.5_Verbose", label= " ")
	public boolean verbose = true; 		// enables leaves and random geometry variations


	private static SimpleAutoDialog<DRAFtParam> dlg;

 	public DRAFtParam() {
		plantName = "Default";
		maxRamif = 10;
		// Gives the list its one required entry: date 0, climate 10.
		this.climate.add(new MyCouple());
	}

	public static void main(String[] args) {
	 	DRAFtParam d = new DRAFtParam();

		try {
			dlg =  new SimpleAutoDialog<DRAFtParam>(d, true);
			dlg. setSize(500, 700);
			dlg.setVisible(true);

			// The dialog is disposed only when it is not validated.
			if (dlg.isValidDialog()) {
				return;
			}
			dlg.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void init() {
	}

}
