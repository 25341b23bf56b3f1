/*
 * Models a leaf blade. Its sink strength is scaled by leafGrowthRate when its birth cycle appears
 * in fruitFPosition. Each size update turns the allocated biomass into area by dividing by the
 * blade slab thickness, read at the birth cycle. For example, biomass 2 with thickness 0.5 adds 4
 * to the area.
 */
package jeeb.workspace.gloups.kernel;

import java.util.Arrays;

import jeeb.lib.structure.geometry.mesh.Mesh;

/** Class Blade for GLOUPS
 * @see GLOrgan
 * @see GLPlantParameter
 */
public class GLBlade extends GLOrgan {
	private double currentArea;
	public static Mesh normalizedBladeMesh = Mesh.makeCube();
	
	public GLBlade(int itemId, int birthGC) {
		super(itemId, birthGC);
		organType = 0;
		currentArea = 0f;
		setType(GLType.Blade);
	}
	
	@Override
	public double getSinkAt(int chronoAge) {
		// Arrays.binarySearch gives a defined answer only if fruitFPosition is sorted ascending.
		if (Arrays.binarySearch(GLPlantParameter.getInstance().fruitFPosition, birthGC) >= 0) {
			currentSinkStrength = GLPlantParameter.getInstance().leafGrowthRate*super.getSinkAt(chronoAge) ;
		} else {
			currentSinkStrength = super.getSinkAt(chronoAge);
		}
			
		return currentSinkStrength;
	}
	
	@Override
	public String getName() {
		return "Blade";
	}

	@Override
	public void computeOrganSize() {
		super.computeOrganSize();
		// Area accumulates across calls, so this must run once per growth step.
		currentArea += biomassDistribution / GLPlantParameter.getInstance().allometry.get(GLType.Blade).thickness(birthGC);
		// leaf volume
		set("Volume",  currentArea*GLPlantParameter.getInstance().allometry.get(GLType.Blade).thickness(birthGC));
	}
	
	public double getCurrentArea() { return currentArea; }
}
