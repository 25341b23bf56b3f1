/*
 * Wraps a Shape3D together with a plant, a material index, a name, a material and a bag, and
 * passes every geometric transformation straight to that shape. The transform methods change the
 * shape in place and return the shape's own result cast to Shape3D, not this Organ, so chained
 * calls continue on the shape.
 */
package jeeb.workspace.archimede.old;

import jeeb.workspace.archimede.scene.Plant;

import jeeb.workspace.sunrapp.util.Point3D;
import jeeb.workspace.sunrapp.util.Vecteur3D;
public class Organ implements Transformable {

	public Bag bag;
    public Shape3D shape;   // faceted geometry
   	 private int matIndex;
   	public String name;
   	public Material material;
    
    
    public Organ() {}

    public Organ(Shape3D shp) {
    	shape = shp;
    }

    /**
     * Copies only the plant, the material index and the shape reference; the shape is shared, so
     * transforming either organ moves both, and name, bag and material stay null.
     */
    public Organ(Organ organ) {
    	this.plant = organ.plant;
    	this.matIndex = organ.matIndex;
    	this.shape = organ.shape;
    }
    

    public void setShape(Shape3D shp) {
    	shape = shp;
    }
    
    public void setIndex(int index) {
    	matIndex = index;
    }

    public int getIndex() {
    	return matIndex;
    }
    

    /**
     * Each transform needs a non-null shape and fails with a cast error if the shape returns
     * something other than a Shape3D.
     */
    @Override
    public Transformable reScale(float scale)
    {
		return (Shape3D)shape.reScale(scale);
    }
	
    @Override
    public Transformable rotate(float angle, Point3D axis)
    {
      return (Shape3D)shape.rotate(angle, axis);
    }
      
	/**
	* @see Transformable#rotateAxisX(float)
	*/
    @Override
    public Transformable rotateAxisX(float angle)
    {
	      return (Shape3D)shape.rotateAxisX(angle);
    }
        
    @Override
    public Transformable rotateAxisY(float angle)
    {
	      return (Shape3D)shape.rotateAxisY(angle);
    }
  
    @Override
    public Transformable rotateAxisZ(float angle)
    {
      return (Shape3D)shape.rotateAxisZ(angle);
    }
  
    @Override
    public Transformable translate(float x, float y, float z)
    {
    	return (Shape3D)shape.translate(x,y,z);
    }
    
    @Override
    public Transformable translate(Point3D translation)
    {
    	return (Shape3D)shape.translate(translation);
    }
  
    @Override
    public Transformable translate(Vecteur3D translation)
    {
    	return (Shape3D)shape.translate(translation);
    }

    public Plant plant;

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Plant getPlant() {
		return this.plant;
	}


	public String getName() {
		return name;
	}

	@Override
	public Transformable rotateTrigoAxisX(float angle) {
		return null;
	}

}
