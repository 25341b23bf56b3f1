package jeeb.xplo.kernel;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.defaulttype.JeebScene;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;

/**
 * Holds plants of type T plus one merged tree whose SCENE root gathers every plant's tree.
 * Subclasses say how to get a tree from a plant.
 */
public abstract class XploScene<T> extends JeebScene {
	private ArchiTree scene;
	/* List containing scene's plants */
	private ArrayList<T> plants = new ArrayList<T>();

	/**
	 * Add a plant to the scene and merge scene trees
	 */
	public void addPlant(T plant) {
		plants.add(plant);
		// Every add or remove rebuilds the whole scene tree from all plants.
		mergeScene();
	}

	public ArrayList<T> getPlants() {
		return plants;
	}

	public T getPlant(int index) throws IndexOutOfBoundsException {
		return plants.get(index);
	}

	public void removePlant(int index) throws IndexOutOfBoundsException {
		plants.remove(index);
		mergeScene();
	}

	public void removePlant(T plant) throws IndexOutOfBoundsException {
		// Removing a plant that is not in the list leaves the list unchanged but still rebuilds
		// the scene.
		plants.remove(plant);
		mergeScene();
	}

	/**
	 * Merge plants trees into a new scene tree.
	 */
	private void mergeScene() {

		// Create a scene tree
		scene = new ArchiTree(new ArchiNode(ArchiType.SCENE));

		try {
			// For each plant
			for (T p : plants) {
				ArchiTree t = getArchiTreeIn(p);
				// if it is a forest scene (scale 0)
				if (t.getRoot().getScale() == 0) {
					// for each component (aka tree)
					List<ArchiNode> components = t.getRoot()
							.getLinkedComponents();
					// A root at scale 0 is a forest: its components are attached one by one
					// instead of the root itself. Each is tagged with the source tree's name.
					for (ArchiNode c : components) {
						// add it root to scene root
						c.set("FileName", t.getName());
						scene.getRoot().addComponent(c, false);
					}

				} else {
					// add the tree root to scene root
					t.getRoot().set("FileName", t.getName());
					scene.getRoot().addComponent(t.getRoot(), false);
				}
			}

		} catch (Exception e) {
			// An exception stops the merge part-way, and scene keeps only the plants attached so
			// far.
			e.printStackTrace();
		}

	}

	public ArchiTree getScene() {
		// This covers access before any plant has been added, which gives an empty SCENE root.
		if (scene == null) {
			mergeScene();
		}
		return scene;
	}

	public abstract ArchiTree getArchiTreeIn(T plant);
}
