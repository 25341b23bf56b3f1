package jeeb.xplo.module.gl5.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.kernel.GLPlantAgent;

/**
 * A specific GLplant.
 *
 *
 */
public class GLPlant {

    /**
     * Holds the growth state; all tree queries go through it.
     */
    private GLPlantAgent plantAgent;

    private boolean computedFlag;

    /**
     * gs must be non-null, because it is read unconditionally after the if.
     */
    public GLPlant(GLSettingsAuto gs) throws Exception {
            if (gs != null) {
                    plantAgent = new GLPlantAgent(gs);

            }
            // The agent is initialized with true only when global fitting and paramSSp are both
            // set.
            plantAgent.initialize(gs.fittingConfiguration.fitGlobalFlag && gs.fittingConfiguration.fittingParameter.paramSSp);
            computedFlag = false;
    }

    /*
     * Create a GLplant from an existing agent and computed state
     */
    public GLPlant(GLPlantAgent agent, boolean flag) {
            this.plantAgent = agent;
            this.computedFlag = flag;
    }

    public void compute(int CUNb) throws Exception {
            plantAgent.computeGrowth(null, CUNb, null);
            computedFlag = true;
    }

    public GLPlantAgent getPlantAgent() {
            return this.plantAgent;
    }

    public ArchiTree getTreeAtAge(int age) throws Exception {
            // Lazy growth runs on the first call; for a later, larger age the agent grows the plant
            // further itself.
            if (!computedFlag) {
                    compute(age);
            }
            return plantAgent.getTreeAtAge(age);
    }

}
