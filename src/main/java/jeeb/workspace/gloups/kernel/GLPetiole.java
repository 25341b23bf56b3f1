/*
 * Models a petiole organ whose sink and size come from the shared GLPlantParameter singleton. Each
 * size update adds new biomass to the current volume, then splits that volume into a length and a
 * diameter using the internode cylinder allometry.
 */
package jeeb.workspace.gloups.kernel;

import java.util.Arrays;

public class GLPetiole extends GLOrgan{

	private double currentPetioleDiameter;
	private double currentPetioleLength;
	
	public GLPetiole(int itemId, int birthGC) {
		super(itemId, birthGC);
		organType = 1;
		currentPetioleDiameter = 0.0;
		currentPetioleLength = 0.0;
		
		setType(GLType.Petiole);
	}

	/**
	 * Arrays.binarySearch gives a defined result only when fruitFPosition is sorted in ascending
	 * order.
	 */
	@Override
	public double getSinkAt(int chronoAge) {
		// petioles born at a female fruit position get their sink scaled by the leaf growth rate
		if(Arrays.binarySearch(GLPlantParameter.getInstance().fruitFPosition, this.birthGC)>=0)
			currentSinkStrength = GLPlantParameter.getInstance().leafGrowthRate*(super.getSinkAt(chronoAge));
		else
			currentSinkStrength = super.getSinkAt(chronoAge);
		return currentSinkStrength;
	}
	
	public double getCurrentPetioleDiameter()
	{
		return currentPetioleDiameter;
	}
	
	public double getCurrentPetioleLength()
	{
		return currentPetioleLength;
	}
	
	@Override
	public String getName() {
		return "Petiole";
	}	
	
	@Override
	public void computeOrganSize()
	{
		super.computeOrganSize();
				
		double b = GLPlantParameter.getInstance().allometry.get(GLType.Internode).cylinderB(birthGC);
		// The current cylinder volume plus the newly allocated biomass forms the new volume.
		double currentPetioleVolume = Math.PI * Math.pow(currentPetioleDiameter/2, 2)*currentPetioleLength + biomassDistribution;
		
		// Length times section area equals the volume. With a = 0, b = 4 and V = 2, length is 2·√2
		// ≈ 2.83 and area is √2/2 ≈ 0.707.
		currentPetioleLength =  Math.sqrt(b)*Math.pow(currentPetioleVolume,(1+GLPlantParameter.getInstance().allometry.get(GLType.Internode).cylinderA(birthGC))/2);
		double petioleSectionArea = Math.sqrt(1.0/b)*Math.pow(currentPetioleVolume,(1-GLPlantParameter.getInstance().allometry.get(GLType.Internode).cylinderA(birthGC))/2);
		
		currentPetioleDiameter = 2*Math.sqrt(petioleSectionArea/Math.PI);
		set("Volume", currentPetioleVolume);
	}
}
