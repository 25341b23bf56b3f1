package jeeb.workspace.gl5.kernel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import jeeb.workspace.gl5.app.GLAppSpecific;
import jeeb.workspace.gl5.gui.GLSettingsAuto;

/**
 * Singleton GLAxisReference is the facade class making reference axis of biological or computing Growing Cycle equivalent
 * regarding organ numbers (metamers, leaves ...). 
 * 
 *
 */
public class GLAxisReference {

	

	/**
	 * Singleton attribute.
	 */
	private static GLAxisReference singleton = null;

	/**
	 *  Map type attribute to measure boolean flag.
	 */
	private static Map<GLType, Boolean> withOrgan = new LinkedHashMap<GLType, Boolean>();
	
	/**
	 * Stays null until computeAxisReference runs. It is indexed by convertPhyAgeToIndex.
	 */
	public GLAxisSequence[] axisSequences;
	
	/**
	 * Static and shared by all callers. Each computeAxisReference call replaces it with a
	 * zero-filled array of length maxPhyAge.
	 */
	public static int[] maxComputingUnitBeforeMutation;
	public static boolean leafConstituteFlag = true; // whether leaf constitutes internodes
	
	/**
	 * singleton access method. 
	 * @return GLAxisReference
	 */
	public static GLAxisReference getInstance() {
		// Lazy creation without synchronization.
		if (singleton == null) {
			singleton = new GLAxisReference();
		}
		return singleton;
	}

	/**
	 * Affect type in valid type array.
	 */
	public static void setValidOrganType (GLType t, boolean v) {
		withOrgan.put(t, v);
	}

	/**
	 * Test method to known if the organ type has measures.
	 * @param t type to test
	 * @return true if it consider this type has measures otherwise false.
	 */
	public static boolean withOrgan (GLType t) {
		// Types never registered report false instead of unboxing null.
		return withOrgan.get(t)!=null?withOrgan.get(t):false;
	}
	
	/**
	 * initial the axis reference 
	 */
	public void computeAxisReference(GLSettingsAuto gs, GLAppSpecific plantApp) {		 
		// The application value takes precedence. Only when plantApp is null is the settings
		// automaton's petiole flag used. The flag is static, so the last call sets it for
		// everyone.
		leafConstituteFlag = (plantApp!= null)? plantApp.getLeafConstituteFlag(): gs.automaton.withPetiole;
		maxComputingUnitBeforeMutation = new int[gs.maxPhyAge]; 
		
		axisSequences = new GLAxisSequence[gs.maxPhyAge];
		for(int i = 0; i < gs.maxPhyAge; i++) {
			axisSequences[i] = new GLAxisSequence(GLUtil.convertIndexToPhyAge(i), gs);
			// Each sequence computes its development sequence right after construction, in index
			// order.
			axisSequences[i].computeDevelopmentSequence(plantApp);
		}
	}
	
	/**
	 * 
	 * @param organType the organ type
	 * @param phyAge the physiological age of the axis
	 * @param plantAge the physiological age of the buffer
	 * @return the organ String Flag from the GLAxisReference
	 */
	public int[] getOrganStringFlag(GLType organType, int phyAge, int plantAge) {		
		
		int shiftGCOfBranch = getShiftGCOfBranch(phyAge);
		return axisSequences[GLUtil.convertPhyAgeToIndex(phyAge)].getOrganStringFlag(organType, shiftGCOfBranch, plantAge);
	}
	
	/**
	 * getOutputOrganStringFlag
	 * @param organType
	 * @param phyAge
	 * @param plantAge
	 * @return
	 */
	public int[] getOutputOrganStringFlag(GLType organType, int phyAge, int plantAge) {
		
		int shiftGCOfBranch = getShiftGCOfBranch(phyAge);
		return axisSequences[GLUtil.convertPhyAgeToIndex(phyAge)].getOutputOrganStringFlag(organType, shiftGCOfBranch, plantAge);
	}
	
	/**
	 * 
	 * @param phyAge
	 * @param length
	 * @return
	 */
	public int[] getAxisFlag(int phyAge, int length) {		
		int[] axisFlag = axisSequences[GLUtil.convertPhyAgeToIndex(phyAge)].getDevelopmentSequence();
		// A non-negative length gives a copy truncated or zero-padded to that length. A negative
		// length returns the array from the sequence as is.
		return length >= 0 ? Arrays.copyOf(axisFlag, length) : axisFlag; 
	}
	
	/**
	 * 
	 * @param phyAge the physiological age of the phyAge
	 * @return the smallest growing cycle shift of the branch over its parent axes
	 */
	private int getShiftGCOfBranch(int phyAge) {
		
		// The array has at least one slot, so phyAge 1 or less skips the loop and returns 0.
		int[] shift = new int[Math.max(phyAge - 1, 1)];
		
		for (int idxParentAxisPhyAge = 0; idxParentAxisPhyAge < phyAge - 1; idxParentAxisPhyAge++) {
			// Each candidate is the parent's own shift plus the first position of this branch on
			// that parent's sequence. The recursion ends only if convertIndexToPhyAge gives a
			// smaller phy age for these indices. Nothing is cached, so each call repeats the whole
			// recursion.
			shift[idxParentAxisPhyAge] += getShiftGCOfBranch(GLUtil.convertIndexToPhyAge(idxParentAxisPhyAge)) + 
			                 axisSequences[idxParentAxisPhyAge].getFirstPosOfBranch(phyAge);
		}
		
		// Sorting ascending makes the first element the minimum. For example, candidates 5 and 3
		// give 3.
		Arrays.sort(shift);
		
		return shift[0];
	}
	
	/**
	 * 
	 * @param phyAgeAxis the physiological age of the phyAge
	 * @param rank the specific rank of the phyAge
	 * @return the physiological age of the new bud at specific rank
	 */
	public int getNewBudPhyAge(int phyAgeAxis, int rank) {
		// Ranks are 1-based and sequence indices are 0-based, so rank 1 reads index 0.
		int idxRank = rank - 1;
		return axisSequences[GLUtil.convertPhyAgeToIndex(phyAgeAxis)].getBudPhyAgeAt(idxRank);
	}
	
	/**
	 * 
	 * @param phyAgeAxis the physiological age
	 * @param rank the rank of phyAge
	 * @return the branch number of specific rank
	 */
	public int getBranchNumber(int phyAgeAxis, int rank) {
		int idxRank = rank - 1;
		return axisSequences[GLUtil.convertPhyAgeToIndex(phyAgeAxis)].getBranchNumberAt(idxRank);
	}
	
	/**
	 * 
	 * @param phyAgeAxis
	 * @param rank
	 * @return
	 */
	public int getMixedBubNumber(int phyAgeAxis, int rank) {
		int idxRank = rank - 1;
		return axisSequences[GLUtil.convertPhyAgeToIndex(phyAgeAxis)].getMixedBudNumberAt(idxRank);
	}
	
	/**
	 * 
	 * @param type the type of organ
	 * @param phyAgeAxis the physiological age
	 * @param rank the rank of phyAge
	 * @return
	 */
	public int getOrganNumber(GLType type, int phyAgeAxis, int rank) {
		int idxRank = rank - 1;
		return axisSequences[GLUtil.convertPhyAgeToIndex(phyAgeAxis)].getOrganNumber(type, idxRank);
	}	
	
	/**
	 * 
	 * @param phyAgeAxis the physiological age
	 * @param rank the rank of phyAge
	 * @return
	 */
	public int getRestCUNumber(int phyAgeAxis, int rank) {
		return axisSequences[GLUtil.convertPhyAgeToIndex(phyAgeAxis)].getRestCUNumber(rank);
	}	
}
