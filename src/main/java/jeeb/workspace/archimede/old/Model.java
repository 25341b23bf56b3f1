package jeeb.workspace.archimede.old;

import javax.vecmath.Point3f;

import jeeb.workspace.sunrapp.util.Vecteur3D;
/**
 * Represents a mathematic 3D model (shape or terrain) 
 * This class will need to be extended to correspond to specific models
 */

public class Model {
	
	/**
	 * No setter exists; the field is assigned directly and stays null until then.
	 */
	public String name;
	
	/** Returns the porosity of the model */
	public float getPorosity(){throw new UnsupportedOperationException("no porosity for " + getClass().getSimpleName());};

	/** Returns the name of the model */
	public String getName(){return name;};

	
	/**
	 * Calculate the simulated direction of the scattering
	 * @param normal surface normal as a Vecteur3D {@link Vecteur3D}
	 * @param face face index
	 */
	public Vecteur3D scatteringDirection(Vecteur3D normal, int face){
		// Copies the vector components into a Point3f and dispatches to the Point3f overload with
		// the same face index.
		return scatteringDirection(new Point3f(normal.getX(),normal.getY(),normal.getZ()),face);
	};

	public Vecteur3D scatteringDirection(Point3f surfaceNormal, int face){
		throw new UnsupportedOperationException("no scattering direction for " + getClass().getSimpleName());
	};

	/** Sets the value of the optical constants */
	public void parseParameters(String params) {};
   
	/**
	 * Calculate the reflectance
	 * @param face face index
	 */
	public float getReflectance(int face) { throw new UnsupportedOperationException("no reflectance for " + getClass().getSimpleName());};
	/**
	 * Calculate the transmittance 
	 * @param face face index
	 */
	public float getTransmittance(int face) {throw new UnsupportedOperationException("no transmittance for " + getClass().getSimpleName());};
	/**
	 * Calculate the scattering
	 * @param face face index
	 */
	public float getScattering(int face) {throw new UnsupportedOperationException("no scattering for " + getClass().getSimpleName());};
}
