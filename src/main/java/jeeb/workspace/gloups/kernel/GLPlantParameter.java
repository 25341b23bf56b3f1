/*
 * Holds one process-wide set of plant model parameters with default values, read through
 * getInstance and replaced with setInstance. A fitting routine asks how many parameters are
 * flagged for fitting and then passes new values to updateParameters. That method maps each value
 * in turn to the next flagged parameter id and writes it through Update.
 */
package jeeb.workspace.gloups.kernel;

import java.io.Serializable;
import java.util.HashMap;

import jeeb.lib.util.Log;

public class GLPlantParameter implements Serializable {

	public String topologyType = "corner";
	public int nbOfLeavesPerGU = 1;
	public boolean topFruit = true;
	public double UNIT_SCALE = 1.0;

	public int maxChronoAge = 20;
	public int maxGrowthUnitNumber = 20;
	public double rythmOfGrowth = 1.0;
	public double leafGrowthRate = 1.0;
	public double internodeGrowthRate = 1.0;
	public int fruitDelay = 2;
	public int fruitApparition = 1;
	public boolean infloMode = true;
	public int[] fruitFPosition = {10};
	public int[] fruitMPosition = {21};

	public HashMap<GLType, GLMeshParameter> meshParameter;


	public HashMap<GLType, MultiStepValue> insertionAngleParameter;

	public HashMap<GLType, MultiStepValue> phyllotaxyAngleParameter;

	public HashMap<GLType, MultiStepValue> functionTime;
	public HashMap<GLType, MultiStepValue> expansionTime;

	public double seedBiomass;
	public double resistance;
	public double projectiveSurface;
	public double extinctionFactor;

	public HashMap<GLType, Double> sinkFactor;
	public HashMap<GLType, Double> betaLawA;
	public HashMap<GLType, Double> betaLawB;

	public HashMap<GLType, GLAllometry> allometry;

	/**
	 * One flag per parameter id as numbered in Update. Ids 0, 1 and 3 to 10 start flagged, so 10
	 * values are fitted by default; ids 17 to 19 map to no parameter.
	 */
	public boolean[] paraFlag;
	public double spParameterSL;
	public double spParametera;

	public String plantName = "";
	public int randomSeed;

	public MultiStepValue parameterbOfInternodeGeometry;
	public double parametercofRootGeometry;
	private String readIdentity = "";

	/**
	 * The shared instance; it is null until the first getInstance call, or after
	 * setInstance(null).
	 */
	public static GLPlantParameter parameter = null;

	/**
	 * Instances are created through getInstance, which calls this on first use.
	 */
	private GLPlantParameter() {
		functionTime = new HashMap<GLType, MultiStepValue>();
		expansionTime = new HashMap<GLType, MultiStepValue>();

		sinkFactor = new HashMap<GLType, Double>();
		betaLawA = new HashMap<GLType, Double>();
		betaLawB = new HashMap<GLType, Double>();
		allometry = new HashMap<GLType, GLAllometry>();

		paraFlag = new boolean[20];
		paraFlag[0] = paraFlag[1] = paraFlag[3] = paraFlag[4] = paraFlag[5] = paraFlag[6] = paraFlag[7] = paraFlag[8] = paraFlag[9] = paraFlag[10] = true;

		seedBiomass = 1.0;
		resistance = 30;

		projectiveSurface = 100000;

		extinctionFactor = 1;

		spParameterSL = 0.4;

		spParametera = 4.31;

		randomSeed = 1696;

		meshParameter = new HashMap<GLType, GLMeshParameter>();
		insertionAngleParameter = new HashMap<GLType, MultiStepValue>();
		phyllotaxyAngleParameter = new HashMap<GLType, MultiStepValue>();


		parametercofRootGeometry = 4;
	}

	public void updateSp(double sp) {
		projectiveSurface = sp;
	}

	public int getFittingFlagNumber() {
		return checkFlagNumber(paraFlag);
	}

	/**
	 * Does nothing unless data holds exactly one value per flagged id. With the default flags,
	 * data[0] sets resistance, data[1] sets projectiveSurface and data[2] sets the blade betaLawA,
	 * because id 2 is not flagged.
	 */
	public void updateParameters(double[] data) {
		if (data.length == getFittingFlagNumber()) {
			for (int i = 0; i < data.length; i++) {
				Update(data[i], idToUpdate(i + 1));
			}
		}
	}

	/**
	 * An id outside 0 to 16 is logged and then reaches the default branch, so nothing changes.
	 */
	private void Update(double newValue, int id) {
		if (id < 0 || id > 16) {
			Log.println("Error in Update(): index to update is wrong");
		}

		switch (id) {
		case 0:
			this.resistance = newValue;
			break;
		case 1:
			this.projectiveSurface = newValue;
			break;
		case 2:
			this.seedBiomass = newValue;
			break;
		case 3:
			this.betaLawA.put(GLType.Blade, newValue);
			break;
		case 4:
			this.sinkFactor.put(GLType.Petiole, newValue);
			break;
		case 5:
			this.betaLawA.put(GLType.Petiole, newValue);
			break;
		case 6:
			this.sinkFactor.put(GLType.Internode, newValue);
			break;
		case 7:
			this.betaLawA.put(GLType.Internode, newValue);
			break;
		case 8:
			this.sinkFactor.put(GLType.FruitFemale, newValue);
			break;
		case 9:
			this.betaLawA.put(GLType.FruitFemale, newValue);
			break;
		case 10:
			this.sinkFactor.put(GLType.FruitMale, newValue);
			break;
		case 11:
			this.betaLawA.put(GLType.FruitMale, newValue);
			break;
		case 12:
			this.sinkFactor.put(GLType.Cambium, newValue);
			break;
		case 13:
			this.sinkFactor.put(GLType.Root, newValue);
			break;
		case 14:
			this.betaLawA.put(GLType.Root, newValue);
			break;
		case 15:
			this.leafGrowthRate = newValue;
			break;
		case 16:
			this.internodeGrowthRate = newValue;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the index of the noOfTrue-th set flag, counting from 1. If fewer flags are set, it
	 * returns 0, which Update treats as resistance.
	 */
	private int idToUpdate(int noOfTrue) {
		int countOfTrue = 0;
		for (int i = 0; i < paraFlag.length; i++) {
			if (paraFlag[i] == true)
				countOfTrue++;
			if (countOfTrue == noOfTrue)
				return i;
		}
		return 0;
	}

	private int checkFlagNumber(boolean[] state) {
		int count = 0;
		if (state != null) {
			for (int i = 0; i < state.length; i++) {
				if (state[i] == true) {
					count++;
				}
			}
			return count;
		} else {
			return count;
		}
	}

	public static GLPlantParameter getInstance() {
		if (parameter == null) {
			parameter = new GLPlantParameter();
		}
		return parameter;
	}

	/**
	 * Replaces the shared set for every later getInstance call; passing null makes the next call
	 * build fresh defaults.
	 */
	public static void setInstance(GLPlantParameter instance) {
		parameter = instance;
	}

	/**
	 * Empties every per-type map but leaves scalar values and flags unchanged.
	 */
	public void clear() {
		functionTime.clear();
		expansionTime.clear();
		sinkFactor.clear();
		betaLawA.clear();
		betaLawB.clear();
		allometry.clear();

		meshParameter.clear();

		insertionAngleParameter.clear();
		phyllotaxyAngleParameter.clear();
	}
}
