package jeeb.workspace.gloups.kernel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jeeb.lib.util.Log;

/**
 * The targets of a GLOUPS fitting, read from a target file, as the GL5 GLFittingTargetManager
 * for the single axis plant of GLOUPS. Lines starting with '#' and blank lines are skipped. The
 * first line gives the file type: 0 standard, 2 pilote.
 * <p>
 * A standard file gives the growth cycles of the measurements, then for each of them the
 * compartment biomasses and the biomass of the organs of each metamer from the base:
 * <pre>
 * gc 4 8
 * comp 4 blade petiole internode femaleFruit maleFruit root
 * met 4 blade petiole internode femaleFruit maleFruit
 * ...
 * </pre>
 * A pilote file gives the total biomass and the leaf area index of each growth cycle, and the
 * yield (female fruits) at the last one:
 * <pre>
 * lai_mass 3
 * mass lai
 * ...
 * yield value
 * </pre>
 */
public class GLFittingTargetManager {

	public enum GLTargetDataType {
		COMPB, COMPP, COMPI, COMPF, COMPM, COMPR,
		WB, WP, WI, WF, WM,
		MASS, LAI, YEILD,
	};

	public enum GLTargetFileType {
		STANDARD, PILOTE,
	}

	/** Compartments, in the order of GLPlant's compartment data */
	public static final GLTargetDataType[] COMPORDER = { GLTargetDataType.COMPB, GLTargetDataType.COMPP,
			GLTargetDataType.COMPI, GLTargetDataType.COMPF, GLTargetDataType.COMPM, GLTargetDataType.COMPR, };
	/** Organs of a metamer, in the order of GLMetamer.getOrganMet */
	public static final GLTargetDataType[] METORDER = { GLTargetDataType.WB, GLTargetDataType.WP,
			GLTargetDataType.WI, GLTargetDataType.WF, GLTargetDataType.WM, };
	public static final GLTargetDataType[] PILOTEORDER = { GLTargetDataType.MASS, GLTargetDataType.LAI,
			GLTargetDataType.YEILD, };

	public static HashMap<Integer, GLTargetFileType> dicoFileType = new HashMap<Integer, GLTargetFileType>();

	protected GLTargetFileType targetFileType;
	/** The selected target types, in the order of the targets */
	protected LinkedHashMap<GLTargetDataType, Boolean> targetTypeSelect = new LinkedHashMap<GLTargetDataType, Boolean>();
	protected HashMap<GLTargetDataType, Integer> targetSizes = new HashMap<GLTargetDataType, Integer>();
	/** The growth cycles of the measurements */
	protected int[] targetGC = new int[0];
	/** The number of measured metamers at each growth cycle of targetGC */
	protected int[] guNumber = new int[0];
	protected int maxAge;

	public GLFittingTargetManager() {
		dicoFileType.put(0, GLTargetFileType.STANDARD);
		dicoFileType.put(2, GLTargetFileType.PILOTE);
	}

	public void loadTargetFile(String filename, HashMap<GLTargetDataType, double[]> targetData) {
		List<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(filename));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				lines.add(line.split("\\s+"));
			}
			reader.close();
		} catch (IOException e) {
			Log.println(Log.ERROR, "GLFittingTargetManager.loadTargetFile ()", "Could not read " + filename, e);
			return;
		}
		if (lines.isEmpty()) return;
		targetFileType = dicoFileType.get(Integer.parseInt(lines.get(0)[0]));
		targetTypeSelect.clear();
		targetSizes.clear();
		if (isStandardTarget()) {
			loadStandard(lines, targetData);
		} else if (isPiloteTarget()) {
			loadPilote(lines, targetData);
		}
	}

	private void loadStandard(List<String[]> lines, HashMap<GLTargetDataType, double[]> targetData) {
		HashMap<GLTargetDataType, List<Double>> values = new HashMap<GLTargetDataType, List<Double>>();
		for (GLTargetDataType type : COMPORDER) values.put(type, new ArrayList<Double>());
		for (GLTargetDataType type : METORDER) values.put(type, new ArrayList<Double>());
		for (String[] data : lines.subList(1, lines.size())) {
			if (data[0].equals("gc")) {
				readTargetGC(data);
				guNumber = new int[targetGC.length];
			} else if (data[0].equals("comp")) {
				for (int i = 0; i < COMPORDER.length; i++) {
					values.get(COMPORDER[i]).add(Double.parseDouble(data[i + 2]));
				}
			} else if (data[0].equals("met")) {
				guNumber[Arrays.binarySearch(targetGC, Integer.parseInt(data[1]))]++;
				for (int i = 0; i < METORDER.length; i++) {
					values.get(METORDER[i]).add(Double.parseDouble(data[i + 2]));
				}
			}
		}
		maxAge = targetGC.length > 0 ? targetGC[targetGC.length - 1] : 0;
		for (GLTargetDataType type : COMPORDER) store(type, values.get(type), targetData);
		for (GLTargetDataType type : METORDER) store(type, values.get(type), targetData);
	}

	private void loadPilote(List<String[]> lines, HashMap<GLTargetDataType, double[]> targetData) {
		String readIdentity = "";
		for (String[] data : lines.subList(1, lines.size())) {
			if (data[0].equals("lai_mass")) {
				maxAge = Integer.parseInt(data[1]);
				targetData.put(GLTargetDataType.MASS, new double[maxAge]);
				targetData.put(GLTargetDataType.LAI, new double[maxAge]);
				readIdentity = "lai_mass" + maxAge;
			} else if (data[0].equals("yield")) {
				targetData.put(GLTargetDataType.YEILD, new double[] { Double.parseDouble(data[1]) });
			} else if (readIdentity.startsWith("lai_mass")) {
				readIdentity = loadLAIMass(data, readIdentity, targetData);
			}
		}
		for (GLTargetDataType type : PILOTEORDER) {
			if (targetData.get(type) != null) {
				targetTypeSelect.put(type, true);
				targetSizes.put(type, targetData.get(type).length);
			}
		}
		targetGC = new int[maxAge];
		for (int i = 0; i < maxAge; i++) targetGC[i] = i + 1;
	}

	/** Stores one line "mass lai"; readIdentity "lai_massN" counts down the lines left. */
	private String loadLAIMass(String[] data, String readIdentity, HashMap<GLTargetDataType, double[]> mapData) {
		int idx = Integer.parseInt(readIdentity.substring("lai_mass".length()));
		for (int i = 0; i < PILOTEORDER.length - 1; i++) {
			mapData.get(PILOTEORDER[i])[maxAge - idx] = Double.parseDouble(data[i]);
		}
		return --idx > 0 ? "lai_mass" + idx : "";
	}

	private void readTargetGC(String[] data) {
		targetGC = new int[data.length - 1];
		for (int i = 0; i < targetGC.length; i++) {
			targetGC[i] = Integer.parseInt(data[i + 1]);
		}
	}

	private void store(GLTargetDataType type, List<Double> values, HashMap<GLTargetDataType, double[]> targetData) {
		double[] array = new double[values.size()];
		for (int i = 0; i < array.length; i++) array[i] = values.get(i);
		targetData.put(type, array);
		targetSizes.put(type, array.length);
		targetTypeSelect.put(type, array.length > 0);
	}

	public boolean isStandardTarget() {
		return targetFileType == GLTargetFileType.STANDARD;
	}

	public boolean isPiloteTarget() {
		return targetFileType == GLTargetFileType.PILOTE;
	}

	public boolean isKeySelected(GLTargetDataType key) {
		return targetTypeSelect.get(key) != null && targetTypeSelect.get(key) && getArraySizeByTargetType(key) > 0;
	}

	public int getArraySizeByTargetType(GLTargetDataType key) {
		return targetSizes.get(key) != null ? targetSizes.get(key) : 0;
	}

	public int computeTargetSize() {
		int size = 0;
		for (GLTargetDataType key : targetTypeSelect.keySet()) {
			if (isKeySelected(key)) size += getArraySizeByTargetType(key);
		}
		return size;
	}

	public void allocateTargetMapData(HashMap<GLTargetDataType, double[]> mapData) {
		for (GLTargetDataType key : targetTypeSelect.keySet()) {
			if (isKeySelected(key)) mapData.put(key, new double[getArraySizeByTargetType(key)]);
		}
	}

	/** The number of measured metamers up to the idx-th growth cycle of targetGC (0 for -1). */
	public int sumGUNumberToIndex(int idx) {
		int sum = 0;
		for (int i = 0; i <= idx && i < guNumber.length; i++) sum += guNumber[i];
		return sum;
	}

	/** The index range [begin, end[ of the data of a type at a growth cycle. */
	public int[] computeIndexRangeOf(GLTargetDataType type, int nGC) {
		int[] idxRange = new int[2];
		if (Arrays.asList(METORDER).contains(type)) {
			int idx = Arrays.binarySearch(targetGC, nGC);
			idxRange[0] = sumGUNumberToIndex(idx - 1);
			idxRange[1] = sumGUNumberToIndex(idx);
		} else if (type == GLTargetDataType.YEILD) {
			idxRange[1] = 1;
		} else {
			idxRange[0] = Arrays.binarySearch(targetGC, nGC);
			idxRange[1] = idxRange[0] + 1;
		}
		return idxRange;
	}

	public int[] getTargetGC() {
		return targetGC;
	}

	public int getMaxAge() {
		return maxAge;
	}
}
