/*
 * Holds a circle in space as its centre coordinates, its radius and the normal of its plane, with
 * no setters; getArea derives πr² from the radius, for example about 12.57 for radius 2.
 */
package jeeb.scan.app;

import javax.vecmath.Vector3d;

public class Circle3D {

  private double x;
  private double y;
  private double z;
  private double radius;
  private Vector3d normal;

  public Circle3D(double x, double y, double z, double radius, Vector3d normal) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.radius = radius;
    this.normal = normal;
  }

  public double getX() { return x; }
  public double getY() { return y; }
  public double getZ() { return z; }
  public double getRadius() { return radius; }
  public Vector3d getNormal() { return normal; }
  public double getArea() { return Math.PI*radius*radius; }

}
