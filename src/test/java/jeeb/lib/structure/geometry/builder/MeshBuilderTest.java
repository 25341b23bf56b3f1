/*
 * Checks that MeshBuilder gives each node a mesh once DefaultGeometryBuilder has placed the nodes
 * of a plant whose axis holds two internodes. Each internode gets the default cube stretched to
 * its length and width, and the axis gets a tube extruded along its internodes. The plant, which
 * has no default, gets no mesh. The geometry must be computed before computeMesh. A second
 * computeMesh builds fresh meshes and leaves the registered default cube as it was.
 */
package jeeb.lib.structure.geometry.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

/**
 * Meshes given by MeshBuilder to the nodes of a tree whose geometry is computed.
 */
public class MeshBuilderTest {

	/**
	 * Compares the min and max corners of the box one coordinate at a time, within 1e-3, because
	 * stretched float coordinates are not exact.
	 */
	private static void assertBox(float[] min, float[] max, BoundingBox3f b) {
		assertEquals(min[0], b.min.x, 1e-3);
		assertEquals(min[1], b.min.y, 1e-3);
		assertEquals(min[2], b.min.z, 1e-3);
		assertEquals(max[0], b.max.x, 1e-3);
		assertEquals(max[1], b.max.y, 1e-3);
		assertEquals(max[2], b.max.z, 1e-3);
	}

	@Test
	public void defaultMeshesAreStretchedToTheNodesAndTubesFollowTheComponents() {
		ArchiNode plant = new ArchiNode(ArchiType.PLANT);
		ArchiTree tree = new ArchiTree(plant);
		ArchiNode axis = new ArchiNode(ArchiType.AXIS);
		plant.addComponent(axis);
		ArchiNode[] parts = new ArchiNode[2];
		for (int i = 0; i < 2; i++) {
			parts[i] = new ArchiNode(ArchiType.INTERNODE);
			// Length 10 and width 2 give each internode a box 10 long and 2 wide, so the second
			// internode starts where the first ends, at 10.
			parts[i].set(ArchiNode.defaultLengthAttribute, 10.0);
			parts[i].set(ArchiNode.defaultWidthAttribute, 2.0);
			axis.addComponent(parts[i]);
		}
		parts[1].set(ArchiNode.defaultColorAttribute, Color.RED);

		MeshBuilder builder = new MeshBuilder();
		builder.setDefaultMesh(ArchiType.INTERNODE, Mesh.makeCube());
		MeshMaterial green = new MeshMaterial();
		green.setDiffuse(new float[] { 0, 1, 0, 1 });
		builder.setDefaultMaterial(ArchiType.INTERNODE, green);
		MeshBuilder.ExtrudeData tube = new MeshBuilder.ExtrudeData();
		tube.splineDegree = 0;
		tube.torsion = false;
		// The section of the tube is the circle made by makeCircle(8, 0.5), swept along the axis.
		tube.shape = Mesh.makeCircle(8, 0.5);
		builder.setDefaultTube(ArchiType.AXIS, tube);

		// Geometry first: computeMesh places the meshes from the geometry that this call sets on
		// the nodes.
		new DefaultGeometryBuilder().computeGeometry(tree);
		builder.computeMesh(tree);

		// the unit box along x, stretched to 10 by 2 by 2 and turned up
		assertBox(new float[] { -1, -1, 0 }, new float[] { 1, 1, 10 }, parts[0].getMesh().getBBox3f());
		assertBox(new float[] { -1, -1, 10 }, new float[] { 1, 1, 20 }, parts[1].getMesh().getBBox3f());
		assertSame(green, parts[0].getMesh().getMaterial());
		assertEquals(1f, parts[1].getMesh().getMaterial().getDiffuse()[0]);
		// the tube of the axis: three sections of 9 points (the circle closes on its first point)
		Mesh axisMesh = axis.getMesh();
		// 27 points are 3 sections of 9, at heights 0, 10 and 20: the start of the axis and the
		// end of each internode.
		assertEquals(27, axisMesh.getPoints().length);
		// 16 paths are 8 faces around the circle for each of the 2 spans between the 3 sections.
		assertEquals(16, axisMesh.getPaths().length);
		assertBox(new float[] { -1, -1, 0 }, new float[] { 1, 1, 20 }, axisMesh.getBBox3f());
		// No default mesh or tube was given for PLANT, so the plant node is left without a mesh.
		assertNull(plant.getMesh());

		// each computation makes new meshes from the defaults, which stay as they were
		Mesh before = ((MeshGeometry) parts[0].getGeometry()).getMesh();
		builder.computeMesh(tree);
		// A new Mesh object on the second run shows that meshes are rebuilt rather than reused.
		assertNotSame(before, ((MeshGeometry) parts[0].getGeometry()).getMesh());
		// The default cube still spans 0 to 1 along x and -0.5 to 0.5 across, so the stretching
		// was applied to copies of it.
		assertBox(new float[] { 0, -0.5f, -0.5f }, new float[] { 1, 0.5f, 0.5f },
				builder.getDefaultMesh().get(ArchiType.INTERNODE).getBBox3f());
	}

}
