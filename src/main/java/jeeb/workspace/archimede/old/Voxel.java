package jeeb.workspace.archimede.old;

import java.util.ArrayList;

/**
 * A cell of a voxel space, holding the organs that overlap it (null until one is added).
 */
public class Voxel {

	private ArrayList<Organ> organList;

	public ArrayList<Organ> getOrganList() {
		return organList;
	}

	public void setOrganList(ArrayList<Organ> organList) {
		this.organList = organList;
	}

}
