/*
 * Lays out leaflet positions along a rachis in a standalone demo. main first places 132 leaflets
 * with a cubic of normalised rank. It then cuts the sequence into consecutive groups whose sizes
 * are drawn from a cumulative frequency table, and moves leaflets so gaps inside a group are
 * smaller than gaps between groups. Finally it shifts and rescales every position to run from 0 to
 * the rachis length. LeafletInfo objects carry group, group size and position through all steps,
 * and the static table must be filled before any draw.
 */
package jeeb.workspace.palms.elaeis;

import java.util.ArrayList;
import java.util.HashMap;

public class ElaeisFrondStructure {
	
	
	/**
	 * Keys are group sizes counted from 1, and values are cumulative probabilities that rise to 1.
	 */
	static HashMap<Integer,Float> groupSizeCumFrequencies = new HashMap<Integer,Float>();
	
	static class LeafletInfo {
		int group = -1;
		int groupSize;
		float position;
		
		void setGroup(int group) {
			this.group = group; 
		}
		
		void setPosition (float pos) {
			this.position = pos; 
		}

		public int getGroup() {
			return group;
		}

		public void setGroupSize(int groupSize) {
			this.groupSize = groupSize;
		}

		public int getGroupSize() {
			return groupSize;
		}

		public float getPosition() {
			return position;
		}
	}
	
	/**
	 * Returns the first size g from 1 up to size minus 1 whose cumulative value exceeds a uniform
	 * draw, otherwise the map size. With the demo table, a draw of 0.5 passes 0.00 and 0.47 and
	 * returns 3. An empty map returns 1.
	 */
	static int drawGroupSize (HashMap<Integer,Float> groupSizeCumFrequencies) {
		double t = Math.random();
		
		int g;
		for (g=1; g< groupSizeCumFrequencies.size(); g++) {
			if (t<groupSizeCumFrequencies.get(g)) {
				return g;
			}
		} return g;
	}
	
	/**
	 * Each group spans from the previous group's new last position to its own original last
	 * position, and that span holds one gap between groups, worth ratio intra gaps, plus size
	 * minus 1 gaps inside the group. From 0 to 10 with a group of 3, the inner gap is 10/4=2.5 and
	 * the leaflets move to 5, 7.5 and 10.
	 */
	static void skrinkLeafletsInGroups(ArrayList<LeafletInfo> leaflets) {
		float ratio = 2f;
		
		int currentGroup = -1;
		float lastLeafletPos = 0;
		LeafletInfo firstLeaflet, lastLeaflet;
		float intraGroupSpacing, interGroupSpacing, totalSpacing;
		int groupSize=0;
	
		// The double step jumps to the next group's first leaflet, which requires each group to be
		// a contiguous run.
		for(int l = 0; l<leaflets.size(); l+=groupSize-1, l++) {
			firstLeaflet = leaflets.get(l);
			int group = firstLeaflet.getGroup();
			
			if (group != currentGroup) {
				// end of current group, start a new one
				groupSize = firstLeaflet.getGroupSize();
				lastLeaflet = leaflets.get(l+groupSize-1);  
				
				currentGroup = group;
				
				totalSpacing = (lastLeaflet.getPosition()-lastLeafletPos);
				intraGroupSpacing = totalSpacing/(ratio+groupSize-1);
				interGroupSpacing = intraGroupSpacing*ratio;
				
				LeafletInfo leaflet = firstLeaflet;
	
				leaflet.setPosition(lastLeafletPos+interGroupSpacing);
				lastLeafletPos = leaflet.getPosition();
					
				for (int p = 1; p<groupSize; p++) {
					leaflet = leaflets.get(l+p); 
					leaflet.setPosition(lastLeafletPos+intraGroupSpacing);
					lastLeafletPos = leaflet.getPosition();
				}
			}
		}
	}
	
	private static void rescalePositions(ArrayList<LeafletInfo> leaflets, float rachisLength) {
		// rescale and level positions wrt rachis length
		float offset = leaflets.get(0).getPosition();
		// When the first and last positions are equal the divisor is zero, and float division then
		// gives infinite or NaN positions.
		float rescaleFactor = rachisLength / (leaflets.get(leaflets.size()-1).getPosition()-leaflets.get(0).getPosition());
		
		for (int l=0; l<leaflets.size(); l++) {
			// rescale to get final position
			LeafletInfo leaflet = leaflets.get(l);
			float pos = leaflet.getPosition()-offset; // offset to zero
			leaflet.setPosition(pos * rescaleFactor);
		}
	}
	

	/**
	 * The cubic gives -0.01 at rank 0 and 1.01 at rank 1, so raw positions can fall slightly
	 * outside the rachis until rescalePositions corrects them.
	 */
	private static float leafletPosition(float rank) {
		float a = -0.01f;
		float b = 2.11f;
		float c = -2.41f;
		float d = 1.32f;
		float rank2 = rank*rank;
		float rank3 = rank2*rank;
		return ((a+(b*rank)+(c*rank2)+(d*rank3)));	// cubic function
	}
	
	public static void main(String[] args) {


		groupSizeCumFrequencies.put(1, 0.00f);
		groupSizeCumFrequencies.put(2, 0.47f);
		groupSizeCumFrequencies.put(3, 0.80f);
		groupSizeCumFrequencies.put(4, 0.96f);
		groupSizeCumFrequencies.put(5, 1.00f);
		
		// demo
		
		// draw leaflet positions 
		int nbLeaflets = 132;
		ArrayList<LeafletInfo> leaflets = new ArrayList<LeafletInfo>(nbLeaflets);
		
		float rachisLength = 350;
		for (int rank=0; rank<nbLeaflets; rank++) {
			float r = (rank+1)/(float)nbLeaflets;	// first leaflet at rank 1/132 (not zero)
			float pos = leafletPosition(r)*rachisLength;
			leaflets.add(new LeafletInfo());
			leaflets.get(rank).setPosition(pos);
		}
		
		// deal with groups
		int group = 0;
		for (int r=0; r< leaflets.size(); r++) {
			int groupSize = drawGroupSize(groupSizeCumFrequencies);
			// Clamped so the last group never runs past the final leaflet.
			groupSize = Math.min(groupSize,	nbLeaflets-r);
			for (int f=0; f<groupSize; f++) {
				LeafletInfo leaflet = leaflets.get(r+f);
				leaflet.setGroup(group);
				leaflet.setGroupSize(groupSize);
			}
			// Together with the loop increment this moves r past the leaflets just grouped.
			r+= groupSize-1;
			group++;	
		}
		
		skrinkLeafletsInGroups(leaflets);
		rescalePositions(leaflets, rachisLength);

		
		// print
		for (int r=0; r<leaflets.size(); r++) {
			System.out.println(r + "\t" + leaflets.get(r).getPosition());
		}

		
	}
	
}
