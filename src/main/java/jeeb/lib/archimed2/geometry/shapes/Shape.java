package jeeb.lib.archimed2.geometry.shapes;

import java.util.ArrayList;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.LineElement;
import jeeb.lib.archimed2.geometry.Transformable;

/*
 * Shape
 *
 * finite: true if the shape is finite, false if the considered part of the shape is infinite, not implemented yet... !!!!!
 */

public abstract class Shape implements Transformable,Cloneable
{
	protected boolean finite=true;

	public boolean isFinite()
	{
		return finite;
	}

	/**
	 * Subclasses test, list, or pick the nearest intersection between this shape and a line
	 * element.
	 */
	public abstract boolean isIntersectedBy(LineElement element);
	public abstract ArrayList<Intersection> getIntersections(LineElement element);
	public abstract Intersection getNearestIntersection(LineElement element);

	/**
	 * Object.clone gives a shallow copy: finite is copied, referenced objects are shared.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{	
		return super.clone();
	}
}
