package jeeb.scan.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.scene.kernel.ItemType;
import jeeb.lib.util.BBox3d;
import jeeb.scan.sketcher.PointSketcher;

/**
 * A point cloud: the points of a scan file, or a part of them. Sub-scans hold new points of
 * their own.
 */
public class Scan {

	static Class<PointSketcher> preferredSketcherClass = PointSketcher.class;
	public static final ItemType TYPE = new ItemType("Scan", preferredSketcherClass);

	/** The empty scan a ScanModel starts with. */
	public static final Scan DEFAULT_SCAN = new Scan("Scan");

	private String name;
	private List<Point> points = new ArrayList<Point>();

	public Scan(String name) {
		this.name = name;
	}

	public String getName() { return name; }

	public ItemType getType() { return TYPE; }

	/** Adds a point; its id is its rank in the scan. */
	public void addXYZ(float x, float y, float z) {
		points.add(new Point(x, y, z, points.size(), this));
	}

	public int size() { return points.size(); }

	public List<Point> getPoints() { return points; }

	@SuppressWarnings("unchecked")
	public Collection<Item> getItems() {
		Collection<? extends Item> items = points;
		return (Collection<Item>) items;
	}

	public void clear() {
		points.clear();
	}

	public BBox3d getBbox() {
		BBox3d bbox = new BBox3d();
		Point3d p = new Point3d();
		for (Point pt : points) {
			p.set(pt.x, pt.y, pt.z);
			bbox.update(p);
		}
		return bbox;
	}

	/** The mean of the points, the origin for an empty scan. */
	public Point3d computeBarycentre() {
		Point3d b = new Point3d();
		for (Point pt : points) {
			b.x += pt.x;
			b.y += pt.y;
			b.z += pt.z;
		}
		if (!points.isEmpty()) b.scale(1d / points.size());
		return b;
	}

	/**
	 * A scan of at most maxPoints points, taken evenly along this scan.
	 */
	public Scan getSubScan(int maxPoints) {
		Scan sub = new Scan(name);
		int n = points.size();
		if (n <= maxPoints) {
			for (Point p : points) sub.addXYZ(p.x, p.y, p.z);
		} else {
			double step = (double) n / maxPoints;
			for (int i = 0; i < maxPoints; i++) {
				Point p = points.get((int) (i * step));
				sub.addXYZ(p.x, p.y, p.z);
			}
		}
		return sub;
	}

	/**
	 * The points of this scan within the sphere of the given centre and radius.
	 */
	public Scan getSubScan(Point3f centre, float radius) {
		Scan sub = new Scan(name);
		double r2 = (double) radius * radius;
		for (Point p : points) {
			double dx = p.x - centre.x;
			double dy = p.y - centre.y;
			double dz = p.z - centre.z;
			if (dx * dx + dy * dy + dz * dz <= r2) sub.addXYZ(p.x, p.y, p.z);
		}
		return sub;
	}

	@Override
	public String toString() {
		return "Scan " + name + " #points: " + points.size() + " " + getBbox();
	}

}
