/*
 * Models a root organ that grows from the biomass it receives at each size update. The root is
 * treated as a cone whose length is a fixed multiple of its radius.
 */
package jeeb.workspace.gloups.kernel;

public class GLRoot extends GLOrgan {

    private double currentRootLength;

    private double currentRootRadium;

    public GLRoot(int itemId, int birthGC) {
        super(itemId, birthGC);
        // Index 6 is the row that GLSink uses for roots.
        this.organType = 6;
        currentRootLength = 0;
        currentRootRadium = 0;
        setType(GLType.Root);
    }

    @Override
    public String getName() {
        return "Root";
    }

    @Override
    public void computeOrganSize() {

        super.computeOrganSize();

        // Negative biomass leaves the size unchanged; otherwise the biomass is added as volume.
        // With geometry coefficient 3, radius 0 and biomass π, the volume is π, the radius becomes
        // 1 and the length 3.
        if (biomassDistribution >= 0) {

        double cofGeometry;

        cofGeometry = GLPlantParameter.getInstance().parametercofRootGeometry;

        double rootCurrentVolume = Math.PI * cofGeometry * Math.pow(currentRootRadium, 3) / 3
                + biomassDistribution;

        currentRootRadium = Math.pow(3 / (Math.PI * cofGeometry) * rootCurrentVolume, 1.0 / 3.0);

        currentRootLength = currentRootRadium * cofGeometry;

        set("Volume", rootCurrentVolume);
}
    }

    public double getCurrentLength() {
        return currentRootLength;
    }

    public double getCurrentRadium() {
        return currentRootRadium;
    }

}
