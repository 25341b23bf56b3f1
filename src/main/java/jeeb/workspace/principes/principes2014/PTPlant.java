/*
 * Models a palm tree as an ArchiTree, grows it over time, and configures how its organs are meshed
 * and coloured. Call setParameter first, because init and development both read the parameters;
 * init must run before development because it creates the stem and the stem tube shape.
 * Development adds one stem metamer per whole unit of age and updates topology and geometry, or
 * builds a single frond, leaflet, inflorescence or spikelet, depending on the structure
 * complexity. computeBananaGeometry can afterwards replace each frond side's separate leaflet
 * meshes with one continuous sheet mesh.
 */
package jeeb.workspace.principes.principes2014;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.formats.MeshFileLoader;
import jeeb.lib.formats.ObjMeshLoader;
import jeeb.lib.formats.ObjTreeWriter;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.workspace.principes.PTParameter.StructureComplexity;

public class PTPlant extends jeeb.workspace.principes.PTPlant implements Serializable
{
	// Private data fields
	private String name;
	
	/**
	 * Set by setParameter; init reads it for colours, the tree name, stem detail and leaflet type,
	 * and development reads it for the complexity and simulation mode.
	 */
	protected PTParameter param;
	/**
	 * Created in the constructor; init sets a PALMTREE node as its root and attaches the stem to
	 * it as a component.
	 */
	protected ArchiTree topology;
	protected PTStem stem;
	
	/**
	 * Count of metamers created so far; computeNbNewMetamer compares it with the whole part of the
	 * age.
	 */
	private int numMetamer=0;
	
	/**
	 * Accumulates across development calls and is never reset, so a second call continues from the
	 * age the first one reached.
	 */
	private float currentAge=0;
	/**
	 * Age added on each iteration of the development loop.
	 */
	private float computeStep = 1;
	
	private DefaultGeometryBuilder geomBuilder;
	private MeshBuilder meshBuilder;
	
	/**
	 * Kept as a field, unlike the other extrusion profiles, because development changes its
	 * splineDegree after init.
	 */
	private MeshBuilder.ExtrudeData extrudeTubeStem;
	
	// Constructor and init methods -------------------------------------------------------------
	
	public PTPlant(String name)
	{
		// Only the name and the topology exist after construction; the stem and both builders stay
		// null until init.
		this.name = name;
		
		// Init geometry structure component
		topology = new ArchiTree();
	}
	
	public void setParameter(jeeb.workspace.principes.PTParameter p)
	{
		// The cast needs the principes2014 subclass; any other PTParameter throws
		// ClassCastException here.
		param = (PTParameter)p;
	}
	public PTParameter getParameter()
	{
		return param;
	}
	
	public ArchiTree getArchiTree()
	{
		return topology;
	}
	public DefaultGeometryBuilder getGeomBuilder()
	{
		return geomBuilder;
	}
	public MeshBuilder getMeshBuilder()
	{
		return meshBuilder;
	}
	public float getCurrentAge()
	{
		return currentAge;
	}
	
	public void init(String meshInternodeFilename,String meshFrondFilename,String meshLeafletFilename,String meshSpineFilename,String meshStumpFilename,String meshInfloFilename,String meshBractFilename,String meshFruitFilename)
	{
		// The root node holds the stem as its only component; metamers are added to the stem later
		// by development.
		ArchiNode plant = new ArchiNode(PALMTREE);
		stem = new PTStem(this,1);
		topology.setRoot(plant);
		topology.addComponent(plant, stem);
		
		// Init geometry builder 
		geomBuilder = new DefaultGeometryBuilder();
		meshBuilder = new MeshBuilder();
		geomBuilder.setStiffnessDelegate(new StiffnessBrokenDelegate());
		
		// Init meshes
		MeshFileLoader meshLoader = new ObjMeshLoader(meshStumpFilename);
		((ObjMeshLoader)meshLoader).scaleFactor=1;
		((ObjMeshLoader)meshLoader).rotX=0;
		Mesh meshStump = meshLoader.load();
		meshStump.computeNormals();
		
		// The female flower mesh comes from the pattern file given as the fruit file; the male
		// flower mesh, and the fruit mesh for non-coconut trees, are clones of it.
		meshLoader = new AmapPatternsMeshLoader(meshFruitFilename);
		Mesh meshFFlower = meshLoader.load();
		meshFFlower.computeNormals();
		Mesh meshMFlower = meshFFlower.clone(); 
		Mesh meshFruit = null;
		// Case-insensitive substring test, so a tree name such as "Cocos_nucifera" takes the
		// generated globe branch.
		if(!param.getTreeName().toLowerCase().contains("coco"))
		{
			meshFruit = meshFFlower.clone();
		}
		else
		{
			meshFruit = new Mesh();
			meshFruit.globe(8,8);
			// Identity, then a uniform scale of 0.5, then a shift of 0.5 on x: each globe point p
			// becomes 0.5·p + (0.5, 0, 0).
			Matrix4f translation = new Matrix4f();
			translation.setIdentity();
			translation.setScale(0.5f);
			translation.setTranslation(new Vector3f(0.5f,0,0));
			meshFruit.transform(translation);
		}
		
		// One material per organ colour from the parameters; they are registered on the mesh
		// builder further down.
		MeshMaterial materialFrondNervure = new MeshMaterial();
		materialFrondNervure.setColor(param.palmTreeParameter.palm_frondNervureColor);
		MeshMaterial materialSpear = new MeshMaterial();
		materialSpear.setColor(param.palmTreeParameter.palm_spearColor);
		MeshMaterial materialStump = new MeshMaterial();
		materialStump.setColor(param.palmTreeParameter.palm_stumpColor);
		MeshMaterial materialStem = new MeshMaterial();
		materialStem.setColor(param.palmTreeParameter.palm_stemColor);
		MeshMaterial materialSpinnae1 = new MeshMaterial();
		materialSpinnae1.setColor(param.palmTreeParameter.palm_pinnae_1Color);
		MeshMaterial materialSpinnae2 = new MeshMaterial();
		materialSpinnae2.setColor(param.palmTreeParameter.palm_pinnae_2Color);
		MeshMaterial materialSpinnae3 = new MeshMaterial();
		materialSpinnae3.setColor(param.palmTreeParameter.palm_pinnae_3Color);
		MeshMaterial materialStalk = new MeshMaterial();
		materialStalk.setColor(param.palmTreeParameter.palm_inflo_stalkColor);
		MeshMaterial materialBract = new MeshMaterial();
		materialBract.setColor(param.palmTreeParameter.palm_inflo_bract_Color);
		MeshMaterial materialSpikelet = new MeshMaterial();
		materialSpikelet.setColor(param.palmTreeParameter.palm_inflo_spikeletColor);
		MeshMaterial materialFFlower = new MeshMaterial();
		materialFFlower.setColor(param.palmTreeParameter.palm_inflo_femaleFlowerColor);
		MeshMaterial materialMFlower = new MeshMaterial();
		materialMFlower.setColor(param.palmTreeParameter.palm_inflo_maleFlowerColor);
		MeshMaterial materialFruit = new MeshMaterial();
		materialFruit.setColor(param.palmTreeParameter.palm_inflo_fruitColor);
		
		// Stem profile: a circle of stemCylinderDetail points, radius 0.5, without torsion. Frond
		// and inflorescence tubes use fixed 6- and 4-point circles with torsion.
		extrudeTubeStem = new MeshBuilder.ExtrudeData();
		extrudeTubeStem.splineDegree = 0;
		extrudeTubeStem.torsion = false;
		extrudeTubeStem.shape = Mesh.makeCircle(param.getStemCylinderDetail(),0.5);
		extrudeTubeStem.closed = true;
		
		MeshBuilder.ExtrudeData extrudeTubeFrond = new MeshBuilder.ExtrudeData();
		extrudeTubeFrond.splineDegree = 0;
		extrudeTubeFrond.torsion = true;
		extrudeTubeFrond.shape = Mesh.makeCircle(6,0.5);
		extrudeTubeFrond.closed = true;
		
		MeshBuilder.ExtrudeData extrudeTubeInflo = new MeshBuilder.ExtrudeData();
		extrudeTubeInflo.splineDegree = 0;
		extrudeTubeInflo.torsion = true;
		extrudeTubeInflo.shape = Mesh.makeCircle(4,0.5);
		extrudeTubeInflo.closed = true;
		
		MeshBuilder.ExtrudeData extrudePinnae = new MeshBuilder.ExtrudeData();
		extrudePinnae.splineDegree = 0;
		extrudePinnae.torsion = true;
		
		// Pinnae profile: a three-point V in the first three columns, with the other columns left
		// at 0. For leaflet type -1 the points are (-0.5, 1), (0, 0), (0.5, 1), so the V opens
		// toward +y; any other type mirrors it toward -y.
		double[][] P = new double[3][6];
		if(param.palmTreeParameter.palm_leaflet_type==-1)
		{
			P[0][0]=-0.5;P[0][1]=1;P[0][2]=0;
			P[1][0]=0;P[1][1]=0;P[1][2]=0;
			P[2][0]=0.5;P[2][1]=1;P[2][2]=0;
		}
		else
		{
			P[0][0]=-0.5;P[0][1]=-1;P[0][2]=0;
			P[1][0]=0;P[1][1]=0;P[1][2]=0;
			P[2][0]=0.5;P[2][1]=-1;P[2][2]=0;
		}
		
		extrudePinnae.shape = P;
		
		meshBuilder.setDefaultMesh(FRUIT,meshFruit);
		meshBuilder.setDefaultMesh(FFLOWER,meshFFlower);
		meshBuilder.setDefaultMesh(MFLOWER,meshMFlower);
		
		// STUMP, BRACT and INFLO share the 6-point frond tube. PINNAE2 is the only type given the
		// V profile; PINNAE1 and PINNAE3 use the 4-point tube.
		meshBuilder.setDefaultTube(STUMP, extrudeTubeFrond);
		meshBuilder.setDefaultTube(FROND, extrudeTubeFrond);
		meshBuilder.setDefaultTube(STEM, extrudeTubeStem);
		meshBuilder.setDefaultTube(BRACT, extrudeTubeFrond);
		meshBuilder.setDefaultTube(ARROW, extrudeTubeInflo);
		meshBuilder.setDefaultTube(INFLO, extrudeTubeFrond);
		meshBuilder.setDefaultTube(SPIKELET, extrudeTubeInflo);
		meshBuilder.setDefaultTube(PINNAE2, extrudePinnae);
		meshBuilder.setDefaultTube(PINNAE1, extrudeTubeInflo);
		meshBuilder.setDefaultTube(PINNAE3, extrudeTubeInflo);
		
		// Materials are registered for element types as well as for organ types.
		meshBuilder.setDefaultMaterial(NERVURE_ELEMENT,materialFrondNervure);
		meshBuilder.setDefaultMaterial(INTERNODE,materialStem);
		meshBuilder.setDefaultMaterial(ARROW_ELEMENT,materialSpear);
		meshBuilder.setDefaultMaterial(STALK_ELEMENT,materialStalk);
		meshBuilder.setDefaultMaterial(FRUIT,materialFruit);
		meshBuilder.setDefaultMaterial(FFLOWER,materialFFlower);
		meshBuilder.setDefaultMaterial(MFLOWER,materialMFlower);
		meshBuilder.setDefaultMaterial(SPIKELET_ELEMENT,materialSpikelet);
		
		meshBuilder.setDefaultMaterial(FROND,materialFrondNervure);
		meshBuilder.setDefaultMaterial(STEM,materialStem);
		meshBuilder.setDefaultMaterial(STUMP,materialStump);
		meshBuilder.setDefaultMaterial(ARROW,materialSpear);
		meshBuilder.setDefaultMaterial(PINNAE1,materialSpinnae1);
		meshBuilder.setDefaultMaterial(PINNAE2,materialSpinnae2);
		meshBuilder.setDefaultMaterial(PINNAE3,materialSpinnae3);
		meshBuilder.setDefaultMaterial(BRACT,materialBract);
		meshBuilder.setDefaultMaterial(INFLO,materialStalk);
		meshBuilder.setDefaultMaterial(SPIKELET,materialSpikelet);
		
		// Sets the default bearer Y rotation and local X Euler angle to zero and turns off
		// verticil placement.
		this.geomBuilder.getInsertionAnglesDelegate().defaultRotBearerYAngle=0.0f;
		this.geomBuilder.getEulerDelegate().defaultRotLocalXAngle=0.0f;
		this.geomBuilder.getInsertionAnglesDelegate().defaultVerticilMode = InsertionAnglesDelegate.VerticilMode.NONE;
	}
	
	// Development ---------------------------------------------------------------------------------------------------------
	
	public void development(float stepOfDevelopment) throws Exception 
	{
		// See param.structure_complexity to adjust structure creation
		if( param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_PALM_TREE)||
				param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_FRONDS)||
				param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_INFLOS)||
				param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.STEM))
		{
			// Add metamers
			for(float i=0;i<stepOfDevelopment;i+=computeStep)
			{
				// The loop runs ceil(stepOfDevelopment / computeStep) times. For example, 100
				// gives 100 iterations and takes the age from 0 to 100, while 2.5 gives three
				// iterations (i = 0, 1, 2) and advances the age by 3.
				currentAge+=computeStep;
				// With computeStep 1 this is one new metamer per iteration, each recording the age
				// at which it was created.
				int nbMetamer = computeNbNewMetamer(currentAge);
				for(int j=0;j<nbMetamer;j++)
				{
					createNewMetamer();
				}
				// If simulation mode is FONCTIONNAL, computes branching and geometry, during development
				if(param.palmTreeParameter.palm_simulationMode.equals(jeeb.workspace.principes.PTParameter.SimulationMode.FONCTIONNAL))
				{
					// Functional mode rebuilds branching and geometry after every step. In
					// structural mode they are computed once, after the loop, from the final age.
					updateTopology(currentAge);
					updateGeometry(currentAge);
				}
			}
			// If simulation mode is STRUCTURAL, computes final branching and geometry
			if(param.palmTreeParameter.palm_simulationMode.equals(jeeb.workspace.principes.PTParameter.SimulationMode.STRUCTURAL))
			{
				computeFinalTopology(currentAge);
				updateGeometry(currentAge);
			}
		}
		else if( param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_LEAFLET_2D)||
				param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_LEAFLET_3D)||
				param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_FROND_3D)||
				param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_FROND_2D))
		{
			// Delete remaining metamers from branching
			stem.unlinkRamifications();
			
			// Add frond at age stepOfDevelopment
			currentAge+=stepOfDevelopment;
			// Kept so the later branch tests use the complexity read here. The frond's age is
			// currentAge − reference + 1; for example, age 50 with reference 10 gives 41.
			StructureComplexity tmpComplexity = param.palmTreeParameter.palm_structure_complexity;
			PTFrond frond = new PTFrond(this, currentAge-param.palmTreeParameter.palm_structure_reference+1);
			frond.computeTopology(false);
			frond.updateGeometry(currentAge);
			
			if( tmpComplexity.equals(StructureComplexity.ONE_LEAFLET_2D)||
					tmpComplexity.equals(StructureComplexity.ONE_LEAFLET_3D))
			{
				// Find max leaflet
				ArrayList<ArchiNode> leaflets = frond.getRamifications();
				// Strict > keeps the first of equal-length leaflets. At least one leaflet must
				// have a positive length, or mLeaflet remains null when it is used.
				float maxLength = 0;
				ArchiNode mLeaflet = null;
				for(ArchiNode l : leaflets)
				{
					if(l.getLength()>maxLength)
					{
						maxLength=(float)l.getLength();
						mLeaflet=l;
					}
				}
				// The longest leaflet is detached from its frond and hung directly on the stem, so
				// it is the only organ left under the stem.
				mLeaflet.unlinkPrevious();
				stem.addRamification(mLeaflet);
				if( tmpComplexity.equals(StructureComplexity.ONE_LEAFLET_2D))
				{
					// The 2D variant sets the bearer Y rotation attribute to 90.0; the 3D variant
					// keeps the default.
					mLeaflet.set(ArchiNode.defaultRotBearerYAttribute, 90.0);
				}
			}
			else
			{
				stem.addRamification(frond);
				if( tmpComplexity.equals(StructureComplexity.ONE_FROND_2D))
				{
					frond.set(ArchiNode.defaultRotBearerYAttribute, 90.0);
				}
			}
		}
		else if( param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_SPIKELET_2D)||
				param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_SPIKELET_3D)||
				param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_3D)||
				param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D))
		{
			// Delete remaining metamers from branching
			stem.unlinkRamifications();
			
			// Add inflorescence at age stepOfDevelopment
			currentAge+=stepOfDevelopment;
			StructureComplexity tmpComplexity = param.palmTreeParameter.palm_structure_complexity;
			// Same age rule as the frond branch: currentAge − reference + 1.
			PTInflo inflo = new PTInflo(this, currentAge-param.palmTreeParameter.palm_structure_reference+1);
			inflo.computeTopology();
			inflo.updateGeometry(currentAge);
			if( tmpComplexity.equals(StructureComplexity.ONE_SPIKELET_2D)||
					tmpComplexity.equals(StructureComplexity.ONE_SPIKELET_3D))
			{
				// Find max spikelet
				ArrayList<ArchiNode> spikelets = inflo.getRamifications(new ArchiCondition()
				{
					@Override
					public boolean isCorrect(ArchiNode node)
					{
						return node.getType().equals(SPIKELET);
					}
				});
				
				float maxLength = 0;
				ArchiNode mSpikelet = null;
				for(ArchiNode s : spikelets)
				{
					if(s.getLength()>maxLength)
					{
						maxLength=(float)s.getLength();
						mSpikelet=s;
					}
				}
				mSpikelet.unlinkPrevious();
				stem.addRamification(mSpikelet);
				if( tmpComplexity.equals(StructureComplexity.ONE_SPIKELET_2D))
				{
					mSpikelet.set(ArchiNode.defaultRotBearerYAttribute, 90.0); 
				}
			}
			else
			{
				stem.addRamification(inflo);
				if( tmpComplexity.equals(StructureComplexity.ONE_INFLO_2D))
				{
					inflo.set(ArchiNode.defaultRotBearerYAttribute, 90.0); 
				}
			}
		}
		
		// -1 turns this off. Otherwise the number of stem chunks is round(stem length /
		// simplification), stored negated in the stem tube's splineDegree; for example, length 12
		// and simplification 0.5 give 24, stored as -24.
		if(param.getStemSimplification()!=-1)
		{
			int stemNbChunk = (int)Math.rint(stem.length/param.getStemSimplification());
			extrudeTubeStem.splineDegree = -stemNbChunk;
		}
	}
	
	private void computeFinalTopology(float currentAge) throws Exception
	{
		// Every linked component of the stem must be a PTMetamer, because each one is cast before
		// it is called.
		Collection<ArchiNode> components = stem.getLinkedComponents();
		for(ArchiNode c : components)
		{					
			((PTMetamer)c).computeFinalTopology(currentAge);
		}
	}
	private void updateTopology(float currentAge)
	{
		Collection<ArchiNode> components = stem.getLinkedComponents();
		for(ArchiNode c : components)
		{					
			((PTMetamer)c).updateTopology(currentAge);
		}
	}
	private void updateGeometry(float currentAge)
	{
		// Geometry is delegated to the stem, which receives the age.
		stem.updateGeometry(currentAge);
	}
	
	private void createNewMetamer()
	{
		// The count goes up before the add, so if addComponent fails the exception is only printed
		// and the metamer is not created again later.
		numMetamer++;
		PTMetamer internode = new PTMetamer(this, currentAge);
		// Records the creation age on the node as the "InitAge" attribute.
		internode.set("InitAge",currentAge);
		try
		{
			stem.addComponent(internode);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private int computeNbNewMetamer(float age)
	{
		// Whole part of the age minus the metamers already made; for example, age 3.7 with 2
		// metamers yields 1.
		int nbMetamer=(int)age;
		return nbMetamer-numMetamer;
	}
	
	// Main method (for tests) -------------------------------------------------------------------------------------------- 
	public static void main(String[] args) throws Exception
	{
		 // Test entry point: reads a parameter file, runs init with local mesh files, grows the
		 // stem to age 100 and writes OBJ/MTL files.
		 String dataDir =  "/home/user/Dropbox/AmapStudio";
		
		PTParameter ptParameters = new PTParameter(dataDir+"/PRINCIPES_v2014c/Elaeis_guineensis_v2014c.txt");
		PTPlant palmTree = new PTPlant("Test");
		ptParameters.palmTreeParameter.palm_structure_complexity = jeeb.workspace.principes.PTParameter.StructureComplexity.WHOLE_PALM_TREE;
		palmTree.setParameter(ptParameters);
		
		String dataDir2 = "/home/user/workspace/amapstudio/data";
		String simDir = "/home/user/workspace/amapstudio/data";
		palmTree.init(dataDir2+"/xplo/principes/smb/nentn105.smb",
		dataDir2+"/xplo/principes/smb/Elaeis_Rachis_N.smb",
		dataDir2+"/xplo/principes/smb/milfolphoenix.smb",
		dataDir2+"/xplo/principes/smb/nentn103.smb",
		dataDir2+"/xplo/principes/smb/stump.obj",
		dataDir2+"/xplo/principes/smb/nentn125.smb",
		dataDir2+"/xplo/principes/smb/milfolphoenix.smb",
		dataDir2+"/xplo/principes/smb/palm_fruit.smb"
		);
		
			// The seed and the STEM complexity are set after init, just before development, which
			// is when they are read.
			ptParameters.palmTreeParameter.palm_tree_random_seed=(int)(Math.random()*1000);
			ptParameters.palmTreeParameter.palm_structure_complexity = jeeb.workspace.principes.PTParameter.StructureComplexity.STEM;
			int age = 100;
			
			palmTree.development(age);
			
			// Geometry and meshes are computed explicitly after development and before saving;
			// development itself does not produce meshes.
			palmTree.getGeomBuilder().computeGeometry(palmTree.getArchiTree());
			palmTree.getMeshBuilder().computeMesh(palmTree.getArchiTree());
			System.out.println();
			// The output base name combines the age and the random seed, so runs with different
			// seeds do not overwrite each other.
			String opf1 = simDir+"/p"+age+"_"+ptParameters.palmTreeParameter.palm_tree_random_seed;
			ObjTreeWriter opfWriter = new ObjTreeWriter(opf1+".obj",opf1+".mtl");
			opfWriter.save(palmTree.getArchiTree());
	}
	
	public void computeBananaGeometry()
	{
		// Each frond's leaflets are split by the integer "Side" attribute into 1 and -1 groups;
		// leaflets with no Side or another value belong to neither group.
		Collection<ArchiNode> fronds = topology.getNodes(FROND);
		for(ArchiNode frond : fronds)
		{
			
			Collection<ArchiNode> leafletsSide1 = frond.getRamifications(new ArchiCondition()
			{
				@Override
				public boolean isCorrect(ArchiNode node)
				{
					if(node.get("Side")!=null && (Integer)node.get("Side")==1) return true;
					return false;
				}
			});
			Collection<ArchiNode> leafletsSide2 = frond.getRamifications(new ArchiCondition()
			{
				@Override
				public boolean isCorrect(ArchiNode node)
				{
					if(node.get("Side")!=null && (Integer)node.get("Side")==-1) return true;
					return false;
				}
			});
			// Each side becomes one mesh; side -1 gets the opposite face winding.
			computeBananaLeafMesh(leafletsSide1,1);
			computeBananaLeafMesh(leafletsSide2,-1);
		}
	}
	private void computeBananaLeafMesh(Collection<ArchiNode> leaflets,int side)
	{
		// Chains leaflets in iteration order into one strip. The vertices are each component's
		// position plus the top of the last component, and faces join each leaflet to the previous
		// one.
		if(leaflets.isEmpty()) return;
		ArrayList<Point3f> points = new ArrayList<Point3f>();
		ArrayList<Point2f> uvs = new ArrayList<Point2f>();
		
		ArrayList<Point3f> currentLeafletPoints = new ArrayList<Point3f>();
		ArrayList<Point3f> lastLeafletPoints = new ArrayList<Point3f>();
		
		ArrayList<ArrayList<Point3f>> faces = new ArrayList<ArrayList<Point3f>>();
		
		Point3f point;
		Vector4f pos;
		
		int cptLeaflet=0;
		int cptComp;
		int nbComp;
		int nbLeaflet = leaflets.size()-1;
		
		for(ArchiNode leaflet : leaflets)
		{
			// u runs from 0 on the first leaflet to 1 on the last, as index / (count − 1).
			float u = (float)cptLeaflet/nbLeaflet;
			List<ArchiNode> leafComp = leaflet.getLinkedComponents();
			
			cptComp=0;
			nbComp=leafComp.size();
			for(ArchiNode lc : leafComp)
			{
				pos = lc.getGeometry().getPosition();
				point = new Point3f(pos.x,pos.y,pos.z);
				points.add(point);
				// v is the component index divided by the component count; with 3 components that
				// gives 0, 1/3 and 2/3, and the tip added below gets 3/3 = 1.
				uvs.add(new Point2f(u,(float)cptComp/nbComp));
				currentLeafletPoints.add(point);
				
				cptComp++;
			}

			// Each leaflet needs at least one component, because the top position of its last
			// component closes the leaflet's row of points.
			pos = leafComp.get(leafComp.size()-1).getGeometry().getTopPosition();
			point = new Point3f(pos.x,pos.y,pos.z);
			points.add(point);
			uvs.add(new Point2f(u,(float)cptComp/nbComp));
			currentLeafletPoints.add(point);
			
			// Create faces
			if(!lastLeafletPoints.isEmpty()&&leaflet.get("Broken")==null)
			{
				// Quads pair point i with point i+1 on both leaflets; once the previous leaflet
				// runs out, the face becomes a triangle to its last point. For example, with 4
				// current points and 3 previous ones, i = 0 and 1 give quads and i = 2 gives the
				// triangle (cur2, cur3, last2).
				for(int i=0;i<currentLeafletPoints.size()-1;i++)
				{
					ArrayList<Point3f> face = new ArrayList<Point3f>();
					face.add(currentLeafletPoints.get(i));
					face.add(currentLeafletPoints.get(i+1));
					if(i+1<lastLeafletPoints.size())
					{
						face.add(lastLeafletPoints.get(i+1));
						face.add(lastLeafletPoints.get(i));
					}
					else
					{
						face.add(lastLeafletPoints.get(lastLeafletPoints.size()-1));
					}
					// Reversing the vertex order flips the winding for the side -1 strip.
					if(side==-1) Collections.reverse(face);
					faces.add(face);
				}
				// When the previous leaflet is longer, its extra points are fanned to the current
				// tip. For example, with 3 current and 5 previous points this adds (cur2, last3,
				// last2) and (cur2, last4, last3).
				if(lastLeafletPoints.size()>currentLeafletPoints.size())
				{
					for(int i=currentLeafletPoints.size()-1;i<lastLeafletPoints.size()-1;i++)
					{
						ArrayList<Point3f> face = new ArrayList<Point3f>();
						face.add(currentLeafletPoints.get(currentLeafletPoints.size()-1));
						face.add(lastLeafletPoints.get(i+1));
						face.add(lastLeafletPoints.get(i));
						if(side==-1) Collections.reverse(face);
						faces.add(face);
					}
				}
			}
			
			// The leaflet's own mesh is cleared so that only the combined mesh is drawn; the cast
			// requires a MeshGeometry.
			MeshGeometry geometry = (MeshGeometry)leaflet.getGeometry();
			if(geometry!=null)
			{
				((MeshGeometry)leaflet.getGeometry()).setMesh(null);
			}
			
			lastLeafletPoints.clear();
			lastLeafletPoints.addAll(currentLeafletPoints);
			currentLeafletPoints.clear();
			
			cptLeaflet++;
		}
		
		// Faces hold point objects, not indices. indexOf compares vecmath points by value, so a
		// repeated coordinate resolves to its first occurrence.
		int[][] meshPath = new int[faces.size()][];
		for(int j=0;j<faces.size();j++)
		{
			meshPath[j] = new int[faces.get(j).size()];
			for(int k=0;k<faces.get(j).size();k++)
			{
				meshPath[j][k]=points.indexOf(faces.get(j).get(k));
				// A point not found is reported, and its index stays -1 in the face.
				if(points.indexOf(faces.get(j).get(k))==-1) System.out.println("Point = "+faces.get(j).get(k)+" not found");
			}
		}
		
		Point3f[] _points = new Point3f[points.size()];
		points.toArray(_points);
		Mesh newMesh = new Mesh(_points,meshPath);
		Point2f[] _uvs = new Point2f[uvs.size()];
		uvs.toArray(_uvs);
		newMesh.setUVTexture(_uvs);
		newMesh.computeNormals();
		
		// The sheet uses the PINNAE2 material.
		newMesh.setMaterial(meshBuilder.getDefaultMaterial().get(PINNAE2));
		
		// The combined mesh goes on the first leaflet's geometry. Its points come from each
		// component's geometry, so this geometry gets an identity transform and unit length,
		// height and width instead of its own.
		MeshGeometry geometry = (MeshGeometry)(leaflets.iterator().next()).getGeometry();
		Matrix4f mat = new Matrix4f();
		mat.setIdentity();
		geometry.setTransformation(mat);

		geometry.setLength(1);
		geometry.setAverageHeight(1);
		geometry.setAverageWidth(1);
		
		geometry.setMesh(newMesh);
	}
}
