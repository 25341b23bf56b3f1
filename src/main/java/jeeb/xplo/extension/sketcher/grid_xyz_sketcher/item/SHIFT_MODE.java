package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item;

/**
 * How a grid plane is moved along its normal from its base position: by half the grid side one way (MAXIMUM) or the other (MINIMUM), or not at all (CENTERED).
 * Each constant has a name, shown in the combo boxes of the grid panel and read back from them.
 */
public enum SHIFT_MODE {
	CENTERED("Centered"),
	MINIMUM("Minimum"),
	MAXIMUM("Maximum");

	private String name;

	private SHIFT_MODE(String name) {
		this.name = name;
	}

	public String getShifModeName() {
		return name;
	}

	/**
	 * @return the constant with the given name.
	 * @throws IllegalArgumentException if no constant has this name.
	 */
	public static SHIFT_MODE getShifModeMODE(String name) {
		for (SHIFT_MODE c : values()) {
			if (c.name.equals(name))
				return c;
		}
		throw new IllegalArgumentException("Unknown SHIFT_MODE name : " + name);
	}

	/**
	 * @return the names of the constants, in their order.
	 */
	public static String[] getNames() {
		SHIFT_MODE[] v = values();
		String[] names = new String[v.length];
		for (int i = 0; i < v.length; i++)
			names[i] = v[i].name;
		return names;
	}

}
