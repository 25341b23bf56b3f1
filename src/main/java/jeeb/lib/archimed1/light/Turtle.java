package jeeb.lib.archimed1.light;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.util.Colouring;
import jeeb.lib.archimed1.util.HullMesh;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.util.TicketDispenser;

/**
 * Sky directions of a turtle: the 12 vertices of an icosahedron (one at the zenith, five at 26.57
 * degrees elevation), refined scale times by adding the normalized centre of each face of their
 * hull. The upward directions number 6, 16, 46, 136 and 406 for scales 0 to 4.
 */
public class Turtle {

	public Vector3f[] directions;

	/**
	 * The standard 46 upward directions.
	 */
	public Turtle() {
		this(2, true);
	}

	/**
	 * @param scale 0 to 4
	 * @param upward true keeps only the directions above the horizon
	 */
	public Turtle(int scale, boolean upward) {
		List<Point3f> points = buildPoints(scale);
		List<Vector3f> dirs = new ArrayList<Vector3f>();
		for (Point3f p : points) {
			if (!upward || p.z > 1e-4f) {
				Vector3f d = new Vector3f(p);
				d.normalize();
				dirs.add(d);
			}
		}
		directions = dirs.toArray(new Vector3f[dirs.size()]);
	}

	/**
	 * The points of the refined turtle on the unit sphere, upward and downward.
	 */
	public static List<Point3f> buildPoints(int scale) {
		float[] elev6 = {90, 26.57f, 26.57f, 26.57f, 26.57f, 26.57f};
		float[] azimut6 = {0, 180, 252, 324, 36, 108};
		List<Point3f> points = new ArrayList<Point3f>();
		for (int d = 0; d < 6; d++) {
			double e = Math.toRadians(elev6[d]);
			double a = Math.toRadians(azimut6[d] + 180);
			float x = (float) (Math.cos(e) * Math.sin(a));
			float y = (float) (Math.cos(e) * Math.cos(a));
			float z = (float) Math.sin(e);
			points.add(new Point3f(x, y, z));
			points.add(new Point3f(-x, -y, -z));
		}
		for (int s = 0; s < scale; s++) {
			int[][] faces = HullMesh.hullFaces(points);
			List<Point3f> added = new ArrayList<Point3f>();
			for (int[] f : faces) {
				Vector3f c = new Vector3f();
				for (int i : f) {
					c.add(points.get(i));
				}
				c.normalize();
				added.add(new Point3f(c));
			}
			points.addAll(added);
		}
		return points;
	}

	/**
	 * The sky sectors of a turtle of the given scale, one node per direction (ids 1..n in the order
	 * of the directions), each the fan of the faces of the next finer turtle around its direction,
	 * on a dome of radius 100, coloured along the rainbow.
	 */
	public GeometryWithAttribute getSectorsGwa(int scale, boolean onlyUpward) {
		List<Point3f> points1 = buildPoints(scale);
		List<Point3f> points2 = buildPoints(scale + 1);
		int[][] faces = HullMesh.hullFaces(points2);
		Point3f[] pts = new Point3f[points2.size()];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = new Point3f(points2.get(i));
		}
		List<int[][]> sectors = new ArrayList<int[][]>();
		for (int p = 0; p < points1.size(); p++) {
			TreeSet<Integer> neighbours = new TreeSet<Integer>();
			List<int[]> fan = new ArrayList<int[]>();
			for (int[] f : faces) {
				if (f[0] == p || f[1] == p || f[2] == p) {
					fan.add(f);
					for (int v : f) {
						if (v != p) neighbours.add(v);
					}
				}
			}
			sectors.add(fan.toArray(new int[fan.size()][]));
			// the sector centre is brought to the mean of its neighbours
			Vector3f c = new Vector3f();
			for (int v : neighbours) {
				c.add(points2.get(v));
			}
			c.scale(1f / neighbours.size());
			pts[p] = new Point3f(c);
		}
		for (Point3f pt : pts) {
			pt.scale(100);
		}
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		TicketDispenser ids = new TicketDispenser();
		int nbSectors = 0;
		for (int p = 0; p < points1.size(); p++) {
			if (onlyUpward && points1.get(p).z <= 1e-4f) continue;
			SimpleMesh sector = new SimpleMesh(pts, sectors.get(p));
			sector.computeNormals();
			sector.reverseNormals();
			gwa.addNode(ids.getNext(), "sector", sector);
			nbSectors++;
		}
		for (int s = 0; s < nbSectors; s++) {
			Color col = Colouring.rainbow((float) s / nbSectors);
			gwa.setAttribute(s + 1, "Color", col);
			gwa.setAttribute(s + 1, "Name", "sector" + s);
		}
		return gwa;
	}
}
