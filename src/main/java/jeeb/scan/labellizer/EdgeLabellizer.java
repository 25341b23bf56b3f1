package jeeb.scan.labellizer;

import jeeb.scan.app.Edge;

/**
 * A named numeric label of the edges of a Topology (e.g. a column of a skeleton file), with the
 * range of its values. The EdgeSketcher colours the edges by one of them.
 */
public class EdgeLabellizer {

	private String name;
	private boolean labelInteger;
	private float min = Float.MAX_VALUE;
	private float max = -Float.MAX_VALUE;

	public EdgeLabellizer(String name, boolean labelInteger) {
		this.name = name;
		this.labelInteger = labelInteger;
	}

	/**
	 * Sets this label on the edge and widens the range to its value.
	 */
	public void label(Edge edge, float value) {
		edge.setLabel(name, value);
		min = Math.min(min, value);
		max = Math.max(max, value);
	}

	public String getName() { return name; }

	public boolean isLabelInteger() { return labelInteger; }

	public float getMin() { return min; }

	public float getMax() { return max; }

	@Override
	public String toString() { return name; }

}
