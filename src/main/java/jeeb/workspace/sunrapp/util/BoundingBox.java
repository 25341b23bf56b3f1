/*
 * Axis-aligned box that grows to enclose every point passed to update and can be shifted by an
 * offset.
 */
package jeeb.workspace.sunrapp.util;

import java.io.Serializable;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class BoundingBox implements Serializable {

  public Point3f min;

  public Point3f max;

  /**
   * Starts inverted, with min at the largest float and max at the most negative one, so the first
   * update sets both corners to that point.
   */
  public BoundingBox() {
    min=new Point3f(Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE);
    max=new Point3f(-Float.MAX_VALUE,-Float.MAX_VALUE,-Float.MAX_VALUE);
  }
  
  public BoundingBox(Point3f min, Point3f max) {
    this.min = min;
    this.max = max;
  }

  public Point3f getMin() {
    return min;
  }

  public Point3f getMax() {
    return max;
  }

  public void setMin(Point3f p) {
    this.min = p;
  }

  public void setMax(Point3f p) {
    this.max = p;
  }

  /**
   * Widens each axis on its own: min (0,0,0), max (1,1,1) and point (2,-1,0.5) give min (0,-1,0)
   * and max (2,1,1).
   */
  public void update(Point3f p) {
    min.setX(Math.min(min.getX(),p.x));
    min.setY(Math.min(min.getY(),p.y));
    min.setZ(Math.min(min.getZ(),p.z));
    max.setX(Math.max(max.getX(),p.x));
    max.setY(Math.max(max.getY(),p.y));
    max.setZ(Math.max(max.getZ(),p.z));
  }

  public void translateBB(float x, float y, float z) {
    getMax().add(new Vector3f(x,y,z));
    getMin().add(new Vector3f(x,y,z));
  }
  
  @Override
  public String toString() {
    return "BoundingBox "+getMin()+" "+getMax();
  }
}
