package jeeb.workspace.archimede.old;

import java.util.ArrayList;

/**
 * A cell of a voxel space, holding the organs that overlap it.
 */
public class Voxel {

	private ArrayList<Organ> organList = new ArrayList<Organ>();

	public ArrayList<Organ> getOrganList() {
		return organList;
	}

	public void setOrganList(ArrayList<Organ> organList) {
		this.organList = organList;
	}

}
