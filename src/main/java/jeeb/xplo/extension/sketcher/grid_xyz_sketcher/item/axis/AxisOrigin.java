package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis;

/**
 * Where the base position lies along an axis of the grid: at its start, at its end, or in its middle.
 * Each constant has a name, shown in the combo boxes of the grid panel and read back from them.
 */
public enum AxisOrigin {
	MINIMUM_BOUND("Minimum"),
	MAXIMUM_BOUND("Maximum"),
	CENTERED("Centered");

	private String name;

	private AxisOrigin(String name) {
		this.name = name;
	}

	public String getAxisOriginName() {
		return name;
	}

	/**
	 * @return the constant with the given name.
	 * @throws IllegalArgumentException if no constant has this name.
	 */
	public static AxisOrigin getAxisOrigin(String name) {
		for (AxisOrigin c : values()) {
			if (c.name.equals(name))
				return c;
		}
		throw new IllegalArgumentException("Unknown AxisOrigin name : " + name);
	}

	/**
	 * @return the names of the constants, in their order.
	 */
	public static String[] getNames() {
		AxisOrigin[] v = values();
		String[] names = new String[v.length];
		for (int i = 0; i < v.length; i++)
			names[i] = v[i].name;
		return names;
	}

}
