/*
 * Reads a sectioned measurement file into target arrays, keyed by target kind and physical age,
 * and decides which of those targets take part in fitting. loadTargetFile classifies each header
 * line with checkLine and passes a fixed number of following lines to a section handler. Those
 * line counts live in sectionInfo and are filled in by the earlier INFO and MEASURE_FLAG sections.
 * Selection flags start from the static targetFlag switches and the plant's sink factors, then are
 * narrowed by whether the file holds real values. After loading, targetMapSize, targetSize and
 * obsDeepCount let callers allocate matching simulated arrays and find one period's slice in them.
 */
package jeeb.workspace.gl5.kernel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import jeeb.lib.util.Log;

/**
 * Instance state is filled during one loadTargetFile call; the static dictionaries and targetFlag
 * are shared by every instance.
 */
public class GLFittingTargetManager {

	/**target/reference 相关的一些宏定义*/
	public final GLType[] typeWithPhyAge = {GLType.Leaf, GLType.Blade,
			GLType.Petiole, GLType.Internode, GLType.FruitFemale };
	/**
	 * Partial-biomass kinds that isTargetTypeWithPhyAge reports as split by physical age; AXISQ,
	 * AXISM and AXISR are not in it.
	 */
	public final GLTargetDataType[] targetTypeWithPhyAge = {
			GLTargetDataType.AXISB, GLTargetDataType.AXISP,
			GLTargetDataType.AXISI, GLTargetDataType.AXISF };
	/**
	 * Static, and refilled with the same two entries by every constructor: code 0 is STANDARD and
	 * 2 is PILOTE.
	 */
	public static TreeMap<Integer, GLTargetFileType> dicoFileType = new TreeMap<Integer, GLTargetFileType>();
	/**
	 * Static map from each target kind to the model organ it measures, filled by
	 * buildDicoDataType; W kinds exist only for the five phytomer organs, and the pilote kinds
	 * have no entry.
	 */
	public static LinkedHashMap<GLTargetDataType, GLType> dicoTargetModelType = new LinkedHashMap<GLTargetDataType, GLType>();
	/**flag indicate measurement of organs */
	public LinkedHashMap<GLType, Boolean> measuredOrganFlag;
	/**number of phytomer repeat in measure file */
	public int phytomerRepeat;
	/**用于读取targetFile的消息定义*/
	TreeMap<GLTargetSectionType, Integer> sectionInfo = new TreeMap<GLTargetSectionType, Integer>();
	/**
	 * Per target kind and physical age, the length of the loaded target array; only selected pairs
	 * get an entry, and isKeySelected and allocateTargetMapData rely on it.
	 */
	LinkedHashMap<GLTargetDataType, TreeMap<Integer, Integer>> targetMapSize = new LinkedHashMap<GLTargetDataType, TreeMap<Integer, Integer>>();
	/**
	 * Per phytomer kind and physical age, the number of non-negative observations in each observed
	 * period, in targetGC order; computeIndexRangeOf uses it to find one period's slice.
	 */
	LinkedHashMap<GLTargetDataType, TreeMap<Integer, int[]>> obsDeepCount = new LinkedHashMap<GLTargetDataType, TreeMap<Integer, int[]>>();
	/**
	 * Sum of all lengths recorded in targetMapSize, that is the total count of observed values
	 * that take part in fitting.
	 */
	int targetSize;

	/**target list */
	public static final GLTargetDataType[] COMPORDER = { GLTargetDataType.COMPQ,
			GLTargetDataType.COMPB, GLTargetDataType.COMPP,
			GLTargetDataType.COMPI, GLTargetDataType.COMPF,
			GLTargetDataType.COMPM, GLTargetDataType.COMPR, };
	/**
	 * Column order of the StDev_Global rows after the leading period column, as COMPORDER fixes
	 * the Global_Biomass columns.
	 */
	public static final GLTargetDataType[] VARORDER = { GLTargetDataType.VARQ,
			GLTargetDataType.VARB, GLTargetDataType.VARP, GLTargetDataType.VARI,
			GLTargetDataType.VARF, GLTargetDataType.VARM, GLTargetDataType.VARR };
	/**
	 * Order in which size/position blocks must appear: dealPhytomer walks these kinds, each by
	 * ascending physical age, and consumes one block per selected pair.
	 */
	public static final GLTargetDataType[] PHYTOMERORDER = {
			GLTargetDataType.WB, GLTargetDataType.WP, GLTargetDataType.WI,
			GLTargetDataType.WF, GLTargetDataType.WM, };
	/**
	 * Partial-biomass kinds; dealCompPartial reads one column per physical age key of each kind
	 * that has a selection map, in this order.
	 */
	public static final GLTargetDataType[] AXISORDER = { GLTargetDataType.AXISQ,
			GLTargetDataType.AXISB, GLTargetDataType.AXISP,
			GLTargetDataType.AXISI, GLTargetDataType.AXISF,
			GLTargetDataType.AXISM, GLTargetDataType.AXISR, };
	/**
	 * Column order of the pilote rows handled by storePILOTEData.
	 */
	public static final GLTargetDataType[] PILOTEORDER = {
			GLTargetDataType.MASS, GLTargetDataType.LAI, GLTargetDataType.YEILD, };
	
	/**Element list
	 * 按targetType和phyAge记录的选择flag，表示哪些数据参与拟合*/
	protected LinkedHashMap<GLTargetDataType, TreeMap<Integer, Boolean>> targetTypeSelect = new LinkedHashMap<GLTargetDataType, TreeMap<Integer, Boolean>>();
	/**
	 * Compared by isStandardTarget and isPiloteTarget; while it is null, both return false.
	 */
	protected GLTargetFileType targetFileType;
	/**
	 * Static switches set through setTargetFlag before loading: index 0 enables global biomass and
	 * stdev targets, 1 partial (axis) biomass, 2 per-phytomer size targets. Handlers index it
	 * directly, so it needs at least three entries.
	 */
	protected static boolean[] targetFlag;
	/**
	 * Observed period numbers. They are sized in dealInfoSection and filled in
	 * dealMeasureFlagSection, so the array is null until INFO is read. computeIndexRangeOf
	 * binary-searches it, which assumes ascending order.
	 */
	protected int[] targetGC;
	/**
	 * One map per observed period, appended in file order, giving organ production counts per
	 * organ type.
	 */
	protected ArrayList<TreeMap<GLType, int[]>> targetGU;
	/**
	 * Both start from the plant parameters; maxGC is replaced by the Information section's value
	 * and sets the row count of each size/position block.
	 */
	protected int maxGC, maxPhyAge;
	
	
	/**
	 * maxGC and maxPhyAge are copied from GLPlantParameter at construction, so later changes there
	 * are not seen by this instance.
	 */
	public GLFittingTargetManager(){
		// These puts rewrite the static maps with identical entries each time an instance is
		// created.
		dicoFileType.put(0, GLTargetFileType.STANDARD);
		dicoFileType.put(2, GLTargetFileType.PILOTE);
		buildDicoDataType();
		sectionInfo.put(GLTargetSectionType.INFO, 2);
		sectionInfo.put(GLTargetSectionType.MEASURE_FLAG, 3);
		targetMapSize = new LinkedHashMap<GLTargetDataType, TreeMap<Integer, Integer>>();
		obsDeepCount = new LinkedHashMap<GLTargetDataType, TreeMap<Integer,int[]>>();
		targetSize = 0;
		targetTypeSelect = new LinkedHashMap<GLTargetDataType, TreeMap<Integer,Boolean>>();
		measuredOrganFlag = new LinkedHashMap<GLType, Boolean>();
		phytomerRepeat = 0;
		targetGC = null;
		targetGU = new ArrayList<TreeMap<GLType,int[]>>();
		maxGC = GLPlantParameter.getInstance().maxCUNb;
		maxPhyAge = GLPlantParameter.getInstance().maxPhyAge;
	}

	/** 初始化targetFlag
	 * @param targetFlag flags of type boolean[]*/
	public static void setTargetFlag(boolean[] targetFlag) {

		// Stores the caller's array itself, so later changes to it are seen by every instance.
		GLFittingTargetManager.targetFlag = targetFlag;
	}

	/**创建dico of Target-Model type*/
	private void buildDicoDataType() {
		
		// For every prefix, Q maps to Plant, R to Root, and B, P, I, F, M to blade, petiole,
		// internode, female fruit and male fruit.
		dicoTargetModelType.put(GLTargetDataType.COMPQ, GLType.Plant);
		dicoTargetModelType.put(GLTargetDataType.VARQ, GLType.Plant);
		dicoTargetModelType.put(GLTargetDataType.AXISQ, GLType.Plant);
		dicoTargetModelType.put(GLTargetDataType.COMPB, GLType.Blade);
		dicoTargetModelType.put(GLTargetDataType.VARB, GLType.Blade);
		dicoTargetModelType.put(GLTargetDataType.AXISB, GLType.Blade);
		dicoTargetModelType.put(GLTargetDataType.WB, GLType.Blade);
		dicoTargetModelType.put(GLTargetDataType.COMPP, GLType.Petiole);
		dicoTargetModelType.put(GLTargetDataType.VARP, GLType.Petiole);
		dicoTargetModelType.put(GLTargetDataType.AXISP, GLType.Petiole);
		dicoTargetModelType.put(GLTargetDataType.WP, GLType.Petiole);
		dicoTargetModelType.put(GLTargetDataType.COMPI, GLType.Internode);
		dicoTargetModelType.put(GLTargetDataType.VARI, GLType.Internode);
		dicoTargetModelType.put(GLTargetDataType.AXISI, GLType.Internode);
		dicoTargetModelType.put(GLTargetDataType.WI, GLType.Internode);
		dicoTargetModelType.put(GLTargetDataType.COMPF, GLType.FruitFemale);
		dicoTargetModelType.put(GLTargetDataType.VARF, GLType.FruitFemale);
		dicoTargetModelType.put(GLTargetDataType.AXISF, GLType.FruitFemale);
		dicoTargetModelType.put(GLTargetDataType.WF, GLType.FruitFemale);
		dicoTargetModelType.put(GLTargetDataType.COMPM, GLType.FruitMale);
		dicoTargetModelType.put(GLTargetDataType.VARM, GLType.FruitMale);
		dicoTargetModelType.put(GLTargetDataType.AXISM, GLType.FruitMale);
		dicoTargetModelType.put(GLTargetDataType.WM, GLType.FruitMale);
		dicoTargetModelType.put(GLTargetDataType.COMPR, GLType.Root);
		dicoTargetModelType.put(GLTargetDataType.VARR, GLType.Root);
		dicoTargetModelType.put(GLTargetDataType.AXISR, GLType.Root);
	}

	/**标识需要拟合的off/organ
	 * 
	 * @param type of off/organ
	 * @param sinkByPhyAge sink of off/organ by physical age*/
	private void markFittingTargetBy(GLType type, double[] sinkByPhyAge) {

		// existOrgan turns true if any physical age has a positive sink, and then enables the
		// age-0 global targets. Example with maxPhyAge 3, sinks {1.0, 0, 0.5} and all flags true:
		// AXISB and WB are selected at ages 1 and 3 but not 2, and COMPB and VARB at 0.
		int idxPhyAge = 0; boolean existOrgan = false;
		if (type == GLType.Blade) {
			for (idxPhyAge = 0; idxPhyAge < maxPhyAge; idxPhyAge++) {
				setTargetTypeSelect(GLTargetDataType.AXISB, idxPhyAge + 1,
						sinkByPhyAge[idxPhyAge] > 0. && targetFlag[1]);
				setTargetTypeSelect(GLTargetDataType.WB, idxPhyAge + 1,
						sinkByPhyAge[idxPhyAge] > 0. && targetFlag[2]);
				existOrgan |= sinkByPhyAge[idxPhyAge] > 0.;
			}
			setTargetTypeSelect(GLTargetDataType.COMPB, 0,
					existOrgan && targetFlag[0]);
			setTargetTypeSelect(GLTargetDataType.VARB, 0, existOrgan
					&& targetFlag[0]);
		}
		if (type == GLType.Petiole) {
			for (idxPhyAge = 0; idxPhyAge < maxPhyAge; idxPhyAge++) {
				setTargetTypeSelect(GLTargetDataType.AXISP, idxPhyAge + 1,
						sinkByPhyAge[idxPhyAge] > 0. && targetFlag[1]);
				setTargetTypeSelect(GLTargetDataType.WP, idxPhyAge + 1,
						sinkByPhyAge[idxPhyAge] > 0. && targetFlag[2]);
				existOrgan |= sinkByPhyAge[idxPhyAge] > 0.;
			}
			setTargetTypeSelect(GLTargetDataType.COMPP, 0,
					existOrgan && targetFlag[0]);
			setTargetTypeSelect(GLTargetDataType.VARP, 0, existOrgan
					&& targetFlag[0]);
		}
		// Cambium feeds the internode targets too; because setTargetTypeSelect ORs values, a
		// positive sink from either organ selects them.
		if (type == GLType.Internode || type == GLType.Cambium) {
			for (idxPhyAge = 0; idxPhyAge < maxPhyAge; idxPhyAge++) {
				setTargetTypeSelect(GLTargetDataType.AXISI, idxPhyAge + 1,
						sinkByPhyAge[idxPhyAge] > 0. && targetFlag[1]);
				setTargetTypeSelect(GLTargetDataType.WI, idxPhyAge + 1,
						sinkByPhyAge[idxPhyAge] > 0. && targetFlag[2]);
				existOrgan |= sinkByPhyAge[idxPhyAge] > 0.;
			}
			setTargetTypeSelect(GLTargetDataType.COMPI, 0,
					existOrgan && targetFlag[0]);
			setTargetTypeSelect(GLTargetDataType.VARI, 0, existOrgan
					&& targetFlag[0]);
		}
		if (type == GLType.FruitFemale) {
			for (idxPhyAge = 0; idxPhyAge < maxPhyAge; idxPhyAge++) {
				setTargetTypeSelect(GLTargetDataType.AXISF, idxPhyAge + 1,
						sinkByPhyAge[idxPhyAge] > 0. && targetFlag[1]);
				setTargetTypeSelect(GLTargetDataType.WF, idxPhyAge + 1,
						sinkByPhyAge[idxPhyAge] > 0. && targetFlag[2]);
				existOrgan |= sinkByPhyAge[idxPhyAge] > 0.;
			}
			setTargetTypeSelect(GLTargetDataType.COMPF, 0,
					existOrgan && targetFlag[0]);
			setTargetTypeSelect(GLTargetDataType.VARF, 0, existOrgan
					&& targetFlag[0]);
		}
		if (type == GLType.FruitMale) {
			for (idxPhyAge = 0; idxPhyAge < maxPhyAge; idxPhyAge++) {
				setTargetTypeSelect(GLTargetDataType.AXISM, idxPhyAge + 1,
						sinkByPhyAge[idxPhyAge] > 0. && targetFlag[1]);
				setTargetTypeSelect(GLTargetDataType.WM, idxPhyAge + 1,
						sinkByPhyAge[idxPhyAge] > 0. && targetFlag[2]);
				existOrgan |= sinkByPhyAge[idxPhyAge] > 0.;
			}
			setTargetTypeSelect(GLTargetDataType.COMPM, 0,
					existOrgan && targetFlag[0]);
			setTargetTypeSelect(GLTargetDataType.VARM, 0, existOrgan
					&& targetFlag[0]);
		} else
			if (type == GLType.Root && sinkByPhyAge[0] > 0.) {
				setTargetTypeSelect(GLTargetDataType.COMPR, 0, targetFlag[0]);
				setTargetTypeSelect(GLTargetDataType.VARR, 0, targetFlag[0]);
				setTargetTypeSelect(GLTargetDataType.AXISR, 0, targetFlag[1]);
			}
	}
	
	/**将相应offtype的byPhyAge选择状态告知targetSelection
	 * @param targetType	目标数据类型
	 * @param phyAge	对应的物理龄
	 * @param existType	该offtype是否选择此目标
	 * */
	private void setTargetTypeSelect(GLTargetDataType targetType, int phyAge, boolean existType) {
		
		// Example: Internode sets AXISI at age 2 to false, then Cambium passes true; the stored
		// value becomes true, and no later call here can turn it back to false.
		boolean flag = existType;
		if(targetTypeSelect.get(targetType) == null) // 当之前没记录targetType时，创建它。
			targetTypeSelect.put(targetType, new TreeMap<Integer, Boolean>());
		
		if(targetTypeSelect.get(targetType).get(phyAge) != null)	// 若不为null，说明之前有其它的offtype 对相同的targetType作出贡献，那么我们取逻辑加
			flag |= targetTypeSelect.get(targetType).get(phyAge).booleanValue();
		
		targetTypeSelect.get(targetType).put(phyAge, flag);
	}

	/**读target文件*/
	public void loadTargetFile(String filename,
			LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> targetData) {
	
		// Each non-empty line read here is taken as a section header. The handler consumes that
		// section's body, so the next readLine lands on the following header. Reading stops at end
		// of file or at the first empty line.
		GLTargetSectionType sectionType = null;
		FileReader fileReader;
		try {
			fileReader = new FileReader(filename);
			BufferedReader buffReader = new BufferedReader(fileReader);
			
			if(buffReader != null) {

				try {
					String tempLine = buffReader.readLine();
					while (tempLine != null && tempLine.length() > 0) {
						// read section startline
						sectionType = checkLine(tempLine);
						// An unrecognised header gives a null type; LoadDataBySection then reads
						// nothing, and the next line is tried as a header.
						LoadDataBySection(buffReader, sectionType, targetData);
						tempLine = buffReader.readLine();
					}
				} catch (IOException e) {
					System.err.println("Error reading Gloups file: "
							+ e.toString());
				} 
				finally {
					try {
						buffReader.close();
					} catch (IOException e) {
						System.err.println("Erreur closing Gloups file: "
								+ e.toString());
					}
				}
				// Sizes are computed only after the whole file is read, because the global and
				// partial biomass sections can still clear selections made from the measurement
				// flags.
				setTargetMapSize(targetData);
			}
			System.runFinalization();
			System.gc();
		} catch (FileNotFoundException e) {
			// A missing file is only reported; targetData and the sizes stay unchanged.
			e.printStackTrace();
		}
	}

	private void setTargetMapSize(LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> targetData) {
		
		// Only pairs that are still selected count. Example: COMPB selected at age 0 with 3
		// observed periods, and WB at age 1 with 7 kept observations, add 3 and 7 to targetSize. A
		// selected pair needs loaded data here, since its array length is read.
		for (GLTargetDataType targType : targetData.keySet()) {
			
			if(targetTypeSelect.get(targType) != null && targetTypeSelect.get(targType).keySet().size() > 0)
				for (int iPhyAge : targetTypeSelect.get(targType).keySet()) {

					if (targetTypeSelect.get(targType).get(iPhyAge)) {
						if (targetMapSize.get(targType) == null)
							targetMapSize.put(targType,
									new TreeMap<Integer, Integer>());
						targetMapSize.get(targType).put(iPhyAge,
								targetData.get(targType).get(iPhyAge).length);
						targetSize += targetData.get(targType).get(iPhyAge).length;
					}
				}
		}
	}

	private void LoadDataBySection(BufferedReader buffReader,
			GLTargetSectionType sectionType,
			LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> targetData) {
		int phytomerCount = 0;
		// In these cases none of the section's body lines are consumed, so they are then read as
		// headers.
		if (sectionType == null || sectionInfo.get(sectionType) == null){
			Log.println("Error in function LoadDataBySection in Class GLFittingTargetManager!!");
			return;
		}
		else{
			// Section line counts come from sectionInfo. INFO and MEASURE_FLAG are fixed at 2 and
			// 3 lines, INFO supplies the period-based counts, and MEASURE_FLAG supplies the
			// PHYTOMER count. So INFO must come first and MEASURE_FLAG must precede PHYTOMER, or
			// the lookup above finds no count and the section is skipped.
			String[] lines = new String[sectionInfo.get(sectionType).intValue()];
			try {
				// All of a section's lines are read before the switch, so a section disabled by
				// targetFlag is still consumed and the file stays aligned.
				for (int i = 0; i < sectionInfo.get(sectionType).intValue(); i++) {
					lines[i] = buffReader.readLine();
				}
				switch (sectionType) {
				case INFO:
					dealInfoSection(lines);
					break;
				case MEASURE_FLAG:
					dealMeasureFlagSection(lines);
					break;
				case NB_STATISTIC:
					dealNbStatisticSection(lines);
					break;
				case COMP_GLOBAL:
					if (targetFlag[0])
						dealCompGlobal(lines, targetData);
					break;
				case STDEV_GLOBAL:
					if (targetFlag[0])
						dealVarGlobal(lines, targetData);
					break;
				case COMP_PARTIAL:
					if (targetFlag[1])
						dealCompPartial(lines, targetData);
					break;
				case PHYTOMER:
					if (targetFlag[2])
						dealPhytomer(lines, targetData, phytomerCount++);
					break;
				default:
					Log.println("Out of known sectionType, in Func 'LoadDataBySection' in class 'GLFittingTargetManager'!");
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**处理reference中各off/organ类型
	 * @param phytomerIdx */
	private void dealPhytomer(String[] lines, LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> targetData, int phytomerIdx) {

		double[][] organMeasurement = null;
		int beg, nbSection = 0, arrayBeg;
		for (GLTargetDataType targetType : PHYTOMERORDER) {
			if(targetTypeSelect.get(targetType) == null)
				continue;
			// A fresh matrix per kind, with rows per observed period and columns per rank;
			// getSection overwrites every cell for each age, so reusing it across ages of one kind
			// does not mix data.
			organMeasurement = new double[targetGC.length][maxGC];
			for (int phyAge : targetTypeSelect.get(targetType).keySet()) {

				if (targetTypeSelect.get(targetType).get(phyAge)) {
					// nbSection counts blocks across all kinds. The first block's opening line was
					// consumed as the section header, hence the -1. Example with maxGC 10: block 0
					// data is lines[1..10] and block 1 is lines[13..22], matching the 23-line
					// section length.
					beg = (maxGC + 2) * nbSection++ - 1;
					arrayBeg = beg + 2; // 每一个section 总长度为：maxGC + 2,
										// 其中，第一行为offtype和physicalage，第二行是数据标题，因此产生如下算法
					getSection(Arrays.copyOfRange(lines, arrayBeg, arrayBeg
							+ maxGC), phyAge, organMeasurement);
					loadPhytomerToTarget(targetData, targetType, phyAge,
							organMeasurement);
				}
			}
		}
	}

	private void loadPhytomerToTarget(LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> targetData, GLTargetDataType targetType, int phyAge,
			double[][] organMeasurement) {
		// tempArray is sized for the worst case and trimmed to iSize when stored.
		double[] tempArray = new double[organMeasurement.length * maxGC];
		int iSize = 0, iDeep;
		
		/* 各行中观测数据的个数可能不同（负值表示无观测），
		 * 因此通过obsDeepCount来记录每行中观测数据的个数*/
		if(obsDeepCount.get(targetType) == null)
			obsDeepCount.put(targetType, new TreeMap<Integer, int[]>());
		// A second load for the same kind and age replaces these counts, just as the final put
		// replaces the data.
		obsDeepCount.get(targetType).put(phyAge, new int[organMeasurement.length]);
		
		// Example with two periods, row 0 {3.0, -1, 2.5} and row 1 {-1, -1, 4.0}: the stored array
		// is {3.0, 2.5, 4.0} and the counts are {2, 1}.
		for (int iLine = 0; iLine < organMeasurement.length; iLine++) {
			iDeep = 0;
			for (int iCol = 0; iCol < organMeasurement[iLine].length; iCol++) {
				if (organMeasurement[iLine][iCol] >= 0.0d){
					tempArray[iSize++] = organMeasurement[iLine][iCol];
					iDeep++;
				}
			}
			obsDeepCount.get(targetType).get(phyAge)[iLine] = iDeep;
		}
		if(targetData.get(targetType) == null)
			targetData.put(targetType, new TreeMap<Integer, double[]>());
		targetData.get(targetType).put(phyAge, Arrays.copyOf(tempArray, iSize));
	}

	private void getSection(String[] linePht, int phyAge, double[][] organMeasurement) {
		for (int iLine = 0; iLine < maxGC; iLine++) {
			// Each line is one rank. Token 0 is skipped, and tokens 1..targetGC.length are that
			// rank's values for each observed period, stored transposed as
			// organMeasurement[period][rank]. A line with fewer tokens throws
			// ArrayIndexOutOfBoundsException.
			String[] rankData = linePht[iLine].trim().split("\\s+");
			for (int iGC = 1; iGC <= targetGC.length; iGC++) {
				organMeasurement[iGC - 1][iLine] = Double.parseDouble(rankData[iGC]);
			}
		}
	}

	/**读partial数据段 --only axis
	 * */
	private void dealCompPartial(String[] lines, LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> targetData) {
		// lines[0] is the title row, and each following line is one observed period. After the
		// period column, values run through the AXISORDER kinds that have a selection map, one per
		// physical age key in ascending order, unselected ages included.
		boolean flagComp[] = new boolean[AXISORDER.length];
		for(int iLine = 1; iLine <= targetGC.length; iLine++){
			String[] axisCompStr = lines[iLine].trim().split("\\s+");
			int idx = 1;
			for(int iType = 0; iType < AXISORDER.length; iType++){
				// Maps are created for every axis kind, selected or not, so targetData gains all
				// seven axis keys here.
				if(targetData.get(AXISORDER[iType]) == null)
					targetData.put(AXISORDER[iType], new TreeMap<Integer, double[]>());
				
				if(targetTypeSelect.get(AXISORDER[iType]) == null)
					continue; // 若targetTypeSelect对应targetType为null，则说明该type肯定不需要参与计算
				
				for(int iPhyAge : targetTypeSelect.get(AXISORDER[iType]).keySet()){
					if(targetData.get(AXISORDER[iType]).get(iPhyAge) == null)
						targetData.get(AXISORDER[iType]).put(iPhyAge, new double[targetGC.length]);
					targetData.get(AXISORDER[iType]).get(iPhyAge)[iLine - 1] = Double.parseDouble(axisCompStr[idx++]);
					/**判断合理性 */
					if(targetData.get(AXISORDER[iType]).get(iPhyAge)[iLine - 1] > 9 && targetData.get(AXISORDER[iType]).get(iPhyAge)[iLine - 1] % 9 == 0 && (targetData.get(AXISORDER[iType]).get(iPhyAge)[iLine - 1] + 1) % 10 == 0)
						continue;
					// Values above 9 that are multiples of 9 and one less than a multiple of 10,
					// such as 99 or 999, do not count as data; zero does count here, unlike in
					// dealCompGlobal.
					flagComp[iType] |= true;
				}
			}
		}
		// A kind keeps its selected ages only if at least one real value was found in any period
		// or age of that kind; the test is per kind, not per age.
		for(int iComp = 0; iComp < AXISORDER.length; iComp++){
			if(targetTypeSelect.get(AXISORDER[iComp]) == null)
				continue; // 若targetTypeSelect对应targetType为null，则说明该type肯定不需要参与计算					
			for(int iPhyAge : targetTypeSelect.get(AXISORDER[iComp]).keySet())
				targetTypeSelect.get(AXISORDER[iComp]).put(iPhyAge, targetTypeSelect.get(AXISORDER[iComp]).get(iPhyAge).booleanValue() & flagComp[iComp]);
		}
	}

	/**处理VarGlobal数据 */
	private void dealVarGlobal(String[] lines, LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> targetData) {
		// The section gives standard deviations, and their squares are stored, so these targets
		// hold variances; for example 0.5 becomes 0.25. Columns 1..7 follow VARORDER and go to
		// physical age 0, one entry per period. Selection is not changed here.
		double stdev = 0d;
		for(int iLine = 1; iLine <= targetGC.length; iLine++){
			String[] biomassCompStr = lines[iLine].trim().split("\\s+");
			for (int iType = 0; iType < VARORDER.length; iType++) {
				if(targetData.get(VARORDER[iType]) == null){
					targetData.put(VARORDER[iType], new TreeMap<Integer, double[]>());
					targetData.get(VARORDER[iType]).put(0, new double[targetGC.length]);
				}
				stdev = Double.parseDouble(biomassCompStr[iType + 1]);
				targetData.get(VARORDER[iType]).get(0)[iLine - 1] = Math.pow(stdev, 2);
			}
		}
	}

	/**读compGlobal数据
	 * */
	private void dealCompGlobal(String[] lines,
			LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> targetData) {
		// Records per kind whether any period holds a value that is nonzero and not a marker such
		// as 99.
		boolean flagComp[] = new boolean[COMPORDER.length];
		for(int iLine = 1; iLine <= targetGC.length; iLine++){
			String[] biomassCompStr = lines[iLine].trim().split("\\s+");
			for (int iType = 0; iType < COMPORDER.length; iType++) {
				if(targetData.get(COMPORDER[iType]) == null){
					targetData.put(COMPORDER[iType], new TreeMap<Integer, double[]>());
					targetData.get(COMPORDER[iType]).put(0, new double[targetGC.length]);
				}
				targetData.get(COMPORDER[iType]).get(0)[iLine - 1] = Double.parseDouble(biomassCompStr[iType + 1]);
				if(targetData.get(COMPORDER[iType]).get(0)[iLine - 1] == 0)
					continue;
				/**为了判断数据的合理性，这里会屏蔽掉大于9、以9结尾且为9的倍数的数据（如【99】【999】）*/
				else if(targetData.get(COMPORDER[iType]).get(0)[iLine - 1] > 9 && targetData.get(COMPORDER[iType]).get(0)[iLine - 1] % 9 == 0 && (targetData.get(COMPORDER[iType]).get(0)[iLine - 1] + 1) % 10 == 0)
					continue;
				flagComp[iType] |= true;
			}
		}
		// A kind with no selection map yet is created as unselected, so data alone never selects a
		// global kind; it can only keep or clear an earlier selection.
		for (int iOrgan = 0; iOrgan < COMPORDER.length; iOrgan++) {
			boolean existFlag = false;
			if(targetTypeSelect.get(COMPORDER[iOrgan]) == null)
				targetTypeSelect.put(COMPORDER[iOrgan], new TreeMap<Integer, Boolean>());
			else
				existFlag = targetTypeSelect.get(COMPORDER[iOrgan]).get(0).booleanValue();
			targetTypeSelect.get(COMPORDER[iOrgan]).put(0, existFlag & flagComp[iOrgan]); // 该处只有0单元，即phyAge为0
		}
	}

	/**读nbStatistic数据 */
	private void dealNbStatisticSection(String[] lines) {
		/* 需将数据分开储存
		 * 以空格为分隔取器官数据*/
		for (int iLine = 1; iLine <= targetGC.length; iLine++) {
			
			// Each line after the title is one observed period. Its counts go into a map keyed by
			// organ type in GLUtil.GLMetamerOrganOrder, appended to targetGU, so targetGU index i
			// matches targetGC[i].
			String[] nbString = lines[iLine].trim().split("\\s+");
			TreeMap<GLType, int[]> nbMapOfOrgans = new TreeMap<GLType, int[]>();
			for (GLType type : GLUtil.GLMetamerOrganOrder) {
				int idx = 1;
				int[] number = null;
				// Types in typeWithPhyAge get maxPhyAge counts; all others get one.
				if (GLUtil.isValidInTypeArray(type, typeWithPhyAge))
					number = new int[maxPhyAge];
				else
					number = new int[1];
				for (int iNb = 0; iNb < number.length; iNb++) {
					number[iNb] = Integer.parseInt(nbString[idx++]);
				}
				nbMapOfOrgans.put(type, number);
			}
			targetGU.add(nbMapOfOrgans);
		}
	}

	/**读measure flag数据 */
	private void dealMeasureFlagSection(String[] lines) {
		// lines[0] lists the observed period numbers and fills targetGC, which INFO sized.
		// lines[1] is not read. lines[2] holds one flag per organ, located by
		// GLUtil.convertOrganTypeToIndex, where a value above 0 means measured.
		String[]  periodNo = lines[0].trim().split("\\s+");
		for(int i = 0; i < targetGC.length; i++)
			targetGC[i] = Integer.parseInt(periodNo[i]);
		
		String[] measuredFlag = lines[2].trim().split("\\s+");
		// Selection from sink factors is made for each listed organ type whatever its measured
		// flag; the flag is only stored in measuredOrganFlag.
		for (GLType type : GLUtil.GLOrganType) {
			boolean flag = Integer.parseInt(measuredFlag[GLUtil.convertOrganTypeToIndex(type)]) > 0;
			measuredOrganFlag.put(type, flag);
			/**标识需要fitting的off */
			markFittingTargetBy(type, GLPlantParameter.getInstance().sinkFactorByPhyAge
					.get(type));
		}
		// AXISQ gets a false entry, so it exists in the map but stays unselected.
		setTargetTypeSelect(GLTargetDataType.COMPQ, 0, targetFlag[0]); // 只对应phyAge = 0 组
		setTargetTypeSelect(GLTargetDataType.VARQ, 0, targetFlag[0]);
		setTargetTypeSelect(GLTargetDataType.AXISQ, 0, false);
		/*设phytomerRepeat用于设置section size*/
		for (GLTargetDataType type : PHYTOMERORDER) {
			// phytomerRepeat counts selected (kind, age) pairs, that is size/position blocks.
			// Example with maxGC 10 and 2 blocks: the section length is (10+2)*2-1 = 23; with no
			// blocks, Math.max keeps it at 0.
			for (boolean flag : targetTypeSelect.get(type).values())
				if (flag)
					phytomerRepeat++;
		}
		/**将phytomer section的长度加入sectionInfo*/
		sectionInfo.put(GLTargetSectionType.PHYTOMER, Math.max(0, (maxGC + 2)
				* phytomerRepeat - 1));
	}

	/**读info数据 */
	private void dealInfoSection(String[] lines) {
		// lines[1] holds maxGC, then the number of observed periods. Each period-based section has
		// a title row plus one row per period, so 3 periods give 4 lines each. Replacing maxGC
		// here changes the phytomer block size computed later.
		String[] data = lines[1].trim().split("\\s+");
		
		maxGC = Integer.parseInt(data[0]);
		int period = Integer.parseInt(data[1]);
		targetGC = new int[period];
		sectionInfo.put(GLTargetSectionType.NB_STATISTIC, period + 1);
		sectionInfo.put(GLTargetSectionType.COMP_GLOBAL, period + 1);
		sectionInfo.put(GLTargetSectionType.STDEV_GLOBAL, period + 1);
		sectionInfo.put(GLTargetSectionType.COMP_PARTIAL, period + 1);
	}

	/**根据section起始行识别section类型 */
	private GLTargetSectionType checkLine(String tempLine) {
		// Matching is by substring in this fixed order, so a header containing several keys takes
		// the first match; no match returns null.
		GLTargetSectionType sectionType = null;
		if (tempLine.contains("Information"))
			sectionType = GLTargetSectionType.INFO;
		else if (tempLine.contains("measurements"))
			sectionType = GLTargetSectionType.MEASURE_FLAG;
		else if (tempLine.contains("Organ_production/CU"))
			sectionType = GLTargetSectionType.NB_STATISTIC;
		else if (tempLine.contains("Global_Biomass"))
			sectionType = GLTargetSectionType.COMP_GLOBAL;
		else if (tempLine.contains("StDev_Global"))
			sectionType = GLTargetSectionType.STDEV_GLOBAL;
		else if (tempLine.contains("partial_Biomass"))
			sectionType = GLTargetSectionType.COMP_PARTIAL;
		else if (tempLine.contains("size/position"))
			sectionType = GLTargetSectionType.PHYTOMER;
		return sectionType;
	}

	private String loadLAIMass(
			String[] data,
			String readIdentity,
			LinkedHashMap<GLTargetDataType, double[]> mapData) {
		// readIdentity is "lai_mass" followed by a countdown number. Example with maxGC 10 and
		// "lai_mass3": the row goes to period index 7 and "lai_mass2" is returned; once the count
		// reaches 0, an empty identity is returned.
		int idx = Integer.parseInt(readIdentity.substring("lai_mass".length()));
		for (int i = 0; i < PILOTEORDER.length - 1; i++){
			storePILOTEData(maxGC - idx, data, mapData);
		}
		readIdentity = --idx > 0 ? "lai_mass"
				.concat(String.valueOf(idx)) : "";
		return readIdentity.intern();
	}

	/**根据PILOTEORDER将对应的data依次放到各类GLTargetDataType中
	 * 
	 * @param idx 	对应于periode的index
	 * @param data	相应时期对应各GLTargetDataType的目标数据
	 * @param mapData 存放数据的主体*/
	private void storePILOTEData(int idx, String[] data, LinkedHashMap<GLTargetDataType, double[]> mapData){
		
		// data[i] goes into the PILOTEORDER[i] array at index idx, so data may hold at most three
		// values, and mapData needs arrays for those kinds long enough for idx.
		double[] op = null;
		for (int i = 0; i < data.length; i++){
			op = mapData.get(PILOTEORDER[i]);
			op[idx] = Double.parseDouble(data[i]);
		}
	}

	public void allocateTargetMapData(
			LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> simulatedData) { 
		// Creates zero-filled arrays with the same lengths as the selected targets, so simulated
		// values line up with observed ones element by element. It reads targetMapSize, so it adds
		// nothing before loadTargetFile. Existing arrays for the same key and age are replaced.
		for (GLTargetDataType key : targetMapSize.keySet()) {
			if(isKeySelected(key))
				for (int phyAge : targetMapSize.get(key).keySet()) {

					if (simulatedData.get(key) == null)
						simulatedData.put(key, new TreeMap<Integer, double[]>());
					simulatedData.get(key).put(phyAge,
							new double[targetMapSize.get(key).get(phyAge)]);
				}
		}
	}

	private void readTargetGC(String[] data) {
		
		// data[0] is a label. A length mismatch is only logged, and the loop still reads
		// targetGC.length values, so a short row throws.
		if(data.length != targetGC.length + 1)
			Log.println("Error in readTargetGC(): data.length is wrong!");
		for(int i = 0;i < targetGC.length; i++){
			targetGC[i] = Integer.parseInt(data[i + 1]);
		}
	}

	public boolean isStandardTarget() {
		
		if(targetFileType == GLTargetFileType.STANDARD)
			return true;
		else
			return false;
	}

	public boolean isPiloteTarget() {
		
		if(targetFileType == GLTargetFileType.PILOTE)
			return true;
		else
			return false;
	}

	/**
	 * check the validity of the targetType 
	 * @return boolean
	 * */
	public boolean isKeySelected(GLTargetDataType key) {
		
		// True only when setTargetMapSize recorded at least one selected physical age for the key.
		if(targetMapSize.get(key) != null && targetMapSize.get(key).keySet().size() > 0)
			return true;
		else
			return false;
	}

	/**实测的周期列表 */
	public int[] getTargetGC() {
		
		return targetGC;
	}

	public int getMaxAge() {
		
		// After INFO is read, this is the file's maxGC; otherwise it is the plant parameter.
		return maxGC;
	}

	public int getTargetSize() {
		
		return targetSize;
	}

	public int getMapSize(GLTargetDataType type, int phyAge) {
		
		// Unselected or unknown pairs report 0.
		if(targetMapSize.get(type) != null && targetMapSize.get(type).get(phyAge) != null)
			return targetMapSize.get(type).get(phyAge);
		else
			return 0;
	}

	/**根据获得的type以及phyAge以及目标观测期数 算出在目标数据段取数的起始号
	 * 
	 * @param type	目标器官类型
	 * @param phyAge 对应的物理龄
	 * @param nGC 目标观测周期
	 * @return int[] 前部分是数据取数起始号（包括），后部分是结束号（不同）
	 * */
	public int[] computeIndexRangeOf(GLTargetDataType type, int phyAge, int nGC) {
		// Global and axis targets hold one value per observed period, so the range is the period's
		// position and the next. Arrays.binarySearch needs targetGC ascending; for a period that
		// was not observed it returns a negative insertion point, so these branches give a
		// negative range. Kinds in no list give {0, 0}.
		int[] idxRange = new int[2];
		if(GLUtil.isValidInTypeArray(type, COMPORDER)){
			idxRange[0] = Arrays.binarySearch(targetGC, nGC);
			idxRange[1] = idxRange[0] + 1;
		}
		else if(GLUtil.isValidInTypeArray(type, AXISORDER)){
			idxRange[0] = Arrays.binarySearch(targetGC, nGC);
			idxRange[1] = idxRange[0] + 1;
		}
		else if(GLUtil.isValidInTypeArray(type, PHYTOMERORDER)){
			// The range is derived from the per-period observation counts that
			// loadPhytomerToTarget stored for this type and phy age: the counts of the periods
			// before nGC's, then that of nGC's own.
			int[] counts = obsDeepCount.get(type).get(phyAge);
			// Example: counts {2, 3, 1} and nGC equal to targetGC[1] give idx 1 and the range [2,
			// 5). A missing period gives a negative idx, so the loop is skipped and the range is
			// [0, 0).
			int idx = Arrays.binarySearch(targetGC, nGC);
			for (int i = 0; i < idx; i++)
				idxRange[0] += counts[i];
			idxRange[1] = idxRange[0] + (idx >= 0 ? counts[idx] : 0);
		}
		return idxRange;
	}

	/**判断type是否按物理龄区分
	 * */
	public boolean isTargetTypeWithPhyAge(GLTargetDataType tarType) {
		if (GLUtil.isValidInTypeArray(tarType, targetTypeWithPhyAge))
			return true;
		return false;
	}


	
	/**获得target选项中，是否考虑方差的相关信息
	 * */
	public boolean fitWithVariance(){
		// ORs the age-0 selection of each variance kind that has a map. dealMeasureFlagSection
		// sets VARQ from targetFlag[0], so after that section a true targetFlag[0] alone makes
		// this true.
		boolean fitWithAvriance = false;
		for(GLTargetDataType type : VARORDER)
			fitWithAvriance |= targetTypeSelect.get(type) !=null ? targetTypeSelect.get(type).get(0).booleanValue() : false;
		return fitWithAvriance;
	}
	/**目标数据类型*/
	public enum GLTargetDataType{
		/**
		 * The suffix letter names the organ as in buildDicoDataType. COMP kinds are filled from
		 * Global_Biomass, VAR from StDev_Global, AXIS from partial_Biomass and W from
		 * size/position blocks, and the last row holds the pilote values.
		 */
		COMPQ, COMPB, COMPP, COMPI, COMPF, COMPM, COMPR, 
		VARQ, VARB, VARP, VARI, VARF, VARM, VARR, 
		AXISQ, AXISB, AXISP, AXISI, AXISF, AXISM, AXISR, 
		WB, WP, WI, WF, WM,
		MASS, LAI, YEILD,
	};
	
	/**用于读取Target中内容的相关定义*/
	public enum GLTargetSectionType{
		/**
		 * Each value matches one header substring in checkLine and one handler case in
		 * LoadDataBySection.
		 */
		INFO,
		MEASURE_FLAG,
		NB_STATISTIC,
		COMP_GLOBAL,
		STDEV_GLOBAL,
		COMP_PARTIAL,
		PHYTOMER,
	}
	/**Target文件类型*/
	public enum GLTargetFileType{
		STANDARD, PILOTE,
	}
}
