package jeeb.workspace.archimede.rayTracing;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * The HemisphericalBeam class define the beam used to create a hemispherical photograph
 * A hemispherical beam owns several rays, which directions are given by the hemispherical camera model 
 */
public class HemisphericalBeam {
	
	/**
	 * The main (default) direction of the beam
	 */
	private Vector3f direction;
	
	/**
	 * Origin of the beam.
	 */
	private Point3f origin;
	
	/**
	 * The  hemispherical beam owns a certain number of rays
	 * very similar to the Beam class where the rays are in a grid
	 */
	private int nbRays;
	private int nbRaysX;
	private int nbRaysY;
	
	/**
	 * Beam constructor
	 * @param numberOfRays number of rays owned by the beam
	 * @param orig  : point coordinates of the set origin
	 */
	public HemisphericalBeam(int numberOfRays, Point3f orig) {
		nbRays=numberOfRays;
		// The ray count is cut to a perfect square: 100000 requested rays give 316 x 316 = 99856.
		nbRaysX = (int)Math.sqrt(numberOfRays);
		nbRaysY = nbRaysX;
		nbRays=nbRaysX*nbRaysY;
		origin = new Point3f(orig);
	}
	
	/**
	 * Beam constructor
	 * @param numberOfRays number of rays owned by the beam
	 * @param orig  : point coordinates of the set origin
	 * @param direction main direction of the beam
	 */
	public HemisphericalBeam(int numberOfRays, Point3f orig, Vector3f direction) {
		nbRays=numberOfRays;
		nbRaysX = (int)Math.sqrt(numberOfRays);
		nbRaysY = nbRaysX;
		nbRays=nbRaysX*nbRaysY;
		origin = new Point3f(orig);
		this.direction = direction;
	}
	
	/**
	 * create a ray owned by the beam from the origin of the beam. The direction can be slightly different
	 * from the main direction
	 * @param numRay index of the ray
	 * @param ray to store the computed ray
	 * @return true if the ray valid (can miss the sphere for the hemisphericalPhotograph)
	 */
	public boolean getRay(int numRay, Ray ray) {
		int i = numRay % nbRaysX;
		// This is the row index. Dividing by nbRaysY equals dividing by nbRaysX because the grid
		// is square.
		int j = numRay / nbRaysY;
		
		/* The pixel (i, j) is mapped onto the image square [-1, 1] x [-1, 1] */
		float radius = (float)Math.sqrt(nbRays) / 2.0f;
		ray.setOrigin(origin);
		// radius equals nbRaysX / 2, so this maps i into [-1, 1). With 316 rays per row, i = 0
		// gives -1 and i = 315 gives 0.9937.
		ray.direction.setX((i-radius)/radius);
		ray.direction.setY((j-radius)/radius);
		float hypot2 = (ray.direction.getX()*ray.direction.getX())+(ray.direction.getY()*ray.direction.getY());
		// On false, direction holds only the unscaled x and y with a stale z, so the caller must
		// skip this ray.
		if (hypot2 > 1.0) // If the hypotenuse of the position of the ray is greater than 1 the ray will miss the hemisphere 
			return false;
		float hypot = (float)Math.sqrt(hypot2);
		// This is half pi. The angle from the z axis grows linearly with distance from the image
		// centre and reaches 90 degrees at the rim.
		float FOV=1.5707964f;

		ray.direction.setZ((float)Math.cos(
					hypot * FOV
				));
		
		if (hypot > 0.0) {
			// Scaling x and y by sin(angle)/hypot keeps the vector at unit length. For example,
			// hypot 0.5 gives 45 degrees, z = 0.707, and an x,y length of 0.707.
			float temp = (float)Math.sin(
							hypot * FOV
							) /
						 hypot;
			ray.direction.setX(ray.direction.getX() * temp);
			ray.direction.setY(ray.direction.getY() * temp);
		} else {
			// The exact centre pixel (i = j = 158 with 316 rays per row) would divide zero by
			// zero, so it points straight up instead.
			ray.direction.setX(0.0f);
			ray.direction.setY(0.0f);
		}
		return true;
	}
	
	
	public int getNbRays() {
		return nbRays;
	}

	public int getNbRaysX() {
		return nbRaysX;
	}
	
	public int getNbRaysY() {
		return nbRaysY;
	}
}
