/*
 * Records the path of one ray traced for a sensor, starting from the origin of the initial ray's
 * line support and tagged with an integer x and y index. Each call to addEvent appends a ray shot
 * and its surrounding context to two parallel lists, so position i in both lists describes the
 * same event. getIterationNumber returns the shared length of those lists, and the indexed getters
 * read the events back in the order they were added.
 */
package jeeb.workspace.archimedes.analysis;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.workspace.archimedes.instrument.sensors.Sensor;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.ray.RaySurroundingContext;

@Deprecated
public class Simulation {
	
	/**
	 * rayShots and raySurroundingContexts stay the same length only because addEvent is the sole
	 * method that appends to them.
	 */
	private ArrayList<RayShot> rayShots = new ArrayList<RayShot>();
	private ArrayList<RaySurroundingContext> raySurroundingContexts = new ArrayList<RaySurroundingContext>();
	private Sensor sensor;
	private Point3f startingPoint;
	private int xIndex;
	private int yIndex;
	
	public Simulation(Sensor sensor, Ray initialRay, int x, int y){
		this.sensor = sensor;
		this.startingPoint = (initialRay.getLineSupport().getOrigin());
		this.xIndex = x;
		this.yIndex = y;
	}
	
	public void addEvent(RayShot rayShot, RaySurroundingContext context){
		this.rayShots.add(rayShot);
		this.raySurroundingContexts.add(context);
	}
	
	public int getIterationNumber(){
		return rayShots.size();
	}
	
	/**
	 * iter must be at least 0 and below getIterationNumber(), or ArrayList throws
	 * IndexOutOfBoundsException; the same bound applies to getRaySurroundingContext.
	 */
	public RayShot getRayShot(int iter){
		return this.rayShots.get(iter);
	}
	
	public RaySurroundingContext getRaySurroundingContext(int iter){
		return this.raySurroundingContexts.get(iter);
	}
	
	public Sensor getSensor(){
		return this.sensor;
	}
	
	public Point3f getStartingPoint(){
		return this.startingPoint;
	}
	
	public int getX(){
		return this.xIndex;
	}
	
	public int getY(){
		return this.yIndex;
	}

}
