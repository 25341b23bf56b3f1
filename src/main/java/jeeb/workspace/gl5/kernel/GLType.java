package jeeb.workspace.gl5.kernel;

import jeeb.lib.util.Translator;

/**
 * The organ and structure types of GL5: the organ types of GLOUPS (this class extends its GLType)
 * with the types of the axis structure added: Plant, Axis, Branch, MixBranch and EmptyMetamer.
 * In a GL5 tree a Plant holds Axes, an Axis holds Metamers (or EmptyMetamers), a Metamer holds
 * its Internode, and the Internode bears Leaves (made of a Petiole and a Blade), fruits and
 * branch axes.
 */
public class GLType extends jeeb.workspace.gloups.kernel.GLType {

	public final static GLType Plant;
	public final static GLType Axis;
	public final static GLType Branch;
	public final static GLType MixBranch;
	public final static GLType Metamer;
	public final static GLType EmptyMetamer;
	public final static GLType Internode;
	public final static GLType Leaf;
	public final static GLType Blade;
	public final static GLType Petiole;
	public final static GLType FruitMale;
	public final static GLType FruitFemale;
	public final static GLType Cambium;
	public final static GLType Root;

	static {
		Translator.addBundle("jeeb.workspace.gl5.kernel.Labels");
		Plant = new GLType("GLType.Plant", Translator.swap("GLType.Plant"), (short) 1);
		Axis = new GLType("GLType.Axis", Translator.swap("GLType.Axis"), (short) 2);
		Branch = new GLType("GLType.Branch", Translator.swap("GLType.Branch"), (short) 2);
		MixBranch = new GLType("GLType.MixBranch", Translator.swap("GLType.MixBranch"), (short) 2);
		Metamer = new GLType("GLType.Metamer", Translator.swap("GLType.Metamer"), (short) 3);
		EmptyMetamer = new GLType("GLType.EmptyMetamer", Translator.swap("GLType.EmptyMetamer"), (short) 3);
		Internode = new GLType("GLType.Internode", Translator.swap("GLType.Internode"), (short) 4);
		Leaf = new GLType("GLType.Leaf", Translator.swap("GLType.Leaf"), (short) 4);
		FruitMale = new GLType("GLType.FruitMale", Translator.swap("GLType.FruitMale"), (short) 4);
		FruitFemale = new GLType("GLType.FruitFemale", Translator.swap("GLType.FruitFemale"), (short) 4);
		Blade = new GLType("GLType.Blade", Translator.swap("GLType.Blade"), (short) 5);
		Petiole = new GLType("GLType.Petiole", Translator.swap("GLType.Petiole"), (short) 5);
		Cambium = new GLType("GLType.Cambium", Translator.swap("GLType.Cambium"), (short) 0);
		Root = new GLType("GLType.Root", Translator.swap("GLType.Root"), (short) 2);
	}

	public GLType(String key, String name, short scale) {
		super(key, name, scale);
	}

	public GLType(String key, short scale) {
		super(key, scale);
	}
}
