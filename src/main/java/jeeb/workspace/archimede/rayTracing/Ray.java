package jeeb.workspace.archimede.rayTracing;

import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 *Ray is the simple class to represent a ray {proprety: position(origin) and direction, hitOption, colorOption}
Thereby, a ray has all the required informations when it is launched, so methods relative to the ray leading to the results are placed in the ray class. For instance, the method to find if a ray intersects an object is defined inside the Intersection class while the Intersection result is given by the ray (which in turn is provided by the beam defined outside the ray-tracing engine). 
 hitOption define the object of collision {triangle, Object, Voxel...}
 * Color defines the metric which is attributed to the ray {energie, temperature...}
 */
public class Ray {
	/**
	 * Origin is the point of the origin of the ray
	 * Direction is the direction associated with the ray.
	 * These two vectors are expressed in the world coordinates
	 */
	Point3f origin;
	Vector3f direction;
	/**
	 * Here are stored the option which are explained above
	 */
	int hitOption;
	int	colorOption;
	/**
	 * the ray is characterized with a luminosity which can be modified by the different objects it hits.
	 */
	float intensity;
	/**
	 * interceptionPoint and polygonHitList are the instances which save the list of the information about the collision.
	 * All the information are associated with the collision with the objects in the scene.
	 */
	Vector<Point3f> interceptionPoint;
	Vector<Integer> polygonHitList;
	/**
	 * Beam.getRay subtracts this from z, so a ray starts just below the computed height. Each ray
	 * holds its own value.
	 */
	float EPSILON = 0.0001f;
	
	/**
	 * ray constructor
	 * @param o : point coordinates of the set origin
	 * @param d : direction of the ray
	 * @param hitOpt option to compute the interception: BOUNDING_BOX /
	 *        VOXEL / etc.
	 * @param colOpt color option: ENERGIE // TEMPERATURE // etc.
	 * @param intens light intensity of the ray
	 * @param f : fichier stockant l'interception ray (pour les traces)
	 */
	public Ray (Point3f o, Point3f d, int hitOpt, int colOpt, float intens, String f) {
		// The given point is kept, not copied. Because setOrigin writes into this object, the
		// caller's point changes with it.
		origin=o;
		hitOption=hitOpt;
		colorOption=colOpt;
		intensity=intens;
		// Each ray starts with its own empty hit lists.
		interceptionPoint= new Vector<Point3f>();
		polygonHitList= new Vector<Integer>();
		
		// Null inputs become zero vectors, so origin and direction are never null. setOrigin and
		// in-place writes to direction rely on this.
		if(origin==null) origin=new Point3f(0,0,0);
		// Unlike the origin, a non-null direction is copied.
		if(d==null) {
			Point3f pt= new Point3f(0,0,0);
			direction=new Vector3f(pt);
		}
		else direction=new Vector3f(d);
		
	}
	
	/**
	 * return the origin of the ray
	 * @return the origin of the ray
	 */
	public Point3f getOrigin () {
		return origin;
	}
	
	/**
	 * return a copy of the direction of the ray
	 * @return the direction of the ray
	 */
	public Point3f getDirection () {
		// Classes in this package bypass the copy by reading or writing the direction field
		// directly.
		return new Point3f (direction);
	}
	
	/**
	 * return the hit option
	 * @return the hit option
	 */
	public int getHitOption() {
		return hitOption;		
	}
	
	/**
	 * return the color option
	 * @return the color option
	 */
	public int getColorOption() {
		return colorOption;
	}
	
	/**
	 * return the intensity of the ray
	 * @return the intensity of the ray
	 */
	public float getIntensity() {
		return intensity;
	}

	/**
	 * Set the origin
	 * @param x
	 * @param y
	 * @param z
	 */
	public void setOrigin(float x, float y, float z) {
		origin.x=x;
		origin.y=y;
		origin.z=z;
	}
	
	/**
	 * Set the origin from a Point3f
	 * @param position
	 */
	public void setOrigin(Point3f position) {
		// Components are copied into the existing origin object rather than replacing it, so the
		// position argument is never kept.
		origin.x=position.getX();
		origin.y=position.getY();
		origin.z=position.getZ();
	}
	
	/**
	 * Set the direction of the ray
	 * @param direction : the direction of the ray
	 */
	public void setDirection(Point3f direction) {
		// This replaces the direction object with a copy, detaching any vector shared with a beam.
		this.direction=new Vector3f(direction);
	}
	
	/**
	 * Set the hit option of the ray
	 * @param hitOption : the hit option of the ray
	 */
	public void setHitOption(int hitOption) {
		this.hitOption=hitOption;
	}
	
	/**
	 * Set the color option of the ray
	 * @param col_option : the color option of the ray
	 */
	public void setColorOption(int col_option) {
		colorOption=col_option;
	}
	
	/**
	 * Set the intensity of the ray
	 * @param intensity : the intensity of the ray
	 */
	public void setIntensity(float intensity) {
		this.intensity=intensity;
	}

}
