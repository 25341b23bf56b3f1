/*
 * Abstract base for shapes that answer line intersection queries and can be transformed;
 * subclasses implement the three queries, and clone gives a shallow copy through Object.clone
 * because the class is Cloneable.
 */
package jeeb.workspace.archimedes.geometry.shapes;

import java.util.ArrayList;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.workspace.archimedes.geometry.LineElement;
import jeeb.workspace.archimedes.geometry.Transformable;

public abstract class Shape implements Transformable, Cloneable {

	public Shape(){
		super();
	}
	
	public abstract boolean isIntersectedBy(LineElement line);

	public abstract ArrayList<Intersection> getIntersections(LineElement line);

	public abstract Intersection getNearestIntersection(LineElement line);
	
	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
}
