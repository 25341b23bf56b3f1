package jeeb.workspace.gl5.kernel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import jeeb.lib.util.Log;
import jeeb.workspace.gl5.gui.GLSettingsAuto;

import org.apache.commons.lang.ArrayUtils;

public class GLPlantParameter {
	
	// ########## Parameter for automaton: ############## //
	// Parameter for model 
	// model type specification
	public GLUtil.GLModelType modelType;
	public boolean maizePhyllotaxy;
	public int  maxCUNb;
	public boolean temperateMode;
	
	// quantification of the year
	public int cuInYear;
	
	// Automaton: maximum phyAge
	public int  maxPhyAge;
	
	// Parameter for the model which is here for debug
	public boolean visuMode;
	public GLUtil.GLBiomassMode biomassMode;
	public boolean inflorescenceMode;
	
	
	// List of parameters to define the seasonal rhythm of plants
	public int infoMinimumPhyAge;
	public int delayAxisDev[];
	
	// Delay between the axis development and the beta lauch
	public int delayBetaExpansion[];
	
	// Is it also applied top the law jumps ? Only if delayBetaExpansion>0
	public boolean delayedBetaJumpStep;
	
	// specifics rules for microstate proportions
	// Macrostates:			V     -  LP     -   RP      -   LA     -     RA  -   B
	// ratioMacrostate:    [0]   -   [1]   -   [2]   -   [3]   -   [4]   -   [5]
	// Macropause always after branching (before the contribution of A)
	public float[] ratioMacrostate; 

	// Added for new model of delay. Delay between branching and budburst.
	// Macropause exists because state P only appears in 3rd step in every CU
	// But this macropause is different from the others because the phyAge of pause is depend on the timing of branching, not a individual model.
	public int[] micropauseNb;


	
	// maybe only useful for euphy
    public int reiterationOrder[];
	public int macroCycleNumberInYear[];
	public int macroStateNbBeforeMutation[];
	public int mutation[];
	

	
	public boolean markNoBranch;
	
	// Added for new model of delay.
	// Microstate proportions before and after budset
	// attempt of converting array in 2 dimension to recored the different parameter of branching
	// row for microstate column for branchNumber  [leafState][targetMicrostate]
	/* microState used for branching
	 * 		Short shooting
	 * 	Axis
	 * 	MS	V	LP	RP	LA	RA
	 *  -------------------------
	 *  V 	0	0	0	0	0
	 * 	LP	0	0	0 	0	0
	 * 	RP	1	0	0	0	0
	 *  LA  1	2	0	0	1
	 *  RA  0   0   0   0   0
	 */
	public int[][] microStates;
	/* branch number of the defined microstate
	 * 		Short shooting
	 * 	Axis
	 * 	MS	V	LP	RP	LA	RA
	 *  --------------------------
	 *  V 	3	0	0		
	 * 	LP	0	0	0 
	 * 	RP	0	0	0	
	 *  LA  0	0	0	0	2
	 *  RA 	0   0   0   0   0
	 */
	public int[][] microBranchNumber;
	/* After every microstate defination, give the branch number to differ the branch with axis and branch with mixed bud
	 * 		Short shooting
	 * 	Mixed bud
	 * 	MS	V	LP	RP	LA	RA
	 *  --------------------------
	 *  V 	0	0	0		
	 * 	LP	0	0	0 
	 * 	RP	0	0	0	
	 *  LA  0	0	0	0	1
	 *  RA 	0   0   0   0   0
	 */
	public int[][] mixedBranchNumber;
	/*indicate phyAge when macrostate is appeared after beta launch
	* 	mStateRP_NB     ==0
	*	mStateLP_NB     ==0
	*	mStateRA		==0? 
	*/
	public int[] phyAgeMixedBud;

	
	
	
	// ########## Parameter for organ: ############## //
	// Store the organ number between two metamers along an axis
	public HashMap<GLType, int[]> organNbInMetamer;
	
	// Store the index based on the organ number to determine the time of the organ appearance on the axis
	public HashMap<GLType, int[]> organAppearanceIndexOnAxis;
	
	// Store the index based on the organ number to determine the time of the organ disappearance on the axis
	public HashMap<GLType, int[]> organDisappearanceIndexOnAxis;
	
	// Insertion angle between two organs of the observe axis
	public int insertionAngle[];
	
	// Phyllotaxy angle between two metamers of the observe axis
	public int phyllotaxyAngle[];
	
	// Size's scale of all the organs of the observe axis (e.g. double the size of all the leaves)
	public int organScale[];
	
	// ########## Parameter for aer: ############## //
	
	public double UNIT_SCALE = 1; // Is it still in use or not ?
	
	
	
	// ########## Parameter for carbohydrate: ############## //
	
	public HashMap<GLType, MultiStepValue> functionDuration;
	public HashMap<GLType, MultiStepValue> expansionDuration;
	public HashMap<GLType, double[]> sinkFactorByPhyAge;
	public double lamdaCabium; 
	public HashMap<GLType, Double> betaLawA;
	public HashMap<GLType, Double> betaLawB;
	
	
	// ########## Parameter for allometry: ############## //
	public HashMap<GLType, GLAllometry> allometry;
	
	// ########## Parameter for geometry: ############## //
	
	public double seedBiomass = 1;
	public double varianceQ0 = 0;
	public double resistance = 30;
	public double projectiveSurface = 100000;
	public double alphaSp = 0.5;
	public double varianceSp = 0;
	public double extinctionFactor = 1;
	public HashMap<GLType, double[]> sizeDefault;

	
	public boolean readMsk;
	public HashMap<GLType, TreeMap<Integer, MaskMap>> msk;
	
	// Specific parameters of dominance
	public boolean apicalDominace = false;
	public boolean topFlower = false;
	public boolean trunkDominance = true;
	
	

		
		
	// General variables:
	public String plantName="";
	public int randomSeed = 1696;
	
	//Inflorescence parameters
	public LinkedHashMap<GLType, boolean[]> InfloOrgan = null;
	public LinkedHashMap<GLType, double[]> InfloParamG0 = null;
	public LinkedHashMap<GLType, double[]> InfloParamK = null;
	
	/**
	 * Organ-number mask for one organ kind at one phyAge. It maps a rank to an organ number and
	 * carries a flag saying whether default development applies.
	 */
	public static class MaskMap {
		
		public boolean useDefaultDevelopment = true;
		
		TreeMap<Integer, Integer> mskMap;
		
		public MaskMap()
		{
			useDefaultDevelopment = true;
			mskMap = new TreeMap<Integer, Integer>();
		}
		
		public void setMaskRank(int rank, int organNb)
		{
			mskMap.put(rank, organNb);
		}
		
		public void setUseDefaultDevelopment(boolean flag)
		{
			useDefaultDevelopment = flag;
		}
		
		public int getRankNumber(int rank)
		{
			// Returns -1 when no organ number was set for the rank.
			if (mskMap.get(rank) != null)
				return mskMap.get(rank);
			else
				return -1;
		}
	}
	
	/**
	 * Rebuilds macroCycleNumberInYear from microStates, replacing the values loaded by
	 * settingParameter. microStates must already be set.
	 */
	public void computeMicroStateNumber()
	{
		this.macroCycleNumberInYear = new int [microStates.length];
		
		// Each entry is the row sum of microStates: a row {1, 2, 0, 0, 1} gives 4. The array
		// length follows microStates, not the settings list.
		for(int phyage=0; phyage<microStates.length;phyage++)
		{
			macroCycleNumberInYear[phyage]=0;
			for(int bearedPhyAge =0; bearedPhyAge<microStates[phyage].length; bearedPhyAge++)
			{
				macroCycleNumberInYear[phyage]+=microStates[phyage][bearedPhyAge];
			}
		}
	}
	
	// ==================== INFORMATION FOR FITTING OPERATION ==================== //
	
	/**
	 * Enumeration to represent a fitting parameter
	 * Each parameter is associate with an index (see function getIndexFittingFlag(...))
	 * which is used to know if the parameter is set to be fitted or not (see function
	 * getFittingFlag(...))
	 */
	private enum GLFittingParameterEnum
	{
		R, 				// Specific rate
		Sp, 			// Projective surface
		Q0, 			// Seed mass
		Bb, 			// Blade sink law
		Pp, 			// Petiole sink factor
		Bp, 			// Petiole sink law
		Pi, 			// Internode sink factor
		Bi, 			// Internode sink law
		Pf, 			// Female fruit sink factor
		Bf, 			// Female fruit sink law
		Pm, 			// Male fruit sink factor
		Bm, 			// Male fruit sink law
		Pc, 			// Cambium sink factor
		Lc, 			// Cambium sink law
		Pr, 			// Root sink factor
		Br, 			// Root sink law
		alphaSp, 		// Metamer sink contribution profile (ratio between (n-1) and (n))
		vSp 			// Metamer sink variance
	}

	/**
	 * References the fitting parameters that modify the sinkContribution
	 * between the metamers.
	 * Only Bb, Bp, Bi, Bf, Bm and Br reflect on the sink contribution
	 */
	private final static GLFittingParameterEnum[] GLReflectOnSinkCalculation = {
		GLFittingParameterEnum.Bb, GLFittingParameterEnum.Bp,
		GLFittingParameterEnum.Bi, GLFittingParameterEnum.Bf,
		GLFittingParameterEnum.Bm, GLFittingParameterEnum.Br
	};

	// ==================== END OF INFORMATION FOR FITTING OPERATION ==================== //

	
	
	// For plant optimisation
	/**
	 * Fitting flags (obtained from the settings fitting parameter).
	 */
	private boolean[] fittingFlag;
	
	/**
	 * Boolean to indicate if we are fitting a parameter
	 * directly influenced by the general sink contribution
	 * calculation
	 */
	public boolean fittingParameterChangeSink;
	
	/**
	 * Unique instance of this  class (singleton)
	 */
	public static GLPlantParameter parameter = null; 
	
	
	/**
	 * Constructor of GLPlantParameter 
	 * Remark : this class is a singleton, use getInstance for the access to its carbohydrate parameters.
	 */
	private GLPlantParameter()
	{

	}
	
	/**
	 * Returns the unique instance of the plant parameter, creating it if needed.
	 * @return the singleton instance
	 */
	public static GLPlantParameter getInstance()
	{
		if (parameter == null)
		{
			// Created on first call. Every static method here writes to this one instance, so
			// calling settingParameter again overwrites the earlier values and replaces the maps.
			parameter = new GLPlantParameter();
		}
		return parameter;
	}
	
	/**
	 * Reset the parameter (currently does nothing)
	 */
	public void clear()
	{
		
	}
	
	/**
	 * Initialize the parameter (currently does nothing)
	 */
	public void initialize()
	{
		
	}
	
	// ==================== METHODS FOR FITTING OPERATION ==================== //
	
	public void updateParameters(double[] matrixPara)
	{
		// Values in matrixPara are consumed in flag order. With flags set at indexes 0, 3 and 16,
		// matrixPara[0] goes to resistance, [1] to the Blade betaLawA and [2] to alphaSp. If the
		// length differs from the number of set flags, nothing is updated and no error is
		// reported.
		if ( matrixPara.length == GLUtil.countFlag(fittingFlag) )
		{
			int idxMatrixPara = 0;
			for (int i=0 ; i<fittingFlag.length ; i++)
			{
				if (fittingFlag[i])
				{
					Update(matrixPara[idxMatrixPara++], i);
				}
			}
		}
	}
	
	public boolean getFittingFlag(GLFittingParameterEnum param) {

		int idxParam = getIndexFittingFlag(param);
		// Any index outside the flag array reads as not fitted. This covers -1, and also vSp's 19
		// when fewer than 20 flags are given.
		if ((idxParam >= 0) && (idxParam < fittingFlag.length))
			return fittingFlag[idxParam];
		return false;
	}
	
	public static void setFittingFlags(boolean[] paramFlags) {

		// The array is stored as given, so later changes the caller makes to paramFlags are seen
		// here.
		getInstance().fittingFlag = paramFlags;

		for (GLFittingParameterEnum param : GLReflectOnSinkCalculation) {
			// paramFlags must have at least 16 entries, since the largest sink-law index is 15.
			// The sink flag is only ever set to true here, never back to false, so it stays true
			// across later calls on the same instance.
			if (paramFlags[getIndexFittingFlag(param)]) {
				getInstance().fittingParameterChangeSink = true;
				break;
			}
		}
	}
	
	public boolean[] getFittingFlag() {
		// Reads the singleton's flags, not those of the receiver.
		return getInstance().fittingFlag;
	}

	/**
	 * The only matching indexes are those of the six sink-law parameters: 3, 5, 7, 9, 11 and 15.
	 */
	public boolean checkSinkCalculationInfluenced(int indexToShift) {
		
		// Return true if the parameter is influenced.
		for (GLFittingParameterEnum param : GLReflectOnSinkCalculation)
			if ( getIndexFittingFlag(param) == indexToShift)
				return true;
		// False if not.
		return false;
	}
	
	
	/**
	 * Return the index of a parameter in the fittingFlag array
	 * (see: fittingFlag) based on her name according to the enumeration.
	 * @param param The parameter to find
	 * @return The index found or -1
	 */
	private static int getIndexFittingFlag(GLFittingParameterEnum param) {

		int index = -1;
		
		switch (param) {
		case R:
			index = 0;
			break;
		case Sp:
			index = 1;
			break;
		case Q0:
			index = 2;
			break;
			
		case Bb:
			index = 3;
			break;	
			
		case Pp:
			index = 4;
			break;
		case Bp:
			index = 5;
			break;
			
		case Pi:
			index = 6;
			break;
		case Bi:
			index = 7;
			break;
			
		case Pf:
			index = 8;
			break;
		case Bf:
			index = 9;
			break;	
			
		case Pm:
			index = 10;
			break;
		case Bm:
			index = 11;
			break;	
			
		case Pc:
			index = 12;
			break;
		case Lc:
			index = 13;
			break;	
			
		case Pr:
			index = 14;
			break;
		case Br:
			index = 15;
			break;
	
		case alphaSp:
			index = 16;
			break;
		case vSp:
			// vSp maps to 19, not 17, so indexes 17 and 18 belong to no parameter. The enum order
			// is never used for indexing, so reordering the enum leaves every index unchanged. A
			// new parameter needs a case here and a matching case in Update.
			index = 19;
			break;

		default:
			break;

		}

		return index;
	}
	
	/**
	 * Allows to update one fitting parameter with the
	 * new value given by the matrix
	 * @param newValue Value of the new fitting parameter in the fitting matrix
	 * @param id Index of the fitting parameter
	 */
	private void Update (double newValue, int id)
	{
		// An out-of-range id is only logged. The switch below then ignores it, so the call returns
		// without changing any value.
		if (id < 0 || id > 19)
		{
			Log.println("Error in Update(): index to update is wrong");
		}
		
		// The case numbers must match getIndexFittingFlag. Ids 3, 5, 7, 9, 11 and 15 write
		// betaLawA for one organ type, and they are exactly the sink-law parameters of
		// GLReflectOnSinkCalculation. Id 13 writes lamdaCabium rather than a map entry. Ids 17 and
		// 18 fall to the default and change nothing.
		switch (id)
		{
		case 0:
			this.resistance = newValue;
			break ;
		case 1:
			this.projectiveSurface = newValue;
			break ;
		case 2:
			this.seedBiomass = newValue;
			break ;
		case 3:
			this.betaLawA.put(GLType.Blade, newValue);
			break ;
		case 4:
			// Only the first entry of the per-phyAge sink factor array is replaced, in place, and
			// the entries for later phyAges keep their values. The array is the one stored by
			// settingParameter, so every reader of sinkFactorByPhyAge sees the change at once. The
			// Petiole entry must exist and hold at least one value.
			this.sinkFactorByPhyAge.get(GLType.Petiole)[0] = newValue;
			break;
		case 5:
			this.betaLawA.put(GLType.Petiole, newValue);
			break ;
		case 6:
			this.sinkFactorByPhyAge.get(GLType.Internode)[0] = newValue;
			break;
		case 7:
			this.betaLawA.put(GLType.Internode, newValue);
			break ;
		case 8:
			this.sinkFactorByPhyAge.get(GLType.FruitFemale)[0] = newValue;
			break;
		case 9:
			this.betaLawA.put(GLType.FruitFemale, newValue);
			break ;
		case 10:
			this.sinkFactorByPhyAge.get(GLType.FruitMale)[0] = newValue;
			break;
		case 11:
			this.betaLawA.put(GLType.FruitMale, newValue);
			break ;
		case 12:
			this.sinkFactorByPhyAge.get(GLType.Cambium)[0] = newValue;
			break;
		case 13:
			this.lamdaCabium = newValue;
			break;
		case 14:
			this.sinkFactorByPhyAge.get(GLType.Root)[0] = newValue;
			break;
		case 15:
			this.betaLawA.put(GLType.Root, newValue);
			break ;
		case 16:
			this.alphaSp = newValue;
			break ;
		case 19:
			this.varianceSp = newValue;
			break ;
		default:
			break;
		}
		
	}
	
	
	// ==================== END OF METHODS FOR FITTING OPERATION ==================== //
	
	
	/**
	 * method to transfer settingsAuto parameter to the plant parameter instance.
	 * the parameters except aer effi and ress are saved here.
	 * @param settings / the settingsAuto defined by user
	 */
	public static void settingParameter( GLSettingsAuto settings)
	{
		// Copies the user settings into the singleton. Steps depend on order: msk and maxPhyAge
		// must be set before the mask loops, and the carbohydrate maps must exist before any
		// Update call writes into them.
		getInstance().randomSeed = settings.randomSeed;
		getInstance().maizePhyllotaxy = settings.leafGeometry.maizePhyllotaxy;
		
		// transform ArrayList of Integer to array of int
		getInstance().delayAxisDev = new int[settings.automaton.delayAxisDev.size()];
		Integer[] delayAxisDev =  settings.automaton.delayAxisDev.toArray(new Integer[settings.automaton.delayAxisDev.size()]);
		getInstance().delayAxisDev = ArrayUtils.toPrimitive(delayAxisDev);
		
		getInstance().delayBetaExpansion = new int[7];
		getInstance().delayBetaExpansion[3] = 1;
		// The mask map is created fresh on each call, so masks from an earlier configuration do
		// not carry over.
		getInstance().msk = new HashMap<GLType, TreeMap<Integer, MaskMap>>();
		getInstance().modelType = settings.modelType;

		// maxPhyAge must be set before the mask and inflorescence loops below, because they read
		// it from the instance rather than from settings.
		getInstance().maxPhyAge = settings.maxPhyAge;
		getInstance().maxCUNb = settings.maxCUNb;
		getInstance().temperateMode = settings.temperateMode;
		getInstance().inflorescenceMode = settings.inflorescenceMode;
		getInstance().visuMode = settings.visuMode;
		getInstance().biomassMode = settings.biomassMode;
		
		getInstance().cuInYear = settings.cuInYear;
		
		// transform ArrayList of Float to array of float
		getInstance().ratioMacrostate = new float[ settings.automaton.ratioMacroState.size()];
		Float[] ratioMacrostate = settings.automaton.ratioMacroState.toArray(new Float[settings.automaton.ratioMacroState.size()]);
		getInstance().ratioMacrostate = ArrayUtils.toPrimitive(ratioMacrostate);
		
		
		// transform parameters in ArrayList of Integer into array of int
		getInstance().reiterationOrder = new int[settings.automaton.reiterationOrder.size()];
		Integer[] reiterationOrder = settings.automaton.reiterationOrder.toArray(new Integer[settings.automaton.reiterationOrder.size()]);
		getInstance().reiterationOrder = ArrayUtils.toPrimitive(reiterationOrder);
		
		// transform parameters in ArrayList of Integer into array of int
		getInstance().micropauseNb = new int[settings.automaton.macropauseNb.size()];
		Integer[] macropauseNb = settings.automaton.macropauseNb.toArray(new Integer[settings.automaton.macropauseNb.size()]);
		getInstance().micropauseNb = ArrayUtils.toPrimitive(macropauseNb);
		
		
		// transform parameters in ArrayList of Integer into array of int
		getInstance().macroCycleNumberInYear = new int[settings.automaton.macroCycleNumberInYear.size()];
		Integer[] macroCycleNumberInYear = settings.automaton.macroCycleNumberInYear.toArray(new Integer[settings.automaton.macroCycleNumberInYear.size()]);
		getInstance().macroCycleNumberInYear = ArrayUtils.toPrimitive(macroCycleNumberInYear);
		
	
		// transform parameters in ArrayList of Integer into array of int
		getInstance().macroStateNbBeforeMutation = new int[settings.automaton.macroStateBeforeMutation.size()];
		Integer[] macroStateBeforeMutation = settings.automaton.macroStateBeforeMutation.toArray(new Integer[settings.automaton.macroStateBeforeMutation.size()]);
		getInstance().macroStateNbBeforeMutation = ArrayUtils.toPrimitive(macroStateBeforeMutation);
		
		// transform parameters in ArrayList of Integer into array of int
		getInstance().mutation = new int[settings.automaton.mutation.size()];
		Integer[] mutation = settings.automaton.mutation.toArray(new Integer[settings.automaton.mutation.size()]);
		getInstance().mutation = ArrayUtils.toPrimitive(mutation);
		
		// added for the new model for delay
		getInstance().microStates = new int[settings.automaton.microStates.size()][settings.automaton.microStates.size()];;
		getInstance().microBranchNumber =  new int[settings.automaton.microStates.size()][settings.automaton.microStates.size()];;
		getInstance().mixedBranchNumber =  new int[settings.automaton.microStates.size()][settings.automaton.microStates.size()];;
		
		for(int n=0; n<settings.maxPhyAge;n++)
		{
			// transform parameters in ArrayList of Integer into array of int
			Integer[] microStates = settings.automaton.microStates.get(n).toArray(new Integer[settings.automaton.microStates.size()]);
			getInstance().microStates[n] = ArrayUtils.toPrimitive(microStates);
			
			Integer[] microBranchNumber = settings.automaton.microBranchNumber.get(n).toArray(new Integer[settings.automaton.microBranchNumber.size()]);
			getInstance().microBranchNumber[n] = ArrayUtils.toPrimitive(microBranchNumber);

			Integer[] mixedBranchNumber = settings.automaton.mixedBranchNumber.get(n).toArray(new Integer[settings.automaton.mixedBranchNumber.size()]);
			getInstance().mixedBranchNumber[n] = ArrayUtils.toPrimitive(mixedBranchNumber);
		}
		
		getInstance().phyAgeMixedBud = new int[settings.automaton.phyAgeMixedBud.size()];
		Integer[] phyAgeMixedBud = settings.automaton.phyAgeMixedBud.toArray(new Integer[settings.automaton.phyAgeMixedBud.size()]);
		getInstance().phyAgeMixedBud = ArrayUtils.toPrimitive(phyAgeMixedBud);
		
		// transform parameters in ArrayList of Integer into array of int
		int nbInternode[] = new int[settings.automaton.internodeNbInMetamer.size()];
		Integer[] internodeNbInMetamer = settings.automaton.internodeNbInMetamer.toArray(new Integer[settings.automaton.internodeNbInMetamer.size()]);
		nbInternode = ArrayUtils.toPrimitive(internodeNbInMetamer);
		
		int nbLeaf[] = new int[settings.automaton.leafNbInMetamer.size()];
		Integer[] leafNbInMetamer = settings.automaton.leafNbInMetamer.toArray(new Integer[settings.automaton.leafNbInMetamer.size()]);
		nbLeaf = ArrayUtils.toPrimitive(leafNbInMetamer);
		
		int nbFruitFemale[] = new int[settings.automaton.femaleFruitNbInMetamer.size()];
		Integer[] femaleFruitNbInMetamer = settings.automaton.femaleFruitNbInMetamer.toArray(new Integer[settings.automaton.femaleFruitNbInMetamer.size()]);
		nbFruitFemale = ArrayUtils.toPrimitive(femaleFruitNbInMetamer);
		
		int nbFruitMale[] = new int[settings.automaton.maleFruitNbInMetamer.size()];
		Integer[] maleFruitNbInMetamer = settings.automaton.maleFruitNbInMetamer.toArray(new Integer[settings.automaton.maleFruitNbInMetamer.size()]);
		nbFruitMale = ArrayUtils.toPrimitive(maleFruitNbInMetamer);
		
		getInstance().organNbInMetamer = new HashMap<GLType, int[]>();
		
		// Per-metamer organ numbers are stored only for Internode, Leaf and both fruit types;
		// other types get no entry.
		getInstance().organNbInMetamer.put(GLType.Internode, nbInternode);
		getInstance().organNbInMetamer.put(GLType.Leaf, nbLeaf);
		getInstance().organNbInMetamer.put(GLType.FruitFemale, nbFruitFemale);
		getInstance().organNbInMetamer.put(GLType.FruitMale, nbFruitMale);
		
		// flower code
		
		int apLeaf[] = new int[5]; 
		
		int apInternode[] = new int[5]; 
		
		int apFruitFemale[] = new int[5]; 
		
		int apFruitMale[] = new int[5]; 
		
		int apBranch[] = new int[5]; 
		
		getInstance().organAppearanceIndexOnAxis = new HashMap<GLType, int[]>();
		getInstance().organAppearanceIndexOnAxis.put(GLType.Leaf, apLeaf);
		getInstance().organAppearanceIndexOnAxis.put(GLType.Internode, apInternode);
		getInstance().organAppearanceIndexOnAxis.put(GLType.FruitFemale, apFruitFemale);
		getInstance().organAppearanceIndexOnAxis.put(GLType.FruitMale, apFruitMale);
		getInstance().organAppearanceIndexOnAxis.put(GLType.Axis, apBranch);

		
		int disapLeaf[] = new int[5]; 
		// Every organ type gets its own disappearance array with 999 in all five slots. Editing
		// one type's array therefore leaves the others unchanged.
		disapLeaf[0] = 999;
		disapLeaf[1] = 999;
		disapLeaf[2] = 999;
		disapLeaf[3] = 999;
		disapLeaf[4] = 999;
		
		int disapInternode[] = new int[5]; 
		disapInternode[0] = 999;
		disapInternode[1] = 999;
		disapInternode[2] = 999;
		disapInternode[3] = 999;
		disapInternode[4] = 999;
		
		int disapFruitFemale[] = new int[5]; 
		disapFruitFemale[0] = 999;
		disapFruitFemale[1] = 999;
		disapFruitFemale[2] = 999;
		disapFruitFemale[3] = 999;
		disapFruitFemale[4] = 999;
		
		int disapFruitMale[] = new int[5]; 
		disapFruitMale[0] = 999;
		disapFruitMale[1] = 999;
		disapFruitMale[2] = 999;
		disapFruitMale[3] = 999;
		disapFruitMale[4] = 999;
		
		int disapBranch[] = new int[5]; 
		disapBranch[0] = 999;
		disapBranch[1] = 999;
		disapBranch[2] = 999;
		disapBranch[3] = 999;
		disapBranch[4] = 999;
		
		getInstance().organDisappearanceIndexOnAxis = new HashMap<GLType, int[]>();
		getInstance().organDisappearanceIndexOnAxis.put(GLType.Leaf, disapLeaf);
		getInstance().organDisappearanceIndexOnAxis.put(GLType.Internode, disapInternode);
		getInstance().organDisappearanceIndexOnAxis.put(GLType.FruitFemale, disapFruitFemale);
		getInstance().organDisappearanceIndexOnAxis.put(GLType.FruitMale, disapFruitMale);
		getInstance().organDisappearanceIndexOnAxis.put(GLType.Axis, disapBranch);
		
		getInstance().seedBiomass = settings.seedBiomass;
		getInstance().varianceQ0 = settings.vQ0;
		getInstance().resistance = settings.resistance;
		getInstance().projectiveSurface = settings.projectiveSurface;
		getInstance().alphaSp = settings.alphaSp;
		getInstance().varianceSp = settings.vSp;
		getInstance().extinctionFactor = settings.extinctionFactor;
		
		
		// obtain the functional duration multistepvalue for each type of organ
		// the order follow GLOrganType type index.
		MultiStepValue[] functionTime = new MultiStepValue[7];
		functionTime[0] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.leaf.bladeFunctionDuration.getControlPoints());
		functionTime[1] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.leaf.petioleFunctionDuration.getControlPoints());
		functionTime[2] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.internode.internodeFunctionDuration.getControlPoints());
		functionTime[3] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.fruit.femaleFruitFunctionDuration.getControlPoints());
		functionTime[4] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.fruit.maleFruitFunctionDuration.getControlPoints());
		functionTime[5] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.cambium.cambiumFunctionDuration.getControlPoints());
		functionTime[6] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.root.rootFunctionDuration.getControlPoints());

	
		// obtain the expansion duration multistepvalue for each type of organ
		// the order follow GLOrganType type index.
		MultiStepValue[] expansionTime = new MultiStepValue[7];
		expansionTime[0] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.leaf.bladeExpansionDuration.getControlPoints());
		expansionTime[1] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.leaf.petioleExpansionDuration.getControlPoints());
		expansionTime[2] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.internode.internodeExpansionDuration.getControlPoints());
		expansionTime[3] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.fruit.femaleFruitExpansionDuration.getControlPoints());
		expansionTime[4] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.fruit.maleFruitExpansionDuration.getControlPoints());
		expansionTime[5] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.cambium.cambiumExpansionDuration.getControlPoints());
		expansionTime[6] = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.root.rootExpansionDuration.getControlPoints());

		
		// obtain sink factor by phyAge, the order follows the GLOrganType type index
		double sink[][] = new double[7][];
		
		Double[] bladeSinkFactorByPhyAge = settings.leaf.bladeSinkFactorByPhyAge.toArray(new Double[settings.leaf.bladeSinkFactorByPhyAge.size()]);
		sink[0] = ArrayUtils.toPrimitive(bladeSinkFactorByPhyAge);
		
		Double[] petioleSinkFactorByPhyAge = settings.leaf.petioleSinkFactorByPhyAge.toArray(new Double[settings.leaf.petioleSinkFactorByPhyAge.size()]);
		sink[1] = ArrayUtils.toPrimitive(petioleSinkFactorByPhyAge);
		
		Double[] internodeSinkFactorByPhyAge = settings.internode.internodeSinkFactorByPhyAge.toArray(new Double[settings.internode.internodeSinkFactorByPhyAge.size()]);
		sink[2] = ArrayUtils.toPrimitive(internodeSinkFactorByPhyAge);
		
		Double[] femaleFruitSinkFactorByPhyAge = settings.fruit.femaleFruitSinkFactorByPhyAge.toArray(new Double[settings.fruit.femaleFruitSinkFactorByPhyAge.size()]);
		sink[3] = ArrayUtils.toPrimitive(femaleFruitSinkFactorByPhyAge);
		
		Double[] maleFruitSinkFactorByPhyAge = settings.fruit.maleFruitSinkFactorByPhyAge.toArray(new Double[settings.fruit.maleFruitSinkFactorByPhyAge.size()]);
		sink[4] = ArrayUtils.toPrimitive(maleFruitSinkFactorByPhyAge);
		
		Double[] cambiumSinkFactorByPhyAge = settings.cambium.cambiumSinkFactorByPhyAge.toArray(new Double[settings.cambium.cambiumSinkFactorByPhyAge.size()]);
		sink[5] = ArrayUtils.toPrimitive(cambiumSinkFactorByPhyAge);
		
		// Root has a single sink factor taken from a scalar setting. Its array therefore always
		// has length 1, whatever maxPhyAge is.
		sink[6] = new double[1];
		sink[6][0] = settings.root.rootSinkFactorByPhyAge;

		
		// obtain other cambium parameter
		getInstance().lamdaCabium = settings.cambium.lambdaCambium;
		
		// obtain beta law parameter
		double betaA[] = new double[7];
		betaA[0] = settings.leaf.bladeBetaLawA;
		betaA[1] = settings.leaf.petioleBetaLawA;
		betaA[2] = settings.internode.internodeBetaLawA;
		betaA[3] = settings.fruit.femaleFruitBetaLawA;
		betaA[4] = settings.fruit.maleFruitBetaLawA;
		betaA[5] = settings.cambium.cambiumBetaLawA;
		betaA[6] = settings.root.rootBetaLawA;
		
		
		double betaB[] = new double[7];
		betaB[0] = settings.leaf.bladeBetaLawB;
		betaB[1] = settings.leaf.petioleBetaLawB;
		betaB[2] = settings.internode.internodeBetaLawB;
		betaB[3] = settings.fruit.femaleFruitBetaLawB;
		betaB[4] = settings.fruit.maleFruitBetaLawB;
		betaB[5] = settings.cambium.cambiumBetaLawB;
		betaB[6] = settings.root.rootBetaLawB;
		
		
		// Slots follow the same organ-index order as the arrays above, and all seven delays come
		// from the settings.
		getInstance().delayBetaExpansion = new int[7];
		getInstance().delayBetaExpansion[0] = settings.leaf.expansionDelayBlade;
		getInstance().delayBetaExpansion[1] = settings.leaf.expansionDelayPetiole;
		getInstance().delayBetaExpansion[2] = settings.internode.expansionDelayInternode;
		getInstance().delayBetaExpansion[3] = settings.fruit.expansionDelayFruitFemale;
		getInstance().delayBetaExpansion[4] = settings.fruit.expansionDelayFruitMale;
		getInstance().delayBetaExpansion[5] = settings.cambium.expansionDelayCambium;
		getInstance().delayBetaExpansion[6] = settings.root.expansionDelayRoot;

		
		
		getInstance().functionDuration = new HashMap<GLType, MultiStepValue>();
		getInstance().expansionDuration = new HashMap<GLType, MultiStepValue>();
		getInstance().sinkFactorByPhyAge = new HashMap<GLType, double[]>(); 
		getInstance().betaLawA = new HashMap<GLType, Double>(); 
		getInstance().betaLawB = new HashMap<GLType, Double>(); 
		
		for(GLType type: GLUtil.GLOrganType)
		{
			int organIndex = GLUtil.convertOrganTypeToIndex(type);
			getInstance().functionDuration.put(type, new MultiStepValue(functionTime[organIndex]));
			getInstance().expansionDuration.put(type, new MultiStepValue(expansionTime[organIndex]));
			// The sink arrays are stored without copying, so Update writes into these same arrays.
			// Only the types listed in GLUtil.GLOrganType get entries in these five maps.
			getInstance().sinkFactorByPhyAge.put(type,  sink[organIndex]);
			getInstance().betaLawA.put(type,  betaA[organIndex]);
			// betaLawB is never changed by Update; only betaLawA is fitted.
			getInstance().betaLawB.put(type,  betaB[organIndex]);
		}
		
		// markNoBranch is always true after the settings are loaded.
		getInstance().markNoBranch = true;

		// Allometry 
		MultiStepValue alloBlade = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.bladeAllometry.thinkness.getControlPoints());
		MultiStepValue alloInternodeA = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.internodeAllometry.a.getControlPoints());
		MultiStepValue alloInternodeB = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.internodeAllometry.b.getControlPoints());
		MultiStepValue alloRoot = new MultiStepValue(MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION, settings.rootAllometry.hrRatio.getControlPoints());
				
		getInstance().allometry = new HashMap<GLType, GLAllometry> ();
		getInstance().allometry.put(GLType.Blade, new GLAllometry(GLAllometry.AllometryType.slab));
		getInstance().allometry.put(GLType.Internode, new GLAllometry(GLAllometry.AllometryType.cylinder));
		getInstance().allometry.put(GLType.Root, new GLAllometry(GLAllometry.AllometryType.cone));
		
		// Slot 0 takes blade thickness and the root ratio. The internode uses slot 0 for a and
		// slot 1 for b.
		getInstance().allometry.get(GLType.Blade).setParameter(alloBlade, 0);
		getInstance().allometry.get(GLType.Internode).setParameter(alloInternodeA, 0);
		getInstance().allometry.get(GLType.Internode).setParameter(alloInternodeB, 1);
		getInstance().allometry.get(GLType.Root).setParameter(alloRoot, 0);
		
		// Blade default size
		getInstance().sizeDefault = new HashMap<GLType, double[]> ();
		
		getInstance().sizeDefault.put(GLType.Blade, GLBlade.computeDefaultSize(settings.leafGeometry.sizeDefaultBlade));
		getInstance().sizeDefault.put(GLType.Internode, GLInternode.computeDefaultSize(settings.axisGeometry.lengthDefault, settings.axisGeometry.diameterDefault));
		
		getInstance().sizeDefault.put(GLType.FruitFemale, GLFruit.computeDefaultSize(settings.fruitGeometry.sizeDefaultFemale));
		getInstance().sizeDefault.put(GLType.FruitMale, GLFruit.computeDefaultSize(settings.fruitGeometry.sizeDefaultMale));
		
		// Without root geometry, the Root default size is the single value 0.
		getInstance().sizeDefault.put(GLType.Root, settings.rootGeometry!=null ? GLRoot.computeDefaultSize(settings.rootGeometry.sizeDefaultRoot) : new double[]{0d});

		ArrayList<GLSettingsAuto.MaskArray> branchMsk = settings.automaton.branchMsk;
		// Mask maps are keyed by phyAge from 1 to maxPhyAge, while the settings lists are read
		// through convertPhyAgeToIndex. Each list must have an entry for every phyAge up to
		// maxPhyAge. The same rule holds for the four loops that follow.
		getInstance().msk.put(GLType.Branch, new TreeMap<Integer, MaskMap>());
		for( int phyAge=1; phyAge <= getInstance().maxPhyAge; phyAge++ )
		{
			getInstance().msk.get(GLType.Branch).put(phyAge, new MaskMap());
			GLSettingsAuto.MaskArray maskForPhyAge = branchMsk.get(GLUtil.convertPhyAgeToIndex(phyAge));
			getInstance().msk.get(GLType.Branch).get(phyAge).setUseDefaultDevelopment( maskForPhyAge.useDefaultDevelopment );
			if ( maskForPhyAge.size()>0 )
				for (GLSettingsAuto.MaskRank maskRank : maskForPhyAge.mask)
				{
					// A rank listed twice keeps the organ number given last.
					getInstance().msk.get(GLType.Branch).get(phyAge).setMaskRank(maskRank.rank,maskRank.numberOfOrgan); 
				}
		}
		
		ArrayList<GLSettingsAuto.MaskArray> mixedBranchMsk = settings.automaton.branchMixedMsk;
		getInstance().msk.put(GLType.MixBranch, new TreeMap<Integer, MaskMap>());
		for( int phyAge=1; phyAge <= getInstance().maxPhyAge; phyAge++ )
		{
			getInstance().msk.get(GLType.MixBranch).put(phyAge, new MaskMap());
			GLSettingsAuto.MaskArray maskForPhyAge = mixedBranchMsk.get(GLUtil.convertPhyAgeToIndex(phyAge));
			getInstance().msk.get(GLType.MixBranch).get(phyAge).setUseDefaultDevelopment( maskForPhyAge.useDefaultDevelopment );
			if ( maskForPhyAge.size()>0 )
				for (GLSettingsAuto.MaskRank maskRank : maskForPhyAge.mask)
				{
					getInstance().msk.get(GLType.MixBranch).get(phyAge).setMaskRank(maskRank.rank,maskRank.numberOfOrgan); 
				}
		}
		
		// leaf MSK
		ArrayList<GLSettingsAuto.MaskArray> leafMsk = settings.automaton.leafMsk;
		getInstance().msk.put(GLType.Leaf, new TreeMap<Integer, MaskMap>());
		for( int phyAge=1; phyAge <= getInstance().maxPhyAge; phyAge++ )
		{
			getInstance().msk.get(GLType.Leaf).put(phyAge, new MaskMap());
			GLSettingsAuto.MaskArray maskForPhyAge = leafMsk.get(GLUtil.convertPhyAgeToIndex(phyAge));
			getInstance().msk.get(GLType.Leaf).get(phyAge).setUseDefaultDevelopment( maskForPhyAge.useDefaultDevelopment );
			if ( maskForPhyAge.size()>0 )
				for (GLSettingsAuto.MaskRank maskRank : maskForPhyAge.mask)
				{
					getInstance().msk.get(GLType.Leaf).get(phyAge).setMaskRank(maskRank.rank,maskRank.numberOfOrgan); 
				}
		}
		
		// femaleFruit MSK
		ArrayList<GLSettingsAuto.MaskArray> fruitFemaleMsk = settings.automaton.femaleFruitMsk;
		getInstance().msk.put(GLType.FruitFemale, new TreeMap<Integer, MaskMap>());
		for( int phyAge=1; phyAge <= getInstance().maxPhyAge; phyAge++ )
		{
			getInstance().msk.get(GLType.FruitFemale).put(phyAge, new MaskMap());
			GLSettingsAuto.MaskArray maskForPhyAge = fruitFemaleMsk.get(GLUtil.convertPhyAgeToIndex(phyAge));
			getInstance().msk.get(GLType.FruitFemale).get(phyAge).setUseDefaultDevelopment( maskForPhyAge.useDefaultDevelopment );
			if ( maskForPhyAge.size()>0 )
				for (GLSettingsAuto.MaskRank maskRank : maskForPhyAge.mask)
				{
					getInstance().msk.get(GLType.FruitFemale).get(phyAge).setMaskRank(maskRank.rank,maskRank.numberOfOrgan); 
				}
		}
		
		// maleFruit MSK
    	ArrayList<GLSettingsAuto.MaskArray> fruitMaleMsk = settings.automaton.maleFruitMsk;
		getInstance().msk.put(GLType.FruitMale, new TreeMap<Integer, MaskMap>());
		for( int phyAge=1; phyAge <= getInstance().maxPhyAge; phyAge++ )
		{
			getInstance().msk.get(GLType.FruitMale).put(phyAge, new MaskMap());
			GLSettingsAuto.MaskArray maskForPhyAge = fruitMaleMsk.get(GLUtil.convertPhyAgeToIndex(phyAge));
			getInstance().msk.get(GLType.FruitMale).get(phyAge).setUseDefaultDevelopment( maskForPhyAge.useDefaultDevelopment );
			if ( maskForPhyAge.size()>0 )
				for (GLSettingsAuto.MaskRank maskRank : maskForPhyAge.mask)
				{
					getInstance().msk.get(GLType.FruitMale).get(phyAge).setMaskRank(maskRank.rank,maskRank.numberOfOrgan); 
				}
		}
		
		getInstance().apicalDominace = settings.automaton.apicalDominance;
		getInstance().topFlower = settings.automaton.topFlower;
		getInstance().trunkDominance = settings.automaton.trunkDominance;
		
		// Inflorescense Model
		getInstance().InfloOrgan = new LinkedHashMap<GLType, boolean[]>();
		getInstance().InfloParamG0 = new LinkedHashMap<GLType, double[]>(); 
		getInstance().InfloParamK = new LinkedHashMap<GLType, double[]>(); 
		
		for(int iType=0; iType<GLUtil.GLInfloOrganType.length; iType++)
		{	
			GLType type = GLUtil.GLInfloOrganType[iType];
			// Arrays are indexed from 0 to maxPhyAge-1. The settings lists are read as [phyAge
			// index][type index], so infloFlag, InfloG0 and InfloK need maxPhyAge rows, each with
			// one entry per GLInfloOrganType in that order. The linked maps keep that type order.
			getInstance().InfloOrgan.put(type, new boolean[getInstance().maxPhyAge]);
			getInstance().InfloParamG0.put(type, new double[getInstance().maxPhyAge]);
			getInstance().InfloParamK.put(type, new double[getInstance().maxPhyAge]);
			for(int idxPhyAge=0; idxPhyAge<getInstance().maxPhyAge; idxPhyAge++)
			{
				getInstance().InfloOrgan.get(type)[idxPhyAge] = settings.automaton.infloFlag.get(idxPhyAge).get(iType);
				getInstance().InfloParamG0.get(type)[idxPhyAge] =  settings.automaton.InfloG0.get(idxPhyAge).get(iType) ;
				getInstance().InfloParamK.get(type)[idxPhyAge] =settings.automaton.InfloK.get(idxPhyAge).get(iType);
			}
		}
		
		// Fitting Operation
		if (settings.enableFitting)
		{
			getInstance().delayedBetaJumpStep = false;
			setFittingFlags(settings.fittingConfiguration.fittingParameter.getParamFlags());
		}
		
		getInstance().initialize();		
	}
}
