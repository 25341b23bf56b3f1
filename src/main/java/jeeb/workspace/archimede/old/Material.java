package jeeb.workspace.archimede.old;

/**
 * A material of a species, as read from a .dta file: its name, identifier and symbol (shape), its
 * radiative model, its illumination model and its mesh.
 */
public class Material {

	public String name;
	public int ident;
	public String shapeName;
	public Model radModel;
	public IlluminationModel IllumModel = new IlluminationModel();
	public Mesh mesh;

	public String toString() {
		return "Material " + name + " (" + ident + ", " + shapeName + ")";
	}

}
