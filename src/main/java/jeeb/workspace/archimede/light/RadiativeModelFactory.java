package jeeb.workspace.archimede.light;

/**
 * Builds a radiative model from the name shown in RadiativeModelGui.
 */
public class RadiativeModelFactory {

	/**
	 * "Lambertian" gives a LambertianModel (0, 0) to edit; any other name, a NoModel.
	 */
	public static RadiativeModel getModel(String name) {
		if ("Lambertian".equals(name)) return new LambertianModel(0f, 0f);
		return new NoModel();
	}

}
