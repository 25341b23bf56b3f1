package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item;

/**
 * Where the grids are centred: on the origin, or on the first selected item.
 * Each constant has a name, shown in the combo boxes of the grid panel and read back from them.
 */
public enum CENTERING_MODE {
	ORIGIN("Origin"),
	SELECTION("Selection");

	private String name;

	private CENTERING_MODE(String name) {
		this.name = name;
	}

	public String getCentringModeName() {
		return name;
	}

	/**
	 * @return the constant with the given name.
	 * @throws IllegalArgumentException if no constant has this name.
	 */
	public static CENTERING_MODE getCentringMODE(String name) {
		for (CENTERING_MODE c : values()) {
			if (c.name.equals(name))
				return c;
		}
		throw new IllegalArgumentException("Unknown CENTERING_MODE name : " + name);
	}

	/**
	 * @return the names of the constants, in their order.
	 */
	public static String[] getNames() {
		CENTERING_MODE[] v = values();
		String[] names = new String[v.length];
		for (int i = 0; i < v.length; i++)
			names[i] = v[i].name;
		return names;
	}

}
