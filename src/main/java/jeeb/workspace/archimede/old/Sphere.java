/*
 * Models a sphere as a float radius and a Point3D centre, with the Shape3D transforms and several
 * tests against a segment. Each transform returns this same object: translations and rotations
 * move only the centre, and rescaling changes only the radius. The segment tests find the
 * parameter u of the point on the segment's line closest to the centre, then check that point's
 * distance when u lies inside the segment, or the two endpoints when it does not.
 * firstIntersectionSegment instead solves the line–sphere quadratic to return where the line first
 * enters the sphere.
 */
package jeeb.workspace.archimede.old;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import jeeb.workspace.archimede.geom.DotProduct;

import jeeb.workspace.sunrapp.util.Point3D;
import jeeb.workspace.sunrapp.util.Vecteur3D;
public class Sphere extends Shape3D{

    /**
     * Stays 0 after the no-argument constructor until setRadius or reScale changes it.
     */
    private float radius;
    private Point3D centre;

    public Sphere() {
        this.centre = new Point3D();
    }

    public Sphere(float radius) {
        this.radius = radius;
        this.centre = new Point3D();
    }

    public Sphere(Sphere sphere) {
        this.radius = sphere.radius;
        this.centre = new Point3D(sphere.centre);
    }

    public Sphere(float radius, Point3D centre) {
        this.radius = radius;
        this.centre = new Point3D(centre);
    }


    public float getRadius() {
        return radius;
    }

    /**
     * Returns the stored object itself, so changing its fields moves this sphere.
     */
    public Point3D getCentre() {
        return centre;
    }

    /**
     * Scales the radius only, so the sphere grows or shrinks about its own centre.
     */
    @Override
    public Transformable reScale(float factor) {
        radius *= factor;
        return this;
    }

    /**
     * Changes the centre's fields in place, unlike the two overloads below, which assign the
     * result of add to centre.
     */
    @Override
    public Sphere translate(float dx, float dy, float dz) {
        centre.x += dx;
        centre.y += dy;
        centre.z += dz;
        return this;
    }

    @Override
    public Sphere translate(Point3D translation) {
        centre = centre.add(translation);
        return this;
    }

    @Override
    public Sphere translate(Vecteur3D translation) {
        centre = centre.add(translation.getPoint());
        return this;
    }

    /**
     * Only the centre is rotated, because a sphere's shape does not change under rotation.
     */
    @Override
    public Transformable rotate(float angle, Point3D axis) {
        centre.rotateAxis(angle, axis);
        return this;
    }

    @Override
    public Transformable rotateAxisX(float angle) {
        centre.rotateAxisX(angle);
        return this;
    }

    @Override
    public Transformable rotateAxisY(float angle) {
        centre.rotateAxisY(angle);
        return this;
    }

    @Override
    public Transformable rotateAxisZ(float angle) {
        centre.rotateAxisZ(angle);
        return this;
    }

    /**
     * The box starts as the single point centre and is widened by radius on each axis; for
     * example, centre (1,2,3) and radius 2 give min (-1,0,1) and max (3,4,5).
     */
    @Override
    public jeeb.workspace.archimede.geom.BoundingBox getBoundingBox() {
        jeeb.workspace.archimede.geom.BoundingBox BB = new jeeb.workspace.archimede.geom.BoundingBox(centre, centre);
        BB.min.sub(new Point3f(radius, radius, radius));
        BB.max.add(new Point3f(radius, radius, radius));
        return BB;
    }

    /*****************************************************************
     *      Test d'intersection avec un segment :
     *
     * Soient I1 et I2 les deux intersections possibles de la droite (I) passant
     * par les extrémités du segment avec la sphère.
     * Soit u, le paramètre de la représentation paramétrique de la droite (I).
     * On peut connaître u pour lequel CI1 est perpendiculaire à I1I2, grâce à la
     * relation :
     *                  u = I1C.I1I2 / I1I2²
     * Selon la valeur de u, on déduit la position de C par rapport à l'intervalle
     * I1, I2.
     *
     *
     *****************************************************************/
    public boolean intersectSegment(Point3D start, Point3D end) {
        boolean inters = false;
        float x12 = end.x - start.x;
        float y12 = end.y - start.y;
        float z12 = end.z - start.z;
        float x1c = centre.x - start.x;
        float y1c = centre.y - start.y;
        float z1c = centre.z - start.z;
        float u = x1c * x12 + y1c * y12 + z1c * z12;
        float dist12 = x12 * x12 + y12 * y12 + z12 * z12;
        // u = (C-S)·(E-S)/|E-S|² places the closest point at S + u(E-S); for example, S (0,0,0), E
        // (10,0,0) and C (5,3,0) give u = 50/100 = 0.5.
        u /= dist12;
        // When u is outside [0,1], the closest point of the segment is an endpoint, so only the
        // endpoints are tested, each with a strict less-than.
        if (u < 0 || u > 1) {
            float d1c = x1c * x1c + y1c * y1c + z1c * z1c;
            if (d1c < radius * radius) {
                inters = true;
            } else {
                float x2c = centre.x - end.x;
                float y2c = centre.y - end.y;
                float z2c = centre.z - end.z;
                float d2c = x2c * x2c + y2c * y2c + z2c * z2c;
                if (d2c < radius * radius) {
                    inters = true;
                }
            }
        } else {
            // Builds S + u(E-S) and subtracts the centre; for the example this gives (0,-3,0), at
            // distance 3.
            Point3D nearest = new Point3D(start.x, start.y, start.z);
            nearest.x += x12 * u;
            nearest.y += y12 * u;
            nearest.z += z12 * u;
            nearest.x -= centre.x;
            nearest.y -= centre.y;
            nearest.z -= centre.z;
            float dist = nearest.x * nearest.x + nearest.y * nearest.y + nearest.z * nearest.z;
            dist = (float) Math.sqrt(dist);
            // Uses the true distance and <=, so a segment that only touches the surface counts as
            // a hit.
            if (dist <= radius) {
                inters = true;
            }
        }
        return inters;
    }

    /**
     *  Un calcul trés accéléré pour connaître s'il y a intersection ou non !
     */
    public boolean doesIntersectSegment(Point3D p1, Point3D p2){
        Vecteur3D v12 = new Vecteur3D(p2.minus(p1));
        Vecteur3D v1c = new Vecteur3D(centre.minus(p1));
        float a = v12.dotProduct(v12);
        float b = -2.0f * v1c.dotProduct(v12);
        // u = -b/(2a) is the same parameter as in intersectSegment; comparing squared distances
        // here avoids the square root.
        float u = -b/(2.0f*a);
        float radius2 = radius*radius;

        // u equal to exactly 0 or 1 falls to the endpoint branch, where a point lying exactly on
        // the surface does not count.
        if(u > 0 && u < 1){
            Point3D nearest = new Point3D(p1);
            nearest = nearest.add(v12.getPoint().multiply(u));
            nearest = nearest.minus(centre);
            float dist2 = nearest.x * nearest.x + nearest.y * nearest.y + nearest.z * nearest.z;
            if(dist2 <= radius2)
                return true;
            else return false;            
        } else {
            if(v1c.dotProduct(v1c) < radius2)
                return true;
            else {
                Vecteur3D v2c= new Vecteur3D(centre.minus(p2));
                if(v2c.dotProduct(v2c) < radius2)
                    return true;
                else return false;
            }
        }
    }

    /**
     * Same test as the Point3D overload in double precision, except that radius2 is still
     * multiplied in float before it is widened.
     */
    public boolean doesIntersectSegment(Point3d p1, Point3d p2){
        Point3d v12 = new Point3d(p2);
        v12.sub(p1);
        Point3d v1c = new Point3d(centre.x, centre.y, centre.z);
        v1c.sub(p1);
        double a = DotProduct.dotPro(v12, v12);
        double b = -2.0D * DotProduct.dotPro(v1c, v12);
        double u = -b/(2.0D*a);
        double radius2 = radius*radius;

        if(u > 0.0D && u < 1.0D){
            // Builds v12·u + p1 - centre, the offset from the centre to the closest point.
            Point3d nearest = new Point3d(v12);
            nearest.scale(u);
            nearest.add(p1);
            nearest.sub(new Point3d(centre.x, centre.y, centre.z));
            double dist2 = nearest.x * nearest.x + nearest.y * nearest.y + nearest.z * nearest.z;
            if(dist2 <= radius2)
                return true;
            else return false;            
        } else {
            if(DotProduct.dotPro(v1c, v1c) < radius2)
                return true;
            else {
                Point3d v2c= new Point3d(centre.x, centre.y, centre.z);
                v2c.sub(p2);
                if(DotProduct.dotPro(v2c, v2c) < radius2)
                    return true;
                else return false;
            }
        }
    }

    public boolean doesIntersectSegment(Point3f start, Point3f end){
        // Widens both points to Point3d and uses the double-precision test.
        return doesIntersectSegment(new Point3d(start), new Point3d(end));
    }


    /**
     *  Plus qu'une intersection, c'est la m'duse du strawball, ou l'intersection de
     * l'axe sur lequel est le strawball, avec la sphere que je cherche !
     */
    public Point3D firstIntersectionSegment(Point3D start, Point3D end) {

        Vecteur3D v12 = new Vecteur3D(end.minus(start));
        Vecteur3D v1c = new Vecteur3D(centre.minus(start));
        float a = v12.dotProduct(v12);
        // a is zero when start equals end; returning null here avoids dividing by zero below.
        if(a == 0)
            return null;
        float b = -2.0F * v1c.dotProduct(v12);
        float U = -b/(2.0F*a);
        Point3D inters = new Point3D(0,0,0);

        float radius2 = radius * radius;
        // c expands to |C-S|² - r², so a t² + b t + c = 0 holds where the point start +
        // t(end-start) lies on the sphere.
        float c = (centre.x * centre.x) + (centre.y * centre.y) + (centre.z * centre.z)
                + (start.x * start.x) + (start.y * start.y) + (start.z * start.z)
                - (2 * ((centre.x * start.x) + (centre.y * start.y) + (centre.z * start.z))) - radius2;
        double delta = (double)(b*b - 4*a*c);
        if(delta < 0)
            return null;
        // The smaller root is the first crossing along start→end; for example, start (0,0,0), end
        // (10,0,0), centre (5,0,0) and radius 2 give a=100, b=-100, c=21, delta=1600 and t=0.3,
        // which is the point (3,0,0).
        double distance = (-b - Math.sqrt(delta)) / (2*a);
        // A negative first root means start is inside the sphere or the sphere lies behind start;
        // t is not capped at 1, so the point returned can lie past end.
        if(distance < 0)
            return null;
        inters = start.add(v12.getPoint().multiply((float)distance));

        return inters;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Stores the given reference as it is, so translate(float, float, float) later moves the
     * caller's object too.
     */
    public void setCentre(Point3D centre) {
        this.centre = centre;
    }

    /**
     * Returns the sphere unchanged.
     */
    @Override
    public Transformable rotateTrigoAxisX(float angle) {
        return this;
    }

}
