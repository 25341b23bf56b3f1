/*
 * Builds each plant axis once as a reusable substructure and caches it by the axis's physiological
 * age (phyAge), chronological age, reiteration level and inflorescence position. The constructor
 * records the organ counts per computing unit from GLAxisReference and creates the empty cache.
 * computeSubStructures then calls computeAxis for every phyAge, age and reiteration level.
 * computeAxis builds an axis from metamers made by buildNewMetamer; buildNewMetamer calls
 * computeAxis again for its branch and mixed-bud axes, and computeAxis recurses for a mutation
 * axis. Later requests for the same key return the cached object, so equal substructures are
 * shared. releaseMem then drops every entry except the main axis at the requested tree age.
 */
package jeeb.workspace.gl5.kernel;

import java.util.HashMap;
import java.util.Iterator;

import jeeb.lib.util.Log;
import jeeb.workspace.gl5.gui.GLSettingsAuto;

public class GLSubStructure {

    private int maxPhyAge;
    private int maxCU;

    // organ numbers of each computing unit, by axis phyAge and axis age.
    private HashMap<Integer, HashMap<Integer, HashMap<GLType, Integer>>> metamerModuleByAxis = new HashMap<Integer, HashMap<Integer, HashMap<GLType, Integer>>>();

    /**
	 * subStructureAxisCollection has a hierarchical structure storing substructure axes. The first level is the
	 * phyAge of the axis from 1 to maxPhyAge, the second level is the age of this axis from 1 to maxCU, the third
	 * level is the reiteration level and the fourth level is the inflorescence position (infloPos).
	 */
    public HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, GLArchiNode>>>> subStructureAxisCollection;

    /**
     * Settings whose automaton supplies the reiteration orders and axis development delays, and
     * which hold the inflorescence mode flag.
     */
    private GLSettingsAuto gs;

    /**
	 * The constructor.
	 */
    public GLSubStructure(int maxPhyAge, int maxCU, GLSettingsAuto gs) {
        this.gs = gs;
        setMaxPhyAge(maxPhyAge);
        setMaxCU(maxCU);
        // Must run before any axis is built, because buildNewMetamer reads organ counts from
        // metamerModuleByAxis.
        InitialMetamerModuleByAxisPhyAge();
        initializeSubStructureCollection(maxPhyAge);
    }

    /**
	 * this function initializes metamerModuleByAxis with the organ numbers of each computing unit from
	 * GLAxisReference, organized according to the phyAge and age of the axis.
	 */
    private void InitialMetamerModuleByAxisPhyAge() {
        int phA, ageAxis;
        int organLength;

        // The map is filled for every phyAge and every axis age up to maxCU, so later lookups by
        // phyAge and rank inside those ranges never find a missing level.
        for (phA = 1; phA <= maxPhyAge; phA++)// 寻找出所有的轴类型
        {
            HashMap<Integer, HashMap<GLType, Integer>> organNbOnAxisMap = new HashMap<Integer, HashMap<GLType, Integer>>();
            for (ageAxis = 1; ageAxis <= maxCU; ageAxis++) {
                // 在同轴类型，同一个节位的Map里面
                HashMap<GLType, Integer> organNbMap = new HashMap<GLType, Integer>();
                for (GLType type : GLUtil.GLMetamerOrganOrder)
                {
                    organLength = GLAxisReference.getInstance().getOrganNumber(type, phA, ageAxis);
                    organNbMap.put(type, organLength);
                }
                organNbOnAxisMap.put(ageAxis, organNbMap);
            }
            metamerModuleByAxis.put(phA, organNbOnAxisMap);
        }
    }

    /**
	 * this function initializes the empty substructure collection: for each phyAge from 1 to maxPhyAge, each axis
	 * age from 1 to maxCU and each reiteration level of the axis, an empty map by inflorescence position.
	 */
    private void initializeSubStructureCollection(int maxPhyAgeInPlant) {
        subStructureAxisCollection = new HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, GLArchiNode>>>>();
        for (int phA = 1; phA <= maxPhyAgeInPlant; phA++) {

            HashMap<Integer, HashMap<Integer, HashMap<Integer, GLArchiNode>>> axisCollection = new HashMap<Integer, HashMap<Integer, HashMap<Integer, GLArchiNode>>>();
            for (int age = 1; age <= maxCU; age++) {

                HashMap<Integer, HashMap<Integer, GLArchiNode>> reitCollection = new HashMap<Integer, HashMap<Integer, GLArchiNode>>();
                // The number of reiteration levels differs by phyAge. The inflorescence position
                // maps stay empty here and are filled lazily by computeAxis.
                for (int reitLevel = 1; reitLevel <= reitOrderOfAxis(phA); reitLevel++) {
                    HashMap<Integer, GLArchiNode> infloCollection = new HashMap<Integer, GLArchiNode>();
                    reitCollection.put(reitLevel, infloCollection);
                }
                axisCollection.put(age, reitCollection);
            }
            subStructureAxisCollection.put(phA, axisCollection);
        }
    }

    public void computeSubStructures() throws Exception {

        for (int phyAgeAxis = maxPhyAge; phyAgeAxis > 0; phyAgeAxis--) {

            // The default mutation position is used as the inflorescence position, so top-level
            // axes are stored under the key that getAxis and getMainAxisAtAge read.
            int infloPos = (maxCUBeforeMutOfAxis(phyAgeAxis));

            for (int ageAxis = 1; ageAxis <= maxCU; ageAxis++) {

                // A phyAge whose default position is 0 gets no axes at all, because the loop
                // condition fails at once.
                for (int reitLevel = 1; reitLevel <= gs.automaton.reiterationOrder.get(GLUtil
                        .convertPhyAgeToIndex(phyAgeAxis))
                        && infloPos > 0; reitLevel++)
                {
                    // Axes already built by earlier recursive calls are found in the cache, so
                    // computing them again here costs only a lookup.
                    computeAxis(phyAgeAxis, ageAxis, reitLevel, infloPos);
                }
            }
        }
    }

    /**
     * Returns the cached axis for this key, building it first if needed. Returns null when the age
     * is outside 1..maxCU, the phyAge is invalid, or the reiteration level is outside
     * 1..reiterationOrder.
     */
    private GLArchiNode computeAxis(int phyAgeAxis, int ageAxis, int reiterationLevelInside, int infloPosFromBtn)
            throws Exception {

        GLArchiAxis axis = null;// 考虑到换轴的情况
        GLMetNode met = null;
        /**
		 * check validations of input parameters, without empty axis
		 */
        if (!ageIsValid(ageAxis) || !GLUtil.phyAgeIsValid(phyAgeAxis))
            return null;
        // Returning null also ends self-similar recursion: each same-phyAge branch asks for one
        // level less, and level 0 is rejected here.
        if (!reitLevelIsValid(reiterationLevelInside, phyAgeAxis))// 直接返回null即可 ，不报错
            return null;
        /**
		 * search for the substructure axis of this kind
		 */
        if (subStructureAxisCollection.get(phyAgeAxis).get(ageAxis).get(reiterationLevelInside)
                .get(infloPosFromBtn) == null)// build the axis if it is not stored yet
        {
            // initialize axis
            axis = new GLArchiAxis(phyAgeAxis, ageAxis);// GLMetNode储存的是ChonoAge

            // Rank 1 is the oldest metamer. Its age is ageAxis, and the age falls by one per rank,
            // so the top metamer has age 1.
            for (int rank = 1; rank <= ageAxis; rank++)// from 1 to ageAxis, for each inflorescence,
            {
                // check defaulMutPos and infloPos: this substructure axis has the infloPos of the bottom axis, get
                // the mut pos
                int defaulMutPos = maxCUBeforeMutOfAxis(phyAgeAxis);
                // The axis keeps its own phyAge for at most mutPos ranks. For example, a default
                // of 6 and an inherited inflorescence position of 3 give 3 metamers before the
                // switch.
                int mutPos = Math.min(defaulMutPos, infloPosFromBtn);
                if (rank <= mutPos) {

                    int phyAgeBearing = GLAxisReference.getInstance().getNewBudPhyAge(phyAgeAxis, rank);
                    int nbBranch = GLAxisReference.getInstance().getBranchNumber(phyAgeAxis, rank);

                    int phyAgeMixedBud = ((GLUtil.phyAgeIsValid(phyAgeBearing)) ? GLPlantParameter.getInstance().phyAgeMixedBud[GLUtil
                            .convertPhyAgeToIndex(phyAgeBearing)]
                            : 0);
                    int nbMixedBud = GLAxisReference.getInstance().getMixedBubNumber(phyAgeAxis, rank);
                    int restCU = GLAxisReference.getInstance().getRestCUNumber(phyAgeAxis, rank);
                    Log.println("gl5.subStructure", "rest cu in the year is "+ restCU);
                    // A branch of the same phyAge as its bearer uses up one reiteration level. A
                    // branch of a different phyAge keeps the current level.
                    int reitLelBranch = (phyAgeBearing == phyAgeAxis) ? (reiterationLevelInside - 1)
                            : reiterationLevelInside;

                    boolean isTopMet = false;
                    // The metamer at mutPos is marked as the top only when no mutation follows,
                    // because otherwise the mutation axis continues above it.
                    if (rank == mutPos)
                        isTopMet = !GLUtil.muationIsValid(phyAgeAxis);

                    met = buildNewMetamer(phyAgeAxis, ageAxis - rank + 1, // age for last met is 1
                            rank, phyAgeBearing, nbBranch, phyAgeMixedBud, nbMixedBud, restCU, reitLelBranch, mutPos,
                            isTopMet);

                    axis.addComponent(met);
                }
                else if (axis.getLastComponent().getType() != GLType.EmptyMetamer) {

                    int mutationPhyAge = GLPlantParameter.getInstance().mutation[GLUtil
                            .convertPhyAgeToIndex(phyAgeAxis)];

                    if (GLUtil.muationIsValid(phyAgeAxis)) // if mutation is valid
                    {
                        // The mutation axis takes the remaining age, the full reiteration order of
                        // its own phyAge and its own default position. For example, ageAxis 5 and
                        // mutPos 3 produce metamers of ages 5, 4 and 3, and then a mutation axis
                        // of age 2.
                        GLArchiAxis mutationAxis = (GLArchiAxis) computeAxis(mutationPhyAge, ageAxis - rank + 1,
                                reitOrderOfAxis(mutationPhyAge), maxCUBeforeMutOfAxis(mutationPhyAge));

                        axis.addSuccessor(mutationAxis);

                        HashMap<Integer, GLArchiNode> infloCollection = subStructureAxisCollection.get(phyAgeAxis)
                                .get(ageAxis).get(reiterationLevelInside);

                        if (infloCollection != null && axis != null)
                        {
                            infloCollection.put(infloPosFromBtn, axis);// 将该轴放入substructree Collection
                        }

                        // The axis is stored and returned at once, so the ranks above the switch
                        // are not looped over. The mutation successor stands in for them.
                        return axis;
                    }
                }
            }
            /**
			 * store the axis in the subStructureAxisCollection
			 */

            HashMap<Integer, GLArchiNode> infloCollection = subStructureAxisCollection.get(phyAgeAxis).get(ageAxis)
                    .get(reiterationLevelInside);

            if (infloCollection != null && axis != null)
            {
                infloCollection.put(infloPosFromBtn, axis);// 将该轴放入substructree Collection
            }
        }
        // The axis is read back from the cache, so a newly built axis and an already stored one
        // are returned the same way.
        axis = ((GLArchiAxis) subStructureAxisCollection.get(phyAgeAxis).get(ageAxis).get(reiterationLevelInside)
                .get(infloPosFromBtn)); // if exists.
        return axis;
    }

    private GLMetNode buildNewMetamer(int phyAgeMet, int ageMet, int rankCUNb, int phyAgeBud, int branchNb,
            int PhyAgeMixedBud, int mixedBranchNb, int annualRestCU, int reitLevelBudAxis, int infloPos,
            boolean isTopMet) throws Exception {

        // Organ counts come from the table filled at construction, keyed by the metamer's phyAge
        // and its rank on the axis.
        GLMetNode met = new GLMetNode(((phyAgeBud != 0) ? phyAgeMet : 0), ageMet, metamerModuleByAxis.get(phyAgeMet)
                .get(rankCUNb), rankCUNb, isTopMet);
        /**
		 * there is no branch from the axis
		 */
        if (!GLUtil.phyAgeIsValid(phyAgeBud))
            return met;

        GLArchiAxis axis = null;
        int ageBudSupposing = ageMet - 1;
        // The bud's age is the metamer's age minus one, minus the rest computing units, minus the
        // development delay of the bud's phyAge. For example, ageMet 5, restCU 1 and delay 1 give
        // ageBud 2. A result below 1 fails ageIsValid, and then no branch is built.
        int ageBud = ageBudSupposing - annualRestCU - gs.automaton.delayAxisDev.get(GLUtil.convertPhyAgeToIndex(phyAgeBud));

        Log.println("gl5.subStructure", "ageSupposing is " + ageBudSupposing + ","+ 
        		"annualRestCU " + annualRestCU + "," + 
        		"delay " + gs.automaton.delayAxisDev.get(GLUtil.convertPhyAgeToIndex(phyAgeBud))+
        		", annualRestCU axillary bud age to compute is " + ageBud);
		int infloPosBud;
		// In inflorescence mode, the bud's position is capped by the positions left above this
		// metamer. For example, infloPos 6 at rank 2 with a default of 10 gives 4.
		if (!GLUtil.phyAgeIsValid(phyAgeBud)) infloPosBud = 0;
		else if (inflorescenceMode()) infloPosBud =
				Math.min(maxCUBeforeMutOfAxis(phyAgeBud), infloPos - rankCUNb);
		else infloPosBud = maxCUBeforeMutOfAxis(phyAgeBud);
        if (GLUtil.phyAgeIsValid(phyAgeBud)
                && ageIsValid(ageBud)
                && infloPosBud > 0)
        {
            // The same cached axis object is added branchNb times, so identical branches share one
            // substructure.
            if (branchNb > 0) {
                //braches on new metamer on substructure
                axis = (GLArchiAxis) computeAxis(phyAgeBud, ageBud, (phyAgeBud == phyAgeMet) ? reitLevelBudAxis : reitOrderOfAxis(phyAgeBud),
                        infloPosBud);

                for (int iBranch = 0; ((axis != null) && (iBranch < branchNb)); iBranch++)
                    met.addRamification(axis);
            }
            /**
			 * mixed buds on new metamer among axis
			 */
            if (mixedBranchNb > 0 && GLUtil.phyAgeIsValid(PhyAgeMixedBud)) {
                // Mixed buds use the same age as ordinary buds but their own phyAge, and so their
                // own default position and reiteration order.
                int infloPosMixedBud = ((GLUtil.phyAgeIsValid(PhyAgeMixedBud)) ? ((inflorescenceMode()) ? Math.min(
                        maxCUBeforeMutOfAxis(PhyAgeMixedBud), infloPos - rankCUNb) : maxCUBeforeMutOfAxis(PhyAgeMixedBud))
                        : 0);

                axis = (GLArchiAxis) computeAxis(PhyAgeMixedBud, ageBud,
                        (PhyAgeMixedBud == phyAgeMet) ? reitLevelBudAxis : reitOrderOfAxis(PhyAgeMixedBud),
                        infloPosMixedBud);

                for (int iBranch = 0; ((axis != null) && (iBranch < mixedBranchNb)); iBranch++)
                    met.addRamification(axis);
            }
        }

        return met;
    }

    public void setMaxPhyAge(int maxPhyAge) {
        this.maxPhyAge = maxPhyAge;
    }

    public int getMaxPhyAge() {
        return maxPhyAge;
    }

    public void setMaxCU(int maxCU) {
        this.maxCU = maxCU;
    }

    public int getMaxCU() {
        return maxCU;
    }

    public int reitOrderOfAxis(int phyAge) {
        // Gives how many reiteration levels this phyAge has, which bounds the reiteration keys in
        // the cache.
        return gs.automaton.reiterationOrder.get(GLUtil.convertPhyAgeToIndex(phyAge));
    }

    public int maxCUBeforeMutOfAxis(int phyAge) {
        // Gives how many computing units an axis of this phyAge keeps before its mutation. This is
        // also the default inflorescence position key.
        return GLAxisReference.maxComputingUnitBeforeMutation[GLUtil.convertPhyAgeToIndex(phyAge)];
    }

    // returns the stored axis at the default inflorescence position of its phyAge
    public GLArchiNode getAxis(int phyAge, int chronoAge, int reiterationLevelInside) {
        // The axis is looked up at the default inflorescence position of its phyAge. The chained
        // get calls assume the phyAge, age and reiteration keys exist in the cache.
        return subStructureAxisCollection.get(phyAge).get(chronoAge).get(reiterationLevelInside)
                .get(maxCUBeforeMutOfAxis(phyAge));
    }

    public GLArchiNode getMainAxisAtAge(int treeAge) throws Exception {
        // The main axis is stored at phyAge 1, under the first entry of the reiteration order
        // list, and at the default position of phyAge 1.
        GLArchiNode mainAxis = subStructureAxisCollection.get(1).get(treeAge).get(gs.automaton.reiterationOrder.get(0))
                .get(maxCUBeforeMutOfAxis(1));
        return mainAxis;
    }

    public GLArchiNode getAxis(int phyAge, int chronoAge, int reiterationLevelInside, int infloPos) {
        GLArchiNode axis = subStructureAxisCollection.get(phyAge).get(chronoAge).get(reiterationLevelInside)
                .get(infloPos);
        return axis;
    }

    public Boolean ageIsValid(int chronoAge) {
        // Accepts ages 1 to maxCU inclusive, the same range the cache was created with.
        if (!(chronoAge > 0) || !(chronoAge <= this.maxCU))
            return false;
        return true;
    }

    public Boolean reitLevelIsValid(int reitLevel, int axisPhyAge) {
        // Accepts levels 1 to the phyAge's reiteration order inclusive, matching the keys made in
        // initializeSubStructureCollection.
        if (!(reitLevel > 0) || !(reitLevel <= reitOrderOfAxis(axisPhyAge)))
            return false;
        return true;
    }

    public Boolean inflorescenceMode() {
        return gs.inflorescenceMode;
    }

    /**
     * Clears every cached entry except the main axis at treeAge. Axes reached from that main axis
     * stay alive through its links, but any later lookup by key will miss them.
     */
    public void releaseMem(int treeAge) {
        for (int phyAge : subStructureAxisCollection.keySet()) {
            for (int axisAge : subStructureAxisCollection.get(phyAge).keySet())
            {
                for (int reiterationOrder : subStructureAxisCollection.get(phyAge).get(axisAge).keySet())
                {
                    // The iterator's own remove is used because removing from the key set while
                    // looping over it with a for-each loop would throw
                    // ConcurrentModificationException.
                    Iterator<Integer> mutPosIterator = subStructureAxisCollection.get(phyAge).get(axisAge)
                            .get(reiterationOrder).keySet().iterator();
                    while (mutPosIterator.hasNext())
                    {
                        int mutPos = mutPosIterator.next();
                        if (phyAge == 1 && axisAge == treeAge
                                && reiterationOrder == gs.automaton.reiterationOrder.get(0)
                                        .intValue()
                                && mutPos == maxCUBeforeMutOfAxis(1)) {
                            // This skips the one entry that getMainAxisAtAge(treeAge) will read,
                            // so it survives the clear.
                            continue;
                        }
                        mutPosIterator.remove();
                    }
                }
            }
        }
    }
}
