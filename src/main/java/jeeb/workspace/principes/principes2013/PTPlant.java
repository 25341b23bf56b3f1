/*
 * Builds and grows one palm. init sets up a tree with a root node and a stem, loads the meshes and
 * assigns meshes, tubes and materials per node type, and development then advances the plant's
 * age. For whole-plant complexities it adds one internode per whole year of age and updates
 * topology and geometry through the stem's metamers, either every step (functional) or once at the
 * end (structural). For single-organ complexities it instead builds one frond or inflorescence, or
 * its longest leaflet or spikelet, and hangs it alone on the stem. setParameter must precede init
 * and development, which both read param.
 */
package jeeb.workspace.principes.principes2013;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Matrix4f;

import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.workspace.principes.PTParameter.SimulationMode;
import jeeb.workspace.principes.PTParameter.StructureComplexity;

public class PTPlant extends jeeb.workspace.principes.PTPlant implements Serializable {

	private String name;
	/**
	 * Must be set through setParameter before init or development.
	 */
	protected PTParameter param;
	protected ArchiTree topology;
	protected PTStem stem;
	/**
	 * Count of internodes created so far, compared with whole years of age to decide how many to
	 * add.
	 */
	private int numMetamer = 0 ;
	/**
	 * Plant age in years; grows by computeStep per loop pass, or by the full step in single-organ
	 * modes.
	 */
	private float currentAge = 0 ;
	private float computeStep = 1 ; // année

	/*
	 * GEOMETRY
	 */
	private DefaultGeometryBuilder geomBuilder;

	private MeshBuilder meshBuilder;

	public PTPlant(String name) {
		super();
		this.name = name;
		topology = new ArchiTree();
	}

	@Override
	public void setParameter(jeeb.workspace.principes.PTParameter p) {
		// The cast needs this package's parameter subtype; any other subtype throws
		// ClassCastException.
		param = (PTParameter) p;
	}

	public PTParameter getParameter() {
		return param;
	}

	@Override
	public ArchiTree getArchiTree() {
		return topology;
	}

	@Override
	public DefaultGeometryBuilder getGeomBuilder() {
		return geomBuilder;
	}

	@Override
	public MeshBuilder getMeshBuilder() {
		return meshBuilder;
	}

	public float getCurrentAge() {
		return currentAge ;
	}

	@Override
	public void init(String meshInternodeFilename, String meshFrondFilename, String meshLeafletFilename,
			String meshSpineFilename, String meshStumpFilename, String meshInfloFilename, String meshBractFilename, String meshFruitFilename) {

		// Creation du noeud palmier et du stipe
		/*
		 *  Topology
		 */
		ArchiNode palmTree = new ArchiNode(PALMTREE);
		// The stem is a composite component of the root; internodes are later added to it as its
		// own components.
		stem = new PTStem(this ,1) ;

		topology.setRoot(palmTree);
		topology.addComponent(palmTree, stem) ; // etage composite
		/*
		 *  Geometry
		 */

		geomBuilder = new DefaultGeometryBuilder();

		meshBuilder = new MeshBuilder();

		// Define mesh
		AmapPatternsMeshLoader meshLoader = new AmapPatternsMeshLoader(meshInternodeFilename);
		meshLoader.load();

		meshLoader =  new AmapPatternsMeshLoader(meshFrondFilename);
		Mesh meshFrond = meshLoader.load() ;

		meshLoader =  new AmapPatternsMeshLoader(meshLeafletFilename);
		Mesh meshFol = meshLoader.load() ;

		// With leaflet type -1 the leaflet mesh is turned half a turn about X, and the pinnae
		// profile below is mirrored under the same test.
		if (param.palmTreeParameter.palm_leaflet_type == -1) {
			Matrix4f rotX = new Matrix4f();
			rotX.rotX((float) Math.PI);
			meshFol.transform(rotX);
		}
		meshLoader =  new AmapPatternsMeshLoader(meshSpineFilename);
		Mesh meshSpine = meshLoader.load() ;

		meshLoader =  new AmapPatternsMeshLoader(meshStumpFilename);
		Mesh meshStump = meshLoader.load() ;

		meshLoader =  new AmapPatternsMeshLoader(meshInfloFilename);
		Mesh meshInflo = meshLoader.load() ;

		meshLoader =  new AmapPatternsMeshLoader(meshFruitFilename);
		Mesh meshFruit = meshLoader.load() ;

		MeshMaterial material = new MeshMaterial();
		float[] ambiant = { 0.1f, 0.7f, 0.1f, 0 };
		float[] diffuse = { 0.1f, 0.6f, 0.1f, 0 };
		float[] specular = { 0.2f, 0.9f, 0.2f, 0 };
		material.setAmbiant(ambiant);
		material.setDiffuse(diffuse);
		material.setSpecular(specular);

		float[] infloambiant = { 1.0f, 0.7f, 0.0f, 0 };
		float[] inflodiffuse = { 1.0f, 0.6f, 0.0f, 0 };
		float[] inflospecular = { 1.0f, 0.7f, 0.0f, 0 };
		MeshMaterial materialInflo = new MeshMaterial();
		materialInflo.setAmbiant(infloambiant);
		materialInflo.setDiffuse(inflodiffuse);
		materialInflo.setSpecular(inflospecular);
		float[] bractambiant = { 0.45f, 0.41f, 0.31f, 0 };
		float[] bractdiffuse = { 0.45f, 0.41f, 0.31f, 0 };
		float[] bractspecular = { 0.45f, 0.41f, 0.31f, 0 };
		MeshMaterial materialBract = new MeshMaterial();
		materialBract.setAmbiant(bractambiant);
		materialBract.setDiffuse(bractdiffuse);
		materialBract.setSpecular(bractspecular);
		float[] stipeambiant = { 0.5f, 0.4f, 0.0f, 0 };
		float[] stipediffuse = { 0.5f, 0.4f, 0.0f, 0 };
		float[] stipespecular = { 0.5f, 0.4f, 0.0f, 0 };
		MeshMaterial materialStipe = new MeshMaterial();
		materialStipe.setAmbiant(stipeambiant);
		materialStipe.setDiffuse(stipediffuse);
		materialStipe.setSpecular(stipespecular);
		// Color green = [0.48, 0.63, 0.00]
		float[] frondambiant = { 0.48f, 0.63f, 0.0f, 0 };
		float[] fronddiffuse = { 0.48f, 0.63f, 0.0f, 0 };
		float[] frondspecular = { 0.48f, 0.63f, 0.0f, 0 };
		MeshMaterial materialFrond = new MeshMaterial();
		materialFrond.setAmbiant(frondambiant);
		materialFrond.setDiffuse(fronddiffuse);
		materialFrond.setSpecular(frondspecular);


		meshFol.setMaterial(material);
		meshStump.setMaterial(materialStipe);
		meshFrond.setMaterial(materialFrond);
		meshSpine.setMaterial(material);
		meshInflo.setMaterial(materialInflo);
		meshFruit.setMaterial(materialInflo);

		// Associate with topology elements:
		// toutes les fleurs sont vues comme des fructifications
		meshBuilder.setDefaultMesh(FRUIT, meshFruit);
		meshBuilder.setDefaultMesh(FFLOWER, meshFruit) ;
		meshBuilder.setDefaultMesh(MFLOWER, meshFruit) ;
		meshBuilder.setDefaultMesh(STUMP, meshStump);

		MeshBuilder.ExtrudeData extrudeTubeFrond = new MeshBuilder.ExtrudeData();
		extrudeTubeFrond.splineDegree=0;
		extrudeTubeFrond.torsion=true;
		// Fronds, stem, bracts and inflorescences use this six-point circle; arrows and spikelets
		// use the four-point one.
		extrudeTubeFrond.shape=Mesh.makeCircle(6, .5);

		MeshBuilder.ExtrudeData extrudeTubeInflo = new MeshBuilder.ExtrudeData();
		extrudeTubeInflo.splineDegree=0;
		extrudeTubeInflo.torsion=true;
		extrudeTubeInflo.shape=Mesh.makeCircle(4, .5);

		MeshBuilder.ExtrudeData extrudePinnae = new MeshBuilder.ExtrudeData();
		extrudePinnae.splineDegree=0;
		extrudePinnae.torsion=true;
		// Pinnae are extruded along a three-point V profile; only the first three columns of each
		// row are filled, the rest stay zero.
		double[][] P = new double[3][6];
		if (param.palmTreeParameter.palm_leaflet_type == -1) {
			P[0][0] = -0.5;
			P[0][1] = 1;
			P[0][2] = 0;
			P[1][0] = 0.0;
			P[1][1] = 0.0;
			P[1][2] = 0.0;
			P[2][0] = 0.5;
			P[2][1] = 1;
			P[2][2] = 0;
		} else {
			P[0][0] = -0.5;
			P[0][1] = -1;
			P[0][2] = 0;
			P[1][0] = 0.0;
			P[1][1] = 0.0;
			P[1][2] = 0.0;
			P[2][0] = 0.5;
			P[2][1] = -1;
			P[2][2] = 0;
		}
		extrudePinnae.shape=P;

		meshBuilder.setDefaultTube(FROND, extrudeTubeFrond);
		meshBuilder.setDefaultTube(STEM, extrudeTubeFrond);
		meshBuilder.setDefaultTube(BRACT, extrudeTubeFrond);
		meshBuilder.setDefaultTube(ARROW, extrudeTubeInflo);
		meshBuilder.setDefaultTube(INFLO, extrudeTubeFrond);
		meshBuilder.setDefaultTube(SPIKELET, extrudeTubeInflo);
		meshBuilder.setDefaultTube(PINNAE2, extrudePinnae);

		meshBuilder.setDefaultMaterial(NERVURE_ELEMENT, materialFrond);
		meshBuilder.setDefaultMaterial(INTERNODE, materialStipe);
		meshBuilder.setDefaultMaterial(ARROW_ELEMENT, materialFrond);
		meshBuilder.setDefaultMaterial(STALK_ELEMENT, materialInflo);
		meshBuilder.setDefaultMaterial(FRUIT, materialInflo);
		meshBuilder.setDefaultMaterial(SPIKELET_ELEMENT, materialInflo);

		meshBuilder.setDefaultMaterial(FROND, materialFrond);
		meshBuilder.setDefaultMaterial(STEM, materialStipe);
		meshBuilder.setDefaultMaterial(STUMP, materialStipe);
		meshBuilder.setDefaultMaterial(ARROW, materialFrond);
		meshBuilder.setDefaultMaterial(PINNAE1, material);
		meshBuilder.setDefaultMaterial(PINNAE2, material);
		meshBuilder.setDefaultMaterial(BRACT, materialBract);
		meshBuilder.setDefaultMaterial(INFLO, materialInflo);
		meshBuilder.setDefaultMaterial(SPIKELET, materialInflo);


		meshBuilder.setDefaultMesh(PINNAE1_ELEMENT, meshSpine);
		meshBuilder.setDefaultMesh(PINNAE3_ELEMENT, meshSpine);

		// Default bearer Y rotation and local X rotation are zero, and no verticil pattern is
		// applied.
		geomBuilder.getInsertionAnglesDelegate().defaultRotBearerYAngle= 0;
		geomBuilder.getEulerDelegate().defaultRotLocalXAngle=0;

		geomBuilder.getInsertionAnglesDelegate().defaultVerticilMode=InsertionAnglesDelegate.VerticilMode.NONE;

	}

	@Override
	public void development(float stepOfDevelopment ) throws Exception {
		// STEM is handled here too: internodes still grow, and in structural mode PTMetamer adds
		// no organs to them.
		if (param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_PALM_TREE)
				|| param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_FRONDS)
				|| param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.WHOLE_INFLOS)
				|| param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.STEM)) {
			// The float loop rounds up: a step of 2.5 runs three passes (i = 0, 1, 2) and ages the
			// plant by 3, not 2.5.
			for (float i = 0; i < stepOfDevelopment ; i += computeStep) {
				currentAge += computeStep ;
				// Working from age rather than a per-pass count lets the stem catch up: at age 1
				// with no internodes, one is made.
				int nbMetamer = computeNbNewMetamer(currentAge);
				for (int j=0; j < nbMetamer ; j++) {
					// on crée un métamère
					createNewMetamer() ;
				}
				// In functional mode topology and geometry follow each pass; in structural mode
				// they are computed once after the loop from the final age. Any other mode only
				// adds internodes.
				if (param.palmTreeParameter.palm_simulationMode.equals(SimulationMode.FONCTIONNAL)) {
					updateTopology(currentAge) ;
					updateGeometry(currentAge) ;
				}
			}
			if (param.palmTreeParameter.palm_simulationMode.equals(SimulationMode.STRUCTURAL)) {
				computeFinalTopology(currentAge) ;
				updateGeometry(currentAge) ;
			}
		} else if (param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_LEAFLET_2D)
				|| param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_LEAFLET_3D)
				|| param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_FROND_3D)
				|| param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_FROND_2D)) { // une seule frond dans la plante !
				// construction de la plante avec 1 seule frond sur le stipe
				stem.unlinkRamifications() ;
				// Single-organ branches replace whatever the stem carried; the organ's creation
				// age is the new age minus palm_structure_reference, so age 10 with reference 3
				// gives an organ created at 7.
				currentAge+=stepOfDevelopment ;
				StructureComplexity tmpComplexity = param.palmTreeParameter.palm_structure_complexity ;
				PTFrond frond = new PTFrond(this, currentAge-param.palmTreeParameter.palm_structure_reference.intValue());
				frond.computeTopology(false) ; 
				frond.updateGeometry(currentAge) ;
				// Only the longest ramification of the frond is kept, with a tie keeping the first
				// one seen; in this case the frond itself is not attached.
				if (tmpComplexity.equals(StructureComplexity.ONE_LEAFLET_2D) || tmpComplexity.equals(StructureComplexity.ONE_LEAFLET_3D)) {
					ArrayList<ArchiNode> leaflets = frond.getRamifications();
					float maxLength = 0 ;
					ArchiNode mLeaflet = null ;
					for (ArchiNode l : leaflets)  {
						if (l.getLength() > maxLength) {
							maxLength = (float) l.getLength() ;
							mLeaflet = l ;
						}
					}
					// on le sort du frond
					mLeaflet.unlinkPrevious();
					// The leaflet is detached from the frond first, then hung on the stem and
					// turned 90 degrees about the bearer's Y.
					stem.addRamification(mLeaflet) ;
					mLeaflet.set(ArchiNode.defaultRotBearerYAttribute, 90.) ; 
				} else { // frond
					stem.addRamification(frond) ;
					frond.set(ArchiNode.defaultRotBearerYAttribute, 90.) ;
				}	
		} else if (param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_SPIKELET_2D)
				|| param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_SPIKELET_3D)
				|| param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_3D)
				|| param.palmTreeParameter.palm_structure_complexity.equals(StructureComplexity.ONE_INFLO_2D)) { 
					// construction de la plante avec 1 seule inflo sur le stipe
					stem.unlinkRamifications() ;
					currentAge+=stepOfDevelopment ;
					StructureComplexity tmpComplexity = param.palmTreeParameter.palm_structure_complexity ;
					PTInflo inflo = new PTInflo(this, currentAge-param.palmTreeParameter.palm_structure_reference.intValue());
					inflo.computeTopology();  
					inflo.updateGeometry(currentAge) ;
					if (tmpComplexity.equals(StructureComplexity.ONE_SPIKELET_2D) 
							|| tmpComplexity.equals(StructureComplexity.ONE_SPIKELET_3D)) {
						// Unlike the leaflet case, only SPIKELET nodes are candidates, so no other
						// inflorescence child is ever chosen.
						ArrayList<ArchiNode> spikelets =
								inflo.getRamifications(new ArchiCondition() {
									@Override
									public boolean isCorrect(ArchiNode node) {
										return node.getType().equals(SPIKELET);
									}
								});
						float maxLength = 0 ;
						ArchiNode mSpikelet = null ;
						for (ArchiNode s : spikelets)  {
							if (s.getLength() > maxLength) {
								maxLength = (float) s.getLength() ;
								mSpikelet = s ;
							}
						}
						// on la sort de l'inflo
						mSpikelet.unlinkPrevious();
						stem.addRamification(mSpikelet) ;
						mSpikelet.set(ArchiNode.defaultRotBearerYAttribute, 90.) ; 
					} else { // inflo
						stem.addRamification(inflo) ;
						inflo.set(ArchiNode.defaultRotBearerYAttribute, 90.) ;
					}	
		}

	}

	private void computeFinalTopology(float currentAge) throws Exception {
		// Every linked stem component is cast to PTMetamer, so the stem must hold only internodes.
		Collection<ArchiNode> components =  stem.getLinkedComponents();
		for (ArchiNode c : components) {
			((PTMetamer)c).computeFinalTopology(currentAge) ;
		}


	}

	// updateTopo de tout les metamers
	private void updateTopology(float currentAge) {
		Collection<ArchiNode> components =  stem.getLinkedComponents();
		for (ArchiNode c : components) {
			((PTMetamer)c).updateTopology(currentAge) ;
		}
	}

	// updateGeo de tout les metamers
	private void updateGeometry(float currentAge) {
		stem.updateGeometry(currentAge);

	}

	private void createNewMetamer() {
		// The count advances before the add, so an internode whose add fails is still counted and
		// not recreated later.
		numMetamer++;
		PTMetamer internode = new PTMetamer(this, currentAge);
		// The creation age is also stored on the node as the InitAge attribute.
		internode.set("InitAge", currentAge) ;
		try {
			stem.addComponent(internode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int computeNbNewMetamer(float currentAge) {
		// The cast truncates, so age 3.9 counts as 3; with numMetamer 2 that gives 1 new
		// internode, and a result of zero or less makes the loop in development run no times.
		int nbMetamer = (int) (currentAge);
		return (nbMetamer-numMetamer); // return le nombre de métamère à créé pour rattraper le retard
	}

}
