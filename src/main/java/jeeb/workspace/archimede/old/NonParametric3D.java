package jeeb.workspace.archimede.old;

import java.util.ArrayList;

import jeeb.workspace.sunrapp.util.Point3D;

/**
 * A shape described by its polygons (faceted geometry).
 */
public abstract class NonParametric3D extends Shape3D {

	/** Number of polygons of the shape. */
	public abstract int getNbPolygons();

	/** The polygon with the given index, null if it has less than 3 points. */
	public abstract Polygon3D getPolygon(int index);

	/** The points of the shape. */
	public abstract ArrayList<Point3D> getPointList();

	/** All the polygons of the shape. */
	public abstract ArrayList<Polygon3D> getPolygons();

}
