package jeeb.simeo.module.edito.model;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import jeeb.lib.formats.GWALoader;
import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.Log;
import jeeb.lib.util.Notifiable;
import jeeb.lib.util.PathManager;

/**
 * The cache of the Edito scenes in copy mode: each source file is copied once in a backup
 * folder under tmp/ (in a sub-folder per source path, keeping its name), the mockups of the
 * same source share this backup until one is changed
 * (then it gets its own backup, named after its id). The architectures are kept in memory,
 * placed in the scene.
 */
public class EditoCopyCache extends EditoCache {

	/** The memory of all the caches, for printMemoryReport. */
	private static Map<EditoMockup, ArchiTree> allTrees = new WeakHashMap<EditoMockup, ArchiTree>();

	protected transient Map<EditoMockup, ArchiTree> trees;
	protected transient Map<EditoMockup, EditoMockupOutline> outlines;
	protected Map<EditoMockup, String> backups;
	protected Set<EditoMockup> apart;
	protected Set<EditoMockup> mockups;
	private String backupDir;

	public EditoCopyCache() {
		trees = new HashMap<EditoMockup, ArchiTree>();
		outlines = new HashMap<EditoMockup, EditoMockupOutline>();
		backups = new HashMap<EditoMockup, String>();
		apart = new HashSet<EditoMockup>();
		mockups = new HashSet<EditoMockup>();
		backupDir = PathManager.getDir("tmp") + "/edito/" + System.nanoTime();
	}

	/** The copy shares the storage of this cache. */
	@Override
	public EditoCache getCopy(EditoScene scene) {
		return this;
	}

	@Override
	public void addMockup(EditoMockup mockup, Notifiable caller, Object callerRequest) throws Exception {
		mockup.cache = this;
		mockups.add(mockup);
		boolean success = true;
		try {
			if (!(mockup instanceof EditoFile)) {
				success = getArchiTree(mockup) != null;
			}
			mockup.updateBoundingBox();
		} catch (Exception e) {
			success = false;
			throw e;
		} finally {
			if (caller != null) {
				caller.notify(this, success, callerRequest, mockup);
			}
		}
	}

	@Override
	public void removeMockup(EditoMockup mockup) {
		mockups.remove(mockup);
		allTrees.remove(mockup);
		if (trees != null) {
			trees.remove(mockup);
			outlines.remove(mockup);
		}
	}

	@Override
	public boolean containsMockup(EditoMockup mockup) {
		return mockups.contains(mockup);
	}

	@Override
	public void reloadMockup(EditoMockup mockup) {
		if (trees != null) {
			trees.remove(mockup);
			outlines.remove(mockup);
		}
		if (mockup instanceof EditoFile) {
			mockup.reload();
			return;
		}
		getArchiTree(mockup);
	}

	@Override
	public boolean isLoaded(EditoMockup mockup) {
		return trees != null && trees.get(mockup) != null;
	}

	/** The shared backup of the source, or the own backup of a mockup set apart. */
	@Override
	public String getBackupAbsPath(EditoMockup mockup) {
		String b = backups.get(mockup);
		if (b != null) {
			return b;
		}
		try {
			File source = new File(mockup.getSourcePath());
			File f = new File(backupDir + "/" + Integer.toHexString(source.getAbsolutePath().hashCode()), source.getName());
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				Files.copy(new File(mockup.getSourcePath()).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return f.getAbsolutePath();
		} catch (Exception e) {
			Log.println(Log.ERROR, "EditoCopyCache.getBackupAbsPath ()", "Could not copy " + mockup.getSourcePath(), e);
			return mockup.getSourcePath();
		}
	}

	@Override
	public ArchiTree getArchiTree(EditoMockup mockup) {
		if (trees == null) { // after deserialization
			trees = new HashMap<EditoMockup, ArchiTree>();
			outlines = new HashMap<EditoMockup, EditoMockupOutline>();
		}
		ArchiTree t = trees.get(mockup);
		if (t == null) {
			try {
				t = read(getBackupAbsPath(mockup));
				trees.put(mockup, t);
				allTrees.put(mockup, t);
				mockup.place(t);
			} catch (Exception e) {
				Log.println(Log.ERROR, "EditoCopyCache.getArchiTree ()", "Could not load mockup " + mockup.getId() + " from "
						+ getBackupAbsPath(mockup), e);
				return null;
			}
		}
		return t;
	}

	@Override
	public EditoMockupOutline getOutline(EditoMockup mockup) {
		if (outlines == null) { // after deserialization
			outlines = new HashMap<EditoMockup, EditoMockupOutline>();
		}
		EditoMockupOutline o = outlines.get(mockup);
		if (o == null) {
			ArchiTree t = getArchiTree(mockup);
			if (t == null) {
				return null;
			}
			o = new EditoMockupOutline(mockup, t);
			outlines.put(mockup, o);
		}
		return o;
	}

	/** Gives the mockup its own backup file, a copy of the shared one. */
	@Override
	public void setApart(EditoMockup mockup) {
		if (apart.contains(mockup) || mockup instanceof EditoFile) {
			return;
		}
		try {
			File shared = new File(getBackupAbsPath(mockup));
			File own = new File(backupDir, mockup.getId() + "_" + (backups.size() + 1) + "_" + shared.getName());
			Files.copy(shared.toPath(), own.toPath(), StandardCopyOption.REPLACE_EXISTING);
			backups.put(mockup, own.getAbsolutePath());
			apart.add(mockup);
		} catch (Exception e) {
			Log.println(Log.ERROR, "EditoCopyCache.setApart ()", "Could not set apart mockup " + mockup.getId(), e);
		}
	}

	@Override
	public boolean isApart(EditoMockup mockup) {
		return apart.contains(mockup);
	}

	@Override
	public boolean isSharingBackup(EditoMockup mockup) {
		return !isApart(mockup);
	}

	/**
	 * Loads an .opf or a .gwa file. A node whose id is taken by a node before it (e.g. the nodes
	 * of a plant model written with no ids) gets a new one: the exports match nodes by id.
	 */
	static ArchiTree read(String fileName) throws Exception {
		ArchiTree t = fileName.endsWith(".gwa") ? new GWALoader(fileName).load() : new OPFLoader(fileName).load();
		int max = 0;
		for (ArchiNode n : t.getNodes()) {
			max = Math.max(max, n.getId());
		}
		Set<Integer> ids = new HashSet<Integer>();
		for (ArchiNode n : t.getNodes()) {
			if (!ids.add(n.getId())) {
				n.setId(++max);
			}
		}
		return t;
	}

	/** Writes a tree in an .opf or a .gwa file. */
	static void write(ArchiTree tree, String fileName) throws Exception {
		boolean ok = fileName.endsWith(".gwa") ? new GWAWriter(fileName).save(tree) : new OPFWriterV2(fileName).save(tree);
		if (!ok) {
			throw new Exception("Could not write " + fileName);
		}
	}

	/** The memory used and the number of mockups loaded. */
	public static String printMemoryReport() {
		Runtime r = Runtime.getRuntime();
		long used = (r.totalMemory() - r.freeMemory()) / 1024 / 1024;
		return "EditoCopyCache: " + allTrees.size() + " mockup(s) loaded in memory, memory used: " + used + " MB / max: "
				+ r.maxMemory() / 1024 / 1024 + " MB";
	}

}
