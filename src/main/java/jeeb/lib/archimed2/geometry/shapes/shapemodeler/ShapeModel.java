/*
 * Base class for shape models that are cut at a height, fitted into a box and turned into a Mesh.
 * The helpers change mesh points in place: they scale x by width, y by depth and z by height, or
 * they add an offset.
 */
package jeeb.lib.archimed2.geometry.shapes.shapemodeler;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public abstract class ShapeModel
{
	public abstract Mesh getMesh();
	
	public abstract void cutAbove(float cutHeight);
	public abstract void cutBelow(float cutHeight);
	public abstract void fitInBoundingBox(BoundingBox3f bb);
	
	public void extendMesh(Mesh mesh,float height,float width,float depth)
	{
		for (Point3f pt:mesh.getPoints())
		{
			pt.x*=width;
			pt.y*=depth;
			pt.z*=height;
		}
	}
	
	public void extendMesh(float height,float width,float depth)
	{
		// These helpers change whatever getMesh returns, so a subclass whose getMesh rebuilds the
		// mesh must override them, as RevolutionShape does.
		Mesh mesh=this.getMesh();
		for (Point3f pt:mesh.getPoints())
		{
			pt.x*=width;
			pt.y*=depth;
			pt.z*=height;
		}
	}
	
	public void translateMesh(Mesh mesh,Point3f position)
	{
		for (Point3f pt:mesh.getPoints())
			pt.add(position);
	}
	
	public void translateMesh(Point3f position)
	{
		for (Point3f pt:this.getMesh().getPoints())
			pt.add(position);
	}
}
