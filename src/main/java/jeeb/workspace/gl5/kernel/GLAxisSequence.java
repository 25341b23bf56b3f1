package jeeb.workspace.gl5.kernel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jeeb.workspace.gl5.app.GLAppSpecific;
import jeeb.workspace.gl5.app.GLBlackPine;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.gui.GLSettingsAuto.MaskRank;

public class GLAxisSequence {
	private int phyAge;
	private GLSettingsAuto gs;

	private int[] developmentSequence;
	private int[] developmentBranchNumber;
	private int[] developmentMixedBudNumber;
	private Map<GLType, int[]> developmentOrganNumber;
	private Map<GLType, Integer> organNbStatistic;

	public GLAxisSequence(int phyAge, GLSettingsAuto settings) {
		this.phyAge = phyAge;
		this.gs = settings;
	}

	public void computeDevelopmentSequence(GLAppSpecific plantApp) {
		
		this.developmentSequence = new int[gs.maxCUNb];
		this.developmentBranchNumber = new int[gs.maxCUNb];
		this.developmentMixedBudNumber = new int[gs.maxCUNb];
		this.developmentOrganNumber = new HashMap<GLType, int[]>();
		this.organNbStatistic = new LinkedHashMap<GLType, Integer>();
		for (GLType type : GLUtil.GLMetamerOrganOrder) {
			this.developmentOrganNumber.put(type, new int[gs.maxCUNb]);
			this.organNbStatistic.put(type, 0);
		}

		int idxPhyAge = GLUtil.convertPhyAgeToIndex(phyAge);
		float rythm = gs.automaton.ratioMacroState.get(idxPhyAge).floatValue();
		int delay = gs.automaton.delayAxisDev.get(idxPhyAge).intValue();

		// compute the current developmental sequence
		int temp = 0;
		int prevTemp = 0;
		for (int i = 0; i < gs.maxCUNb - delay; i++) {
			// Marks 1 each time the integer part of 1 + rythm*i rises. For example, rythm 0.5
			// gives 1,0,1,0… Index 0 is always 1 because prevTemp starts at 0. The last delay
			// entries stay 0.
			temp = (int) Math.floor(1f + rythm * i);
			if (temp > prevTemp) this.developmentSequence[i] = 1;
			else this.developmentSequence[i] = 0;
			prevTemp = temp;
		}

		// model the shoot structure at phyAge
		// deals with pauseNb and free axis growth
		ArrayList<Integer> annulshoot = new ArrayList<Integer>();
		ArrayList<Integer> microState = gs.automaton.microStates.get(idxPhyAge);

		int metamerNumber = 0;

		// there are annotation 0 in the first element
		if (microState.get(0) != null && microState.get(0).intValue() > 0) {
			metamerNumber = microState.get(0);
			// Leading unannotated metamers get the value maxPhyAge + 1, one above every age set by
			// the loop below.
			annulshoot.addAll(Collections.nCopies(metamerNumber, gs.maxPhyAge + 1));
		}

		// iterates on the phyAge that are given in the sumryState
		for (int phyAge = (microState.size() - 1); phyAge > 0; phyAge--) {
			metamerNumber = microState.get(phyAge);
			if (metamerNumber > 0) {
				annulshoot.addAll(Collections.nCopies(metamerNumber, phyAge));
			}
		}

		int pause = gs.automaton.macropauseNb.get(idxPhyAge).intValue();
		
		if (pause > 0) {
			// Zeros are non-growth units, so appearance flags that fall on them become 0.
			annulshoot.addAll(Collections.nCopies(pause, 0));
		}
		
		int shortCycle = annulshoot.size();
		
		int cycle = gs.automaton.macroCycleNumberInYear.get(idxPhyAge).intValue();
		// Repeat a snapshot taken before the loop, so each pass appends exactly one base cycle
		// instead of the growing list. cycle 3 yields three copies.
		ArrayList<Integer> macroVectorCopy = (ArrayList<Integer>) annulshoot.clone();
		if (cycle > 1) {
			for (int c = 1; c < cycle; c++) { // = 1 since annulshoot is the first iteration
				annulshoot.addAll(macroVectorCopy);
			}
		}

		// deals with pauseNb and free axis growth
		// for temperateMode
		// add the numbers of days or weeks without organ formation at the end of
		// the cycle
		if (gs.temperateMode) {
			// Pads a short year with zeros up to cuInYear. A longer sequence is kept as is, not
			// truncated.
			if (annulshoot.size() < gs.cuInYear) {
				int yearPause = gs.cuInYear - annulshoot.size();
				annulshoot.addAll(Collections.nCopies(yearPause, 0));
			}
		}

		// set GLAxisReference.maxComputingUnitBeforeMutation = longuest growth period
		// if all macroSates yield the same axis length and a whole year
		if (gs.temperateMode) {
			// Writes into a static array shared by all axes, indexed by physiological age. The
			// loops below stop at this bound or at maxCUNb.
			GLAxisReference.maxComputingUnitBeforeMutation[idxPhyAge] = gs.cuInYear * gs.automaton.macroStateBeforeMutation.get(idxPhyAge);
		} 
		// with an indeterminate growth pattern
		else {
			GLAxisReference.maxComputingUnitBeforeMutation[idxPhyAge] = annulshoot.size() * gs.automaton.macroStateBeforeMutation.get(idxPhyAge);
		}

		ArrayList<Integer> microBranchNumber = gs.automaton.microBranchNumber.get(idxPhyAge);
		ArrayList<Integer> mixedBudNumber = gs.automaton.mixedBranchNumber.get(idxPhyAge);

		//********************************************************************************************************
		// creates a list (developmentSequence) of all the metamer appearances
    for (int i = 0; i < Math.min(GLAxisReference.maxComputingUnitBeforeMutation[idxPhyAge], gs.maxCUNb); i++) {
			if (developmentSequence[i] != 0) {
				// Turns each appearance flag into a physiological age taken cyclically from
				// annulshoot. The index is i, not the count of appearances, so entries skipped by
				// 0 flags are consumed too. An empty annulshoot yields 0.
				developmentSequence[i] = annulshoot.size() > 0 ? annulshoot.get(i % annulshoot.size()) : 0;
			}
			
			// model pattern
			if (developmentSequence[i] != 0 || gs.automaton.branchMsk.get(idxPhyAge).haveIndependentArray()) {
				// if branch from eFM
				if (gs.modelType == GLUtil.GLModelType.EFM_PNN && plantApp != null && (((GLBlackPine) plantApp).getBranchNb(this.phyAge, i + 1)) > 0) {
					developmentBranchNumber[i] = ((GLBlackPine) plantApp).getBranchNb(this.phyAge, i + 1);
				}
				else {
					// if the development array is not independent, use the development array
					if (gs.automaton.branchMsk.get(idxPhyAge).useDefaultDevelopment) {
						// Invalid ages, such as the 0 of a pause, get no branches.
						developmentBranchNumber[i] = (!GLUtil.phyAgeIsValid(developmentSequence[i]) ? 0 : microBranchNumber.get(GLUtil.convertPhyAgeToIndex(developmentSequence[i])));
					}
				} // end if - if a branching event happen
				
				// model mixed bud pattern
				if (gs.automaton.branchMixedMsk.get(idxPhyAge).useDefaultDevelopment) {
					developmentMixedBudNumber[i] = (!GLUtil.phyAgeIsValid(developmentSequence[i]) ? 0 : mixedBudNumber.get(GLUtil.convertPhyAgeToIndex(developmentSequence[i])));
				}
			}
		}

		// add independent branch structure to the developmentBranchNumber array
		if (gs.automaton.branchMsk.get(idxPhyAge).size() > 0) {
			for (MaskRank mskRank : gs.automaton.branchMsk.get(idxPhyAge).mask) {
				// Mask ranks are 1-based and written at rank - 1, overriding the values computed
				// above. Ranks above maxCUNb are ignored.
				if (mskRank.rank <= gs.maxCUNb) {
					developmentBranchNumber[mskRank.rank - 1] = mskRank.numberOfOrgan;
				}
			}
		}
		
		// add independent mixed bud structure to the developmentMixedBudNumber array
		if (gs.automaton.branchMixedMsk.get(idxPhyAge).size() > 0) {
			for (MaskRank mskRank : gs.automaton.branchMixedMsk.get(idxPhyAge).mask) {
				if (mskRank.rank <= gs.maxCUNb) {
					developmentMixedBudNumber[mskRank.rank - 1] = mskRank.numberOfOrgan;
				}
			}
		}
		//********************************************************************************************************
		
    //********************************************************************************************************
    // creates all the axis organ ties (developmentOrganNumber)
    for (int i = 0; i < Math.min(GLAxisReference.maxComputingUnitBeforeMutation[idxPhyAge], gs.maxCUNb); i++) {

			// model pattern
			for (GLType type : GLUtil.GLMetamerOrganOrder) {
				// Inside the loop, phyAge is the field again, because the shadowing loop variable
				// is out of scope.
				boolean organExit = componentInRangeOfAxis(type, phyAge, i);
				if (this.developmentSequence[i] != 0 && organExit == true) {
					// model internode pattern
					if (type == GLType.Internode) {
						// Internodes have no mask, so every unit in range with a metamer gets the
						// configured count.
						this.developmentOrganNumber.get(type)[i] = gs.automaton.internodeNbInMetamer.get(idxPhyAge).intValue();
					}
					// model leaf pattern
					else if (type == GLType.Leaf && gs.automaton.leafMsk.get(idxPhyAge).useDefaultDevelopment) {
						this.developmentOrganNumber.get(type)[i] = gs.automaton.leafNbInMetamer.get(idxPhyAge).intValue();
					}
					// model female fruit pattern
					else if (type == GLType.FruitFemale && gs.automaton.femaleFruitMsk.get(idxPhyAge).useDefaultDevelopment) {
						this.developmentOrganNumber.get(type)[i] = gs.automaton.femaleFruitNbInMetamer.get(idxPhyAge).intValue();
					}
					// model male fruit pattern
					else if (type == GLType.FruitMale && gs.automaton.maleFruitMsk.get(idxPhyAge).useDefaultDevelopment) {
						this.developmentOrganNumber.get(type)[i] = gs.automaton.maleFruitNbInMetamer.get(idxPhyAge).intValue();
					}
				}
			}
		}

		// add independent leaf structure to the developmentOrganNumber array
		if (gs.automaton.leafMsk.get(idxPhyAge).size() > 0) {
			for (MaskRank mskRank : gs.automaton.leafMsk.get(idxPhyAge).mask) {
				if (mskRank.rank <= gs.maxCUNb) {
					developmentOrganNumber.get(GLType.Leaf)[mskRank.rank - 1] = mskRank.numberOfOrgan;
				}
			}
		}

		// add independent female fruit structure to the developmentOrganNumber array
		if (gs.automaton.femaleFruitMsk.get(idxPhyAge).size() > 0) {
			for (MaskRank mskRank : gs.automaton.femaleFruitMsk.get(idxPhyAge).mask) {
				if (mskRank.rank <= gs.maxCUNb) {
					developmentOrganNumber.get(GLType.FruitFemale)[mskRank.rank - 1] = mskRank.numberOfOrgan;
				}
			}
		}

		// add independent male fruit structure to the developmentOrganNumber array
		if (gs.automaton.maleFruitMsk.get(idxPhyAge).size() > 0) {
			for (MaskRank mskRank : gs.automaton.maleFruitMsk.get(idxPhyAge).mask) {
				if (mskRank.rank <= gs.maxCUNb) {
					developmentOrganNumber.get(GLType.FruitMale)[mskRank.rank - 1] = mskRank.numberOfOrgan;
				}
			}
		}
		
    //********************************************************************************************************
		// creates organ statistic
		for (int i = 0; i < Math.min(GLAxisReference.maxComputingUnitBeforeMutation[idxPhyAge], gs.maxCUNb); i++) {
			for (GLType type : GLUtil.GLMetamerOrganOrder) {
				// Totals over the same bounded range as the loops above. Mask ranks beyond it are
				// not counted.
				organNbStatistic.put(type, this.organNbStatistic.get(type) + developmentOrganNumber.get(type)[i]);
			}
		}
		
    //********************************************************************************************************
		// valid organ type to simulate
		validOrganType();
	}

	private void validOrganType() {
		for (GLType type : this.organNbStatistic.keySet()) {
			if (this.organNbStatistic.get(type) > 0) {
				GLAxisReference.setValidOrganType(type, true);
			}
		}
		if(gs.biomassMode != GLUtil.GLBiomassMode.NoBiomass && gs.root.rootSinkFactorByPhyAge > 0){
			GLAxisReference.setValidOrganType(GLType.Root, true);
		}
	}

	/**
	 * True only when both appearance and disappearance tables exist for the type and ca lies in
	 * the half-open range [ageBeg, ageEnd).
	 */
	private boolean componentInRangeOfAxis(GLType componentType, int phyAge, int ca) {
		// return true if this component have to exist and its existence is in
		// range of phyAge
		if (GLPlantParameter.getInstance().organAppearanceIndexOnAxis.get(componentType) != null) {
			if (GLPlantParameter.getInstance().organDisappearanceIndexOnAxis.get(componentType) != null) {
				int ageBeg = GLPlantParameter.getInstance().organAppearanceIndexOnAxis.get(componentType)[GLUtil.convertPhyAgeToIndex(phyAge)];
				int ageEnd = GLPlantParameter.getInstance().organDisappearanceIndexOnAxis.get(componentType)[GLUtil.convertPhyAgeToIndex(phyAge)];
				if (ca >= ageBeg && ca < ageEnd) {
					return true;
				}
			}
			else {
				return false;
			}
		}
		return false;
	}

	public int getBudPhyAgeAt(int growthCycleAxisIndex) {
		return this.developmentSequence[growthCycleAxisIndex];
	}

	public int getBranchNumberAt(int growthCycleAxisIndex) {
		return this.developmentBranchNumber[growthCycleAxisIndex];
	}

	public int getMixedBudNumberAt(int growthCycleAxisIndex) {
		return this.developmentMixedBudNumber[growthCycleAxisIndex];
	}

	public int getOrganNumber(GLType type, int growthCycleAxisIndex) {
		return this.developmentOrganNumber.get(type)[growthCycleAxisIndex];
	}

	public int[] getDevelopmentSequence() {
		return this.developmentSequence;
	}

	public void setPhyAge(int i) {
		this.phyAge = i;
	}

	// return the index of the first position of the branch with a phyAge
	public int getFirstPosOfBranch(int phyAgeBranch) {
		for (int idxBranch = 0; idxBranch < this.developmentBranchNumber.length; idxBranch++) {
			// search a branch with phyAgeBranch from the axis development
			if ((this.developmentBranchNumber[idxBranch] > 0 && this.developmentSequence[idxBranch] == phyAgeBranch)
			// or from a mixed bud
			|| (this.developmentMixedBudNumber[idxBranch] > 0 && gs.automaton.phyAgeMixedBud.get(GLUtil.convertPhyAgeToIndex(this.developmentSequence[idxBranch])) == phyAgeBranch)) {
				// Returns a 1-based unit, so 0 can mean that none was found.
				return idxBranch + 1; // return the computing unit
			}
		}
		return 0; // no branch found
	}

	// get the string flag
	public int[] getOutputOrganStringFlag(GLType organType, int shiftGCOfBranch, int plantAge) {
		// The flags are right-aligned in an array of plantAge - shiftGCOfBranch. For example,
		// plantAge 10, shift 2 and realMetNb 5 give length 8, with flags at indices 3..7. This
		// only fits if realMetNb equals the number of positive internode entries the loop visits.
		int lengthAxis = Math.min(plantAge - shiftGCOfBranch, GLAxisReference.maxComputingUnitBeforeMutation[GLUtil.convertPhyAgeToIndex(phyAge)]);
		int realMetNb = GLUtil.countFlag(Arrays.copyOf(this.developmentOrganNumber.get(GLType.Internode), lengthAxis));

		// if leaf is constitute by petiole and blade update the type
		GLType refType;
		// When a leaf is built from a blade and a petiole, both read the Leaf counts.
		if ((organType == GLType.Blade && GLAxisReference.leafConstituteFlag == true)) {
			refType = GLType.Leaf;
		}
		else if ((organType == GLType.Petiole && GLAxisReference.leafConstituteFlag == true)) {
			refType = GLType.Leaf;
		}
		else {
			refType = organType;
		}
		int[] flagString = new int[plantAge - shiftGCOfBranch];

		int idx = 0;
		int nPose = plantAge - shiftGCOfBranch - realMetNb;
		for (int i = 0; i < lengthAxis; i++) {
			if (this.developmentOrganNumber.get(GLType.Internode)[i] > 0) {
				flagString[nPose + idx] = this.developmentOrganNumber.get(refType) != null && this.developmentOrganNumber.get(refType)[i] > 0 ? 1 : 0;
				idx = idx + 1;
			}
		}
		return flagString;
	}

	// get the string
	public int[] getOrganStringFlag(GLType organType, int shiftGCOfBranch, int plantAge) {
		int lengthAxis = Math.min(plantAge - shiftGCOfBranch, GLAxisReference.maxComputingUnitBeforeMutation[GLUtil.convertPhyAgeToIndex(phyAge)]);

		// if leaf is constitute by petiole and blade update the type
		GLType refType;
		if ((organType == GLType.Blade && GLAxisReference.leafConstituteFlag == true)) {
			refType = GLType.Leaf;
		}
		else if ((organType == GLType.Petiole && GLAxisReference.leafConstituteFlag == true)) {
			refType = GLType.Leaf;
		}
		else {
			refType = organType;
		}
		// Types without a counts array give all zeros of length lengthAxis.
		if (this.developmentOrganNumber.get(refType) != null) {
			return Arrays.copyOf(this.developmentOrganNumber.get(refType), lengthAxis);
		}
		else {
			return new int[lengthAxis];
		}
	}

	public int getRestCUNumber(int rank) {
		// Units left until the next year boundary. For example, cuInYear 10 with rank 3 gives 7,
		// and rank 13 also gives 7. The outer add-and-mod turns Java's negative remainder into a
		// positive one; rank 10 gives 0. Non-temperate mode always gives 0.
		return gs.temperateMode ? (gs.cuInYear + ((gs.cuInYear) - rank) % gs.cuInYear) % gs.cuInYear : 0;
	}

}
