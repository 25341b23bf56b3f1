package jeeb.workspace.palms.elaeisRaphael;

import java.util.ArrayList;
import java.util.HashMap;

public class ElaeisFrondStructure {
	
	/**
	 * Cumulative frequencies keyed by group size 1..N; values must rise and the last must be 1.
	 */
	static HashMap<Integer, Float> groupSizeCumFrequencies = new HashMap<Integer, Float>();
	
	static class LeafletInfo {
		int group = -1;
		int groupSize;
		float position;

		void setGroup(int group) {
			this.group = group;
		}
		void setPosition(float pos) {
			this.position = pos;
		}
		public int getGroup() {
			return this.group;
		}
		public void setGroupSize(int groupSize) {
			this.groupSize = groupSize;
		}
		public int getGroupSize() {
			return this.groupSize;
		}
		public float getPosition() {
			return this.position;
		}
	}
	
	/**
	 * Returns the first size whose cumulative value exceeds t, or the largest key. Keys must run
	 * 1..size() without gaps. With main's table, size 1 is never drawn (0.47, 0.33, 0.16 and 0.04
	 * for sizes 2 to 5).
	 */
	static int drawGroupSize(HashMap<Integer, Float> groupSizeCumFrequencies) {
		double t = Math.random();

		int g;
		for (g = 1; g < groupSizeCumFrequencies.size(); g++) {
			if (t < groupSizeCumFrequencies.get(g))
				return g;
		}
		return g;
	}
	static void skrinkLeafletsInGroups(ArrayList<LeafletInfo> leaflets) {
		// all leaflets have been placed on a leaf and assigned to a group
		// now we need to shrink to get the final leaf
		float ratio = 2; // distance factor between groups and intra groups
		int currentGroup = -1;
		float lastLeafletPos = 0;
		int groupSize = 0;
		// Advances by groupSize each pass, so every group must be contiguous in the list and hold
		// exactly groupSize leaflets.
		for (int l = 0; l < leaflets.size(); l = l + groupSize - 1, l++) {
			LeafletInfo firstLeaflet = leaflets.get(l);
			int group = firstLeaflet.getGroup();
			if (group != currentGroup) {
				groupSize = firstLeaflet.getGroupSize();
				LeafletInfo lastLeaflet = leaflets.get(l + groupSize - 1);				

				currentGroup = group;
				// compute associated statistics
				float totalSpacing = (lastLeaflet.getPosition() - lastLeafletPos);
				// The span up to the group's last leaflet becomes one inter-group gap of ratio
				// intra gaps plus groupSize - 1 intra gaps. A span of 12 with 3 leaflets gives
				// gaps 6, 3 and 3, so the last leaflet keeps its position.
				float intraGroupSpacing = totalSpacing / (ratio + (float) groupSize - 1);
				float interGroupSpacing = intraGroupSpacing * ratio;

				LeafletInfo leaflet = firstLeaflet;
				leaflet.setPosition(lastLeafletPos + interGroupSpacing);
				lastLeafletPos = leaflet.getPosition();
				for (int p = 1; p < groupSize; p++) {
					leaflet = leaflets.get(l + p);
					leaflet.setPosition(lastLeafletPos + intraGroupSpacing);
					lastLeafletPos = leaflet.getPosition();
				}				
			}
			
		}
	}

	private static void rescalePositions(ArrayList<LeafletInfo> leaflets, float rachisLength) {
		// Moves the first leaflet to 0 and the last to rachisLength; needs at least two leaflets
		// at distinct positions.
		float offset = leaflets.get(0).getPosition();
		float rescaleFactor = rachisLength
				/ (leaflets.get(leaflets.size() - 1).getPosition() - leaflets.get(0).getPosition());
		
		for (int l = 0; l < leaflets.size(); l++) {
			LeafletInfo leaflet = leaflets.get(l);
			float pos = leaflet.getPosition() - offset;
			leaflet.setPosition(pos * rescaleFactor);
		}
	}
	
	private static float leafletPosition(float rank) {
		float a = -0.01f;
		float b = 2.11f;
		float c = -2.41f;
		float d = 1.32f;

		// a + b * x + c * x^2 + d * x^3

		float rank2 = rank*rank;
		float rank3 = rank2*rank;
		// For rank 1 this gives 1.01, so the last leaflet lies slightly beyond the rachis length
		// before rescaling.
		float position = a + b*rank + c*rank2 + d*rank3;
		return position;

	}
	
	public static void main(String[] args) {
		
		// init group size frequency table 
		groupSizeCumFrequencies.put(1, 0f);
		groupSizeCumFrequencies.put(2, .47f);
		groupSizeCumFrequencies.put(3, .8f);
		groupSizeCumFrequencies.put(4, .96f);
		groupSizeCumFrequencies.put(5, 1f);


		int nbLeaflets = 132;
		float rachisLength = 350;
		
		// init leaflets table
		// leaflet are defined by two parameters: their relative position on rachis; their leaflet group
		ArrayList<LeafletInfo> leaflets = new ArrayList<LeafletInfo>(nbLeaflets);

		// compute proximal distal position
		// here we fit a curve that approximates placement of lateral leaflets
		for (int rank = 0; rank < nbLeaflets; rank++) {
			// Relative rank from 1/132 to 1, never 0.
			float r = (float) (rank + 1) / (float) nbLeaflets;
			float pos = leafletPosition(r) * rachisLength; // important: here the positions are non-shrinked
			
			leaflets.add(new LeafletInfo());
			leaflets.get(rank).setPosition(pos);
		}

		// choose group sizes
		int group = 0;
		for (int r = 0; r < leaflets.size(); r++) {
			int groupSize = drawGroupSize(groupSizeCumFrequencies);

			// limit group size from edge effect (if only one leaflet left...)
		
			groupSize = Math.min(groupSize, nbLeaflets - r);
		
			for (int f = 0; f < groupSize; f++) {
				LeafletInfo leaflet = leaflets.get(r + f);
				leaflet.setGroup(group);
				leaflet.setGroupSize(groupSize);
			}
			// Skips the rest of the group; together with r++ the next group starts right after it.
			r += groupSize - 1;
			group++;
		}
		
		// now shrink positions to reflect group lengthenings
		skrinkLeafletsInGroups(leaflets);
		rescalePositions(leaflets, rachisLength);
		
		for (int r = 0; r < leaflets.size(); r++) {
		}
	}
}
