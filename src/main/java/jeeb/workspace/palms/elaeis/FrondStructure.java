/*
 * Lays out the leaflets along one side of a frond rachis and attaches each one to a rachis section
 * as an ArchiNode branch. computeStructure draws a leaflet count and then calls leafletsGrouping,
 * which splits the ordered leaflets into consecutive groups and gives each leaflet a plane. It
 * then calls leafletsPosition, which places the leaflets along the rachis, tightens the spacing
 * inside each group and stretches the result to span the whole rachis. Grouping must run before
 * positioning, because the shrinking step reads each leaflet's group and group size. Random draws
 * come from one static generator that each constructor call reseeds.
 */
package jeeb.workspace.palms.elaeis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.vecmath.Point3d;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.TicketDispenser;

public class FrondStructure
{
	ArrayList<LeafletInfo> leaflets;
	/**
	 * Shared by all instances; the constructor reseeds it, so creating another instance restarts
	 * the sequence for every user.
	 */
	static Random rnd;
	/**
	 * Working record for one leaflet. group is -1 until leafletsGrouping runs, position is a
	 * distance along the rachis, and plane is 1 for the first leaflet of a group and 0 or -1 for
	 * the others.
	 */
	static class LeafletInfo
	{
		int group = -1;
		int groupSize;
		float position;
		int plane=0;
		void setGroup(int group)
		{this.group = group;
		}
		void setPosition(float pos)
		{position=pos;
		}
		public int getGroup()
		{return group;
		}
		public void setGroupSize(int groupSize)
		{this.groupSize = groupSize;
		}
		public int getGroupSize() 
		{return groupSize;
		}
		public float getPosition() 
		{return position;
		}
	}

	public FrondStructure(ElaeisParameters params)
	{
		rnd = new Random(params.seed);
	}

	//Grouping
	void leafletsGrouping(ElaeisParameters parameters, ArrayList<LeafletInfo> leaflets)
	{int nbLeaflets = leaflets.size();int group =0;
		System.out.print("G	");
		// l jumps from one group start to the next: the body adds groupSize-1 and the loop header
		// adds 1.
		for(int l =0; l<nbLeaflets;l++)
		{double relativeRank = (double)l/(double)nbLeaflets;
		// relativeRank is l/n, so the first leaflet gets 0 and the last stays below 1. The curve
		// maps it to a relative rachis position, which selects the frequency segment.
		double relPos = relativeLeafletPosition(relativeRank, parameters.relativeLeafletPosA, parameters.relativeLeafletPosB);
		int groupSize = drawGroupSize(relPos, parameters.leafletTypeFrequencies);
		// Caps the group so it never runs past the end of the list.
		groupSize = Math.min(groupSize, nbLeaflets-l);
		// Reads the same tenth of the rachis as drawGroupSize, e.g. relPos 0.37 reads key 3. x
		// sets the group size, and y and z weight the planes of the non-first members.
		Point3d frequencies = parameters.leafletTypeFrequencies.get((int)(relPos*10));
		for(int f=0; f<groupSize;f++)
		{LeafletInfo leaflet = leaflets.get(l+f);
		leaflet.setGroup(group);leaflet.setGroupSize(groupSize);
		leaflet.plane=1;
		if(f>0)
			{
				// A non-first member goes to plane 0 with probability y/(y+z) and to -1 otherwise;
				// y=3 and z=1 give plane 0 in 75% of draws.
				if(rnd.nextDouble()>(frequencies.y/(frequencies.y+frequencies.z)))
					leaflet.plane = -1;
				else leaflet.plane = 0;
			}
			System.out.print("	"+leaflet.plane);
		}l=l+groupSize-1;
		group++;
		}
		System.out.println();
	}
	/**
	 * Rounds 1/x randomly so that the mean group size equals 1/x: x=0.4 gives 2.5, which becomes 2
	 * or 3 with equal chance.
	 */
	private int drawGroupSize(double relPos, HashMap<Integer, Point3d> leafletTypeFrequencies)
	{int segment = (int)(relPos*10);
	double sizeD = 1/leafletTypeFrequencies.get(segment).x;
	int sizeI = (int)sizeD;
	double delta = sizeD-sizeI;
	if(rnd.nextDouble()<delta)
		sizeI++;
	return sizeI;
	}

	//Position
	private void leafletsPosition(ElaeisParameters parameters, float rachisLength, ArrayList<LeafletInfo> leaflets)
	{int nbLeaflets = leaflets.size();
		for(int rank=0; rank<nbLeaflets;rank++)
		{float r = (float)(((double)rank+1.0)/(float)nbLeaflets);
		double relPos = relativeLeafletPosition(r, parameters.relativeLeafletPosA, parameters.relativeLeafletPosB);
		float pos = (float)(relPos*(double)rachisLength);
		leaflets.get(rank).setPosition(pos);
		}
		// Order matters: shrinking moves leaflets according to the group layout, and rescaling
		// then restores the span from 0 to rachisLength.
		shrinkLeafletsInGroups(leaflets);rescalePositions(leaflets, rachisLength);
	}
	private static double relativeLeafletPosition(double relativeRank, double a, double b)
	{return (a+b*relativeRank*relativeRank)/(1+(a+b-1)*relativeRank*relativeRank);
	}
	/**
	 * Keeps each group's last leaflet in place and redistributes the gap since the previous
	 * group's end, so the gap before a group is ratio times the gap inside it. Example: previous
	 * end 10 and a group of 3 ending at 18 give a total of 8, inner spacing 8/(2+2)=2 and outer
	 * spacing 4, so the leaflets sit at 14, 16 and 18.
	 */
	static void shrinkLeafletsInGroups(ArrayList<LeafletInfo> leaflets)
	{
		float ratio = 2;int currentGroup = -1;
		// Starts at 0, so the first group's gap is measured from the rachis base.
		float lastLeafletPos = 0;int groupSize=0;
		for(int l = 0; l<leaflets.size();l=l+groupSize-1)
		{LeafletInfo firstLeaflet = leaflets.get(l);
		int group = firstLeaflet.getGroup();
		if(group!=currentGroup)
		{groupSize = firstLeaflet.getGroupSize();
		LeafletInfo lastLeaflet = leaflets.get(l+groupSize-1);
		currentGroup = group;
		float totalSpacing = lastLeaflet.getPosition()-lastLeafletPos;
		float intraGroupSpacing = totalSpacing / (ratio+groupSize-1);
		float interGroupSpacing = intraGroupSpacing*ratio;
			LeafletInfo leaflet = firstLeaflet;
			leaflet.setPosition(lastLeafletPos+interGroupSpacing);
			lastLeafletPos = leaflet.getPosition();

			for(int p = 1; p<groupSize;p++)
			{
				leaflet = leaflets.get(l+p);
				leaflet.setPosition(lastLeafletPos+intraGroupSpacing);
				lastLeafletPos = leaflet.getPosition();
			}
		}
		l++;
		}
	}
	private static void rescalePositions(ArrayList<LeafletInfo> leaflets, float rachisLength)
	{
		// Shifts the first leaflet to 0 and stretches the last to rachisLength; positions 2 to 12
		// on a rachis of length 20 give factor 2, so 7 becomes 10. An empty list throws here.
		float offset = leaflets.get(0).getPosition();
		float rescaleFactor = rachisLength / ((leaflets.get(leaflets.size()-1).getPosition())-(leaflets.get(0).getPosition()));
		for(int l=0;l<leaflets.size();l++)
		{LeafletInfo leaflet = leaflets.get(l);
		float pos = leaflet.getPosition()-offset;
		leaflet.setPosition(pos*rescaleFactor);
		}
	}

	///////Computation
	protected void computeStructure(TicketDispenser uniqueIdDispenser, ElaeisParameters parameters, ArchiNode frond, 
			double frondRank, int side, FrondNerveGeometry frondNerveGeom) throws Exception
	{
		ArrayList<LeafletInfo> leaflets = new ArrayList<LeafletInfo>();
		// The count is linear in the static final rachis length, then perturbed by a
		// percentage-based normal draw and truncated to an int.
		int nbLeaflets = (int) MathFunctions.linear(FrondNerveGeometry.rachisFinalLength, parameters.nbLeafletsIntercept, parameters.nbLeafletsSlope);
		nbLeaflets = (int) ( nbLeaflets + MathFunctions.normalDeviationPercentDraw(nbLeaflets, parameters.nbLeaflets_SDP, rnd) ) ;
		System.out.println(
				"===================================================="+ "	"+nbLeaflets
				)
				;

		//Positions and groupings are computed first
		for(int l=0;l<nbLeaflets;l++)
		{leaflets.add(new LeafletInfo());
		}
		leafletsGrouping(parameters, leaflets);
		leafletsPosition(parameters, frondNerveGeom.rachisLength, leaflets);

		int nbRachisSections = 100;
		float rachisSegmentLength = (frondNerveGeom.rachisLength/(nbRachisSections+1));
		int nbPetioleSections = 15;
		ArchiType LEAFLET = new ArchiType("Leaflet", 2);
		int rachisSegment;ArchiNode rachis;ArchiNode leaflet;
		double offset;

		//Computation of leaflets after positions are assigned
		LeafletGeometry leafletGeometry = new LeafletGeometry(parameters);
		// computation of extreme leaflet lengths and widths
		double leafletLengthAtBpoint = leafletGeometry.lengthAtPointB(frondNerveGeom.rachisLength, parameters);
		// The maximum length and width are derived once per frond from the values at point B and
		// reused for every leaflet. The LeafletGeometry built just above reseeds its static
		// generator, so each frond's leaflet draws restart from the same seed.
		double leafletLengthMax = leafletGeometry.maxLeafletLength(leafletLengthAtBpoint, parameters);						
		double leafletWidthAtBpoint = leafletGeometry.widthAtPointB(frondNerveGeom.rachisLength, parameters);
		double leafletWidthMax = leafletGeometry.maxLeafletWidth(leafletWidthAtBpoint, parameters);
		for(int n = 0; n<leaflets.size();n++)
		{
			LeafletInfo leafletInfo = leaflets.get(n);
			rachisSegment = (int)((leafletInfo.position)/(rachisSegmentLength));
			// A leaflet at the very tip maps to index 101, so it is clamped to the last segment.
			rachisSegment = Math.min(rachisSegment, nbRachisSections);
			// Measured back from the end of the segment, so the offset lies in [-segment length,
			// 0). The clamped tip leaflet sits at 101 segment lengths, which gives 0.
			offset = (leafletInfo.position)-rachisSegmentLength*(rachisSegment+1);

			// Rachis sections follow the 15 petiole sections among the frond's linked components,
			// hence the shift.
			rachis = frond.getLinkedComponent(rachisSegment+nbPetioleSections);
			leaflet = new ArchiNode(uniqueIdDispenser.getNext(), LEAFLET);
			leaflet.set("Offset", offset);
			leaflet.set("Plane", leaflets.get(n).plane);
			// n/size lies in [0,1). The relative position uses the rescaled distance, so it spans
			// 0 to 1.
			double normLeafletRank = (double)n/((double)leaflets.size());
			double leafletRelativePos = leafletInfo.getPosition()/frondNerveGeom.rachisLength;
			leafletGeometry.computeLeaflet(uniqueIdDispenser, leaflet, normLeafletRank, frondRank, 
					parameters, side, leafletLengthMax, leafletWidthMax, leafletRelativePos);

			rachis.addRamification(leaflet);
		}

	}
}
