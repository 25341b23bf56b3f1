/*
 * Collects the initial parameters of a GL plant simulation in one serializable object. Its public
 * fields carry @AutoUI and @Editor annotations, and nested inner classes group the automaton,
 * organ, geometry, allometry and fitting settings. Many settings are lists indexed by phyAge minus
 * one, spread over the automaton, the organ parameter objects and the geometry objects, and each
 * must stay as long as maxPhyAge. initParameters builds those lists for a given count during
 * construction, while addNewPhyAge and removePhyAge grow or shrink the same set of lists by one
 * entry at the end. The kernel then calls buildInitScene, which asks the model for the starting
 * scene and keeps it for getInitScene.
 */
package jeeb.workspace.gl5.gui;

import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.EnablerGroupEditor;
import jeeb.lib.util.autoui.editors.FilenameEditor;
import jeeb.lib.util.autoui.editors.PiecewiseFunctionEditor;
import jeeb.workspace.gl5.kernel.GLType;
import jeeb.workspace.gl5.kernel.GLUtil;
import jeeb.xplo.kernel.XploSettings;
import jeeb.xplo.module.gl5.model.GLModel;

/**
 * Implementing InitialParameters is what ties this object to the kernel, through the getInitScene
 * and buildInitScene pair at the end of the class.
 */
@AutoUI(title = "GLSettings.initialize", translation = "GLSettings.Labels")
public class GLSettingsAuto extends XploSettings implements Serializable, InitialParameters {
	/**
	 * Number of phyAges, and the length every per-phyAge list below is kept at. Writing the field
	 * directly resizes nothing; only initParameters, addNewPhyAge and removePhyAge keep the lists
	 * in step with it.
	 */
	@Editor(group = "1-General", editorClass = GLPhyAgeNumberEditor.class)
	public int maxPhyAge = 5;
	@Editor(group = "1-General")
	public String plantName = "Default_Name";
	@Editor(group = "1-General")
	public boolean perennial = false;
	@Editor(group = "1-General")
	public GLUtil.GLModelType modelType = GLUtil.GLModelType.GEN;
	@Editor(group = "1-General", label = "specific definition file", editorClass = FilenameEditor.class)
	public String specificFileName = "";
	@Editor(group = "1-General")
	public int cuNb = 1;
	@Editor(group = "1-General")
	public int outputStep = 1;
	@Editor(group = "1-General")
	public int maxCUNb = 5;
	@Editor(group = "1-General")
	public int randomSeed = 246;
	@Editor(group = "1-General")
	public boolean visuMode = true;
	@Editor(group = "2-Temperate", editorClass = EnablerGroupEditor.class)
	public boolean temperateMode = false;
	@Editor(group = "2-Temperate")
	public int cuInYear = 1;
	@Editor(group = "3-Inflo", editorClass = EnablerGroupEditor.class)
	public boolean inflorescenceMode = false;
	@Editor(group = "3-Inflo")
	public int infloMinimumPhyAge = 5;
	@Editor(group = "4-Mode")
	public GLUtil.GLBiomassMode biomassMode = GLUtil.GLBiomassMode.NoBiomass;
	@Editor(group = "4-Mode")
	public double seedBiomass = 1.0;
	@Editor(group = "4-Mode")
	public double vQ0 = 0.0;
	@Editor(group = "4-Mode")
	public GLUtil.GLEnvirType EType = GLUtil.GLEnvirType.NULL;
	@Editor(group = "4-Mode")
	public double resistance = 10.0;
	@Editor(group = "4-Mode")
	public double projectiveSurface = 1E09;
	@Editor(group = "4-Mode")
	public boolean SpEvolution = false;
	@Editor(group = "4-Mode")
	public double alphaSp = 1.0;
	@Editor(group = "4-Mode")
	public double vSp = 0.0;
	@Editor(group = "4-Mode")
	public double extinctionFactor = 1.0;

	/**
	 * Java runs all instance field initializers before this body, including automaton, leaf,
	 * internode, fruit, cambium, root and the geometry objects declared further down. That order
	 * lets initParameters append to them here. With the default of 5, construction yields five
	 * phyAges.
	 */
	public GLSettingsAuto() {
		initParameters(maxPhyAge);
	}

	/**
	 * add a new phyAge array and the content
	 */
	public void addNewPhyAge() {
		// The count is raised first, so every later step addresses the new phyAge as index
		// maxPhyAge - 1. For example, going from 5 to 6 puts each new entry at index 5.
		maxPhyAge++;
		automaton.ratioMacroState.add(new Float(1.0));
		automaton.macropauseNb.add(new Integer(0));
		automaton.delayAxisDev.add(new Integer(0));
		automaton.reiterationOrder.add(new Integer(1));
		automaton.macroCycleNumberInYear.add(new Integer(1));
		automaton.macroStateBeforeMutation.add(999); // default value
		// The new phyAge gets mutation 0. initParameters gives 0 only to the last phyAge and pa +
		// 1 to the others, so the previous last phyAge keeps its 0 as well.
		automaton.mutation.add(new Integer(0));
		// These matrix rows start empty and are filled with zeros by the loops further down, once
		// the width for the new count is known.
		automaton.microStates.add(new ArrayList<Integer>());
		automaton.microBranchNumber.add(new ArrayList<Integer>());
		automaton.mixedBranchNumber.add(new ArrayList<Integer>());
		automaton.infloFlag.add(new ArrayList<Boolean>());
		automaton.InfloG0.add(new ArrayList<Double>());
		automaton.InfloK.add(new ArrayList<Double>());
		automaton.leafNbInMetamer.add(new Integer(0));
		automaton.internodeNbInMetamer.add(new Integer(1));
		automaton.maleFruitNbInMetamer.add(new Integer(0));
		automaton.femaleFruitNbInMetamer.add(new Integer(0));
		automaton.branchMsk.add(new MaskArray());
		automaton.branchMixedMsk.add(new MaskArray());
		automaton.leafMsk.add(new MaskArray());
		automaton.maleFruitMsk.add(new MaskArray());
		automaton.femaleFruitMsk.add(new MaskArray());

		// Every existing row gets one trailing zero. This zero is the column of the new phyAge,
		// which keeps them as long as initParameters would make them for the new count.
		for (int nb = 0; nb < maxPhyAge; nb++) {
			// The row just appended sits at maxPhyAge - 1 and is still empty. It is skipped here
			// because the loops below give it its full width, so it does not get a stray extra
			// zero.
			if (nb != maxPhyAge - 1) {
				automaton.microStates.get(nb).add(0);
				automaton.microBranchNumber.get(nb).add(0);
				automaton.mixedBranchNumber.get(nb).add(0);
			}
		}
		// Runs maxPhyAge + 1 times, matching the nbPhyAge + 1 entries that initParameters gives
		// each microStates row. Going from 5 to 6, the new row gets 7 zeros (indices 0 to 6), the
		// same as the older rows, which had 6 and just gained one.
		for (int nb = 0; nb <= maxPhyAge; nb++) {
			automaton.microStates.get(maxPhyAge - 1).add(0);
		}

		// Runs maxPhyAge times, the width initParameters gives branch rows. Going from 5 to 6, the
		// new rows get 6 zeros, the same as the older rows after their trailing zero. With every
		// entry zero, the new phyAge starts with no transitions or branches in either direction.
		for (int nb = 1; nb <= maxPhyAge; nb++) {
			automaton.microBranchNumber.get(maxPhyAge - 1).add(0);
			automaton.mixedBranchNumber.get(maxPhyAge - 1).add(0);
		}

		// One entry per GLInfloOrganType. The flag is false only when maxPhyAge is 1 after the
		// increment, which happens only when the lists were empty before this call.
		for (int nbOrgan = 0; nbOrgan < GLUtil.GLInfloOrganType.length; nbOrgan++) {
			// by default, the inflorescence can affect any kind of organ
			// except the first phyAge :
			// the phyAge 1 is considered as the juvenile stage (long non
			// productive stage)
			automaton.infloFlag.get(maxPhyAge - 1).add(maxPhyAge != 1 ? true : false);
			automaton.InfloG0.get(maxPhyAge - 1).add(0.0);
			automaton.InfloK.get(maxPhyAge - 1).add(0.0);
		}

		// Per-phyAge scalars get the same defaults initParameters uses, so a phyAge added later
		// matches one created at construction.
		automaton.phyAgeMixedBud.add(0);
		leaf.bladeSinkFactorByPhyAge.add(1.0);
		internode.internodeSinkFactorByPhyAge.add(1.0);
		leaf.petioleSinkFactorByPhyAge.add(1.0);
		fruit.maleFruitSinkFactorByPhyAge.add(1.0);
		fruit.femaleFruitSinkFactorByPhyAge.add(1.0);
		cambium.cambiumSinkFactorByPhyAge.add(1.0);

		// geometry
		axisGeometry.axisBendingAngleParameter.add(new AxisBendingGeometryParameter());
		axisGeometry.axisInsertionAngleParameter.add(new PiecewiseFunctionAngles());
		// Phyllotaxy starts at 180 through the float constructor, while insertion angles use the
		// no-argument constructor's 60.
		axisGeometry.axisPhyllotaxyAngleParameter.add(new PiecewiseFunctionAngles(180));
		// insertion angle of leaf is same as organ
		leafGeometry.leafInsertionAngleParameter.add(new PiecewiseFunctionAngles());

		fruitGeometry.maleFruitInsertionAngleParameter.add(new PiecewiseFunctionAngles());
		fruitGeometry.femaleFruitInsertionAngleParameter.add(new PiecewiseFunctionAngles());
	}

	/**
	 * Removes index maxPhyAge - 1 from each per-phyAge list, the reverse of addNewPhyAge. It needs
	 * at least one phyAge: with maxPhyAge 0 the first remove gets index -1 and ArrayList throws
	 * IndexOutOfBoundsException. Because the argument is an int, remove on an ArrayList<Integer>
	 * picks the by-index overload, so it drops the position, not an element equal to that number.
	 */
	public void removePhyAge() {
		automaton.ratioMacroState.remove(maxPhyAge - 1);
		automaton.macropauseNb.remove(maxPhyAge - 1);
		automaton.delayAxisDev.remove(maxPhyAge - 1);
		automaton.reiterationOrder.remove(maxPhyAge - 1);
		automaton.macroCycleNumberInYear.remove(maxPhyAge - 1);
		automaton.macroStateBeforeMutation.remove(maxPhyAge - 1);
		automaton.mutation.remove(maxPhyAge - 1);
		// The row is emptied before being dropped from the outer list. Any other holder of the
		// same row object therefore also sees it empty.
		automaton.microStates.get(maxPhyAge - 1).clear();
		automaton.microStates.remove(maxPhyAge - 1);
		automaton.microBranchNumber.get(maxPhyAge - 1).clear();
		automaton.microBranchNumber.remove(maxPhyAge - 1);
		automaton.mixedBranchNumber.get(maxPhyAge - 1).clear();
		automaton.mixedBranchNumber.remove(maxPhyAge - 1);
		automaton.infloFlag.get(maxPhyAge - 1).clear();
		automaton.infloFlag.remove(maxPhyAge - 1);
		automaton.InfloG0.get(maxPhyAge - 1).clear();
		automaton.InfloG0.remove(maxPhyAge - 1);
		automaton.InfloK.get(maxPhyAge - 1).clear();
		automaton.InfloK.remove(maxPhyAge - 1);
		automaton.leafNbInMetamer.remove(maxPhyAge - 1);
		automaton.internodeNbInMetamer.remove(maxPhyAge - 1);
		automaton.maleFruitNbInMetamer.remove(maxPhyAge - 1);
		automaton.femaleFruitNbInMetamer.remove(maxPhyAge - 1);

		automaton.branchMsk.remove(maxPhyAge - 1);
		automaton.branchMixedMsk.remove(maxPhyAge - 1);
		automaton.leafMsk.remove(maxPhyAge - 1);
		automaton.maleFruitMsk.remove(maxPhyAge - 1);
		automaton.femaleFruitMsk.remove(maxPhyAge - 1);

		// Once the last row is gone, rows 0 to maxPhyAge - 2 remain and nb - 1 walks over them.
		// The two kinds of row end at different indices: microStates rows have maxPhyAge + 1
		// entries, so their last index is maxPhyAge, while branch rows have maxPhyAge entries and
		// end at maxPhyAge - 1. With 6 phyAges, index 6 and index 5 are removed.
		for (int nb = 1; nb < maxPhyAge; nb++) {
			// removing the last phyAge column
			automaton.microStates.get(nb - 1).remove(maxPhyAge);// delete the
																// last one
																// column
			automaton.microBranchNumber.get(nb - 1).remove(maxPhyAge - 1);
			automaton.mixedBranchNumber.get(nb - 1).remove(maxPhyAge - 1);
		}

		automaton.phyAgeMixedBud.remove(maxPhyAge - 1);
		leaf.bladeSinkFactorByPhyAge.remove(maxPhyAge - 1);
		internode.internodeSinkFactorByPhyAge.remove(maxPhyAge - 1);
		leaf.petioleSinkFactorByPhyAge.remove(maxPhyAge - 1);
		fruit.maleFruitSinkFactorByPhyAge.remove(maxPhyAge - 1);
		fruit.femaleFruitSinkFactorByPhyAge.remove(maxPhyAge - 1);
		cambium.cambiumSinkFactorByPhyAge.remove(maxPhyAge - 1);

		// geometry
		axisGeometry.axisBendingAngleParameter.remove(maxPhyAge - 1);
		axisGeometry.axisInsertionAngleParameter.remove(maxPhyAge - 1);
		axisGeometry.axisPhyllotaxyAngleParameter.remove(maxPhyAge - 1);
		// insertion angle of leaf is same as organ
		leafGeometry.leafInsertionAngleParameter.remove(maxPhyAge - 1);

		fruitGeometry.maleFruitInsertionAngleParameter.remove(maxPhyAge - 1);
		fruitGeometry.femaleFruitInsertionAngleParameter.remove(maxPhyAge - 1);
		// The decrement comes last so every index above is computed from the count before removal.
		maxPhyAge--;
	}

	/* Creates nbPhyAge phyAges */
	public void initParameters(int nbPhyAge) {
		// Appends to the per-phyAge lists rather than replacing them. Their lengths therefore
		// equal nbPhyAge only when they start empty, as they do when the constructor calls this.
		// The piecewise functions below likewise gain one more control point on each call.
		maxPhyAge = nbPhyAge;
		for (int pa = 1; pa <= nbPhyAge; pa++) {
			automaton.ratioMacroState.add(new Float(1.0));
			automaton.macropauseNb.add(new Integer(0));
			automaton.delayAxisDev.add(new Integer(0));
			automaton.reiterationOrder.add(new Integer(1));
			automaton.macroCycleNumberInYear.add(new Integer(1));
			automaton.macroStateBeforeMutation.add(999); // default value
			// Links each phyAge to the next one up and the last to 0. With nbPhyAge 5: pa 1 gives
			// 2, 2 gives 3, 3 gives 4, 4 gives 5, and 5 gives 6 % 6 = 0.
			automaton.mutation.add(new Integer((pa + 1) % (nbPhyAge + 1)));
			automaton.microStates.add(new ArrayList<>());
			automaton.microBranchNumber.add(new ArrayList<Integer>());
			automaton.mixedBranchNumber.add(new ArrayList<Integer>());
			automaton.infloFlag.add(new ArrayList<>());
			automaton.InfloG0.add(new ArrayList<Double>());
			automaton.InfloK.add(new ArrayList<Double>());
			automaton.leafNbInMetamer.add(new Integer(0));
			automaton.internodeNbInMetamer.add(new Integer(1));
			automaton.maleFruitNbInMetamer.add(new Integer(0));
			automaton.femaleFruitNbInMetamer.add(new Integer(0));

			automaton.branchMsk.add(new MaskArray());
			automaton.branchMixedMsk.add(new MaskArray());
			automaton.leafMsk.add(new MaskArray());
			automaton.maleFruitMsk.add(new MaskArray());
			automaton.femaleFruitMsk.add(new MaskArray());

			// Fills one entry per GLInfloOrganType for this phyAge. The flag is false only for pa
			// 1, and G0 and K start at 0.0.
			for (int nbOrgan = 0; nbOrgan < GLUtil.GLInfloOrganType.length; nbOrgan++) {
				// by default, the inflorescence can affect any kind of organ
				// except the first phyAge :
				// the phyAge 1 is considered as the juvenile stage (long
				// non productive stage)
				automaton.infloFlag.get(pa - 1).add(pa != 1 ? true : false);
				automaton.InfloG0.get(pa - 1).add(0.0);
				automaton.InfloK.get(pa - 1).add(0.0);
			}

			// Each microStates row gets nbPhyAge + 1 entries, indices 0 to nbPhyAge, with a single
			// 1 at index pa + 1. With nbPhyAge 5, pa 1 puts its 1 at index 2. For pa 5, index 6 is
			// out of range, so the last row is all zeros.
			for (int nb = 0; nb <= nbPhyAge; nb++) {
				if (nb == pa + 1) {
					automaton.microStates.get(pa - 1).add(1);
				} else {
					automaton.microStates.get(pa - 1).add(0);
				}
			}
			for (int nb = 1; nb <= nbPhyAge; nb++) { // set 1 in diagonal +1
														// decalage
														// Caution : if a
														// modification
														// should be done in
														// following
														// instructions,
														// those above must
														// be modified as
														// well !
				if (nb == pa + 1) {
					// Because this loop starts nb at 1, the 1 lands at list index pa, one column
					// earlier than in microStates. With nbPhyAge 5, pa 2 puts its 1 at index 2 of
					// a 5-entry row, and the last phyAge's row stays all zeros.
					automaton.microBranchNumber.get(pa - 1).add(1);
					automaton.mixedBranchNumber.get(pa - 1).add(1);
				} else {
					automaton.microBranchNumber.get(pa - 1).add(0);
					automaton.mixedBranchNumber.get(pa - 1).add(0);
				}
			}

			// Same per-phyAge defaults as addNewPhyAge: no mixed bud and a sink factor of 1.0 for
			// each organ list.
			automaton.phyAgeMixedBud.add(0);
			leaf.bladeSinkFactorByPhyAge.add(1.0);
			internode.internodeSinkFactorByPhyAge.add(1.0);
			leaf.petioleSinkFactorByPhyAge.add(1.0);
			fruit.maleFruitSinkFactorByPhyAge.add(1.0);
			fruit.femaleFruitSinkFactorByPhyAge.add(1.0);
			cambium.cambiumSinkFactorByPhyAge.add(1.0);

			// geometry
			axisGeometry.axisBendingAngleParameter.add(new AxisBendingGeometryParameter());
			axisGeometry.axisInsertionAngleParameter.add(new PiecewiseFunctionAngles());
			axisGeometry.axisPhyllotaxyAngleParameter.add(new PiecewiseFunctionAngles(180));
			// insertion angle of leaf is same as organ
			leafGeometry.leafInsertionAngleParameter.add(new PiecewiseFunctionAngles());
			fruitGeometry.maleFruitInsertionAngleParameter.add(new PiecewiseFunctionAngles());
			fruitGeometry.femaleFruitInsertionAngleParameter.add(new PiecewiseFunctionAngles());

		}

		// These duration functions are shared by all phyAges, not kept per phyAge. So they sit
		// outside the loop and gain one control point per call, at x = 1. The blade function gets
		// 1 and the others 0.
		leaf.bladeFunctionDuration.addControlPoint(new Point2D.Double(1, 1));
		internode.internodeFunctionDuration.addControlPoint(new Point2D.Double(1, 0));
		leaf.petioleFunctionDuration.addControlPoint(new Point2D.Double(1, 0));
		fruit.maleFruitFunctionDuration.addControlPoint(new Point2D.Double(1, 0));
		fruit.femaleFruitFunctionDuration.addControlPoint(new Point2D.Double(1, 0));
		cambium.cambiumFunctionDuration.addControlPoint(new Point2D.Double(1, 0));
		root.rootFunctionDuration.addControlPoint(new Point2D.Double(1, 0));

		// Expansion durations are seeded the same way, with 3 for blade, internode, petiole and
		// fruits, 1 for cambium and 99 for root.
		leaf.bladeExpansionDuration.addControlPoint(new Point2D.Double(1, 3));
		internode.internodeExpansionDuration.addControlPoint(new Point2D.Double(1, 3));
		leaf.petioleExpansionDuration.addControlPoint(new Point2D.Double(1, 3));
		fruit.maleFruitExpansionDuration.addControlPoint(new Point2D.Double(1, 3));
		fruit.femaleFruitExpansionDuration.addControlPoint(new Point2D.Double(1, 3));
		cambium.cambiumExpansionDuration.addControlPoint(new Point2D.Double(1, 1));
		root.rootExpansionDuration.addControlPoint(new Point2D.Double(1, 99));
	}

	/**
	 * An inner class, so each instance holds a reference to its enclosing settings object. Five
	 * lists of these, one entry per phyAge, live in AutomatonParameter.
	 */
	@AutoUI(title = "MaskArray.initialize", translation = "GLSettings.Labels")
	public class MaskArray implements Serializable {
		@Editor(label = "Use default number development of Organ/Branch")
		public boolean useDefaultDevelopment = true;
		@Editor(elementClass = MaskRank.class)
		public ArrayList<MaskRank> mask = new ArrayList<>();

		@Override
		public String toString() {
			// Returns fixed text instead of describing the mask contents.
			return "Click to edit";
		}

		public int size() {
			return mask.size();
		}

		/**
		 * True only when the default development is switched off and at least one MaskRank has
		 * been entered. Either condition alone returns false.
		 */
		public boolean haveIndependentArray() {
			if (useDefaultDevelopment || size() <= 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Static, unlike most nested classes here, so it can be created without an enclosing settings
	 * object; MaskArray.mask holds these.
	 */
	@AutoUI(title = "MaskRank.initialize", translation = "GLSettings.Labels")
	public static class MaskRank implements Serializable {
		@Editor
		public int rank;
		@Editor
		public int numberOfOrgan;

		@Override
		public String toString() {
			// With rank 3 and numberOfOrgan 2, this gives "Rank 3 -> Number of organ : 2".
			return new StringBuilder("Rank ").append(rank).append(" -> Number of organ : ").append(numberOfOrgan).toString();
		}
	}

	/**
	 * Carries no AutoUI annotations. The TreeMap keeps ranks in ascending order.
	 */
	public static class MaskMap {
		public boolean useDefaultDevelopment = true;
		// <rank,number of organ of this rank>
		TreeMap<Integer, Integer> mskMap;

		public MaskMap() {
			useDefaultDevelopment = true;
			mskMap = new TreeMap<>();
		}

		/**
		 * Setting a rank that is already present replaces its previous organ count.
		 */
		public void setMaskRank(int rank, int organNb) {
			mskMap.put(rank, organNb);
		}

		public void setUseDefaultDevelopment(boolean flag) {
			useDefaultDevelopment = flag;
		}

		/**
		 * After setMaskRank(2, 4), getRankNumber(2) returns 4 and getRankNumber(3) returns -1.
		 */
		public int getRankNumber(int rank) {
			if (mskMap.get(rank) != null) {
				return mskMap.get(rank);
			}
			return -1;// -1 means no such a value, default value is -1
		}
	}

	/**
	 * Every list here is indexed by phyAge minus one and is resized only by the three phyAge
	 * methods. infloFlag, InfloG0 and InfloK rows hold one entry per GLInfloOrganType.
	 */
	@AutoUI(title = "AutomatonParameter.initialize", translation = "GLSettings.Labels")
	public class AutomatonParameter implements Serializable {

		@Editor(group = "1-Time.Time", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Float> ratioMacroState = new ArrayList<>();
		@Editor(group = "1-Time.Time", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Integer> macropauseNb = new ArrayList<>();
		@Editor(group = "1-Time.Time", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Integer> macroCycleNumberInYear = new ArrayList<>();
		@Editor(group = "1-Time.Time", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Integer> delayAxisDev = new ArrayList<>();
		@Editor(group = "2-Reiteration.Reiteration", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Integer> reiterationOrder = new ArrayList<>();
		@Editor(group = "3-Mutation.Mutation", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Integer> macroStateBeforeMutation = new ArrayList<>();
		@Editor(group = "3-Mutation.Mutation", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Integer> mutation = new ArrayList<>();

		/**
		 * maxPhyAge rows of maxPhyAge + 1 entries. It is one column wider than the branch matrices
		 * below, which removePhyAge relies on when choosing which index to drop.
		 */
		@Editor(group = "4-Transition.Transition", editorClass = GLAutomatonMicrostateMatrixEditor.class, label = "microStates.metamerNb")
		public ArrayList<ArrayList<Integer>> microStates = new ArrayList<>();

		/**
		 * maxPhyAge rows of maxPhyAge entries each, as built by initParameters and kept by
		 * addNewPhyAge and removePhyAge.
		 */
		@Editor(group = "5-Vertcille.Vertcille", editorClass = GLAutomatonMatrixEditor.class)
		public ArrayList<ArrayList<Integer>> microBranchNumber = new ArrayList<>();
		@Editor(group = "5-Vertcille.Vertcille", editorClass = GLAutomatonMatrixEditor.class)
		public ArrayList<ArrayList<Integer>> mixedBranchNumber = new ArrayList<>();
		@Editor(group = "5-Vertcille.Vertcille", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Integer> phyAgeMixedBud = new ArrayList<>();
		
		@Editor(group = "7-OrganNumber.Internode")
		public boolean withCambium = false;
		
		@Editor(group = "7-OrganNumber.Internode", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Integer> internodeNbInMetamer = new ArrayList<>();
		
		@Editor(group = "7-OrganNumber.Leaf")
		public boolean withPetiole = false;		
		
		@Editor(group = "7-OrganNumber.Leaf", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Integer> leafNbInMetamer = new ArrayList<>();
		
		@Editor(group = "7-OrganNumber.FemaleFruit", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Integer> femaleFruitNbInMetamer = new ArrayList<>();
		
		@Editor(group = "7-OrganNumber.MaleFruit", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Integer> maleFruitNbInMetamer = new ArrayList<>();

		@Editor(group = "6-Mask.Branch", editorClass = GLPAIndexedEditor.class)
		public ArrayList<MaskArray> branchMsk = new ArrayList<>();
		@Editor(group = "6-Mask.BranchMixed", editorClass = GLPAIndexedEditor.class)
		public ArrayList<MaskArray> branchMixedMsk = new ArrayList<>();
		@Editor(group = "6-Mask.Leaf", editorClass = GLPAIndexedEditor.class)
		public ArrayList<MaskArray> leafMsk = new ArrayList<>();
		@Editor(group = "6-Mask.FemaleFruit", editorClass = GLPAIndexedEditor.class)
		public ArrayList<MaskArray> femaleFruitMsk = new ArrayList<>();
		@Editor(group = "6-Mask.MaleFruit", editorClass = GLPAIndexedEditor.class)
		public ArrayList<MaskArray> maleFruitMsk = new ArrayList<>();
		public HashMap<GLType, TreeMap<Integer, MaskMap>> msk = new HashMap<>();

		/* User choice */
		@Editor(group = "8-Inflo.1_ApicalDominance", label = "Apical Dominance")
		public boolean apicalDominance = false;
		@Editor(group = "8-Inflo.2_TopFlower", label = "2-Top Flower")
		public boolean topFlower = false;
		@Editor(group = "8-Inflo.3_TrunkDominance", label = "3-Trunk Dominance")
		public boolean trunkDominance = true;
		/**
		 * Each row defaults to false for phyAge 1 and true for the others; the matching rows of
		 * InfloG0 and InfloK default to 0.0.
		 */
		@Editor(group = "8-Inflo.4_AffectFlag",editorClass = GLInfloParamEditor.class, label = "4-Inflorescence Affact on:")
		public ArrayList<ArrayList<Boolean>> infloFlag = new ArrayList<>(); /* GLInfloOrganType */
		@Editor(group = "8-Inflo.5_G0",editorClass = GLInfloParamEditor.class, label = "5-Inflorescence G0:")
		public ArrayList<ArrayList<Double>> InfloG0 = new ArrayList<>(); /* GLInfloOrganType */
		@Editor(group = "8-Inflo.6_K",editorClass = GLInfloParamEditor.class, label = "6-Inflorescence K:")
		public ArrayList<ArrayList<Double>> InfloK = new ArrayList<>(); /* GLInfloOrganType */

		@Override
		public String toString() {
			// The container classes here return an empty string as their text form, while the
			// per-phyAge element classes return fixed or descriptive text.
			return "";
		}

	}

	/**
	 * Each organ class pairs two duration functions, which initParameters seeds once, with a sink
	 * factor list that tracks maxPhyAge.
	 */
	@AutoUI(title = "CambiumParameter.initialize", translation = "GLSettings.Labels")
	public class CambiumParameter implements Serializable {
		// cambium
		@Editor(group = "2-Cambium", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction cambiumFunctionDuration = new PiecewiseFunction(true);
		@Editor(group = "2-Cambium", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction cambiumExpansionDuration = new PiecewiseFunction(true);
		@Editor(group = "2-Cambium", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Double> cambiumSinkFactorByPhyAge = new ArrayList<>();
		@Editor(group = "2-Cambium")
		public Double cambiumBetaLawA = 1.0;
		@Editor(group = "2-Cambium")
		public Double cambiumBetaLawB = 1.0;
		@Editor(group = "2-Cambium", label = "expansionDelay")
		public int expansionDelayCambium = 0;
		@Editor(group = "2-Cambium")
		public Double lambdaCambium = 1.0;

		@Override
		public String toString() {
			return "";
		}
	}

	@AutoUI(title = "FruitParameter.initialize", translation = "GLSettings.Labels")
	public class FruitParameter implements Serializable {
		@Editor(group = "5-FemaleFruit.FemaleFruit", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction femaleFruitFunctionDuration = new PiecewiseFunction(true);
		@Editor(group = "5-FemaleFruit.FemaleFruit", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction femaleFruitExpansionDuration = new PiecewiseFunction(true);
		@Editor(group = "5-FemaleFruit.FemaleFruit", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Double> femaleFruitSinkFactorByPhyAge = new ArrayList<>();
		@Editor(group = "5-FemaleFruit.FemaleFruit")
		public Double femaleFruitBetaLawA = 1.0;
		@Editor(group = "5-FemaleFruit.FemaleFruit")
		public Double femaleFruitBetaLawB = 1.0;
		@Editor(group = "5-FemaleFruit.FemaleFruit", label = "expansionDelay")
		public int expansionDelayFruitFemale = 1;

		// Male Fruit
		@Editor(group = "6-MaleFruit.MaleFruit", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction maleFruitFunctionDuration = new PiecewiseFunction(true);
		@Editor(group = "6-MaleFruit.MaleFruit", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction maleFruitExpansionDuration = new PiecewiseFunction(true);
		@Editor(group = "6-MaleFruit.MaleFruit", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Double> maleFruitSinkFactorByPhyAge = new ArrayList<>();
		@Editor(group = "6-MaleFruit.MaleFruit")
		public Double maleFruitBetaLawA = 1.0;
		@Editor(group = "6-MaleFruit.MaleFruit")
		public Double maleFruitBetaLawB = 1.0;
		@Editor(group = "6-MaleFruit.MaleFruit", label = "expansionDelay")
		public int expansionDelayFruitMale = 0;

		@Override
		public String toString() {
			return "";
		}
	}

	// ===============================================================================================================================
	// dynamics
	// ===============================================================================================================================
	@AutoUI(title = "RootParameter.initialize", translation = "GLSettings.Labels")
	public class RootParameter  implements Serializable  {
		@Editor(group = "Functioning", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction rootFunctionDuration = new PiecewiseFunction(true);
		@Editor(group = "Functioning", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction rootExpansionDuration = new PiecewiseFunction(true);
		/**
		 * A single value rather than a per-phyAge list, so the phyAge methods leave it alone even
		 * though its name mentions phyAge.
		 */
		@Editor(group = "Functioning")
		public Double rootSinkFactorByPhyAge = 1.0;
		@Editor(group = "Functioning")
		public Double rootBetaLawA = 1.0;
		@Editor(group = "Functioning")
		public Double rootBetaLawB = 1.0;
		@Editor(group = "Functioning", label = "expansionDelay")
		public int expansionDelayRoot = 0;
		@Override
		public String toString() {
			return "";
		}
	}

	/**
	 * Holds both the blade and the petiole settings. initParameters and the phyAge methods edit
	 * both of their sink factor lists.
	 */
	@AutoUI(title = "LeafParameter", translation = "GLSettings.Labels")
	public class LeafParameter  implements Serializable  {

		// "Blade"
		@Editor(group = "3-Blade.Blade", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction bladeFunctionDuration = new PiecewiseFunction(true);
		@Editor(group = "3-Blade.Blade", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction bladeExpansionDuration = new PiecewiseFunction(true);
		@Editor(group = "3-Blade.Blade", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Double> bladeSinkFactorByPhyAge = new ArrayList<>();
		@Editor(group = "3-Blade.Blade")
		public Double bladeBetaLawA = 1.0;
		@Editor(group = "3-Blade.Blade")
		public Double bladeBetaLawB = 1.0;
		@Editor(group = "3-Blade.Blade", label = "expansionDelay")
		public int expansionDelayBlade = 0;

		// "Petiole"
		@Editor(group = "4-Petiole.Petiole", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction petioleFunctionDuration = new PiecewiseFunction(true);
		@Editor(group = "4-Petiole.Petiole", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction petioleExpansionDuration = new PiecewiseFunction(true);
		@Editor(group = "4-Petiole.Petiole", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Double> petioleSinkFactorByPhyAge = new ArrayList<>();
		@Editor(group = "4-Petiole.Petiole")
		public Double petioleBetaLawA = 1.0;
		@Editor(group = "4-Petiole.Petiole")
		public Double petioleBetaLawB = 1.0;
		@Editor(group = "4-Petiole.Petiole", label = "expansionDelay")
		public int expansionDelayPetiole = 0;

		@Override
		public String toString() {
			return "";
		}
	}

	@AutoUI(title = "InternodeParameter.initialize", translation = "GLSettings.Labels")
	public class InternodeParameter implements Serializable {
		@Editor(group = "1-Internode", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction internodeFunctionDuration = new PiecewiseFunction(true);
		@Editor(group = "1-Internode", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction internodeExpansionDuration = new PiecewiseFunction(true);
		@Editor(group = "1-Internode", editorClass = GLPAIndexedEditor.class)
		public ArrayList<Double> internodeSinkFactorByPhyAge = new ArrayList<>();
		@Editor(group = "1-Internode")
		public Double internodeBetaLawA = 1.0;
		@Editor(group = "1-Internode")
		public Double internodeBetaLawB = 1.0;
		@Editor(group = "1-Internode", label = "expansionDelay")
		public int expansionDelayInternode = 0;

		@Override
		public String toString() {
			return "";
		}
	}

	/**
	 * axisBendingAngleParameter holds one of these per phyAge, created with these defaults
	 * whenever a phyAge is added.
	 */
	@AutoUI(title = "AxisBendingGeometryParameter.initialize", translation = "GLSettings.Labels")
	public class AxisBendingGeometryParameter implements Serializable {
		@Editor
		public double youngModulus = 100000;
		@Editor
		public double straightenUp = 1.0;

		@Override
		public String toString() {
			return "Click to edit";
		}
	}

	@AutoUI(title = "AxisGeometryParameter.initialize", translation = "GLSettings.Labels")
	public class AxisGeometryParameter implements Serializable {
		@Editor(group = "1-Axis", label = "Insertion Angles", editorClass = GLPAIndexedEditor.class)
		public ArrayList<PiecewiseFunctionAngles> axisInsertionAngleParameter = new ArrayList<>();
		@Editor(group = "1-Axis")
		public boolean plagiotropism = false;
		@Editor(group = "1-Axis", label = "Phyllotaxy Angles", editorClass = GLPAIndexedEditor.class)
		public ArrayList<PiecewiseFunctionAngles> axisPhyllotaxyAngleParameter = new ArrayList<PiecewiseFunctionAngles>();
		@Editor(group = "1-Axis")
		public boolean computeBending = false;
		@Editor(group = "1-Axis", label = "Bending Angles", editorClass = GLPAIndexedEditor.class)
		public ArrayList<AxisBendingGeometryParameter> axisBendingAngleParameter = new ArrayList<>();
		@Editor(group = "2-Internode", label = "Symbol File of Internode", editorClass = FilenameEditor.class)
		public String symbolFileInternode = "";
		@Editor(group = "2-Internode", label = "Set RGB Color")
		public RGBColorSet internodeRGB;
		@Editor(group = "2-Internode")
		public double scaleSymbolInternode;
		@Editor(group = "2-Internode")
		public double diameterDefault;
		@Editor(group = "2-Internode")
		public double lengthDefault;

		/**
		 * The colour object is an inner instance of the enclosing settings object. Its R, G and B
		 * start at 0, so the internode colour begins black.
		 */
		public AxisGeometryParameter() {
			internodeRGB = new RGBColorSet();
			scaleSymbolInternode = 1.0;
			diameterDefault = 0.1;
			lengthDefault = 0.3;
		}

		@Override
		public String toString() {
			return "";
		}
	}

	@AutoUI(title = "LeafGeometryParameter.initialize", translation = "GLSettings.Labels")
	public class LeafGeometryParameter implements Serializable {
		@Editor(group = "1-Angles", editorClass = GLPAIndexedEditor.class)
		public ArrayList<PiecewiseFunctionAngles> leafInsertionAngleParameter = new ArrayList<>();
		@Editor(group = "2-Orientation")
		public boolean normalUp = false;
		@Editor(group = "3-Symbol", editorClass = FilenameEditor.class)
		public String symbolFileLeaf = "";
		@Editor(group = "3-Symbol", editorClass = FilenameEditor.class)
		public String symbolFileBlade = "";
		@Editor(group = "3-Symbol", editorClass = FilenameEditor.class)
		public String symbolFilePetiole = "";
		@Editor(group = "4-SymbolScale")
		public double scaleSymbolLeaf = 1.0;
		@Editor(group = "4-SymbolScale")
		public double scaleSymbolBlade = 1.0;
		@Editor(group = "4-SymbolScale")
		public double scaleSymbolPetiole = 1.0;
		@Editor(group = "5-Color", label = "RGB Color of Leaf")
		public RGBColorSet LeafRGB;
		@Editor(group = "5-Color", label = "RGB Color of Blade")
		public RGBColorSet bladeRGB;
		@Editor(group = "5-Color", label = "RGB Color of Petiole")
		public RGBColorSet petioleRGB;
		@Editor(group = "6-SizeDefault")
		public double sizeDefaultLeaf;
		@Editor(group = "6-SizeDefault")
		public double sizeDefaultBlade;
		@Editor(group = "6-SizeDefault")
		public double sizeDefaultPetiole;
		@Editor(group = "7-Specific", label = "Maize phyllotaxy")
		public boolean maizePhyllotaxy;

		/**
		 * All three colours start black. Only the whole-leaf default size is non-zero.
		 */
		public LeafGeometryParameter() {
			LeafRGB = new RGBColorSet();
			bladeRGB = new RGBColorSet();
			petioleRGB = new RGBColorSet();
			sizeDefaultLeaf = 0.2;
			sizeDefaultBlade = 0;
			sizeDefaultPetiole = 0;
			maizePhyllotaxy = false;
		}

		@Override
		public String toString() {
			return "";
		}
	}

	/**
	 * An angle as a piecewise function with a single starting control point at x = 0 whose y is
	 * the angle. Five per-phyAge lists in the geometry classes hold these.
	 */
	@AutoUI(title = "PiecewiseFunctionAngles.initialize", translation = "GLSettings.Labels")
	public class PiecewiseFunctionAngles implements Serializable {
		@Editor(editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction anglePiecewise = new PiecewiseFunction(true);

		// default constructor
		public PiecewiseFunctionAngles() {
			anglePiecewise.addControlPoint(new Point2D.Double(0, 60));
		}

		/**
		 * Called with the int 180 for phyllotaxy, which Java widens to float.
		 */
		public PiecewiseFunctionAngles(float defaultAngle) {
			anglePiecewise.addControlPoint(new Point2D.Double(0, defaultAngle));
		}

		@Override
		public String toString() {
			return "Click to edit";
		}
	}

	/**
	 * Both angle lists start empty, the male list at its declaration and the female list in the
	 * constructor, and grow through the phyAge methods.
	 */
	@AutoUI(title = "FruitGeometryParameter.initialize", translation = "GLSettings.Labels")
	public class FruitGeometryParameter implements Serializable {
		// male fruit
		@Editor(group = "1-Male Fruit", label = "Angles", editorClass = GLPAIndexedEditor.class)
		public ArrayList<PiecewiseFunctionAngles> maleFruitInsertionAngleParameter = new ArrayList<PiecewiseFunctionAngles>();
		@Editor(group = "1-Male Fruit", label = "Symbol File", editorClass = FilenameEditor.class)
		public String symbolFileMaleFruit = "";
		@Editor(group = "1-Male Fruit", label = "RGB Color of Fruit Male")
		public RGBColorSet fruitMaleRGB;
		@Editor(group = "1-Male Fruit")
		public double scaleSymbolMaleFruit;
		@Editor(group = "1-Male Fruit")
		public double sizeDefaultMale;

		// female fruit
		@Editor(group = "2-Female Fruit", label = "Angles", editorClass = GLPAIndexedEditor.class)
		public ArrayList<PiecewiseFunctionAngles> femaleFruitInsertionAngleParameter;
		@Editor(group = "2-Female Fruit", label = "Symbol File", editorClass = FilenameEditor.class)
		public String symbolFileFemaleFruit;
		@Editor(group = "2-Female Fruit", label = "RGB Color of Fruit Female")
		public RGBColorSet fruitFemaleRGB;
		@Editor(group = "2-Female Fruit")
		public double scaleSymbolFemaleFruit;
		@Editor(group = "2-Female Fruit")
		public double sizeDefaultFemale;

		public FruitGeometryParameter() {
			fruitMaleRGB = new RGBColorSet();
			scaleSymbolMaleFruit = 1.0;
			sizeDefaultMale = 0.0;
			femaleFruitInsertionAngleParameter = new ArrayList<>();
			symbolFileFemaleFruit = "";
			fruitFemaleRGB = new RGBColorSet();
			scaleSymbolFemaleFruit = 1.0;
			sizeDefaultFemale = 0.3;
		}

		@Override
		public String toString() {
			return "";
		}
	}

	/**
	 * Root geometry is single, not per-phyAge, so the phyAge methods never touch it.
	 */
	@AutoUI(title = "rootGeometryParameter.initialize", translation = "GLSettings.Labels")
	public class rootGeometryParameter implements Serializable {
		@Editor(editorClass = FilenameEditor.class)
		public String symbolFileRoot = "";
		@Editor(group = "Root", label = "RGB Color of Root")
		public RGBColorSet rootRGB;
		@Editor
		public double scaleSymbolRoot;
		@Editor
		public double sizeDefaultRoot;

		public rootGeometryParameter() {
			rootRGB = new RGBColorSet();
			scaleSymbolRoot = 1.0;
			sizeDefaultRoot = 0.0;
		}

		@Override
		public String toString() {
			return "";
		}
	}

	/**
	 * The three allometry classes are single objects, not per-phyAge, and their toString returns
	 * descriptive text rather than an empty string.
	 */
	@AutoUI(title = "BladeAllometryParameter.initialize", translation = "GLSettings.Labels")
	public class BladeAllometryParameter implements Serializable {
		// blade thickness
		@Editor(group = "Thickness", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction thinkness = new PiecewiseFunction(1.0, 0.024);

		@Override
		public String toString() {
			return "Blade allometry: thickness";
		}
	}

	@AutoUI(title = "InternodeAllometryParameter.initialize", translation = "GLSettings.Labels")
	public class InternodeAllometryParameter implements Serializable {
		@Editor(group = "allometryA", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction a = new PiecewiseFunction(1.0, 0.0);
		@Editor(group = "allometryB", editorClass = PiecewiseFunctionEditor.class)
		public PiecewiseFunction b = new PiecewiseFunction(1.0, 10.0);

		@Override
		public String toString() {
			return "Internode allometry: parameter a & b";
		}
	}

	@AutoUI(title = "RootAllometryParameter.initialize", translation = "GLSettings.Labels")
	public class RootAllometryParameter implements Serializable {
		@Editor(group = "HeightRadiumRatio")
		public PiecewiseFunction hrRatio = new PiecewiseFunction(0.0, 4.0);


		@Override
		public String toString() {
			return "Root allometry: height radium ratio";
		}
	}

	@AutoUI(title = "RGBColor.Initialize", translation = "GLSettings.Labels")
	public class RGBColorSet implements Serializable {
		@Editor(min = 0, max = 255)
		public int R = 0;
		@Editor(min = 0, max = 255)
		public int G = 0;
		@Editor(min = 0, max = 255)
		public int B = 0;

		public Color getRGBColor() {
			return new Color(R, G, B);
		}

		@Override
		public String toString() {
			return "";
		}
	}

	/**
	 * fittingShift is a step value; the boolean flags mark which parameters take part in fitting.
	 */
	@AutoUI(title = "FittingParameter.initialize", translation = "GLSettings.Labels")
	public class FittingParameter implements Serializable {

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "computing shift step")
		public double fittingShift;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "R")
		public boolean paramR;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Sp")
		public boolean paramSp;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Q0")
		public boolean paramSeed;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Bb")
		public boolean paramBb;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Pp")
		public boolean paramPp;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Bp")
		public boolean paramBp;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Pi")
		public boolean paramPi;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Bi")
		public boolean paramBi;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Pf")
		public boolean paramPf;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Bf")
		public boolean paramBf;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Pm")
		public boolean paramPm;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Bm")
		public boolean paramBm;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Pl")
		public boolean paramPl;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Ll")
		public boolean paramLl;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Pr")
		public boolean paramPr;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "Br")
		public boolean paramBr;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "alpha")
		public boolean paramAlphaSp;

		@Editor(group = "1-Fitting.GLS.BetaLaw", label = "sSp")
		public boolean paramSSp;

		@Override
		public String toString() {
			return "";
		}

		/**
		 * Packs the flags in a fixed order into a 20-slot array. paramR goes at index 0 through
		 * paramAlphaSp at 16. fittingShift is not included.
		 */
		public boolean[] getParamFlags() {
			boolean[] flags = new boolean[20];
			int k = 0;
			flags[k++] = paramR;
			flags[k++] = paramSp;
			flags[k++] = paramSeed;
			flags[k++] = paramBb;
			flags[k++] = paramPp;
			flags[k++] = paramBp;
			flags[k++] = paramPi;
			flags[k++] = paramBi;
			flags[k++] = paramPf;
			flags[k++] = paramBf;
			flags[k++] = paramPm;
			flags[k++] = paramBm;
			flags[k++] = paramPl;
			flags[k++] = paramLl;
			flags[k++] = paramPr;
			flags[k++] = paramBr;
			flags[k++] = paramAlphaSp;
			// indices 17 and 18 are left unset
			k++;
			k++;
			// After the two skipped slots, k is 19, so paramSSp fills the last slot of the array.
			flags[k++] = paramSSp;
			return flags;
		}
	}

	/**
	 * Groups fitting switches with the FittingParameter flags. targetFile has no initializer and
	 * stays null until it is set.
	 */
	@AutoUI(title = "FittingConfiguration.initialize", translation = "GLSettings.Labels")
	public class FittingConfiguration implements Serializable {
		@Editor(label = "Enable New-sink Expansion")
		public boolean fitNewSinkFlag = false;
		@Editor(label = "Enable PSO module")
		public boolean fitPsoFlag = false;
		@Editor(label = "With Global Measurement")
		public boolean fitGlobalFlag = false;
		@Editor(label = "Enable Axis Measurement")
		public boolean fitAxisFlag = false;
		@Editor(label = "Enable Phytomer Measurement")
		public boolean fitPhyFlag = true;
		@Editor(label = "Fitting configuration")
		public FittingParameter fittingParameter;
		@Editor(label = "Target File", editorClass = FilenameEditor.class)
		public String targetFile;

		public FittingConfiguration() {
			fittingParameter = new FittingParameter();
		}

		@Override
		public String toString() {
			return "";
		}

		/**
		 * Fixed order: index 0 global, 1 axis, 2 phytomer. Only fitPhyFlag defaults to true.
		 */
		public boolean[] getTargetFlags() {
			boolean[] targetFlags = new boolean[3];
			targetFlags[0] = fitGlobalFlag;
			targetFlags[1] = fitAxisFlag;
			targetFlags[2] = fitPhyFlag;
			return targetFlags;
		}
	}

	/* tree structure */
	@Editor(group = "4-Mode", label = "Internode")
	public InternodeParameter internode = new InternodeParameter();
	@Editor(group = "4-Mode", label = "Leaf")
	public LeafParameter leaf = new LeafParameter();
	@Editor(group = "4-Mode", label = "Root")
	public RootParameter root = new RootParameter();
	@Editor(group = "4-Mode", label = "Cambium")
	public CambiumParameter cambium = new CambiumParameter();
	@Editor(group = "4-Mode", label = "Fruit")
	public FruitParameter fruit = new FruitParameter();
	/**
	 * Holds most of the per-phyAge lists, including the transition and branch matrices whose
	 * widths also depend on maxPhyAge.
	 */
	@Editor(group = "5-Architecture", label = "Automaton")
	public AutomatonParameter automaton = new AutomatonParameter();

	@Editor(group = "6-Geometry", label = "Using phyAge Color")
	public boolean usingDefaultColor = true;
	@Editor(group = "6-Geometry",label = "Axis Geometry")
	public AxisGeometryParameter axisGeometry = new AxisGeometryParameter();
	@Editor(group = "6-Geometry",label = "Leaf Geometry")
	public LeafGeometryParameter leafGeometry = new LeafGeometryParameter();
	@Editor(group = "6-Geometry",label = "Fruit Geometry")
	public FruitGeometryParameter fruitGeometry = new FruitGeometryParameter();
	@Editor(group = "6-Geometry",label = "Root Geometry")
	public rootGeometryParameter rootGeometry = new rootGeometryParameter();
	@Editor(group = "7-Allometry", label = "Blade Allometry")
	public BladeAllometryParameter bladeAllometry = new BladeAllometryParameter();
	@Editor(group = "7-Allometry", label = "Internode Allometry")
	public InternodeAllometryParameter internodeAllometry = new InternodeAllometryParameter();
	@Editor(group = "7-Allometry", label = "Root Allometry")
	public RootAllometryParameter rootAllometry = new RootAllometryParameter();
	@Editor(group = "8-Fitting", label = "Enable Fitting")
	public boolean enableFitting = false;
	@Editor(group = "8-Fitting", label = "Fitting configuration")
	public FittingConfiguration fittingConfiguration = new FittingConfiguration();

	/**
	 * Transient, so it is not serialized. It is null after construction or deserialization until
	 * buildInitScene runs, and getInitScene returns null before then.
	 */
	private transient GScene initScene;

	@Override
	public GScene getInitScene() {
		return initScene;
	}

	@Override
	public void buildInitScene(GModel model) throws Exception {
		// The cast throws ClassCastException for any model that is not a GLModel. If
		// computeInitialScene throws, the exception propagates and initScene keeps its previous
		// value, since the assignment happens only after the call returns.
		initScene = ((GLModel) model).computeInitialScene();
	}
}
