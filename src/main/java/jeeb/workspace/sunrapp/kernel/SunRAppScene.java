/*
 * Keeps an ordered list of plants and a merged ArchiTree with a SCENE root. Each add or remove
 * rebuilds the whole tree from every plant's tree, which getArchiTreeIn supplies. getScene builds
 * the tree on first use if nothing has changed yet.
 */
package jeeb.workspace.sunrapp.kernel;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.defaulttype.JeebScene;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;

public abstract class SunRAppScene<T> extends JeebScene{
	
	private ArchiTree scene;
	private ArrayList<T> plants = new ArrayList<T>();

	public void addPlant(T plant){
		plants.add(plant);
		this.mergeScene();
	}
	
	public ArrayList<T> getPlants(){
		return plants;
	}
	
	public T getPlant(int index) throws IndexOutOfBoundsException{
		return plants.get(index);
	}
	
	public void removePlant(int index) throws IndexOutOfBoundsException{
		plants.remove(index);
		this.mergeScene();
	}

	public void removePlant(T plant) throws IndexOutOfBoundsException{
		plants.remove(plant);
		this.mergeScene();
	}
	
	/**
	 * Starts from a fresh root on every call, so earlier merges never stay behind.
	 */
	private void mergeScene(){
		scene = new ArchiTree(new ArchiNode(ArchiType.SCENE));
		try {
			for(T p : plants){
				ArchiTree t = this.getArchiTreeIn(p);
				//si arbre ou compo
				if(t.getRoot().getScale() == 0){
					List<ArchiNode> components = t.getRoot().getLinkedComponents();
					//attribution d'un nom pour faire apparaître la geom
					for(ArchiNode c : components){
						c.set("FileName", t.getName());
						scene.getRoot().addComponent(c,false);
					}
				}else{
					//attribution d'un nom pour faire apparaître la geom
					t.getRoot().set("FileName", t.getName());
					scene.getRoot().addComponent(t.getRoot(),false);
				}
			}
		}catch(Exception e){
			// An exception stops the loop and leaves a partly filled scene.
			e.printStackTrace();
		}
	}

	public ArchiTree getScene(){
		if(scene == null){
			this.mergeScene();
		}
		return scene;
	}
	
	public abstract ArchiTree getArchiTreeIn(T plant);

}
