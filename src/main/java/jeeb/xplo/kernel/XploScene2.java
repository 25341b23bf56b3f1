package jeeb.xplo.kernel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeeb.lib.defaulttype.JeebScene;
import jeeb.lib.structure.ArchiTree;

/**
 * Plants are held through soft references. When a wrapper is finalized, its plant is written to a
 * temporary file, and getPlant reads it back on demand.
 */
public abstract class XploScene2<T> extends JeebScene {
	class PlantToDisk<T> implements Serializable {
		int index;
		String fileName = null;
		T referent = null;

		public PlantToDisk(T referent, int index) {
			this.referent = referent;
			this.index = index;
		}

		/**
		 * Want to persist the references first before being garbage collected!
		 * 
		 * @throws InterruptedException
		 */
		private final synchronized void persist() throws InterruptedException {
			System.err.println("Entering persisting for "+getStep().getId());

			System.err.println("persisting " + index);

			// createTempFile adds its own unique part after this prefix.
			fileName = "plant" + Long.toString(System.nanoTime());
			File temp;
			String path = null;
			try {
				temp = File.createTempFile(fileName, ".xplo");
				temp.deleteOnExit();
				ObjectOutputStream out = new ObjectOutputStream(
						new FileOutputStream(temp));
				try {
					out.writeObject(referent);
					out.flush();
				} finally {
					out.close();
				}
				path = temp.getPath();
				System.err.println("persisting done" + index);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The index-to-path entry lets retrieve find the plant after its wrapper is gone. It
				// is written once the file is complete, with a null path if writing failed, and wakes
				// a retrieve waiting for it.
				synchronized (plantsFileName) {
					plantsFileName.put(index, path);
					plantsFileName.notifyAll();
				}
			}
		}

		@Override
		public void finalize() throws Throwable {
			System.err.println("Entering finalize for "+getStep().getId());

			// The plant is persisted only when the step belongs to a project. Otherwise no file is
			// recorded, and a later getPlant for this index fails.
			if (getStep().getProject() != null) { // If not, no need to persist.
				persist();
			}
			super.finalize();
		}

		public T get() {
			return this.referent;
		}
	}

	private ArrayList<SoftReference<PlantToDisk<T>>> plants = new ArrayList<SoftReference<PlantToDisk<T>>>();
	private HashMap<Integer, String> plantsFileName = new HashMap<Integer, String>();

	/**
	 * Add a plant to the scene
	 */
	public void addPlant(T plant) {
		// The wrapper's index equals the plant's position in the list when it is added.
		plants.add(new SoftReference<PlantToDisk<T>>(new PlantToDisk<T>(plant,
				plants.size())));
	}

	private T retrieve(int index) throws Exception {
		System.err.println("retrieving " + index);
		T lo = null;
		String path;
		synchronized (plantsFileName) {
			// A cleared plant of a project may not be persisted yet by the finalizer thread.
			while (!plantsFileName.containsKey(index) && getStep().getProject() != null) {
				plantsFileName.wait();
			}
			path = plantsFileName.get(index);
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				path));
		try {
			lo = (T) in.readObject();
		} finally {
			in.close();
		}
		return lo;
	}

	private final void purge(final String fileName) {
		System.err.println("purging " + this);
		final File f = new File(fileName);
		if (f.exists()) {
			f.delete();
		}
	}

	public T getPlant(int index) throws Exception {
		PlantToDisk<T> lo = null;
		final SoftReference<PlantToDisk<T>> ref = plants.get(index);
		if (ref != null) {
			lo = ref.get();
			if (lo != null) {
				return lo.get();
			}
		}
		// When the soft reference was cleared, the plant is reloaded, rewrapped at the same index,
		// and its file deleted. If the plant is finalized again, it gets a new file.
		T plant = retrieve(index);
		plants.set(index, new SoftReference<PlantToDisk<T>>(new PlantToDisk<T>(
				plant, index)));
		synchronized (plantsFileName) {
			purge(plantsFileName.remove(index));
		}
		return plant;
	}

	public List<ArchiTree> getPlants() {
		ArrayList<ArchiTree> trees = new ArrayList<ArchiTree>();
		for (int i = 0; i < plants.size(); i++) {
			// A plant that fails to load is skipped, so the returned list can be shorter than
			// plants and its positions can shift.
			try {
				T plant = this.getPlant(i);
				trees.add(getArchiTree(plant));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return trees;
	}

	public abstract ArchiTree getArchiTree(T plant);

}
