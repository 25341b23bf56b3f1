/*
 * Represents one plant for display only. It holds an id, species, position, rotation, age, height
 * and a fixed dbh of 1, and derives a box around its base from dbh and height. Loaders create
 * plants with a height of 0 and then place them with setXYZ. The scene copies plants with copy,
 * which also duplicates the box vertices so each clone can be changed on its own.
 */
package jeeb.simeo.module.digiplante01.model;

import java.awt.Color;
import java.io.Serializable;

import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.util.Log;
import jeeb.lib.util.Namable;
import jeeb.lib.util.Vertex3d;

/**
 * Just a tree to show in Jeeb. No calculations.
 */
public class Dig01Plant 
		implements SketchSceneElement, Namable, Cloneable, Serializable {

	private int id;
	private String name;
	/**
	 * Coordinates and twists start at 0, and the setters ignore NaN components.
	 */
	private double x, y, z;
	private double xTwist, yTwist, zTwist;
	private Vertex3d relativeMin;
	private Vertex3d relativeMax;
	private int age;
	private double dbh;
	private double height;
	private String speciesName;
	
	public Dig01Plant (int id, String speciesName, int age, double height) {
		this.id = id;
		this.name = null;
		
		this.x = 0d;
		this.y = 0d;
		this.z = 0d;
		
		this.xTwist = 0d;
		this.yTwist = 0d;
		this.zTwist = 0d;

		this.age = age;
		this.dbh = 1d;
		this.height = height;

		// Must follow the assignment of dbh and height, because the box is computed from them.
		updateBoundingBox ();
	
		this.speciesName = speciesName;

	}

	/**
	 * Computes the bounding box of the tree based on height and
	 * dbh.
	 */
	private void updateBoundingBox () {
		// With dbh 1 and height 0, the box runs from (-1, -1, 0) to (1, 1, 0), a flat square
		// around the plant base.
		double minX = -dbh, minY = -dbh;  // dbh as radius
		double maxX = dbh, maxY = dbh;
		double minZ = 0d;
		double maxZ = height;
		this.relativeMin = new Vertex3d (minX, minY, minZ);
		this.relativeMax = new Vertex3d (maxX, maxY, maxZ);
	}
	public int getId () {  return id;  }
	
	@Override
	public String getName() {
		// An explicit name wins. Otherwise the name is built from species and id, e.g. species
		// "Unspecified" and id 3 give "Unspecified id: 3".
		if (name != null) return name;
		StringBuffer b = new StringBuffer ();
		b.append (speciesName);
		b.append (" id: ");
		b.append (getId ());
		return b.toString ();
	}

	public double [] getXYZ () {
		return new double[] {x, y, z};
	}

	public double [] getXYZTwist () {
		return new double[] {xTwist, yTwist, zTwist};
	}

	public Vertex3d[] getRelativeMinMax () {
		return new Vertex3d[] {relativeMin, relativeMax};
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setXYZ (double x, double y, double z) {
		// A NaN leaves that coordinate unchanged: setXYZ (5, NaN, 0) changes x and z only.
		if (!Double.isNaN (x)) this.x = x;
		if (!Double.isNaN (y)) this.y = y;
		if (!Double.isNaN (z)) this.z = z;
	}

	public void setXYZTwist (double xTwist, double yTwist, double zTwist) {
		if (!Double.isNaN (xTwist)) this.xTwist = xTwist;
		if (!Double.isNaN (yTwist)) this.yTwist = yTwist;
		if (!Double.isNaN (zTwist)) this.zTwist = zTwist;
	}

	public void setRelativeMinMax (Vertex3d relativeMin, Vertex3d relativeMax) {
		this.relativeMin = relativeMin;
		this.relativeMax = relativeMax;
	}

	/**
	 * Any object that is not a plant sorts first (-1). Plants are ordered by id difference, e.g.
	 * ids 7 and 4 give 3.
	 */
	public int compareTo (Object o) {
		if (!(o instanceof Dig01Plant)) return -1;
		return this.getId ()-((Dig01Plant) o).getId ();
	}
	
	// Information methods
	//
	public String getSpeciesName () {  return speciesName;  }
	public int getAge () {  return age;  }
	public double getDbh () {  return dbh;  }
	public double getHeight () {  return height;  }
	public double getCrownBaseHeight () {  return 0d;  }
	public double getCrownRadius () {  return 0d;  }
	public Color getCrownColor () {  return Color.BLUE;  }
	public int getCrownType () {  return 2;  }
	
	
	/**
	 * Clones the tree, with a deep copy of the bounding box.
	 */
	@Override
	public Object clone () {
		try {
		Dig01Plant copy = (Dig01Plant) super.clone ();
		
		// Deep cloning for attributes which need it
		copy.relativeMin = this.relativeMin.copy ();
		// The other fields are primitives or Strings, which the shallow clone can share.
		copy.relativeMax = this.relativeMax.copy ();
		
		return copy;
		} catch (Exception e) 	{
			Log.println (Log.ERROR, "Dig01Plant ()", "Error while cloning Dig01Plant", e);
			// A failed clone is logged and yields null, so copy can return null.
			return null;
		}
	}
	
	/**
	 * Returns a clone of this.
	 * To be invoked on an existing tree T.
	 */
	public Dig01Plant copy () {
		return (Dig01Plant) this.clone ();
	}
	
	@Override
	public String toString () {
		return this.getName();
	}
	
	
}
