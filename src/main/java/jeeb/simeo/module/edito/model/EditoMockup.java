package jeeb.simeo.module.edito.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.sketch.scene.item.ArchiTreeElement;
import jeeb.lib.sketch.scene.item.FileElement;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.util.BoundingBox3d;
import jeeb.lib.util.Log;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Vertex3d;

/**
 * A mockup of an Edito scene: a plant file (.opf or .gwa) placed in the scene. Its
 * architecture is kept by the cache of the scene it was added to, in a backup of its source
 * file; the tree is placed in the scene (cm), the location is in m.
 */
public class EditoMockup implements ArchiTreeElement, FileElement, Serializable {

	/** Gives the ids of the new mockups; the scene being built sets its own. */
	static TicketDispenser idDispenser = new TicketDispenser();

	protected int id;
	private String sourcePath;
	private String name;
	private double x, y, z;
	private double inclinationAzimut, inclinationAngle, stemTwist;
	private double scale = 1;
	private Vertex3d[] relativeMinMax;
	EditoCache cache;

	public EditoMockup(String sourcePath) {
		this.sourcePath = sourcePath;
		this.id = idDispenser.getNext();
	}

	/**
	 * Creates the mockup matching the file: .opf and .gwa files are mockups, other files are
	 * EditoFiles.
	 */
	public static EditoMockup createMockup(String fileName) {
		if (fileName.endsWith(".opf") || fileName.endsWith(".gwa")) {
			return new EditoMockup(fileName);
		}
		return new EditoFile(fileName);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	/** The file holding the architecture of this mockup (a copy of the source in copy mode). */
	public String getBackupAbsPath() {
		return cache == null ? sourcePath : cache.getBackupAbsPath(this);
	}

	public String getBackupFileName() {
		return new File(getBackupAbsPath()).getName();
	}

	public String getName() {
		return name != null ? name : getExternalFileName();
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The file of this mockup with the given extension (e.g. ".opf" or "opf"): the backup file, the
	 * external file (e.g. a .lig) or the file of the same name beside it (its .inf, .dta), else null.
	 */
	public String getFile(String extension) {
		String f = getBackupAbsPath();
		if (f != null && f.endsWith(extension)) {
			return f;
		}
		String e = getExternalFilePath();
		if (e == null || e.endsWith(extension)) {
			return e;
		}
		String beside = e.substring(0, e.lastIndexOf('.') + 1) + extension.replaceFirst("^\\.", "");
		return new File(beside).exists() ? beside : null;
	}

	public List<String> getFiles() {
		List<String> files = new ArrayList<String>();
		files.add(getBackupAbsPath());
		return files;
	}

	public String getExternalFilePath() {
		return sourcePath;
	}

	public String getExternalFileName() {
		return new File(sourcePath).getName();
	}

	public boolean isOpf() {
		return getExternalFileName().endsWith(".opf");
	}

	public boolean isGwa() {
		return getExternalFileName().endsWith(".gwa");
	}

	public boolean isLoadedInMemory() {
		return cache != null && cache.isLoaded(this);
	}

	/** The architecture, placed in the scene; loaded again if needed. */
	public ArchiTree getReadOnlyArchiTree() {
		return cache == null ? null : cache.getArchiTree(this);
	}

	/**
	 * The architecture to be changed: the mockup gets its own backup first. With copy, a copy
	 * is returned and the mockup's tree is left as it is.
	 */
	public ArchiTree getRewritableArchiTree(boolean copy) {
		if (cache == null) {
			return null;
		}
		cache.setApart(this);
		ArchiTree t = cache.getArchiTree(this);
		return copy && t != null ? (ArchiTree) jeeb.lib.util.DeepCopy.copy(t) : t;
	}

	public EditoMockupOutline getOutline() {
		return cache == null ? null : cache.getOutline(this);
	}

	public String getPrefix() {
		return "";
	}

	/** Writes the (not placed) tree in the backup file of this mockup, then reloads it. */
	public void save(ArchiTree tree) throws Exception {
		if (cache == null) {
			throw new Exception("EditoMockup.save (): mockup " + id + " is not in a scene");
		}
		cache.setApart(this);
		EditoCopyCache.write(tree, getBackupAbsPath());
		reload();
	}

	public void reload() {
		if (cache != null) {
			cache.reloadMockup(this);
		}
	}

	public double[] getXYZ() {
		return new double[] {x, y, z};
	}

	/** Moves the mockup (m); a loaded tree is placed again. */
	public void setXYZ(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		ArchiTree t = isLoadedInMemory() ? getReadOnlyArchiTree() : null;
		if (t != null) {
			place(t);
		}
	}

	/** Inclination azimut and angle, stem twist (degrees). */
	public void setRotation(double inclinationAzimut, double inclinationAngle, double stemTwist) {
		this.inclinationAzimut = inclinationAzimut;
		this.inclinationAngle = inclinationAngle;
		this.stemTwist = stemTwist;
		ArchiTree t = isLoadedInMemory() ? getReadOnlyArchiTree() : null;
		if (t != null) {
			place(t);
		}
	}

	/** Inclination azimut and angle, stem twist (degrees). */
	public double[] getRotation() {
		return new double[] {inclinationAzimut, inclinationAngle, stemTwist};
	}

	/** Turns the mockup about its stem (degrees). */
	public void setStemTwist(double stemTwist) {
		setRotation(inclinationAzimut, inclinationAngle, stemTwist);
	}

	public double[] getXYZTwist() {
		return new double[] {0, 0, stemTwist};
	}

	public double getScale() {
		return scale;
	}

	/** Sizes the mockup by the factor, as the scale of an OPS line. */
	public void setScale(double scale) {
		this.scale = scale;
		setRotation(inclinationAzimut, inclinationAngle, stemTwist);
	}

	/** Places the tree at the location of the mockup, in cm. */
	void place(ArchiTree t) {
		t.resetPositionAndRotation();
		t.setPositionAndRotation(x * 100, y * 100, z * 100, inclinationAzimut, inclinationAngle, stemTwist, scale, false);
		updateBoundingBox();
	}

	/** The bounding box relative to the location (m), a point if the tree is unknown. */
	public Vertex3d[] getRelativeMinMax() {
		return relativeMinMax != null ? relativeMinMax : new Vertex3d[] {new Vertex3d(0, 0, 0), new Vertex3d(0, 0, 0)};
	}

	/** Computes the bounding box of the tree (m), relative to the location. */
	public void updateBoundingBox() {
		try {
			ArchiTree t = getReadOnlyArchiTree();
			if (t == null || t.getNodes().isEmpty()) {
				relativeMinMax = null;
				return;
			}
			BoundingBox3d b = t.computeBBox();
			if (b.min == null || b.max == null || b.min.x > b.max.x) {
				relativeMinMax = null;
				return;
			}
			relativeMinMax = new Vertex3d[] {
					new Vertex3d(b.min.x / 100 - x, b.min.y / 100 - y, b.min.z / 100 - z),
					new Vertex3d(b.max.x / 100 - x, b.max.y / 100 - y, b.max.z / 100 - z)};
		} catch (Exception e) {
			Log.println(Log.WARNING, "EditoMockup.updateBoundingBox ()", "Could not compute the bounding box of mockup " + id, e);
		}
	}

	@Override
	public String toString() {
		return "EditoMockup " + id + " " + sourcePath;
	}

}
