package jeeb.workspace.palms.elaeis;

import java.io.IOException;
import java.util.Random;

import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.visitors.NodeVisitor;
import jeeb.lib.util.TicketDispenser;

/**
 *	ElaeisArchiTree is an ArchiTree dedicated to ElaeisModel
 */
public class ElaeisArchiTree extends ArchiTree {
	
	private static final long serialVersionUID = 1L;

	/** All the parameters of this plant
	 */
	ElaeisParameters parameters;
	/** Unique Id ticket dispenser, used to identify the nodes of the tree
	 */
	private static TicketDispenser uniqueIdDispenser;
	/** Random engine
	 */
	public static Random rnd;

	/** Default constructor using default parameters
	 * @param seed the seed for the random engine, for deterministic operation
	 */
	public ElaeisArchiTree(long seed) {
		parameters = new ElaeisParameters();
		// rnd is static, so building any tree reseeds the one generator that every tree shares.
		rnd = new Random(seed);
	}
	/** Default constructor to parse parameters from the given file name
	 * @param parametersFileName file containing the parameters that will be parsed to build this tree
	 * @throws IOException in case of error during the parsing of the file
	 */
	public ElaeisArchiTree(String parametersFileName) throws IOException {
		parameters = new ElaeisParameters(parametersFileName);
		// The seed comes from the parameter file, so the same file gives the same tree.
		rnd = new Random(parameters.seed);
	}

	/** Computing the tree structure only, the node's properties (geometry is computed in buildTree())
	 * @param tree this plant
	 */
	public static void computeTree(ElaeisArchiTree tree) throws Exception {
		//Initialize ticket dispenser to generate unique identifiers for this tree
		uniqueIdDispenser = new TicketDispenser();

		//root Stucture
		tree.setRoot(new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.PLANT));

		// Trunk
		int nbFronds = (int) (tree.parameters.nbFronds_M + MathFunctions.normalDeviationDraw(tree.parameters.nbFronds_SD, rnd));
		
		// nbFronds is cut toward zero by the int cast: 20 plus a draw of -0.4 gives 19.
		ArchiNode trunk = TrunkStructure.computeTrunk(uniqueIdDispenser, tree, nbFronds);
		
		tree.addComponent(tree.getRoot(), trunk); //for now just a simple column
		
		// Frond
		ArchiNode bearer=trunk.getLastComponent();
		
		// Both helpers are built once and reused for every frond.
		FrondNerveGeometry frondNerveGeom=new FrondNerveGeometry(tree.parameters);
		FrondStructure frondStruct = new FrondStructure(tree.parameters);
		
		ArchiNode frond=new ArchiNode(ArchiType.LEAF);
		// A fraction in [0,1) added to every rank, so ranks run 0.x, 1.x, 2.x and so on.
		double phylloStage=rnd.nextDouble(); // arbitrary phyllotactic initiation
		for (int i=0; i<nbFronds; i++) {
			double rank=i+phylloStage;
			frond=frondNerveGeom.computeStructure(uniqueIdDispenser, tree, rank);
			
			double width=(Double)bearer.get("Width");
			bearer.set("Width",width);
			double length=(Double)bearer.get("Length");
			bearer.set("Length",length);
			
			// set rank of frond
			frond.set("Rank",rank);
			
			// for repetition, attach children to each Trunk segment
			bearer=bearer.getPredecessorInAxis();

			// mirror on both side
			// set direction (-1 left, 1 right)
			int side=-1;
			// Leaflets for both sides go on the same frond node, left (-1) first, then right (1).
			frondStruct.computeStructure(uniqueIdDispenser, tree.parameters,frond,rank,side,frondNerveGeom);
			side=1;
			frondStruct.computeStructure(uniqueIdDispenser, tree.parameters,frond,rank,side,frondNerveGeom);
			
			// add frond to trunk
			bearer.addRamification(frond);	
		}
		
		// Add snags on remaining nodes (for old trees)
		ArchiType SNAG = new ArchiType("Snag", 2);
		// After the loop, bearer holds the lowest frond, so this step makes snags start on the
		// segment just below it.
		bearer=bearer.getPredecessorInAxis();
		// Snag names continue after the frond count: with 20 fronds the first snag is "snag20".
		int snagNumber=nbFronds;
		// The segment at position 0 never gets a snag.
		while (bearer.getPositionInComplex()>0) {
			ArchiNode snag = new ArchiNode(uniqueIdDispenser.getNext(), SNAG);
			snag.setName("snag"+String.valueOf(snagNumber));
			snagNumber++;
			bearer.addRamification(snag);
			
			// construct a snag of params w/h/l = (25,9,3) / (13,9,5) / (11,7,3)
			ArchiNode snagSegment = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("snagSegment", 3));
			float width=25; float height=9; float length=3;
			// Only this first segment's length is randomised; every other snag size is fixed.
			length= (float) (length+MathFunctions.normalDeviationPercentDraw(length, 30, rnd));
			snagSegment.set("Width",width);
			snagSegment.set("Height",height);
			snagSegment.set("Length",length);
			snagSegment.set(ArchiNode.defaultRotLocalYAttribute,35);
			snagSegment.setName("snag0");
			snag.addComponent(snagSegment);
			
			snagSegment = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("snagSegment", 3));
			snagSegment.set("Width",13);
			snagSegment.set("Height",9);
			snagSegment.set("Length",5);
			snagSegment.set(ArchiNode.defaultRotLocalYAttribute,15);
			snag.addComponent(snagSegment);
			
			snagSegment = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("snagSegment", 3));
			snagSegment.set("Width",11);
			snagSegment.set("Height",7);
			snagSegment.set("Length",3);
			snagSegment.set("TopWidth",0);
			snagSegment.set("TopHeight",0);
			snagSegment.set(ArchiNode.defaultRotLocalYAttribute,20);
			snag.addComponent(snagSegment);
			
			bearer=bearer.getPredecessorInAxis();
		}
		
		// inflorescence
		if (tree.parameters.nbInflorescences!=0) {
			// Stepping down nbFronds times reaches the segment of the lowest frond, so the
			// inflorescence shares it. Any nonzero nbInflorescences adds just one.
			bearer= trunk.getLastComponent();
			for (int i=0; i<nbFronds; i++) {
				bearer=bearer.getPredecessorInAxis();
			}
			Inflorescence inflo = new Inflorescence();
			bearer.addRamification(inflo.computeInflo(uniqueIdDispenser));
		}
		
	}

	/** Computing the tree geometry for a tree given its structure
	 * @param tree this plant
	 */
	public static void buildTree(ElaeisArchiTree tree) {
		// Geometry is computed before pruning because the below-ground test reads each node's top
		// position. Meshes are built after pruning, so pruned nodes get none.
		DefaultGeometryBuilder builder = new DefaultGeometryBuilder();
		MeshBuilder meshBuilder = new MeshBuilder();

		// Trunk extrusion
		ArchiType TRUNK = new ArchiType("Trunk", 2);
		MeshBuilder.ExtrudeData dataTube =	new MeshBuilder.ExtrudeData();
		dataTube.torsion=false;
		// A 16-point circle of radius 0.5, so the profile is one unit across.
		dataTube.shape = Mesh.makeCircle(16, 0.5);
		meshBuilder.setDefaultTube(TRUNK, dataTube);

		//Define colors
		float[] trunkAmbiant = { 0.25f, 0.3f, 0.f, 0 };
		float[] trunkDiffuse = { 0.2f, 0.18f, 0, 0 };
		float[] trunkSpecular = { 0.2f, 0.25f, 0.f, 0 };
		MeshMaterial materialTrunk = new MeshMaterial();
		materialTrunk.setAmbiant(trunkAmbiant);
		materialTrunk.setDiffuse(trunkDiffuse);
		materialTrunk.setSpecular(trunkSpecular);
		meshBuilder.setDefaultMaterial(TRUNK, materialTrunk);
		
		// Inflo extrusion
		ArchiType INFLO = new ArchiType("Inflo", 2);
		// The inflorescence reuses the trunk's tube data.
		meshBuilder.setDefaultTube(INFLO, dataTube);
	
		float[] infloAmbiant = { 0.45f, 0.3f, 0.f, 0 };
		float[] infloDiffuse = { 0.4f, 0.18f, 0, 0 };
		float[] infloSpecular = { 0.4f, 0.25f, 0.f, 0 };
		MeshMaterial materialInflo = new MeshMaterial();
		materialInflo.setAmbiant(infloAmbiant);
		materialInflo.setDiffuse(infloDiffuse);
		materialInflo.setSpecular(infloSpecular);
		meshBuilder.setDefaultMaterial(INFLO, materialInflo);
		 
		// rachis extrusion
		ArchiType FROND = new ArchiType("Frond", 2);
		MeshBuilder.ExtrudeData dataTube2 =	new MeshBuilder.ExtrudeData();
		dataTube2.torsion=true;
		dataTube2.shape = Mesh.makeCircle(6, 0.5);
		meshBuilder.setDefaultTube(FROND, dataTube2);

		//Define colors
		float[] rachisAmbiant = { 0.3f, 0.45f, 0.f, 0 };
		float[] rachisDiffuse = { 0.35f, 0.3f, 0, 0 };
		float[] rachisSpecular = { 0.2f, 0.25f, 0.f, 0 };
		MeshMaterial materialRachis = new MeshMaterial();
		materialRachis.setAmbiant(rachisAmbiant);
		materialRachis.setDiffuse(rachisDiffuse);
		materialRachis.setSpecular(rachisSpecular);
		meshBuilder.setDefaultMaterial(FROND, materialRachis);
		
		// snags extrusion
		ArchiType SNAG = new ArchiType("Snag", 2);
		MeshBuilder.ExtrudeData dataTube3 =	new MeshBuilder.ExtrudeData();
		// Torsion is left at its default here, unlike the rachis and leaflet tubes.
		dataTube3.shape = Mesh.makeCircle(6, 0.5);
		meshBuilder.setDefaultTube(SNAG, dataTube3);

		//Define colors
		float[] snagAmbiant = { 0.3f, 0.4f, 0.f, 0 };
		float[] snagDiffuse = { 0.35f, 0.3f, 0, 0 };
		float[] snagSpecular = { 0.2f, 0.25f, 0.f, 0 };
		MeshMaterial materialSnag = new MeshMaterial();
		materialSnag.setAmbiant(snagAmbiant);
		materialSnag.setDiffuse(snagDiffuse);
		materialSnag.setSpecular(snagSpecular);
		meshBuilder.setDefaultMaterial(SNAG, materialSnag);
		
		// leaflet extrusion
		// here we dont want a circle, as for trunks and rachis, but a triangle (leaflet with rib)
		ArchiType LEAFLET = new ArchiType("Leaflet", 2);
		MeshBuilder.ExtrudeData dataLeaflet =	new MeshBuilder.ExtrudeData();
		dataLeaflet.torsion=true;
		
		// Leaflet extrusion
		double lamAngle=Math.toRadians(tree.parameters.laminaAngle)/2;
		double x=Math.sin(lamAngle)/2;
		double y=Math.cos(lamAngle)/2;
		
		double[][] P= new double[3][6];
		P[0][0]=-x;	P[0][1]=-y;	P[0][2]=0;	// point left
		P[1][0]=0;	P[1][1]=0;	P[1][2]=0;	// rib
		P[2][0]=x;	P[2][1]=-y;	P[2][2]=0;	// point right

		dataLeaflet.shape = P;
		
		//Define colors
		float[] leafletAmbiant = { 0.35f, 0.52f, 0.28f, 0 };
		float[] leafletDiffuse = { 0.15f, 0.35f, 0.1f, 0 };
		float[] leafletSpecular = { 0.35f, 0.1f, 0.15f, 0 };
		MeshMaterial materialLeaflet = new MeshMaterial();
		materialLeaflet.setAmbiant(leafletAmbiant);
		materialLeaflet.setDiffuse(leafletDiffuse);
		materialLeaflet.setSpecular(leafletSpecular);
		meshBuilder.setDefaultMaterial(LEAFLET, materialLeaflet);

		meshBuilder.setDefaultTube(LEAFLET, dataLeaflet);

		//calculate geometry 
		builder.computeGeometry(tree);
		
		//prune nodes whose top position has a Z component < 0
		NodeVisitor visitor = new NodeVisitor() {
			@Override
			public void visit(ArchiNode archiNode) {
				// A failed prune is only printed, and the walk goes on.
				if(archiNode.getGeometry().getTopPosition().z<0) {
					try {
						archiNode.selfPrune();
					} catch (ArchiNode.ScaleException e) {
						e.printStackTrace();
					}
				}
			}		
		};
		tree.getRoot().visit(visitor);
		
		// compute meshes
		meshBuilder.computeMesh(tree);

	}


	/** Launch this class to test it
	 */
	public static void main(String[] args) throws Exception {
		// Paths are relative to the working directory.
		ElaeisArchiTree tree = new ElaeisArchiTree("data/palms/ElaeisParametersSick.txt");

		// build tree structure
		computeTree(tree);
		buildTree(tree);

		// write the opf file
		String outputPath ="./data/palms/Elaeis.opf";
		OPFWriterV2 writer = new OPFWriterV2(outputPath);
		writer.save(tree);
		
		System.out.println(outputPath + " written");
	}

}
