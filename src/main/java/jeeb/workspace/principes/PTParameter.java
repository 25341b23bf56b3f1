package jeeb.workspace.principes;

/**
 * Abstract settings of a palm tree simulation; only the two stem fields below have state here.
 */
public abstract class PTParameter{ 
	/* Modes of simulation */
	public enum SimulationMode { STRUCTURAL , FONCTIONNAL };

	/* Level of complexity to be simulated/displayed */
	public enum StructureComplexity { 
		// Whole-Palm Tree display
		WHOLE_PALM_TREE, WHOLE_FRONDS, WHOLE_INFLOS, STEM,
		// 3D Geometry
		ONE_FROND_3D, ONE_INFLO_3D, ONE_LEAFLET_3D, ONE_SPIKELET_3D,
		// 2D Geometry
		ONE_FROND_2D, ONE_INFLO_2D, ONE_LEAFLET_2D, ONE_SPIKELET_2D
	};
	
	/*** Stage of development ***/

	/* get the version */
	public abstract String getVersion();

	/* get the PalmTree Leat Name (usefull for model sets containing several parameters files*/
	public abstract String getTreeName();

	/* get the age of the PalmTree to simulate */
	public abstract double getTreeAge();
	
	/* get the random seed */
	public abstract int getTreeRandomSeed();

	/* the original plant haseach leaflet as a curve. 
	 * This index is needed to find the control points. */
	public abstract int getStructureReference();

	/* modes of simulation */
	public abstract StructureComplexity getStructureComplexity();

	/* LenghtUnit1 between point 1 and point 2 */
	public abstract double getGeomLenghtUnit1();

	/* LenghtUnit1 between point 2 and point 3 */
	public abstract double getGeomLenghtUnit2();

	/* LenghtUnit1 between point 3 and point 4 */
	public abstract double getGeomLenghtUnit3();

	/*** Plant parameters ***/

	/* set the PalmTree Leat Name (usefull for model sets containing several parameters files*/
	public abstract void setTreeName(String name);

	/* set the age of the PalmTree to simulate */
	public abstract void setTreeAge(double age);

	/* set the random seed */
	public abstract void setTreeRandomSeed(int seed);

	/* the original plant haseach leaflet as a curve. 
	 * This index is needed to find the control points. */
	public abstract void setStructureReference(int ref);

	/* modes of simulation */
	public abstract void setStructureComplexity(StructureComplexity cpxMode);

	/* LenghtUnit1 between point 1 and point 2 */
	public abstract void setGeomLenghtUnit1(double mtrUnit);

	/* LenghtUnit1 between point 2 and point 3 */
	public abstract void setGeomLenghtUnit2(double mtrUnit);

	/* LenghtUnit1 between point 3 and point 4 */
	public abstract void setGeomLenghtUnit3(double mtrUnit);

	/* Use banana like leaflets (see and adapt the GeomBuilder !!) */
	public abstract boolean getBananaMode();

	/**
	 * Pairs with getBananaMode.
	 */
	public abstract void setBananaMode(boolean value);

	/* Activate the consideration of sheaths */
	public abstract boolean getSheathMode();

	/**
	 * Pairs with getSheathMode.
	 */
	public abstract void setSheathMode(boolean value);
	
	/* Level of the stem to be simplified */
	private int stemSimplification = -1;

	/**
	 * No range check; -1 stays the value until this is called.
	 */
	public void setStemSimplification(int sSimplif) {
		stemSimplification = sSimplif;
	}

	public int getStemSimplification() {
		return stemSimplification;
	}
	
	/* Number of sides for the cylinder of the stem */
	private int stemCylinderDetail = 12;

	/**
	 * Defaults to 12 sides; any int is stored as given.
	 */
	public void setStemCylinderDetail(int sCylinder) {
		stemCylinderDetail = sCylinder;
	}
	
	public int getStemCylinderDetail() {
		return stemCylinderDetail;
	}
}
