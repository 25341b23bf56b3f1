/*
 * Base for transformable shapes that carry a material; bounding box and area throw
 * UnsupportedOperationException unless a subclass overrides them.
 */
package jeeb.workspace.archimede.geom;

import javax.vecmath.Point3f;

import jeeb.workspace.archimede.old.Material;

public abstract class Shape3D implements Transformable{
	
	Shape3D shape;
	
	Material mat;
	
	public BoundingBox getBoundingBox(){
		throw new UnsupportedOperationException("no bounding box for " + getClass().getSimpleName());
	}
	
	/**
	 * Wraps getBoundingBox in a fresh box with copied corners, so a subclass that overrides only
	 * getBoundingBox gets this method too.
	 */
	public BoundingBox getBBox() {
		BoundingBox bbOld=getBoundingBox();
		return new BoundingBox(new Point3f(bbOld.min.x,bbOld.min.y,bbOld.min.z),new Point3f(bbOld.max.x,bbOld.max.y,bbOld.max.z));
	}

	public void setMaterial(Material mat){
		this.mat=mat;
	}

	public Material getMaterial(){
		return mat;
	}
	
	public float getArea(){
		throw new UnsupportedOperationException("no area for " + getClass().getSimpleName());
	}

}
