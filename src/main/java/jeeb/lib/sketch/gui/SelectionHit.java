package jeeb.lib.sketch.gui;

/**
 * An item picked in a Panel3D, with its depth in the picking (0 near, 1 far). Hits sort by depth,
 * the nearest first.
 */
public class SelectionHit implements Comparable<SelectionHit> {

	private Object subject;
	private double zMin;
	private double zMax;

	public SelectionHit(Object subject, double zMin, double zMax) {
		this.subject = subject;
		this.zMin = zMin;
		this.zMax = zMax;
	}

	public Object getSubject() {
		return subject;
	}

	public double getZMin() {
		return zMin;
	}

	public double getZMax() {
		return zMax;
	}

	@Override
	public int compareTo(SelectionHit o) {
		int c = Double.compare(zMin, o.zMin);
		if (c != 0) {
			return c;
		}
		c = Double.compare(zMax, o.zMax);
		if (c != 0) {
			return c;
		}
		return Integer.compare(System.identityHashCode(subject), System.identityHashCode(o.subject));
	}

	@Override
	public String toString() {
		return "SelectionHit " + subject + " z=" + zMin;
	}
}
