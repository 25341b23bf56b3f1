package jeeb.workspace.palms;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.util.TicketDispenser;
import jeeb.workspace.archimede.geom.YoungModulus;
import jeeb.workspace.archimede.util.normalRandom;

public class Coconut {
	CoconutParameters prms;
	/**
	 * This static field is shared by all instances. computeLeaflet reads it, while computeFrond
	 * shadows it with a local 0.
	 */
	static int leftRight = 1;

	private TicketDispenser 	uniqueIdDispenser;
	private ArchiTree tree;
	private ArchiNode plant;

	/**
	 * All three types share scale 2; compute keys tube shapes and materials on these constants.
	 */
	public static final ArchiType TRUNK   = new ArchiType("Trunk",  (short) 2);
	public static final ArchiType FROND   = new ArchiType("Frond",  (short) 2);
	public static final ArchiType LEAFLET = new ArchiType("Leaflet",  (short) 2);

	public DefaultGeometryBuilder builder;

	/** Generates the trunk, whose last node bears the first frond */
	ArchiNode computeTrunk() throws Exception {
		// This needs compute() to have set prms, tree, plant and uniqueIdDispenser first.
		ArchiNode trunk = new ArchiNode(uniqueIdDispenser.getNext(), TRUNK);	// creates first interNode on plant
		trunk.setName("trunk");
		float bending = (float) (prms.trunkBending_M + prms.trunkBending_SD * normalRandom.draw());	// trunk bending
		trunk.set(ArchiNode.defaultRotLocalYAttribute, bending);
		plant.set(ArchiNode.defaultRotLocalXAttribute, prms.trunkAzimuth_M);	// orientation of the trunk
		tree.addComponent(tree.getRoot(), trunk);

		float trunkHeight = (float) (prms.trunkHeight_M + prms.trunkHeight_SD * normalRandom.draw());	// creates internodes
		// The count is truncated, and the loop below runs through nbLogs inclusive. A height of 10
		// with an internode length of 0.8 gives 12, so 13 internodes are built.
		int nbLogs = (int) (trunkHeight / prms.internodeLength_M);
		float trunkDiameter = (float) prms.trunkDiameter_M;
		for(int n = 0; n <= nbLogs; n++)
		{
			ArchiNode log = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("trunkNode", ArchiType.METAMER.getScale()));
			log.setName("t"+Integer.toString(n));
			log.set(ArchiNode.defaultOrthotropyAttribute, 0.05);
			// The extra width shrinks with height: +0.25 at n=0 and +0.125 at n=20.
			float width = trunkDiameter + 0.25f / (n * 0.05f + 1);
			float length = (float) prms.internodeLength_M;
			log.set("Width", width);
			log.set("Length", length);
			log.set(ArchiNode.defaultRotLocalXAttribute, CoconutFunctions.phyllotacticAngle(prms));
			trunk.addComponent(log);
		}
		return trunk;
	}

	/** Creates the frond of the given rank borne by interNode */
	private ArchiNode computeFrond(int rank, ArchiNode interNode) throws Exception {
		ArchiNode frond = new ArchiNode(uniqueIdDispenser.getNext(), FROND);	// creates a frond
		frond.setName("frond"+rank);
		int leftRight = 0;	// on left or right side
		int sec = 0;	// dimorphic or monomorphic frond
		float fLength = CoconutFunctions.frondLength(prms);	// frond length
		double yAngle = CoconutFunctions.frondInsertionAngle(rank);
		frond.set(ArchiNode.defaultRotBearerYAttribute, yAngle);
		tree.addRamification(interNode, frond);	// special build to add ramified components

		// building the petiole
		double vAngle = yAngle;
		// These sections are added to the frond before the rachis, which is why later component
		// lookups add nbPetioleSections.
		int nbPetioleSections = 15;
		double finalAngle = CoconutFunctions.rachisAngle(rank);
		System.out.println("insert: "+yAngle+"\tPtC: "+finalAngle);
		// The bend is spread evenly, so after the loop vAngle has reached finalAngle, in degrees.
		float dVertAngle = (float) (finalAngle - vAngle) / nbPetioleSections;
		float petioleLength = (float) (fLength * prms.petioleFrondLengthRatio);
		float petioleSegmentLength = petioleLength / nbPetioleSections;
		for(int n = 0; n < nbPetioleSections; n++) {
			ArchiNode petiole = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("Petiole", ArchiType.METAMER.getScale()));
			// Width tapers from 10 at the base to about 7.67 on the 15th section.
			float width = 10 - 2.5f * n / nbPetioleSections;
			petiole.set("Width", width);
			petiole.set("Length", petioleSegmentLength);
			vAngle += dVertAngle;
			petiole.set(ArchiNode.defaultRotLocalYAttribute, dVertAngle);
			petiole.setName("pet"+n);
			frond.addComponent(petiole);
		}

		// building the rachis
		double portee = 100;
		// vAngle is held in degrees and converted here; finalAngle comes back in radians, as the
		// print converts it back.
		finalAngle = YoungModulus.finalAngle(prms.frondYoung_modulus, Math.toRadians(vAngle), portee, prms.frondConicity);
		System.out.println("PtC: "+Math.toDegrees(vAngle)+"\tfinal: "+Math.toDegrees(finalAngle));
		int nbRachisSections = 100;
		float rachisLength = fLength - petioleLength;
		
		System.out.println("petiole= "+petioleLength+"\trachis= "+rachisLength);
		// The inclusive bound builds 101 rachis nodes, so each takes a 101st of the rachis, and
		// position runs from 0 to 1.
		float rachisSegmentLength = rachisLength / (nbRachisSections + 1);
		for(int n = 0; n <= nbRachisSections; n++) {
			ArchiNode rachis = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("Rachis", ArchiType.METAMER.getScale()));
			rachis.setName("rac"+Integer.toString(n));
			float width = 10 + 5f / (n + 1);
			width = CoconutFunctions.rachisWidth(n);
			rachis.set("Width", width);
			rachis.set("Length", rachisSegmentLength);
			float position = n/(float)nbRachisSections;	// normalized position along rachis
			dVertAngle = YoungModulus.localFlexion(Math.toRadians(vAngle), finalAngle, prms.frondYoung_modulus, prms.frondConicity, position);
			vAngle += Math.toDegrees(dVertAngle);
			float deviAngle = CoconutFunctions.rachisDeviation(rank, n, prms, leftRight, sec);
			float twist = CoconutFunctions.rachisTwist(rank, n, prms, leftRight, sec);
			rachis.set(ArchiNode.defaultRotLocalXAttribute, -twist);
			// The flexion step is in radians, and the attribute is given in degrees.
			rachis.set(ArchiNode.defaultRotLocalYAttribute, Math.toDegrees(dVertAngle));
			rachis.set(ArchiNode.defaultRotLocalZAttribute, Math.toDegrees(deviAngle));
			frond.addComponent(rachis);
		}

		// building the leaflets
		// left leaflets
		int nbLeafletsLeft = (int) prms.nbLeafletsLeft;
		for(int n = 0; n < nbLeafletsLeft; n++) {
		}
		for(int n = 0; n < nbLeafletsLeft; n++) {
			float position = (float) CoconutFunctions.leafletPosition(n, nbLeafletsLeft, prms);
			position *= rachisLength;
			// The segment comes from the absolute position along the rachis. Position equal to
			// rachisLength would give 101, which the clamp turns into 100.
			int rachisSegment = (int) (position / rachisSegmentLength);
			rachisSegment = Math.min(rachisSegment, nbRachisSections);	// for granularity corrections
			// The offset is measured back from the end of the segment, so it lies in
			// (-segmentLength, 0]. With a length of 3 per segment, position 150 gives segment 50
			// and offset -3.
			double offset = position - rachisSegmentLength*(rachisSegment+1);
			// Rachis segment k is reached at k + nbPetioleSections, past the petiole nodes added
			// first.
			ArchiNode rachis = frond.getLinkedComponent(rachisSegment+nbPetioleSections);
			// Side 1 marks left leaflets; the right loop passes -1.
			ArchiNode leaflet = computeLeaflet(n, nbRachisSections, 1, 0 ,nbLeafletsLeft);
			leaflet.set("Offset", offset);
			rachis.addRamification(leaflet);
		}
		// right leaflets
		int nbLeafletRight = (int) prms.nbLeafletsRight;
		for(int n = 0; n < nbLeafletRight; n++) {
			float position = (float) CoconutFunctions.leafletPosition(n, nbLeafletRight, prms);
			position *= rachisLength;
			int rachisSegment = (int) (position / rachisSegmentLength);
			rachisSegment = Math.min(rachisSegment, nbRachisSections);	// for granularity corrections
			double offset = position - rachisSegmentLength*(rachisSegment+1);
			ArchiNode rachis = frond.getLinkedComponent(rachisSegment+nbPetioleSections);
			ArchiNode leaflet = computeLeaflet(n, nbRachisSections, -1, 0 , nbLeafletRight);
			leaflet.set("Offset", offset);
			rachis.addRamification(leaflet);
		}

		return frond;
	}

	/** Creates a leaflet at the given rachis section, on the given side */
	private ArchiNode computeLeaflet(int rachisSection, int nbRachisSections, int side, float twist, int nbLeaflets) throws Exception {
		ArchiNode leaflet = new ArchiNode(uniqueIdDispenser.getNext(), LEAFLET);	// creates a leaflet
		leaflet.setName("leaflet");
		// The argument maps 0 to 1.0 and 100 to 0.
		float hAngle = CoconutFunctions.ang_h_fol((100-rachisSection) / 100f, prms);
		hAngle *= side;
		float vAngle = CoconutFunctions.ang_v_fol((100-rachisSection) / 100f, prms);
		// The vertical angle is taken as its complement from 90 and given the opposite sign to
		// side. With 30 on the left side this gives -60.
		vAngle =  90 -vAngle; 
		vAngle *= -side;
		leaflet.set(ArchiNode.defaultRotBearerXAttribute, vAngle);
		leaflet.set(ArchiNode.defaultRotBearerZAttribute, hAngle);
		leaflet.set(ArchiNode.defaultStiffnessAttribute, 50000 );
		leaflet.set(ArchiNode.defaultTaperingAttribute, 0.5);
		twist = 40;
		float leafletTwist = 10*side;
		leaflet.set(ArchiNode.defaultRotLocalXAttribute, leafletTwist);
		float length = CoconutFunctions.leafletLength(rachisSection, side, prms, leftRight ,nbLeaflets);
		leaflet.set("Length", length);
		float width = CoconutFunctions.leafletWidth(length, rachisSection, prms);
		width = length/20;
		
		// leaflet built from four sections
		ArchiNode lf1 = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("ll", (short)3));
	    lf1.set("Width", width / 4);
	    lf1.set("Height", width/2);
	    lf1.set("Length", length / 5);
	    leaflet.addComponent(lf1);
		ArchiNode lf2 = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("ll", (short)3));
	    lf2.set("Width", width);
	    leaflet.addComponent(lf2);
		ArchiNode lf3 = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("ll", (short)3));
	    lf3.set("Width", width);
	    leaflet.addComponent(lf3);
		ArchiNode lf4 = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("ll", (short)3));
	    lf4.set("Width", width/2);
	    lf4.set("TopWidth", 0);
	    lf4.set("TopHeight", 0);
    	leaflet.addComponent(lf4);
		
		return leaflet;
	}

	/** Generates the complete plant */
	public void compute( CoconutParameters param) throws Exception {
		tree = new ArchiTree();
		prms = param;

		// A new dispenser per call restarts ids, and the tree is rebuilt from scratch.
		uniqueIdDispenser = new TicketDispenser();
		plant = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.PLANT);	// plant node
		tree.setRoot(plant);
		
		// creating the trunk
		ArchiNode trunk = computeTrunk();
		// Each further frond is borne one trunk node lower.
		ArchiNode bearer = trunk.getLastComponent();	// first frond bearer is the last trunkNode

		// now let's grow 'nbFrond' fronds
		int nbFronds = (int) (prms.nbFronds_M + normalRandom.draw() * prms.nbFronds_SD);
		for(int frond = 0; frond < nbFronds; frond++) {
			computeFrond(frond, bearer);
			// The cast needs Width stored as a Float, as computeTrunk does. The scale is
			// frond/nbFronds, so the first bearer gets width 0 and with 30 fronds the 16th
			// bearer's width is halved.
			float width = (Float)bearer.get("Width");
			width *= frond / (float)nbFronds;
			bearer.set("Width", width);
			bearer = bearer.getPredecessorInAxis();
		}

		// Geometry
		// DefaultGeometry computes the geometry of the scene automatically 
		builder = new DefaultGeometryBuilder();
		
		MeshBuilder meshBuilder = new MeshBuilder();	// to compute geometry for display

		MeshBuilder.ExtrudeData dataTube = new MeshBuilder.ExtrudeData();
		dataTube.torsion = false;
		dataTube.shape = Mesh.makeCircle(8, 0.5);	// 8-faces polygon
		meshBuilder.setDefaultTube(TRUNK, dataTube);

		float trunkAmbiant[] = {0.5f, 0.4f, 0, 0};
		float trunkDiffuse[] = {0.5f, 0.4f, 0, 0};
		float trunkSpecular[]={0.5f, 0.4f, 0, 0};

		MeshMaterial materialTrunk = new MeshMaterial();
		materialTrunk.setAmbiant(trunkAmbiant);
		materialTrunk.setDiffuse(trunkDiffuse);
		materialTrunk.setSpecular(trunkSpecular);
		meshBuilder.setDefaultMaterial(TRUNK, materialTrunk);

		{
			// If you want to change default geometries for a given ArchiType you need to add the following lines:
			MeshBuilder.ExtrudeData dataTube2 = new MeshBuilder.ExtrudeData();

			// geometric description of the mesh that compose a tube
			dataTube2.torsion = true;
			dataTube2.shape = Mesh.makeCircle(6, 0.5);

			// a tube is attached to an entity by its ArchiType
			meshBuilder.setDefaultTube(FROND, dataTube2);

			// a material is attached to an entity by its ArchiType
			float rachisAmbiant[] = {0.3f, 0.6f, 0.0f, 0.0f};
			float rachisDiffuse[] = {0.3f, 0.6f, 0.0f, 0.0f};
			float rachisSpecular[]={0.3f, 0.6f, 0.0f, 0.0f};


			MeshMaterial materialRachis = new MeshMaterial();
			materialRachis.setAmbiant(rachisAmbiant);
			materialRachis.setDiffuse(rachisDiffuse);
			materialRachis.setSpecular(rachisSpecular);
			meshBuilder.setDefaultMaterial(FROND, materialRachis);
		}

		{
			MeshBuilder.ExtrudeData dataLeaflet = new MeshBuilder.ExtrudeData();
	
			// geometric description of the mesh that compose a sheet
			dataLeaflet.torsion = true;
			
			
			// Only the first three columns are filled. The profile is a V with arms of length 0.5
			// opening at laminaAngle: 120 degrees gives (-0.433,-0.25), (0,0), (0.433,-0.25).
			double[][] P = new double[3][6];
			double laminaAngle = Math.toRadians(prms.laminaAngle);
			laminaAngle /= 2.0;
			double x = 0.5 * Math.sin(laminaAngle);
			double y = 0.5 * Math.cos(laminaAngle);
			
			P[0][0] = -x;
			P[0][1] = -y;
			P[0][2] = 0.0;
			P[1][0] = 0.0;
			P[1][1] = 0.0;
			P[1][2] = 0.0;
			P[2][0] = x;
			P[2][1] = -y;
			P[2][2] = 0.0;
			dataLeaflet.shape = P;
			
			float leafletAmbiant[] = {0.3f, 0.6f, 0.4f, 0.0f};
			float leafletDiffuse[] = {0.3f, 0.6f, 0.0f, 0.0f};
			float leafletSpecular[]= {0.3f, 0.6f, 0.0f, 0.0f};
	
			MeshMaterial materialLeaflet = new MeshMaterial();
			materialLeaflet.setAmbiant(leafletAmbiant);
			materialLeaflet.setDiffuse(leafletDiffuse);
			materialLeaflet.setSpecular(leafletSpecular);
			meshBuilder.setDefaultMaterial(LEAFLET, materialLeaflet);
	
			meshBuilder.setDefaultTube(LEAFLET, dataLeaflet);
		}
		// Tube and material defaults must be registered before computeMesh runs.
		builder.computeGeometry(tree);
		meshBuilder.computeMesh(tree);
	}

	/** Retourne l'arbre construit */
	public ArchiTree getTree() {
		// This is null until compute() has run.
		return tree;
	}
}
