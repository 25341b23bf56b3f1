package jeeb.workspace.gl5.kernel;

import java.util.TreeMap;

public class GLRoot extends GLOrgan {

	public static double [] computeDefaultSize( double sizeRoot) {
		double [] sizes = {sizeRoot, sizeRoot};// length, width
		return sizes;
	}

	/**
	 * Constructor of Root
	 * @param id
	 * @param phyAge
	 */
	public GLRoot( int id, int phyAge) {
		// Birth and growth are both fixed at cycle 1.
		super( 1, phyAge, 1, id);
		//instances of TreeMap to keep values according to the age index
		this.sizes.put(GLSizeType.L, new TreeMap<Integer, Double>());
		this.sizes.put(GLSizeType.D, new TreeMap<Integer, Double>());
		setType(GLType.Root);
	}

	@Override
	public String getName() {
		return "Root";
	}
	
	@Override
	public void computeOrganSize(int age){
		super.computeOrganSize(age);
		
		// cone ratio of the root
		double c = GLPlantParameter.getInstance().allometry.get(GLType.Root).coneRation(this.birthGC);

		// formula of cone volume -> Diameter
		this.sizes.get(GLSizeType.D).put(age, 
				2* Math.pow( 3d * this.biomassDynamic.get(age) / ( Math.PI * c), 1/3d));
		// length deduced from the diameter
		this.sizes.get(GLSizeType.L).put(age, c * this.sizes.get(GLSizeType.D).get(age)/2d);
	}

	@Override
	public double getWidthAtAge( int ca) {
		return getSize( GLSizeType.D, ca);
	}
	
	@Override
	public double getLengthAtAge( int ca) {
		return  getSize( GLSizeType.L, ca);
	}
}
