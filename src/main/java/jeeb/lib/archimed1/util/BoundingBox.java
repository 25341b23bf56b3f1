package jeeb.lib.archimed1.util;

import java.io.Serializable;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class BoundingBox implements Serializable {

    public Point3f min, max;

    /**
     * Inverted extremes make the box empty, so the first update sets both corners to that point.
     */
    public BoundingBox() {
        min = new Point3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
        max = new Point3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
    }

    /**
     * Keeps the given points themselves, so update and translateBB also change the caller's
     * objects.
     */
    public BoundingBox(Point3f inf, Point3f sup) {
        min = inf;
        max = sup;
    }

    /**
     * Copies pts[0], so the box owns its corners; an empty array throws.
     */
    public BoundingBox(Point3f[] pts) {
        min = new Point3f(pts[0]);
        max = new Point3f(pts[0]);
        for (int p = 0; p < pts.length; p++) {
            min.setX(Math.min(min.x, pts[p].x));
            min.setY(Math.min(min.y, pts[p].y));
            min.setZ(Math.min(min.z, pts[p].z));
            max.setX(Math.max(max.x, pts[p].x));
            max.setY(Math.max(max.y, pts[p].y));
            max.setZ(Math.max(max.z, pts[p].z));
        }
    }

    public Point3f getMin() {
        return min;
    }

    public Point3f getMax() {
        return max;
    }

    public void setMin(Point3f p) {
        min = p;
    }

    public void setMax(Point3f p) {
        max = p;
    }

    public void update(Point3f p) {
        min.setX(Math.min(min.getX(), p.x));
        min.setY(Math.min(min.getY(), p.y));
        min.setZ(Math.min(min.getZ(), p.z));
        max.setX(Math.max(max.getX(), p.x));
        max.setY(Math.max(max.getY(), p.y));
        max.setZ(Math.max(max.getZ(), p.z));
    }

    public void translateBB(float x, float y, float z) {
        getMax().add(new Vector3f(x, y, z));
        getMin().add(new Vector3f(x, y, z));
    }

    @Override
    public String toString() {
        return "BoundingBox " + getMin() + " " + getMax();
    }
}
