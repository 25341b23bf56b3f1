package jeeb.workspace.sunrapp.util;

/**
** azimuth and zenith in radians
* */
public class PolarCoordinates { 
	/**
	 * Zenith is measured from +z; azimuth from +y toward +x, as in polarToPoint3D.
	 */
	public float zenith ;
    public float azimuth ;
    
    public PolarCoordinates() {
    	// 99999 marks values not yet set.
    	this.zenith = 99999 ;
    	this.azimuth = 99999 ;
    }
    
    public PolarCoordinates(float zn, float az) {
    	this.zenith = zn ;
    	this.azimuth = az ;
    }
    
    
	/**
	 * Angle from +y turning toward +x, in [0, 2pi). E.g. (1,0) gives pi/2 and (-1,0) gives 3pi/2.
	 * y = 0 relies on x/y being infinite.
	 */
	public static float xyAzimuthNW(float x, float y) {
		if (x == 0 && y == 0) return 0 ;
		float azimuth ;
		azimuth = (float) Math.atan(x/y) ; 
		if (y < 0.0) { azimuth += Math.PI ; } 
		else if (x < 0.0) { azimuth += 2*Math.PI ; } 
		
		return (azimuth) ;
	}
	
	/**
	 * Angle from +x turning toward +y, in [0, 2pi). E.g. (0,1) gives pi/2 and (0,-1) gives 3pi/2.
	 */
	public static float xyAzimuthTrigo(float x, float y) {
		// atan => [-pi/2,pi/2]
		// result ∈ [0,2PI]
		if (x==0 && y==0) return 0 ;
		float azimuth ;
		azimuth = (float) Math.atan(y/x) ; 
		if (x < 0.0) { azimuth += Math.PI ; } 
		else if (y < 0.0) { azimuth += 2*Math.PI ; } 
		
		return (azimuth) ;
	}
	/** Returns an azimuth angle [0,2PI] in the trigonometric order when measured from a N direction axis.
     * WARNING : does not support x=0 and y=0
	*/
	public static float azimuthNorthTrigo(float x, float y) {
		float X = y ; float Y = -x ;
		float azimuth ;
		// At (0,0) this is 0/0, so the result is NaN.
		azimuth = (float) Math.atan(Y/X) ; 
		if (X < 0.0) { azimuth += Math.PI ; } 
		else if (Y < 0.0) { azimuth += 2*Math.PI ; } 
		
		return (azimuth) ;
	}
	
	//get PolarCoordinates zenith, azimuth
	//return point
	public static Point3D polarToPoint3D(float zenith, float azimuth) {
		// Unit vector. Zenith 0 gives (0,0,1); zenith pi/2 with azimuth 0 gives (0,1,0).
		Point3D direction = new Point3D() ;
		
		double sinZen = Math.sin(zenith) ; 
		direction.x = (float) (Math.sin(azimuth) * sinZen) ; 
		direction.y = (float) (Math.cos(azimuth) * sinZen) ;
		direction.z = (float)  Math.cos(zenith) ;
		
		return direction ;
	}
	
	public Point3D polarToPoint3D() {
		Point3D direction = new Point3D() ;
		
		double sinZen = Math.sin(zenith) ; 
		direction.x = (float) (Math.sin(azimuth) * sinZen) ; 
		direction.y = (float) (Math.cos(azimuth) * sinZen) ;
		direction.z = (float)  Math.cos(zenith) ;
		
		return direction ;
	}
	

}
