/*
 * Builds 46 unit direction vectors over the upper hemisphere from fixed elevation and azimuth
 * tables given in degrees. The constructor converts both tables to radians in place while filling
 * directions, so after construction the public arrays hold radians and both getters return
 * radians.
 */
package jeeb.workspace.archimedes.light;

import javax.vecmath.Vector3f;

/**
 * This class defines the turtle46 which is a set of 46 point regulary
 * distributed on a Hemisphere (Default turtle direction is +Z)
 */

public class Turtle46 {

	public Vector3f[] directions;
	
	public float[] elev={90,26.57f,26.57f,26.57f,26.57f,26.57f,52.62f,52.62f,52.62f,52.62f,52.62f,10.81f,10.81f,10.81f,10.81f,10.81f,69.16f,69.16f,69.16f,69.16f,69.16f,47.41f,47.41f,47.41f,47.41f,47.41f,31.08f,31.08f,31.08f,31.08f,31.08f,31.08f,31.08f,31.08f,31.08f,31.08f,9.23f,9.23f,9.23f,9.23f,9.23f,9.23f,9.23f,9.23f,9.23f,9.23f};
	public float[] azimut={0,180,252,324,36,108,216,288,0,72,144,216,288,0,72,144,180,252,324,36,108,180,252,324,36,108,203,229,275,301,347,13,59,85,131,157,192,240,264,312,336,24,48,96,120,168};
	
	public Turtle46()
	{
		directions = new Vector3f[46];
		
		init();
		
		
	}
	
    private void init()
    {
        for (int n = 0; n < 46; n++)
        {
            elev[n] = (float) Math.toRadians(elev[n]);
            // Azimuth is turned 180 degrees before use: a table value of 0 becomes pi, giving x ≈
            // 0 and y = −cos(elevation).
            azimut[n] = (float) Math.toRadians(azimut[n]+180);
            float x, y, z;
            
            x = y = (float) Math.cos(elev[n]);
            
            x *= Math.sin(azimut[n]);
            y *= Math.cos(azimut[n]);
            
            z = (float) Math.sin(elev[n]);
            
            directions[n] = new Vector3f(x,y,z);
           
        }
    }
    
   public double getZenithAngle(int s)
   {
	   // Zenith is the complement of elevation, so the 90 degree entry gives a zenith angle of 0.
	   return 0.5 * Math.PI  - elev[s];
   }
   
   public double getAzimuthAngle(int s)
   {
	   return azimut[s];
   }
}
