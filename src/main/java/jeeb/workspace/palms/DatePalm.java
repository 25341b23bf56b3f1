/*
 * Builds a palm as an ArchiTree. compute resets the tree, id dispenser and plant root, adds the
 * trunk as a chain of segment nodes, and then hangs each frond on a trunk segment, moving from the
 * top segment downward. Each frond is a chain of 15 petiole segments followed by 101 rachis
 * segments bent through YoungModulus. Its left and right leaflets are attached to the rachis
 * segment at their computed position. Parameters, tree, root and dispenser are held in fields, so
 * compute must run before getTree or the private builders.
 */
package jeeb.workspace.palms;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.TicketDispenser;
import jeeb.workspace.archimede.geom.YoungModulus;
import jeeb.workspace.archimede.util.normalRandom;

public class
		DatePalm
{
	CoconutParameters	prms ;
	/**
	 * Sign passed to leafletLength. Since it is 1, side +1 selects length set 1.
	 */
	static int			sens	= 1 ;
	/**
	 * A new dispenser is created in each compute call, so node ids restart for each tree.
	 */
	private TicketDispenser uniqueIdDispenser ;
	private ArchiTree tree ;
	private ArchiNode plant ;

	/*
	 * tronc
	 */
	ArchiNode trunk ()
		throws Exception
	{
		ArchiNode trunk =
				new ArchiNode (uniqueIdDispenser.getNext (), ArchiType.AXIS) ;
		trunk.setName ("trunk") ;
		float bending =
				(float) (prms.trunkBending_M + prms.trunkBending_SD *
						normalRandom.draw ()) ;
		// Bending is a local Y rotation on the trunk axis, while the azimuth is a local X rotation
		// on the plant node.
		trunk.set (ArchiNode.defaultRotLocalYAttribute, bending) ;
		plant.set (ArchiNode.defaultRotLocalXAttribute,
				prms.trunkAzimuth_M) ;
		tree.addComponent (tree.getRoot (), trunk) ;
		// nb de troncons dans le tronc
		float trunkHeight =
				(float) (prms.trunkHeight_M + prms.trunkHeight_SD *
						normalRandom.draw ()) ;
		// Truncated, so 750 / 3 gives 250, and the loop below runs n 0..250 inclusive, making 251
		// segments.
		int nb_troncons = (int) (trunkHeight / prms.internodeLength_M) ;
		float trunkDiameter = (float) prms.trunkDiameter_M ;

		for (int n = 0; n <= nb_troncons; n++)
		{
			ArchiNode log =
					new ArchiNode (uniqueIdDispenser.getNext (),
							new ArchiType ("trunkNode",
									ArchiType.METAMER.getScale ())) ;
			log.setName ("t" + Integer.toString (n)) ;
			log.set (ArchiNode.defaultOrthotropyAttribute, 0.05) ;

			// Adds a small taper term to the diameter: 30.25 at n 0 and 30.0625 at n 60.
			float width = trunkDiameter + 0.25f / (n * 0.05f + 1) ;
			float length = (float) prms.internodeLength_M ;
			log.set ("Width", width) ;
			log.set ("Length", length) ;
			log.set (ArchiNode.defaultRotLocalXAttribute,
					CoconutFunctions.phyllotacticAngle (prms)) ;
			trunk.addComponent (log) ;
		}
		return trunk ;
	}

	/*
	 * palme
	 */
	private ArchiNode frond (int rank, ArchiNode interNode)
		throws Exception
	{
		ArchiNode frond =
				new ArchiNode (uniqueIdDispenser.getNext (), ArchiType.AXIS) ;
		frond.setName ("frond" + rank) ;

		int sens = 0 ;
		int sec = 0 ;
		int nb_troncons ;

		/*
		 * longueur de la palme
		 */
		float fLength = CoconutFunctions.frondLength (prms) ;

		/*
		 * angle d'insertion de la palme sur le tronc
		 */
		double yAngle = CoconutFunctions.frondInsertionAngle (rank) ;
		// The insertion angle (rank * 2) is set as a bearer Y rotation before the frond is linked
		// to its trunk segment.
		frond.set (ArchiNode.defaultRotBearerYAttribute, yAngle) ;
		tree.addRamification (interNode, frond) ;
		double vAngle = yAngle ;

		/*
		 * tronçons du petiole
		 */
		int nb_tronconsPet = 15 ;
		/*
		 * l'angle final du rachis
		 */
		double finalAngle = CoconutFunctions.rachisAngle (rank) ;
		System.out.println ("insert: " + yAngle + "\tPtC: " + finalAngle) ;
		// The petiole bends in 15 equal steps from the insertion angle toward rachisAngle(rank).
		// For rank 10 it goes from 20 to about 35, one degree per step.
		float dVertAngle = (float) (finalAngle - vAngle) / nb_tronconsPet ;
		float petioleLength = (float) (fLength * prms.petioleFrondLengthRatio) ;
		float petioleSegmentLength = petioleLength / nb_tronconsPet ;
		for (int n = 0; n < nb_tronconsPet; n++)
		{
			ArchiNode petiole =
					new ArchiNode (uniqueIdDispenser.getNext (),
							new ArchiType ("Petiole",
									ArchiType.METAMER.getScale ())) ;

			float width = 0.1f - 0.025f * n / nb_tronconsPet ;
			petiole.set ("Width", width) ;
			petiole.set ("Length", petioleSegmentLength) ;
			// After the loop, vAngle equals finalAngle, and that value is the starting angle of
			// the rachis.
			vAngle += dVertAngle ;

			petiole.set (ArchiNode.defaultRotLocalYAttribute, dVertAngle) ;
			petiole.setName ("pet" + n) ;
			frond.addComponent (petiole) ;
		}
		double portee = 100 ;
		double young = 20000 ;
		double conicite = 0.5 ;
		// Modulus 20000, span 100 and conicity 0.5 are local constants here. vAngle is in degrees
		// and is converted to radians for YoungModulus.
		finalAngle =
				YoungModulus.finalAngle (young, Math.toRadians (vAngle),
						portee, conicite) ;
		System.out.println ("PtC: " + Math.toDegrees (vAngle) + "\tfinal: " +
				Math.toDegrees (finalAngle)) ;
		nb_troncons = 100 ;
		float rachisLength = fLength - petioleLength ;
		System.out.println ("petiole= " + petioleLength + "\trachis= " +
				rachisLength) ;
		// Divides by nb_troncons + 1 because the loop runs n 0..100, making 101 segments whose
		// lengths add up to rachisLength.
		float rachisSegmentLength = rachisLength / (nb_troncons + 1) ;
		for (int n = 0; n <= nb_troncons; n++)
		{
			ArchiNode rachis =
					new ArchiNode (uniqueIdDispenser.getNext (),
							new ArchiType ("Rachis",
									ArchiType.METAMER.getScale ())) ;
			rachis.setName ("rac" + Integer.toString (n)) ;
			float width = 0.1f + 0.05f / (n + 1) ;
			width = CoconutFunctions.rachisWidth (n) ;
			rachis.set ("Width", width) ;
			rachis.set ("Length", rachisSegmentLength) ;
			// Normalized position for localFlexion: 0 at segment 0 and 1 at segment 100.
			float position = (float) n / nb_troncons ;
			dVertAngle =
					YoungModulus.localFlexion (Math.toRadians (vAngle),
							finalAngle, young, conicite, position) ;
			// localFlexion works in radians while vAngle accumulates in degrees, so each segment's
			// bend depends on the bend built up so far.
			vAngle += Math.toDegrees (dVertAngle) ;
			float deviAngle =
					CoconutFunctions.rachisDeviation (rank, n, prms, sens, sec) ;
			// Must be called with n rising from 0, because segment 0 draws the twist that later
			// segments reuse.
			float twist =
					CoconutFunctions.rachisTwist (rank, n, prms, sens, sec) ;

			rachis.set (ArchiNode.defaultRotLocalXAttribute, -twist) ;
			rachis.set (ArchiNode.defaultRotLocalYAttribute,
					Math.toDegrees (dVertAngle)) ;
			rachis.set (ArchiNode.defaultRotLocalZAttribute,
					Math.toDegrees (deviAngle)) ;
			frond.addComponent (rachis) ;
		}

		int nbLeafletsLeft = (int) prms.nbLeafletsLeft ;
		ArchiType leafletType =
				new ArchiType ("Leaf", ArchiType.LEAF.getScale ()) ;

		for (int n = 0; n < nbLeafletsLeft;)
		{
			int groupSize = DateFunctions.leafletGrouping () ;
			// n advances inside the inner loop, so the outer loop ends once whole groups cover the
			// left count, and the last group may go past it.
			for (int l = 0; l < groupSize; l++)
			{
				ArchiNode leaflet =
						new ArchiNode (uniqueIdDispenser.getNext (), leafletType) ;
				leaflet.setName ("leaflet") ;
				leaflet.set ("groupSize", groupSize) ;
				leaflet.set ("posGroup", l) ;
				n++ ;
			}
		}

		for (int n = 0; n < nbLeafletsLeft; n++)
		{
			float position =
					(float) CoconutFunctions.leafletPosition (n, nbLeafletsLeft,
							prms) ;
			position *= rachisLength ;
			// Index of the rachis segment that holds the leaflet, clamped to 100, the last
			// segment.
			int rachisSegment = (int) (position / rachisSegmentLength) ;
			rachisSegment = Math.min (rachisSegment, nb_troncons) ;
			// Measured back from the segment's far end, so negative unless the clamp applies. With
			// a rachis of 375.5, position 100 gives segment 26 and an offset of 100 - 3.718 * 27,
			// about -0.4.
			double offset = position - rachisSegmentLength * (rachisSegment + 1) ;
			// The index is shifted by nb_tronconsPet, the number of petiole segments added to the
			// frond before the rachis.
			ArchiNode rachis =
					frond.getLinkedComponent (rachisSegment +
							nb_tronconsPet) ;
			// The leaflet rank n is passed as troncon and the left count as the span, and side 1
			// marks the left.
			ArchiNode leaflet = leaflet (n, nb_troncons, 1, 0f, nbLeafletsLeft) ;

			leaflet.set ("Offset", offset) ;
			rachis.addRamification (leaflet) ;
		}

		int nbLeafletRight = (int) prms.nbLeafletsRight ;

		for (int n = 0; n < nbLeafletRight; n++)
		{
			float position =
					(float) CoconutFunctions.leafletPosition (n, nbLeafletRight,
							prms) ;
			position *= rachisLength ;
			int rachisSegment = (int) (position / rachisSegmentLength) ;
			rachisSegment = Math.min (rachisSegment, nb_troncons) ;
			double offset = position - rachisSegmentLength * (rachisSegment + 1) ;
			ArchiNode rachis =
					frond.getLinkedComponent (rachisSegment +
							nb_tronconsPet) ;
			// Side -1 mirrors both angles and selects length set 2.
			ArchiNode leaflet =
					leaflet (n, nb_troncons, -1, 0f, nbLeafletRight) ;
			leaflet.set ("Offset", offset) ;
			rachis.addRamification (leaflet) ;
		}
		return frond ;
	}

	private ArchiNode leaflet (int troncon, int nb_troncons, int side,
			float twist, int nbLeaflets)
		throws Exception
	{
		ArchiType leafletType =
				new ArchiType ("Leaf", ArchiType.LEAF.getScale ()) ;
		ArchiNode leaflet = new ArchiNode (uniqueIdDispenser.getNext (), leafletType) ;
		leaflet.setName ("leaflet") ;
		// Rank 0 evaluates the angle fits at pos 1, and rank 100 evaluates them at pos 0.
		float hAngle = CoconutFunctions.ang_h_fol (
				(float) (100 - troncon) / 100, prms) ;
		hAngle *= side ;
		float vAngle =
				CoconutFunctions.ang_v_fol ((float) (100 - troncon) / 100, prms) ;
		vAngle = 90 - vAngle ;
		// The vertical fit is turned into its complement and then signed by -side, so left and
		// right leaflets tilt in opposite directions.
		vAngle *= -side ;
		leaflet.set (ArchiNode.defaultRotBearerXAttribute, vAngle) ;
		leaflet.set (ArchiNode.defaultRotBearerZAttribute, hAngle) ;
		twist = 40 ;
		// leafletLength divides troncon by nbLeaflets, so pos runs from 0 at the first rank toward
		// 1 at the last.
		float length = CoconutFunctions.leafletLength (troncon, side, prms, sens, nbLeaflets) ;
		float width = CoconutFunctions.leafletWidth (length, troncon, prms) ;
		// A leaflet of length 85 therefore gets width 17.
		width = length / 5 ;
		// The blade is a scale-3 component of the leaflet node. It carries the size and a
		// 10-degree twist signed by side.
		ArchiNode ll1 =
				new ArchiNode (uniqueIdDispenser.getNext (), new ArchiType ("ll",
						(short) 3)) ;
		ll1.set ("Width", width) ;
		ll1.set ("Length", length) ;
		float leafletTwist = 10 * side ;
		ll1.set (ArchiNode.defaultRotLocalXAttribute, leafletTwist) ;
		leaflet.addComponent (ll1) ;
		return leaflet ;
	}

	public void compute (CoconutParameters param)
		throws Exception
	{

		tree = new ArchiTree () ;
		prms = param ;
		uniqueIdDispenser = new TicketDispenser () ;
		plant =
				new ArchiNode (uniqueIdDispenser.getNext (), ArchiType.PLANT) ;
		String treeName = "monCoco" ;
		tree.setRoot (plant) ;

		ArchiNode trunk = trunk () ;

		// The first frond goes on the top trunk segment, and each later frond goes on the segment
		// below the previous one.
		ArchiNode bearer = trunk.getLastComponent () ;
		int nbFronds =
				(int) (prms.nbFronds_M + normalRandom.draw () * prms.nbFronds_SD) ;
		for (int f = 0; f < nbFronds; f++)
		{
			frond (f, bearer) ;
			float width = (Float) bearer.get ("Width") ;
			// Scales the bearer's width by f / nbFronds, so the first bearer gets width 0 and,
			// with 20 fronds, the last keeps 0.95 of its width.
			width *= (float) f / nbFronds ;
			bearer.set ("Width", width) ;
			bearer = bearer.getPredecessorInAxis () ;
		}
		System.out.println ("inode scale: " +
				ArchiType.INTERNODE.getScale ()) ;
		System.out.println ("metamer scale: " +
				ArchiType.METAMER.getScale ()) ;
		System.out.println ("leaf scale: " + ArchiType.LEAF.getScale ()) ;
		System.out.println ("blade scale: " + ArchiType.BLADE.getScale ()) ;
	}

	public ArchiTree getTree ()
	{
		return tree ;
	}
}
