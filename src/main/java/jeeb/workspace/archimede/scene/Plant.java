/*
 * A plant in a scene: its name, a source file or an already-built ArchiTree, a placement
 * (position, Euler angles, scale) and a free-form attribute map. loadTree builds the tree from the
 * file only when none is held, picking the loader by file extension. getTransformedTree and
 * getUntransformedTree move every node with geometry by the position, or back, and the transformed
 * flag ensures the offset is applied only once. The species name is derived from the file name and
 * cached on first request.
 */
package jeeb.workspace.archimede.scene;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.formats.ElasticLineLoader;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.light.LambertianModel;
import jeeb.workspace.archimede.light.RadiativeModel;
import jeeb.workspace.archimede.old.Organ;
import jeeb.workspace.archimede.util.Attributable;
import jeeb.workspace.archimede.util.Attribute;
import jeeb.workspace.archimede.util.Attributes;

public class Plant implements Attributable {

	public String name;

	String speciesName;

	String fileName = null;

	public ArchiTree tree;

	/**
	 * True while the tree's node geometries carry the position offset added by getTransformedTree.
	 */
	boolean transformed;

	Point3f position = new Point3f();

	Point3f eulerAngles;

	float scale = 1;

	@Deprecated
	float twist = 0;

	@Deprecated
	float incline = 0;

	@Deprecated
	public ArrayList<Organ> organList = new ArrayList<>();

	public Species species;

	public Attributes attributes = new Attributes();

	/**
	 * Tree-less constructors defer loading to loadTree, which reads fileName on demand.
	 */
	public Plant(String name, String file, Point3f pos, float scl) {
		this.name = name;
		this.fileName = file;
		tree = null;
		position = pos;
		eulerAngles = new Point3f();
		scale = scl;
		transformed = false;
	}

	public Plant(String name, String file, Point3f pos, Point3f angles, float scl) {
		this.name = name;
		this.fileName = file;
		tree = null;
		position = pos;
		eulerAngles = angles;
		scale = scl;
		transformed = false;
	}

	/**
	 * A tree given here is used as is; loadTree never replaces it, and fileName stays null, so
	 * getSpeciesName needs an explicit setSpeciesName first.
	 */
	public Plant(String name, ArchiTree t, Point3f pos, Point3f angles, float scl) {
		this.name = name;
		fileName = null;
		tree = t;
		position = pos;
		eulerAngles = angles;
		scale = scl;
		transformed = false;
	}

	/**
	 * Leaves position and eulerAngles null.
	 */
	@Deprecated
	public Plant(String name) {
		this.name = name;
		fileName = null;
		position = null;
		twist = 0;
		incline = 0;
		scale = 1;
		transformed = false;
		attributes = new Attributes();
	}

	@Deprecated
	public Plant(String name, String file, Point3f pos, float tw, float incl,
			float scl) {
		this.name = name;
		fileName = file;
		position = pos;
		twist = tw;
		incline = incl;
		scale = scl;
		transformed = false;
		attributes = new Attributes();
	}

	@Deprecated
	public Plant(String name, ArchiTree t, Point3f pos, float tw, float incl,
			float scl) {
		this.name = name;
		tree = t;
		position = pos;
		twist = tw;
		incline = incl;
		scale = scl;
		transformed = false;
		attributes = new Attributes();
	}

	/**
	 * Places the given tree at the origin with unit scale.
	 */
	public Plant(String name, ArchiTree t) {
		this.name = name;
		tree = t;
		position = new Point3f();
		twist = 0;
		incline = 0;
		scale = 1;
		transformed = false;
	}

	@Override
	public String toString() {
		// Reports twist and incline rather than eulerAngles.
		return name + "\tfileName:\t" + fileName + "\n"
				+ "position\t" + position + "\t" + "twist\t" + twist + "\t"
				+ "incline\t" + incline + "\t" + "scale\t" + scale + "\n";
	}

	/**
	 * Adds the offset to every node that has geometry, with a zero w component so the homogeneous
	 * fourth value of each position is kept; nodes without geometry are skipped.
	 */
	public void translateTree(Point3f position) {
		SimpleGeometry sg;
		Collection<ArchiNode> nodes = tree.getNodes();
		for (ArchiNode node : nodes) {
			sg = node.getGeometry();
			if (sg != null) {
				Vector4f pos = sg.getPosition();
				pos.add(new Vector4f(position.x, position.y, position.z, 0));
				sg.setPosition(pos);
			}
		}
	}

	public Point3f getPosition() {
		return position;
	}

	public void setPosition(Point3f pos) {
		position = pos;
	}


	public void setScale(float scl) {
		scale = scl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fName) {
		fileName = fName;
	}

	public String getName() {
		return name;
	}

	public void setName(String string) {
		name = string;
	}

	/**
	 * Only derives a name if none is set yet.
	 */
	public void setSpeciesName() {
		if (speciesName == null) speciesName =  getSpeciesName(fileName);
	}

	public void setSpeciesName(String spName) {
		speciesName = spName;
	}

	public ArchiTree loadTree() throws Exception {

		// A tree already held is returned unchanged, with no reload.
		if (tree == null) {
			String fullName = fileName;
			File file = new File(fullName);
			// A path that is not an existing file is retried relative to the configured lig
			// directory; if that also fails only a message is printed and the loaders below still
			// receive the path.
			if (!file.isFile()) {
				ArchimedConfig conf = ArchimedConfig.getInstance();
				fullName = conf.dirConfig.getLigPath() + fileName;
				file = new File(fullName);
				if (!file.isFile()) {
					System.out.println("file " + fullName + " not found!!!");
				}
			}
			// The path must end in .opf or .lig; any other extension leaves tree null.
			if (fullName.length() > 0 && !(tree != null)) {
				if (fullName.endsWith(".opf")) {
					System.out.println("opf");
					OPFLoader loader = new OPFLoader(fullName);
					tree = loader.load();
				} else if (fullName.endsWith(".lig")) {
					System.out.println("ligne");
					// The companion data file shares the root name without trailing digits, so
					// "pine12.lig" is paired with "pine.dta".
					String dtaName = getRootName(fullName);
					dtaName = dtaName.concat(".dta");
					System.out.println("dta Name: " + dtaName);

					ElasticLineLoader loader = new ElasticLineLoader(fullName,
							dtaName);
					// The loader resolves pattern files from the configured pattern directory.
					loader.setSmbPath(ArchimedConfig.getInstance().dirConfig.getPatternPath());
					tree = loader.load();
				}
			}
		}
		System.out.println("file: " + fileName + "\ttree:\t" + tree);
		return tree;
	}

	/**
	 * Strips the extension and then any trailing digits: "oak03.opf" gives "oak03" and then "oak".
	 * If the root is empty or all digits, the index walks past the start, charAt throws, and "a"
	 * is returned.
	 */
	public String getRootName(String fileName) {
		String rootName = fileName.substring(0, fileName.lastIndexOf("."));
		int len = rootName.length(), i = len - 1;
		try {
			while (rootName.charAt(i) >= '0' && rootName.charAt(i) <= '9') {
				i--;
			}
			return rootName.substring(0, i + 1);
		} catch (Exception e) {
		}
		return "a";
	}

	public ArchiTree getTransformedTree() throws Exception {
		tree = loadTree();
		if ((tree != null)) {
			// The flag keeps repeated calls from adding the offset more than once; only position
			// is applied, not angles or scale.
			if (!transformed) {
				translateTree(position);
				transformed = true;
			}
		}
		return tree;
	}

	public ArchiTree getUntransformedTree() throws Exception {
		tree = loadTree();
		if ((tree != null)) {
			// Nothing to undo when the offset is not applied.
			if (!transformed) {
			} else {
				// Subtracts whatever position holds now, so it matches the applied offset only if
				// position has not changed since.
				Vector3f pos = new Vector3f(position);
				pos.negate();
				translateTree(new Point3f(pos));
				transformed = false;
			}
		}
		return tree;
	}

	/**
	 * Accepts exactly the nodes that carry geometry.
	 */
	public class GeometryCondition implements ArchiCondition {

		@Override
		public boolean isCorrect(ArchiNode node) {
			SimpleGeometry geom = node.getGeometry();

			if (geom != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	private String getSpeciesName(String name) {
		// Takes the text after the last platform separator, so "/data/coffee3.opf" becomes
		// "coffee3.opf" and then "coffee".
		int beginIndex = name.lastIndexOf(File.separator) + 1;
		String species = name.substring(beginIndex);
		species = getRootName(species);
		return species;
	}
	
	
	public String getSpeciesName() {
		if (speciesName != null) return speciesName;
		String defaultSpeciesName = getSpeciesName(fileName);
		setSpeciesName(defaultSpeciesName);
		return speciesName;
	}

	@Override
	public Attribute<?> getAttribute(String key) {
		return attributes.getAttribute(key);
	}

	@Override
	public <T> void setAttribute(String key, T attribute) {
		attributes.set(key, attribute);
	}

	@Override
	public <T> T getValue(String key) {
		return attributes.getValue(key);
	}

	@Override
	public Map<String, Class> getAttributeKeys() {
		return attributes.getAttributeKeys();
	}

	@Override
	public void removeAttribute(String key) {
		attributes.removeAttribute(key);
	}

	/**
	 * Loads a plant from a file and shows setting and reading attributes, including a radiative
	 * model.
	 */
	public static void main(String[] args) throws Exception {
		Plant t = new Plant("sapN0A0_1out.opf", "D:\\Mes Donnees\\Simuls\\Plants\\sapN0A0_1.opf",
				new Point3f(20, 16, 0), 0, 0, 1);

		t.loadTree();

		String name = t.getSpeciesName(t.fileName);
		t.attributes.set("Species", "coffee");
		Attribute att = t.getAttribute("Species");

		System.out.println("Attribute for 'species': "+ att.getValue());

		LambertianModel model = new LambertianModel(0.5f, 0);
		t.setAttribute("RadiativeModel", model);
		Class nModel = t.getAttribute("RadiativeModel").getValue().getClass();
		System.out.println(nModel);
		RadiativeModel rModel = (RadiativeModel) t.getValue("RadiativeModel");
		System.out.println(rModel);
		System.out.println(rModel.getReflectance());
		System.out.println(t.getAttribute("RadiativeModel").getValue());
	}

}
