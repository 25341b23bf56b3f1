package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis;

/**
 * The side of the grid where the labels of an axis are drawn: LEFT or RIGHT for the ordinate, BOTTOM or TOP for the abscissa.
 * Each constant has a name, shown in the combo boxes of the grid panel and read back from them.
 */
public enum AxisLocation {
	LEFT("Left"),
	RIGHT("Right"),
	TOP("Top"),
	BOTTOM("Bottom");

	private String name;

	private AxisLocation(String name) {
		this.name = name;
	}

	public String getAxisLocationName() {
		return name;
	}

	/**
	 * @return the constant with the given name.
	 * @throws IllegalArgumentException if no constant has this name.
	 */
	public static AxisLocation getAxisLocation(String name) {
		for (AxisLocation c : values()) {
			if (c.name.equals(name))
				return c;
		}
		throw new IllegalArgumentException("Unknown AxisLocation name : " + name);
	}

	/**
	 * @return the names of the constants, in their order.
	 */
	public static String[] getNames() {
		AxisLocation[] v = values();
		String[] names = new String[v.length];
		for (int i = 0; i < v.length; i++)
			names[i] = v[i].name;
		return names;
	}

}
