/*
 * Builds an oil palm as an ArchiTree from a parameter file and writes it as OPF. main runs the
 * steps in order: the constructor loads parameters and reseeds the shared Random, computeTree
 * builds the topology (trunk, fronds, snags, optional inflorescence) with ids from one static
 * TicketDispenser, and buildTree gives each type a tube shape and material, computes geometry,
 * optionally prunes nodes below ground, and builds meshes before OPFWriterV2 saves. The Random,
 * dispenser and pruning flag are static, so every tree shares them, and computeTree must run
 * before buildTree.
 */
package jeeb.workspace.palms.elaeisRaphael;

import java.io.IOException;
import java.util.Random;

import jeeb.lib.formats.OPFWriterV2;
import jeeb.workspace.palms.elaeis.Inflorescence;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.visitors.NodeVisitor;
import jeeb.lib.util.TicketDispenser;

public class ElaeisArchiTree extends ArchiTree {

	private static final long serialVersionUID = 1L;
	/**
	 * Package-private so the static build methods can read it through the tree argument.
	 */
	ElaeisParameters parameters;
	/**
	 * Static, so setGroundPruning on any instance changes the setting for every tree.
	 */
	private static boolean groundPruning = true;
	/**
	 * Replaced at each computeTree call, so node ids start over for each tree.
	 */
	private static TicketDispenser uniqueIdDispenser;

	/**
	 * Reseeded by every constructor call; the same file then gives the same tree only if draws
	 * happen in the same order.
	 */
	public static Random rnd;

	public ElaeisArchiTree(String filename) throws IOException {
		super();
		parameters = new ElaeisParameters(filename);
		rnd = new Random(parameters.seed);

	}

	public void setGroundPruning(boolean b) {
		groundPruning = b;
	}

	public static void computeTree(ElaeisArchiTree tree) throws Exception {
		// A fresh dispenser per tree keeps ids unique within this tree only.
		uniqueIdDispenser = new TicketDispenser();
		tree.setRoot(new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.PLANT));

		// Determine number of fronds for this plant
		int nbFronds = (int) (tree.parameters.nbFronds_M + MathFunctions.normalDeviationDraw(tree.parameters.nbFronds_SD, rnd));
		System.out.println("nbFronds\t" + nbFronds);

		// ////////////////////////////////////
		// Trunk
		// ////////////////////////////////////

		final ArchiNode trunk = TrunkStructure.computeTrunk(uniqueIdDispenser, tree, nbFronds);
		// The trunk hangs directly under the PLANT root.
		tree.addComponent(tree.getRoot(), trunk);

		// ////////////////////////////////////
		// Fronds
		// ////////////////////////////////////
		// TODO ajouter les racines
		// TODO ajouter le greffage avec des restes de feuilles

		ArchiNode bearer = trunk.getLastComponent();
		// Both helpers are created once and reused for every frond.
		FrondNerveGeometry frondNerveGeom = new FrondNerveGeometry(tree.parameters);
		FrondStructure frondStruct = new FrondStructure(tree.parameters);
		ArchiNode frond = new ArchiNode(ArchiType.LEAF);
		// build structure
		double phylloStage = rnd.nextDouble();
		// phylloStage in [0,1) shifts all ranks by the same fraction, e.g. 0.37 gives ranks 0.37,
		// 1.37, 2.37, ….
		for (int frondRank = 0; frondRank < nbFronds; frondRank++) {
			// compute frond rank
			double rank = frondRank + phylloStage;

			// create entity
			frond = frondNerveGeom.computeStructure(uniqueIdDispenser, tree, rank);
			
			// link origin and dimensions to bearer
			double width = (double) bearer.get("Width");
			bearer.set("Width", width);
			double length = (double) bearer.get("Length");
			bearer.set("Length", length);

			// declare and compute rank
			frond.set("Rank", rank);

			// The bearer steps down the trunk before attaching, so rank 0 goes on the node just
			// below the last one and each older frond one node lower.
			bearer = bearer.getPredecessorInAxis();

			// left
			int side = -1;

			// The structure is computed twice on the same frond, side -1 then side 1, once for
			// each half.
			frondStruct.computeStructure(uniqueIdDispenser, tree.parameters, frond, rank, side, frondNerveGeom);
			// build structure
			// right
			side = 1;
			frondStruct.computeStructure(uniqueIdDispenser, tree.parameters, frond, rank, side, frondNerveGeom);

			bearer.addRamification(frond);
		}
		
		// ////////////////////////////////////
		// Snags
		// ////////////////////////////////////
		
		final ArchiType SNAG = new ArchiType("Snag", 2);
		// One more step down leaves a node with neither frond nor snag between the oldest frond
		// and the first snag.
		bearer = bearer.getPredecessorInAxis();
		
		// Snag names continue numbering from nbFronds.
		int snagNumber = nbFronds;

		// Walks down to the base; the node at position 0 in the trunk gets no snag.
		while (bearer.getPositionInComplex() > 0) {

			final ArchiNode snag = new ArchiNode(uniqueIdDispenser.getNext(), SNAG);
			snag.setName("snag" + String.valueOf(snagNumber));
			snagNumber++;
			bearer.addRamification(snag);
			// TODO compute real snag dimension the archivogue way
			// three types of snag: the first ones right after the frond base
			// get bigger until reach the "normal" trunk diameter

			ArchiNode snagSegment = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("snagSegment", 3));

			// Each snag gets three segments; only the first has a random length and a name.
			float width = 30;
			float height = 10;
			float length = 05;
			// The base length 5 is perturbed by a normal deviation of 30 percent of itself.
			length += MathFunctions.normalDeviationPercentDraw(length, 30, rnd);
			snagSegment.set("Width", width);
			snagSegment.set("Height", height);
			snagSegment.set("Length", length);
			snagSegment.set(ArchiNode.defaultRotLocalYAttribute, 35);
			snagSegment.setName("snag0");
			snag.addComponent(snagSegment);
			snagSegment = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("snagSegment", 3));
			snagSegment.set("Width", 13);
			snagSegment.set("Height", 9);
			snagSegment.set("Length", 5);
			snagSegment.set(ArchiNode.defaultRotLocalYAttribute, 15);
			snag.addComponent(snagSegment);
			snagSegment = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("snagSegment", 3));
			snagSegment.set("Width", 11);
			snagSegment.set("Height", 7);
			snagSegment.set("Length", 3);
			snagSegment.set("TopWidth", 0);
			snagSegment.set("TopHeight", 0);
			snagSegment.set(ArchiNode.defaultRotLocalYAttribute, 20);
			snag.addComponent(snagSegment);

			// three types of snag: the first ones right after the frond base
			// get bigger until reach the "normal" trunk diameter
			// the second ones stay... big while they are near the top
			// then they also get small while high at end (then, we should build
			// snag segments: dw=0, dh=0)
			// and finally the few last snags should be like the first ones,
			// small but imperturbably orthotropic
			// TODO set these small snag orthotropic!!

			bearer = bearer.getPredecessorInAxis();

		}
		// ////////////////////////////////////
		// Inflorescence on Tip
		// ////////////////////////////////////
		

		if (tree.parameters.nbInflorescences != 0) {
			// Walking nbFronds steps from the last node lands on the node that carries the oldest
			// frond; with zero fronds it is the last node itself.
			bearer = trunk.getLastComponent();
			for (int i = 0; i < nbFronds; i++) {
				bearer = bearer.getPredecessorInAxis();
			}
			final Inflorescence inflo = new Inflorescence();
			bearer.addRamification(inflo.computeInflo(uniqueIdDispenser));
		}
	}

	/**
	 * Each type gets a default tube shape and material before geometry and meshes are computed.
	 */
	public static void buildTree(ElaeisArchiTree tree) {
		DefaultGeometryBuilder builder = new DefaultGeometryBuilder();
		MeshBuilder meshBuilder = new MeshBuilder();

		// ////////////////////////////////////
		// Trunk
		// ////////////////////////////////////

		final ArchiType TRUNK = new ArchiType("Trunk", 2);
		MeshBuilder.ExtrudeData dataTube = new MeshBuilder.ExtrudeData();
		dataTube.torsion = false;
		// Trunk section: 16-sided circle of radius 0.5, without torsion.
		dataTube.shape = Mesh.makeCircle(16, 0.5);
		meshBuilder.setDefaultTube(TRUNK, dataTube);

		final float[] trunkAmbiant = { 0.25F, 0.3F, 0F, 0F };
		final float[] trunkDiffuse = { 0.2F, 0.18F, 0F, 0F };
		final float[] trunkSpecular = { 0.2F, 0.25F, 0F, 0F };
		MeshMaterial materialTrunk = new MeshMaterial();
		materialTrunk.setAmbiant(trunkAmbiant);
		materialTrunk.setDiffuse(trunkDiffuse);
		materialTrunk.setSpecular(trunkSpecular);
		meshBuilder.setDefaultMaterial(TRUNK, materialTrunk);

		// ////////////////////////////////////
		// Inflorescences
		// ////////////////////////////////////
		final ArchiType INFLO = new ArchiType("Inflo", 2);
		// Reuses the trunk's ExtrudeData object, so inflorescences share its section.
		meshBuilder.setDefaultTube(INFLO, dataTube);
		//TODO: edit these values
		final float[] infloAmbiant = { 0.45F, 0.3F, 0F, 0F };
		final float[] infloDiffuse = { 0.4F, 0.18F, 0F, 0F };
		final float[] infloSpecular = { 0.4F, 0.25F, 0F, 0F };
		MeshMaterial materialInflo = new MeshMaterial();
		materialInflo.setAmbiant(infloAmbiant);
		materialInflo.setDiffuse(infloDiffuse);
		materialInflo.setSpecular(infloSpecular);
		meshBuilder.setDefaultMaterial(INFLO, materialInflo);

		
		// ////////////////////////////////////
		// Frond
		// ////////////////////////////////////
		final ArchiType FROND = new ArchiType("Frond", 2);
		MeshBuilder.ExtrudeData dataTube2 = new MeshBuilder.ExtrudeData();
		dataTube2.torsion = true;
		// Fronds use a coarser 6-sided circle and follow torsion.
		dataTube2.shape = Mesh.makeCircle(6, 0.5);
		meshBuilder.setDefaultTube(FROND, dataTube2);

		final float[] rachisAmbiant = { 0.3F, 0.6F, 0F, 0F };
		final float[] rachisDiffuse = { 0.2F, 0.3F, 0F, 0F };
		final float[] rachisSpecular = { 0.2F, 0.4F, 0F, 0F };
		MeshMaterial materialRachis = new MeshMaterial();
		materialRachis.setAmbiant(rachisAmbiant);
		materialRachis.setDiffuse(rachisDiffuse);
		materialRachis.setSpecular(rachisSpecular);
		meshBuilder.setDefaultMaterial(FROND, materialRachis);

		// ////////////////////////////////////
		// Snags
		// ////////////////////////////////////
		final ArchiType SNAG = new ArchiType("Snag", 2);
		MeshBuilder.ExtrudeData dataTube3 = new MeshBuilder.ExtrudeData();
		// Torsion is left at its ExtrudeData default.
		dataTube3.shape = Mesh.makeCircle(6, 0.5);
		meshBuilder.setDefaultTube(SNAG, dataTube3);
		final float[] snagAmbiant = { 0.3F, 0.4F, 0F, 0F };
		final float[] snagDiffuse = { 0.35F, 0.3F, 0F, 0F };
		final float[] snagSpecular = { 0.2F, 0.25F, 0F, 0F };

		MeshMaterial materialSnag = new MeshMaterial();
		materialSnag.setAmbiant(snagAmbiant);
		materialSnag.setDiffuse(snagDiffuse);
		materialSnag.setSpecular(snagSpecular);
		meshBuilder.setDefaultMaterial(SNAG, materialSnag);

		// ////////////////////////////////////
		// Leaflet
		// ////////////////////////////////////
		final ArchiType LEAFLET = new ArchiType("Leaflet", 2);
		final MeshBuilder.ExtrudeData dataLeaflet = new MeshBuilder.ExtrudeData();
		dataLeaflet.torsion = true;
		// Half the lamina angle in radians places the two blade edges at distance 0.5 from the
		// midrib point at the origin: laminaAngle 180 gives x = 0.5, y ≈ 0, a flat line; 90 gives
		// x = y ≈ 0.354, a V.
		final double lamAngle = Math.toRadians(tree.parameters.laminaAngle) / 2;

		final double x = Math.sin(lamAngle) / 2;
		final double y = Math.cos(lamAngle) / 2;

		double[][] P = new double[3][6];
		P[0][0] = -x;
		P[0][1] = -y;
		P[0][2] = 0;
		P[1][0] = 0;
		P[1][1] = 0;
		P[1][2] = 0;
		P[2][0] = x;
		P[2][1] = -y;
		P[2][2] = 0;
		// The section is the open V through (-x,-y), (0,0) and (x,-y); the remaining columns stay
		// 0.
		dataLeaflet.shape = P;
		
		final float[] leafletAmbiant = { 0.3F, 0.55F, 0.18F, 0F };
		final float[] leafletDiffuse = { 0.1F, 0.35F, 0.05F, 0F };
		final float[] leafletSpecular = { 0.35F, 0.4F, 0.15F, 0F };
		MeshMaterial materialLeaflet = new MeshMaterial();
		materialLeaflet.setAmbiant(leafletAmbiant);
		materialLeaflet.setDiffuse(leafletDiffuse);
		materialLeaflet.setSpecular(leafletSpecular);
		meshBuilder.setDefaultMaterial(LEAFLET, materialLeaflet);
		meshBuilder.setDefaultTube(LEAFLET, dataLeaflet);

		// ////////////////////////////////////
		// Compute geometry
		// ////////////////////////////////////

		builder.computeGeometry(tree);

		// ////////////////////////////////////
		// Ground pruning
		// ////////////////////////////////////

		if (groundPruning) {
			// Geometry must exist before this visit, since it tests each node's top z; a node
			// ending below ground is pruned, and a ScaleException is printed without stopping the
			// visit.
			final NodeVisitor visitor = new NodeVisitor() {
				public void visit(ArchiNode archiNode) {
					if (archiNode.getGeometry().getTopPosition().z < 0)
						try {
							archiNode.selfPrune();
						} catch (ArchiNode.ScaleException e) {
							e.printStackTrace();
						}
				}
			};
			tree.getRoot().visit(visitor);
		}
		// Meshing comes last, after any pruning.
		meshBuilder.computeMesh(tree);
	}

	public static void main(String args[]) throws Exception {
		// args[0] is the parameter file and args[1] the output path; args[1] is read only after
		// the whole build.
		String filename = args[0]; // parameters file
		ElaeisArchiTree tree = new ElaeisArchiTree(filename);
		// Forces pruning on regardless of earlier setGroundPruning calls.
		groundPruning = true;
		computeTree(tree);
		buildTree(tree);
		
		String outputPath = args[1];
		OPFWriterV2 writer = new OPFWriterV2(outputPath);
		writer.save(tree);
		System.out.println(outputPath + " written");

	}
}
