/*
 * Prepares a plant architecture tree for 3D display by loading optional symbol meshes from the
 * settings, writing angle, bending, colour and size attributes onto each node, then running a
 * geometry builder and a mesh builder over the tree. computeGeometry drives the work: it registers
 * default meshes per node type, calls setAngles on every node, sets leaf orientation, and calls
 * setBending on Axis nodes when bending is enabled. Both builders run only after every node has
 * its attributes. The settings object given to the constructor is shared by all three methods and
 * is read afresh on each call.
 */
package jeeb.workspace.gl5.kernel;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Collection;

import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.workspace.archimede.geom.YoungModulus;
import jeeb.workspace.gl5.app.GLAppSpecific;
import jeeb.workspace.gl5.gui.GLSettingsAuto;

/**
 * GlGeometry Class which compute the angles
 * @see AmapPatternsMeshLoader
 */
public class GLGeometry {
	/**
	 * Replaced by a new builder on every computeGeometry call with a non-null tree, so it holds
	 * the builder from the last call.
	 */
	private DefaultGeometryBuilder geomBuilder;
	/**
	 * Receives the default mesh of each node type before computeMesh runs; also replaced on every
	 * call.
	 */
	private MeshBuilder meshBuilder;
	private GLSettingsAuto settings;

	/**
	 * constructor
	 */
	public GLGeometry(GLSettingsAuto settings) {
		// Only the reference is stored, so later changes to the settings show up in the next
		// computeGeometry call.
		this.settings = settings;
	}

	/**
	 * From a tree and a treeAge, compute geometry of the plant.
	 *
	 * @param tree the architectural tree to compute
	 * @param treeAge the plant age (gc)
	 * @param specific an old object, normaly is null
	 * @return the geometry of the tree (only vertexs and faces normal)
	 * @see ArchiTree
	 */
	public ArchiTree computeGeometry(ArchiTree tree, int treeAge,
			GLAppSpecific specific) {
		// Built fresh on each call and used only by setBending, which evaluates it at the axis
		// "CA" value and treats the result as a target angle in degrees.
		PiecewiseFunction upAngles = new PiecewiseFunction(1, 20);
		upAngles.addControlPoint(new Point2D.Double(15,20));

		// A null tree is returned as is, with no builders created and no nodes touched.
		if (tree != null) {
			geomBuilder = new DefaultGeometryBuilder();
			meshBuilder = new MeshBuilder();// mesh représente les objets 3D

			// One loader variable serves every symbol file; a block is skipped when its path is
			// null or empty, and a null load result leaves that node type without a default mesh.
			AmapPatternsMeshLoader meshLoader = null;

			// load of the 3D objects
			if (settings.axisGeometry.symbolFileInternode != null && !settings.axisGeometry.symbolFileInternode.isEmpty()) {
				meshLoader = new AmapPatternsMeshLoader(settings.axisGeometry.symbolFileInternode);
				Mesh mesh = meshLoader.load();
				if (mesh != null) {
					MeshMaterial material = new MeshMaterial();
					// Internode, petiole, blade and leaf meshes all get this same material; the
					// two fruit types share another one, and roots a third.
					material.setAmbiant(new float[] { 0, 1, 0, 0 });
					material.setDiffuse(new float[] { 0, 1, 0, 0 });
					material.setSpecular(new float[] { 0, 1, 0, 0 });
					mesh.setMaterial(material);
					// The scale factor from the settings is narrowed from double to float and
					// applied after the material is set.
					mesh.scale((float) settings.axisGeometry.scaleSymbolInternode);
					meshBuilder.setDefaultMesh(GLType.Internode, mesh);
				}
			}

			if (settings.leafGeometry.symbolFilePetiole != null && !settings.leafGeometry.symbolFilePetiole.isEmpty()) {
				meshLoader = new AmapPatternsMeshLoader(settings.leafGeometry.symbolFilePetiole);
				Mesh mesh = meshLoader.load();
				if (mesh != null) {
					MeshMaterial material = new MeshMaterial();
					material.setAmbiant(new float[] { 0, 1, 0, 0 });
					material.setDiffuse(new float[] { 0, 1, 0, 0 });
					material.setSpecular(new float[] { 0, 1, 0, 0 });
					mesh.setMaterial(material);
					mesh.scale((float) settings.leafGeometry.scaleSymbolPetiole);
					meshBuilder.setDefaultMesh(GLType.Petiole, mesh);
				}
			}

			if (settings.leafGeometry.symbolFileBlade != null && !settings.leafGeometry.symbolFileBlade.isEmpty()) {
				meshLoader = new AmapPatternsMeshLoader(settings.leafGeometry.symbolFileBlade);
				Mesh mesh = meshLoader.load();
				if (mesh != null) {
					MeshMaterial material = new MeshMaterial();
					material.setAmbiant(new float[] { 0, 1, 0, 0 });
					material.setDiffuse(new float[] { 0, 1, 0, 0 });
					material.setSpecular(new float[] { 0, 1, 0, 0 });
					mesh.setMaterial(material);
					mesh.scale((float) settings.leafGeometry.scaleSymbolBlade);
					meshBuilder.setDefaultMesh(GLType.Blade, mesh);
				}
			}

			if (settings.leafGeometry.symbolFileLeaf != null && !settings.leafGeometry.symbolFileLeaf.isEmpty()) {
				meshLoader = new AmapPatternsMeshLoader(settings.leafGeometry.symbolFileLeaf);
				Mesh mesh = meshLoader.load();
				if (mesh != null) {
					MeshMaterial material = new MeshMaterial();
					material.setAmbiant(new float[] { 0, 1, 0, 0 });
					material.setDiffuse(new float[] { 0, 1, 0, 0 });
					material.setSpecular(new float[] { 0, 1, 0, 0 });
					mesh.setMaterial(material);
					mesh.scale((float) settings.leafGeometry.scaleSymbolLeaf);
					meshBuilder.setDefaultMesh(GLType.Leaf, mesh);
				}
			}

			if (settings.fruitGeometry.symbolFileFemaleFruit != null && !settings.fruitGeometry.symbolFileFemaleFruit.isEmpty()) {
				meshLoader = new AmapPatternsMeshLoader(settings.fruitGeometry.symbolFileFemaleFruit);
				Mesh mesh = meshLoader.load();
				if (mesh != null) {
					MeshMaterial material = new MeshMaterial();
					material.setAmbiant(new float[] { 1, 1, 0, 0 });
					material.setDiffuse(new float[] { 1, 1, 0, 0 });
					material.setSpecular(new float[] { 1, 1, 0, 0 });
					mesh.setMaterial(material);
					mesh.scale((float) settings.fruitGeometry.scaleSymbolFemaleFruit);
					meshBuilder.setDefaultMesh(GLType.FruitFemale, mesh);
				}
			}

			if (settings.fruitGeometry.symbolFileMaleFruit != null && !settings.fruitGeometry.symbolFileMaleFruit.isEmpty()) {
				meshLoader = new AmapPatternsMeshLoader(settings.fruitGeometry.symbolFileMaleFruit);
				Mesh mesh = meshLoader.load();
				if (mesh != null) {
					MeshMaterial material = new MeshMaterial();
					material.setAmbiant(new float[] { 1, 1, 0, 0 });
					material.setDiffuse(new float[] { 1, 1, 0, 0 });
					material.setSpecular(new float[] { 1, 1, 0, 0 });
					mesh.setMaterial(material);
					mesh.scale((float) settings.fruitGeometry.scaleSymbolMaleFruit);
					meshBuilder.setDefaultMesh(GLType.FruitMale, mesh);
				}
			}

			// Unlike the other symbol blocks, the whole root settings group may be null, so it is
			// checked before its file path.
			if(settings.rootGeometry != null && settings.rootGeometry.symbolFileRoot != null && !settings.rootGeometry.symbolFileRoot.isEmpty()) {
				meshLoader = new AmapPatternsMeshLoader(settings.rootGeometry.symbolFileRoot);
				Mesh mesh = meshLoader.load();
				if (mesh != null) {
					MeshMaterial material = new MeshMaterial();
					material.setAmbiant(new float[] { 0, 0, 0, 0 });
					material.setDiffuse(new float[] { 0, 0, 0, 0 });
					material.setSpecular(new float[] { 0, 0, 0, 0 });
					mesh.setMaterial(material);
					mesh.scale((float) settings.rootGeometry.scaleSymbolRoot);
					meshBuilder.setDefaultMesh(GLType.Root, mesh);
				}
			}

			/** an association with geometry attributes and architectural components **/
			Collection<ArchiNode> nodes = null;
			try {
				// Exceptions from getNodes are printed and not rethrown.
				nodes = tree.getNodes();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			for (ArchiNode node : nodes) {
				// setAngles runs before setBending because setBending reads the insertion angle
				// (RotBearerY) that setAngles writes.
				setAngles(node, treeAge, specific);

				if (node.getType().equals(GLType.Leaf)) {
					// Leaves get either the normal-up flag or a fixed 90 degree local X rotation;
					// setAngles writes no local X rotation for leaves, so nothing else is
					// overwritten here.
					if (settings.leafGeometry.normalUp)
						node.set(ArchiNode.defaultNormalUpAttribute, true);
					else
						node.set(ArchiNode.defaultRotLocalXAttribute, 90.0);
				}

				// A failure while bending one axis, for example a missing "PhyAge" or "CA" value,
				// is printed and the loop moves on to the next node.
				if (node.getType().equals(GLType.Axis) && settings.axisGeometry.computeBending) {
					try {
						setBending(node, specific, upAngles);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			// end for each node
			}
			// The mesh step comes after the geometry step, and both come after every node has its
			// attributes.
			geomBuilder.computeGeometry(tree);
			meshBuilder.computeMesh(tree);
		}
		return tree;
	}

	/**
	 * @param axis the branch to bend
	 * @param specific an old object, normaly is null
	 * @param upAngles an upward angle
	 * @throws Exception the exception
	 */
	private void setBending(ArchiNode axis, GLAppSpecific specific,
			PiecewiseFunction upAngles) throws Exception {
		// Both values are cast to int, so a missing attribute throws; computeGeometry catches
		// that.
		final int phyAge = (int) axis.get("PhyAge");
		final int ca = (int) axis.get("CA");
		// The parameter list is zero-based, so physiological age 1 reads entry 0.
		final GLSettingsAuto.AxisBendingGeometryParameter bendingParameter = settings.axisGeometry.axisBendingAngleParameter.get(phyAge - 1);
		final double young = bendingParameter.youngModulus;
		final double straightenUp = bendingParameter.straightenUp;
		// The curve returns degrees; they are converted to radians here to match the flexion
		// angles.
		final double rightingAngle = Math.toRadians(upAngles.evaluate(ca));
		double rightingBegAngle = 0;
		double rightingBegLength = 0;
		// This default is kept only when the axis has no internodes; otherwise the ratio computed
		// below replaces it.
		double conicite = 0.1f;

		NodeAttribute insertionAngle = axis.getAttribute(ArchiNode.defaultRotBearerYAttribute);
		// RotBearerY holds degrees; when the axis has no insertion angle, 90 degrees is used.
		final float zAngle = (float) (insertionAngle != null ? Math.toRadians((double) insertionAngle.getValue()) : Math.toRadians(90));
		Collection<ArchiNode> internodes = axis.getAllComponents(new EqualTypeCondition(GLType.Internode));

		// An axis with no internodes gets no conicity and no orthotropy values.
		if (internodes != null && internodes.size() > 0) {
			double totalAxisLength = 0;
			double startDiameter = -1;
			double endDiameter = -1;
			double currentWidth = 0;

			// compute the conicity
			for (ArchiNode node : internodes) {
				// The first positive width becomes startDiameter and each later positive width
				// overwrites endDiameter, so it ends as the last positive width; zero widths are
				// skipped but their lengths still count.
				currentWidth = node.getWidth();
				if (currentWidth > 0) {
					if (startDiameter < 0)
						startDiameter = currentWidth;
					else
						endDiameter = currentWidth;
				}

				totalAxisLength += node.getLength();
			}
			// Example: widths 4, 3, 2 give 2/4 = 0.5; a single positive width gives 1; with no
			// positive width both stay -1, which also gives 1.
			conicite = (endDiameter < 0 ? startDiameter : endDiameter) / startDiameter;
			axis.set("conicite", conicite);

			// compute the bending
			double fleche = YoungModulus.finalAngle(young, zAngle, totalAxisLength, conicite);
			float currentAngle = zAngle;
			float currentDistanceFromTheInsertion = 0;
			float relativePosition = 0;
			float localAngle = 0;

			for (ArchiNode node : internodes) {
				currentDistanceFromTheInsertion += node.getLength();
				// Fraction of the axis reached at the end of this internode: lengths 2, 3, 5
				// (total 10) give 0.2, 0.5 and 1.0.
				relativePosition = currentDistanceFromTheInsertion /(float) totalAxisLength;

				node.set(ArchiNode.defaultOrthotropyAttribute, -Math.toDegrees(localAngle));

				// Each internode adds its flexion increment to currentAngle, so the next increment
				// starts from the bent direction.
				localAngle = YoungModulus.localFlexion(currentAngle, fleche, young, conicite, relativePosition);
				currentAngle +=localAngle;

				// Past the straightenUp fraction, the distance at the start of the first such
				// internode and the angle there are recorded once and kept. The remaining turn is
				// then spread over the remaining length in proportion to each internode: with
				// total 10, righting from 6 and a node of length 2, the node gets 2/4 of
				// (rightingAngle - rightingBegAngle).
				if (relativePosition > straightenUp) {
					rightingBegLength = rightingBegLength == 0 ? (currentDistanceFromTheInsertion - node.getLength()) : rightingBegLength;
					rightingBegAngle = rightingBegAngle == 0 ? currentAngle : rightingBegAngle;
					localAngle = (float) (node.getLength() / (totalAxisLength- rightingBegLength) * (rightingAngle - rightingBegAngle));
				}
				// The stored orthotropy is this iteration's angle, negated and in degrees, and it
				// replaces the value set at the top of the loop.
				node.set(ArchiNode.defaultOrthotropyAttribute, -Math.toDegrees(localAngle));
			}
		}
	}

	/**
	 * For an architectural node, compute default geometry attributes.
	 *
	 * @param node the ArchiNode representing the architectural component
	 * @param treeAge the plant age (gc)
	 * @param specific an object, if null the geometry will be compute from
	 *        other parameters
	 */
	private void setAngles(ArchiNode node, int treeAge, GLAppSpecific specific) {
		// if we have parameters
		if (node.get("PhyAge") != null) {
			// Nodes without "PhyAge" skip every angle setting below, but still get colours and the
			// PNN attributes.
			int idxPhyAge = (int) node.get("PhyAge") - 1;
			// The node's age in growth cycles is treeAge - birthGC + 1: treeAge 5 and birthGC 3
			// give 3.
			int birthGC = (int) node.get("BirthGC");

			// zero angle (=axis prolongation)
			if (specific != null && node.getType().equals(GLType.Axis)
					&& specific.getInsertionAngle(idxPhyAge + 1, 0, treeAge - birthGC + 1) >= 0) {

				// The specific object is used only for Axis nodes, and only when it returns a
				// non-negative angle; otherwise the angle comes from the settings curves.
				node.set(ArchiNode.defaultRotBearerYAttribute,specific.getInsertionAngle(idxPhyAge + 1, 0, treeAge - birthGC + 1));

			} else {
				// Only Axis, Leaf and the two fruit types have insertion curves; other types, and
				// nodes born after treeAge, get no insertion angle.
				PiecewiseFunction insertionAngles = null;

				// insertions angles
				if (node.getType().equals(GLType.Axis))
					insertionAngles = settings.axisGeometry.axisInsertionAngleParameter.get(idxPhyAge).anglePiecewise;

				else if (node.getType().equals(GLType.Leaf))
					insertionAngles = settings.leafGeometry.leafInsertionAngleParameter.get(idxPhyAge).anglePiecewise;

				else if (node.getType().equals(GLType.FruitFemale))
					insertionAngles = settings.fruitGeometry.femaleFruitInsertionAngleParameter.get(idxPhyAge).anglePiecewise;

				else if (node.getType().equals(GLType.FruitMale))
					insertionAngles = settings.fruitGeometry.maleFruitInsertionAngleParameter.get(idxPhyAge).anglePiecewise;

				// set insertionAngles
				if (insertionAngles != null && birthGC <= treeAge)
					node.set(ArchiNode.defaultRotBearerYAttribute,insertionAngles.evaluate(treeAge - birthGC + 1));
			}

			// phyllotaxy angles (turns)
			PiecewiseFunction phyllotaxyAngles = null;

			// Phyllotaxy is set only on Metamer nodes, evaluated at the node's position in its
			// complex.
			if (node.getType().equals(GLType.Metamer)) {
				// if phyllotaxyMaize
				if(GLPlantParameter.getInstance().maizePhyllotaxy) {
					// Maize mode builds its angle curve from the plant-level random seed and the
					// first automaton mutation value, over the range 1 to maxCUNb.
					@SuppressWarnings("rawtypes")
					MultiStepValue p = GLMultiStepValue.buildMultiStepValue(GLMultiStepValue.MSVSpecialType.MAIZE_PYLLOTAXY,
							new double[] {GLPlantParameter.getInstance().randomSeed}, settings.automaton.mutation.get(0).intValue());
					phyllotaxyAngles = p.toPiecewiseFunction(1, GLPlantParameter.getInstance().maxCUNb);
				} else
					// classic phyllotaxy
					phyllotaxyAngles = settings.axisGeometry.axisPhyllotaxyAngleParameter
					.get(idxPhyAge).anglePiecewise;

				// Any exception while evaluating is swallowed, which leaves the node's local X
				// rotation unset.
				try {
					if (phyllotaxyAngles != null){
						double pAngle = phyllotaxyAngles.evaluate(node.getPositionInComplex());
						node.set(ArchiNode.defaultRotLocalXAttribute,pAngle);
					}

				} catch (Exception e) {
				}
			}
			
			// With plagiotropism on, order-3 axes get a 90 degree local X rotation.
			if(settings.axisGeometry.plagiotropism){
				if(node.getType().equals(GLType.Axis) && node.getOrder() == 3) {
					node.set(ArchiNode.defaultRotLocalXAttribute,90);
				}
			}
		}
		

		
		// get the default colors or predetermined ones
		if(settings.usingDefaultColor) {
			//attribution des couleurs en fonction de l'âge physiologique
			switch(((GLArchiNode)node).getPhyAge()){
				// Colours follow physiological ages 1 to 4, and any other age gives white; the
				// cast requires every node to be a GLArchiNode.
				case 1 : node.set("Color",Color.blue);break;
				case 2 : node.set("Color",Color.green);break;
				case 3 : node.set("Color",Color.red);break;
				case 4 : node.set("Color",Color.yellow);break;
				default : node.set("Color",Color.white);break;
			}
			// Leaf, blade and petiole are green, or yellow when they have an organ that is not in
			// function at treeAge. Female fruits are red; every other type keeps its physiological
			// age colour.
			if(node.getType().equals(GLType.Blade) || node.getType().equals(GLType.Leaf) || node.getType().equals(GLType.Petiole)){
				node.set("Color", Color.green);
				if(((GLArchiNode)node).getOrgan() != null)
					if(!((GLArchiNode)node).inFunctionAtTreeAge(treeAge))
						node.set("Color", Color.yellow);
			}
			else if(((GLArchiNode)node).getType().equals(GLType.FruitFemale)){
				node.set("Color", Color.red);
			}
		} else {
			// if the node match to a Rtgeometry attribute value
			Color clr = null;

			// Types with no colour setting, and roots when the root settings group is null, keep
			// whatever "Color" they already had.
			if (node.getType().equals(GLType.Internode)) {
				clr = settings.axisGeometry.internodeRGB.getRGBColor();
			} else if (node.getType().equals(GLType.Leaf)) {
				clr = settings.leafGeometry.LeafRGB.getRGBColor();
			} else if (node.getType().equals(GLType.Blade)) {
				clr = settings.leafGeometry.bladeRGB.getRGBColor();
			} else if (node.getType().equals(GLType.Petiole)) {
				clr = settings.leafGeometry.petioleRGB.getRGBColor();
			} else if (node.getType().equals(GLType.FruitFemale)) {
				clr = settings.fruitGeometry.fruitFemaleRGB.getRGBColor();
			} else if (node.getType().equals(GLType.FruitMale)) {
				clr = settings.fruitGeometry.fruitMaleRGB.getRGBColor();
			} else if (node.getType().equals(GLType.Root) && settings.rootGeometry != null) {
				clr = settings.rootGeometry.rootRGB.getRGBColor();
			}
			
			if(clr != null)
				node.set("Color", clr);
		}
		
		// parameters for the pnn model
		if(						settings.modelType.equals(GLUtil.GLModelType.EFM_PNN)
						&& node.getType().equals(GLType.Leaf)) {
			// For the PNN model, leaves sit at zero offset, take their bearer's length (so the
			// bearer must exist), get width 7 and are inserted at the centre.
			node.set(ArchiNode.defaultOffsetAttribute,(double) 0);
			double internodeLenght=node.getBearer().getLength();
			node.setLength(internodeLenght);
			node.setWidth(7);
			node.set(ArchiNode.defaultInsertionAttribute, InsertionAnglesDelegate.InsertionMode.CENTER);
		}		
		
	}

}
// end of the class
