package jeeb.workspace.gloups.kernel;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.vecmath.Matrix3f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * 
 * GLGeometry contains all geometric transformation of organ's model.
 * 
 * GLGeometry apply all geometric attributes deriving from the organ sizes
 * and angle parameters to the dedicated node. GLGeometry computes the plant mesh
 * from default or measured meshes and apply its to each organ in function of
 * its geometric attributes.
 *
 */
public class GLGeometry implements Serializable
{
	/**
	 * Seeded in the constructor, so the same seed repeats the same sequence.
	 */
	public Random randomGenerator;

	/**
	 * 
	 * Constructor. The <pre>seed</pre> initializes the random generator.
	 * 
	 * @param seed the random seed
	 */
	GLGeometry(final int seed)
	{
		randomGenerator = new Random(seed);
	}

	/**
	 * 
	 * Computes the organ mesh. This methode apply all geometry parameters to the
	 * correct organs, using the <pre>topology</pre> (tree organisation).
	 *  <pre>geometryBuilder</pre> and <pre>meshBuilder</pre> apply geometry
	 * parameter to organs.
	 * 
	 * @param topology tree organisation of plant organs
	 * @param geometryBuilder the geometry builder
	 * @param meshBuilder the mesh builder
	 */
	void compute(final ArchiTree topology, final DefaultGeometryBuilder geometryBuilder,
			final MeshBuilder meshBuilder)
	{
		// set new organ length
		final Collection<ArchiNode> subjects = topology.getNodes();
		// Every node in the topology must be an ArchiNode.
		for (final Item subject : subjects)
		{
			final ArchiNode currentNode = (ArchiNode) subject;
			if (currentNode instanceof GLBlade)
			{
				final GLBlade blade = (GLBlade) currentNode;
				// Length and width are both √area, the side of a square of that area: area 4 gives
				// 2 × UNIT_SCALE.
				blade.set(ArchiNode.defaultLengthAttribute, Math.sqrt(blade.getCurrentArea())
						* GLPlantParameter.getInstance().UNIT_SCALE);
				blade.set(ArchiNode.defaultWidthAttribute, Math.sqrt(blade.getCurrentArea())
						* GLPlantParameter.getInstance().UNIT_SCALE);
			}
			else if (currentNode instanceof GLFruit)
			{
				final GLFruit fruit = (GLFruit) currentNode;
				// Fruit size is its diameter, twice the radius.
				fruit.set(ArchiNode.defaultLengthAttribute, fruit.getFruitRadium() * 2.0
						* GLPlantParameter.getInstance().UNIT_SCALE);
				fruit.set(ArchiNode.defaultWidthAttribute, fruit.getFruitRadium() * 2.0
						* GLPlantParameter.getInstance().UNIT_SCALE);
			}
			else if (currentNode instanceof GLPetiole)
			{
				final GLPetiole petiole = (GLPetiole) currentNode;
				petiole.set(ArchiNode.defaultLengthAttribute, petiole.getCurrentPetioleLength()
						* GLPlantParameter.getInstance().UNIT_SCALE);
				petiole.set(ArchiNode.defaultWidthAttribute, petiole.getCurrentPetioleDiameter()
						* GLPlantParameter.getInstance().UNIT_SCALE);
			}
			else if (currentNode instanceof GLLeaf)
			{
				// no size attribute set on the leaf itself
			}
			else if (currentNode instanceof GLInternode)
			{
				final GLInternode node = (GLInternode) currentNode;
				node.set(ArchiNode.defaultLengthAttribute, node.getInternodeLength()
						* GLPlantParameter.getInstance().UNIT_SCALE);
				node.set(ArchiNode.defaultWidthAttribute, node.getDiameter()
						* GLPlantParameter.getInstance().UNIT_SCALE);
			}
			else if (currentNode instanceof GLRoot)
			{
				final GLRoot root = (GLRoot) currentNode;
				root.set(ArchiNode.defaultLengthAttribute, root.getCurrentLength()
						* GLPlantParameter.getInstance().UNIT_SCALE);
				root.set(ArchiNode.defaultWidthAttribute, root.getCurrentRadium() * 2.0
						* GLPlantParameter.getInstance().UNIT_SCALE);
			}

			// set new organ insertion
			if ((currentNode instanceof GLOrgan)
					&& GLPlantParameter.getInstance().insertionAngleParameter
							.get(currentNode.getType()) != null)
			{
				// Stored as given, with no conversion to radians.
				final float insertion = (float) GLPlantParameter.getInstance().insertionAngleParameter
						.get(currentNode.getType())
						.getIntegerValue(((GLOrgan) currentNode).getChronoAge());
				currentNode.set(ArchiNode.defaultRotBearerYAttribute, insertion);
			}
			// set new organ phylotaxie
			if (currentNode instanceof GLOrgan
					&& GLPlantParameter.getInstance().phyllotaxyAngleParameter
							.get(currentNode.getType()) != null)
			{
				final float phyllo = (float) GLPlantParameter.getInstance().phyllotaxyAngleParameter
						.get(currentNode.getType()).getIntegerValue(
								((GLOrgan) currentNode).getChronoAge());
				// Phyllotaxy goes on the bearer's complex rather than the organ, so both must
				// exist for any organ with this parameter.
				currentNode.getBearer().getComplex()
						.set(ArchiNode.defaultRotLocalXAttribute, phyllo);
			}
		}

		final HashMap<GLType, GLMeshParameter> meshParam = GLPlantParameter.getInstance().meshParameter;
		final Set<Map.Entry<GLType, GLMeshParameter>> entrySet = meshParam.entrySet();
		// Meshes are reloaded from their files on every call, after sizes are set and before both
		// builders run.
		for (final Map.Entry<GLType, GLMeshParameter> entry : entrySet)
		{
			Mesh mesh = null;
			if (entry.getValue().type == GLMeshParameter.GLMeshType.MEASUREMENT)
			{
				final MeasuredMesh meshMeasured = new MeasuredMesh(entry.getValue().filename,
						entry.getValue().precisison);
				mesh = meshMeasured.computeMesh();
			}
			else if (entry.getValue().type == GLMeshParameter.GLMeshType.SYMBOL)
			{
				final AmapPatternsMeshLoader meshLoader = new AmapPatternsMeshLoader(
						entry.getValue().filename);
				mesh = meshLoader.load();
			}
			// A type with no mesh type, or a failed load, gets no default mesh.
			if (mesh != null)
			{
				final Matrix3f scale = new Matrix3f();
				scale.setIdentity();
				// Uniform scale over all coordinates; 0.5 halves the mesh, the default 1.0 leaves
				// it unchanged.
				scale.set(entry.getValue().scale);
				mesh.multiply(scale);
				mesh.setMaterial(entry.getValue().material);
				meshBuilder.setDefaultMesh(entry.getKey(), mesh);
			}
		}

		// computes position, scale and default size
		geometryBuilder.computeGeometry(topology);
		// compute the organ mesh
		meshBuilder.computeMesh(topology);
	}
}
