/*
 * Stores one point of a traced ray: its position, the intensity arriving there, a nature label and
 * the intensity at the sensor. parseTraceNew fills these package-private fields directly.
 */
package jeeb.workspace.archimede.rayTracing;

import javax.vecmath.Point3f;

public class TraceVertex 
{
	// Vertex information
	
	  Point3f point;
	  float incidentIntensity;
	  String Nature;
	  float sensorIntensity; // Intensity at the sensor location
	  
	  public TraceVertex()
	  {
		  this.point= new Point3f();
	  }
	  
	  public TraceVertex(Point3f ptInters, float incidentIntensity, String nature, float sensorIntensity)
	  {
		  this.point= ptInters;
		  this.incidentIntensity= incidentIntensity;
		  this.Nature = nature;
		  this.sensorIntensity = sensorIntensity;
	  }
	
}
