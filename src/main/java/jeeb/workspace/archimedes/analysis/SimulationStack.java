/*
 * Holds an ordered list of ray and ray-shot pairs, each wrapped in the inner Stack holder; add
 * appends a pair and get returns the pair at a zero-based position in insertion order.
 */
package jeeb.workspace.archimedes.analysis;

import java.util.ArrayList;

import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayShot;

@Deprecated
public class SimulationStack {
	
	public class Stack{
		private Ray ray;
		private RayShot rayShot;
		
		public Stack(Ray ray, RayShot rayShot){
			this.ray = ray;
			this.rayShot = rayShot;
		}
		
		public Ray getRay(){
			return this.ray;
		}
		
		public RayShot getRayShot(){
			return this.rayShot;
		}
	}
	
	private ArrayList<Stack> stack;
	
	public SimulationStack(){
		this.stack = new ArrayList<Stack>();
	}
	
	public void add(Ray ray, RayShot rayShot){
		this.stack.add(new Stack(ray, rayShot));
	}
	
	/**
	 * i must be below the number of add calls made so far, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public Stack get(int i){
		return this.stack.get(i);
	}

}
