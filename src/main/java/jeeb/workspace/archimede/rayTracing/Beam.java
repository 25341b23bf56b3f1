package jeeb.workspace.archimede.rayTracing;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimede.geom.BoundingBox;

/**
 * The Beam class define the beam used for the ray-tracing. The beam owns one or more rays (several rays can be
 * considered for instance for the hemispherical photograph
 */
public class Beam {
	
	/**
	 * direction of the beam
	 */
	private Vector3f direction;
	
	/**
	 * origin of the beam
	 */
	private Point3f origin;
	
	/**
	 * number of rays owned by the beam
	 * can be for instance equal to 1 for the gli and lidar beams
	 * can be greater than 1 (several pixel for the hemispherical photograph) 
	 */
	private int nbRays; 
	
	/**
	 * in the case of a grid of rays (such as for the lidar)
	 * nbRaysX defines the nb of rays on the X axis
	 * ...
	 */
	private int nbRaysX;
	private int nbRaysY;
	
	/**
	 * width of the beam in the case of a grid of rays 
	 */
	private float dX;
	private float dY;
	
	/**
	 * minimum x and y of the grid of rays
	 */
	private float minX;
	private float minY;
	
	/**
	 * light intensity of the beam
	 */
	private float intensity;
	
	/**
	 * Beam constructor
	 * @param dir direction of the beam
	 * @param org origin of the beam
	 * @param intens intensity of the beam
	 */
	public Beam(Point3f dir, Point3f org, float intens) {
		// dir is copied into a new vector and normalized, so the caller's point is never changed.
		direction = new Vector3f(dir);
		direction.normalize();
		// org is stored as given, not copied. setParallelRaysfromTop replaces it before getRay
		// reads origin.z.
		origin = org;
		intensity=intens;
	}
	
	/**
	 * Beam constructor
	 * default beam: direction = (0,0,0), origin = (0,0,0)
	 */
	public Beam() {
		direction = new Vector3f ();
		origin = new Point3f();
	}
	
	/**
	 * Sets the origin of the beam
	 * @param or : point coordinates of the origin
	 */
	public void setOrigin(Point3f or) {
		origin=or;
	}
	
	/**
	 * Sets a grid of parallel rays launched from the top of the scene. The direction and the number of rays
	 * are passed through arguments. The bounding box of the scene is used to find out the origin of the rays,
	 * i.e. the pixels from the top soil. The surface of each pixel corresponds to the surface of the layout divided
	 * by the number of rays and its length can be retrieved in dX/dY according to the X and Y directions.
	 * @param bB bounding box of the scene
	 * @param dir direction of the rays
	 * @param nbR number of rays
	 */
	public void setParallelRaysfromTop(BoundingBox bB, Vector3f dir, int nbR) {
		setDirection(dir);
		// This copies the box's max corner, so later changes to the origin leave the box alone.
		// getRay only reads its z.
		Point3f bOrigin = new Point3f (bB.getMax());
		setOrigin(bOrigin);
		minX = bB.getMin().x;
		minY = bB.getMin().y;
		dX = bB.getMax().x - bB.getMin().x;
		dY = bB.getMax().y - bB.getMin().y;
		// Cells are first made square. For example, a 10 x 5 box with nbR = 100 gives area 0.5 and
		// width 0.7071. Rounding to the nearest then gives 14 x 7 = 98 rays, not 100.
		float area = dX*dY/nbR;
		float pixelWidth = (float) Math.sqrt(area);
		setNbRaysX((int)(dX/pixelWidth+0.5));
		setNbRaysY((int)(dY/pixelWidth+0.5));
		// From here on, dX and dY hold one cell's size, not the box extent: 10/14 = 0.714 and 5/7
		// = 0.714.
		dX /= getNbRaysX();
		dY /= getNbRaysY();
		// The ray count is the rounded grid product and may differ from nbR. nbR = 0 gives zero
		// rays per axis and infinite cell sizes.
		setNbRays(getNbRaysX()*getNbRaysY());
		System.out.println("nbR = "+nbR);
		System.out.println(getNbRaysX()+" * "+getNbRaysY()+" = "+getNbRays());
		System.out.println("dX= "+dX+" dY= "+dY);
	}
	
	/**
	 * The ray is given the light intensity and the direction of the beam. Its origin is the center of the
	 * numRay-th pixel of the grid, moved back along the direction up to the top of the beam.
	 * @param numRay index of the ray
	 * @param ray to store the results
	 */
	public void getRay(int numRay, Ray ray) {
		// The index is row-major: numRay = numY * nbRaysX + numX. With 14 rays per row, numRay 30
		// gives numX 2 and numY 2.
		int numY = numRay/getNbRaysX();
		int numX = numRay-numY*getNbRaysX();

		ray.intensity=getIntensity();
		// The ray receives the beam's own direction object, not a copy.
		ray.direction=getDirection();
		
		Point3f position = new Point3f();
		// This is the cell centre; for example, numX = 2 with dX = 0.5 gives x = minX + 1.25.
		position.x = minX+(numX+0.5f)*dX;
		position.y = minY+(numY+0.5f)*dY;
		position.z = -ray.EPSILON;
		// Stepping along the direction by origin.z / direction.z raises z by exactly origin.z.
		// With direction (0,0,-1) and origin.z = 5 the step is (0,0,5), so z ends at 5 - EPSILON.
		// direction.z must be non-zero.
		float distTopSoil = origin.z/direction.z;
		Point3f toTop = new Point3f (direction);
		toTop.scale(distTopSoil);
		position.add(toTop);
		
		// The position is copied into the ray's existing origin point and not kept.
		ray.setOrigin(position);
	}	
	
	
	/**
	 * Get the origin of the beam
	 * @return the origin of the beam
	 */
	public Point3f getOrigin() {
		return origin;
	}

	public void setNbRays(int nbRays) {
		this.nbRays = nbRays;
	}

	public int getNbRays() {
		return nbRays;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	public float getIntensity() {
		return intensity;
	}

	public void setDirection(Vector3f direction) {
		this.direction = direction;
	}

	public Vector3f getDirection() {
		return direction;
	}

	public void setNbRaysX(int nbRaysX) {
		this.nbRaysX = nbRaysX;
	}

	public int getNbRaysX() {
		return nbRaysX;
	}

	public void setNbRaysY(int nbRaysY) {
		this.nbRaysY = nbRaysY;
	}

	public int getNbRaysY() {
		return nbRaysY;
	}
}
