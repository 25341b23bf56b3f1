/*
 * Models a leaf blade as a square: computeOrganSize divides the blade's biomass at an age by the
 * blade thickness to get an area, stores it under size S, and getLengthAtAge and getWidthAtAge
 * both return its square root.
 */
package jeeb.workspace.gl5.kernel;

import java.util.TreeMap;

import jeeb.lib.structure.geometry.mesh.Mesh;

public class GLBlade extends GLOrgan {
	
	public static Mesh normalizedBladeMesh = Mesh.makeCube();

	public GLBlade(int birthGC, int phyAge, int growthGC, int id) {
		super(birthGC, phyAge, growthGC, id);
		setType(GLType.Blade);
		sizes.put(GLSizeType.S, new TreeMap<Integer, Double>());
	}
	
	public static double[] computeDefaultSize(double parameter)
	{
		double[] size = {Math.sqrt(parameter),Math.sqrt(parameter)};
		return size;
	}
	
	@Override
	public void computeOrganSize(int age)
	{
		super.computeOrganSize(age);		
		// Image leaf as a square
		double length =biomassDynamic.get(age) / GLPlantParameter.getInstance().allometry.get(GLType.Blade).thickness(birthGC);
        sizes.get(GLSizeType.S).put(age,length);
	}
	
	@Override
	public double getLengthAtAge(int ca)
	{
		int growthTime = ca - (this.growthGC - this.birthGC);
		if(growthTime>0)
		{
			double area = getSize(GLSizeType.S,ca);
			return (area>= 0 ?Math.sqrt(area):0);
		}
		else{
			return 0;
		}
	}
	
	@Override
	public double getWidthAtAge(int ca)
	{
		return getLengthAtAge(ca);
	}
	
	public double getLeafAreaAtTreeAge(int treeAge)
	{
		
		// Turns tree age into a 1-based organ age: birthGC 3 and treeAge 5 give ca 3.
		int ca = treeAge-this.birthGC+1;
		return getSize(GLSizeType.S,ca);
	}
}
