/*
 * Checks ray tracing through a voxel grid. Square meshes are wrapped in ArtNodes and gathered in a
 * Scene. A RayManager over a 4 x 4 x 4 VoxelManager then propagates rays from given points. Each
 * propagation returns a RayShot with the distance, the location and whether the ray was absorbed
 * or scattered, and it also fills the ray's surrounding context with the id of the node that was
 * met. With toricity 0 a ray may leave the scene; with toricity 2 the test expects it to come back
 * across the plot side. The scattering models are checked against a reference mirror formula and
 * the Lambertian mean cosine.
 */
package jeeb.lib.archimed2.raytracing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.geometry.shapes.TriangulatedMesh;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.workspace.archimedes.raytracing.ray.RayManager;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Lambertian;
import jeeb.lib.archimed2.raytracing.tests.TestScatteringModels;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Specular;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;

import org.junit.jupiter.api.Test;

/**
 * Rays meeting meshes through the voxel walk, and the scattering models.
 */
public class RayTracingTest {

	/**
	 * Builds a flat square at height z, from (x0, y0) to (x1, y1), as one four-point face. It is
	 * held by an ArtNode with the given id, which the tests read back as the nodeID of the mesh a
	 * ray met.
	 */
	static ArtNode square(int id, float x0, float y0, float x1, float y1, float z) {
		Point3f[] p = {new Point3f(x0, y0, z), new Point3f(x1, y0, z), new Point3f(x1, y1, z), new Point3f(x0, y1, z)};
		ArtNode n = new ArtNode(0, id);
		n.setShape(new Shape[] {new TriangulatedMesh(p, new int[][] {{0, 1, 2, 3}})});
		return n;
	}

	/**
	 * Each call makes a new VoxelManager and RayManager, so runs with different toricity values
	 * share no state.
	 */
	static RayManager manager(Scene scene, int toricity) {
		VoxelManager vm = new VoxelManager(scene, new VoxelManagerSettings(new Point3i(4, 4, 4), toricity));
		return new RayManager(vm, scene, new RayManagerSettings(1e6f));
	}

	@Test
	void rayMeetsTheNearestMesh() {
		ArrayList<ArtNode> nodes = new ArrayList<ArtNode>();
		nodes.add(square(0, 0, 0, 10, 10, 2));
		nodes.add(square(1, 0, 0, 5, 5, 6));
		Scene scene = new Scene(nodes);
		// With both coefficients at 0, the tests expect every ray that meets a square to be
		// absorbed, never scattered.
		scene.applyLambertian(0, 0);
		RayManager rm = manager(scene, 0);

		// from above the upper square: hits it at z 6, 4 units down, and is absorbed (black)
		Ray ray = new Ray(new LineSegment(new Point3f(2, 2, 10), new Vector3f(0, 0, -1), Float.MAX_VALUE), 1f, true);
		RayShot shot = rm.computeRayPropagation(ray);
		assertTrue(shot.absorption());
		assertEquals(4, shot.getDistance(), 1e-4);
		assertEquals(new Point3f(2, 2, 6), shot.getLocation());
		// Node 1 is the upper square at z 6, met before the lower square at z 2 that lies behind
		// it.
		assertEquals(1, ray.getSurroundingContext().rayInter.artNodeVoxelID.nodeID);

		// beside it, down to the lower one
		ray = new Ray(new LineSegment(new Point3f(8, 7, 10), new Vector3f(0, 0, -1), Float.MAX_VALUE), 1f, true);
		shot = rm.computeRayPropagation(ray);
		// At (8, 7) the ray passes beside the upper square, which reaches only 5 in x and y. It
		// meets the lower square 8 units down.
		assertEquals(new Point3f(8, 7, 2), shot.getLocation());
		assertEquals(0, ray.getSurroundingContext().rayInter.artNodeVoxelID.nodeID);

		// slanted, through several voxels: (1,1,10) + t (0.6,0,-0.8) meets z 2 at t 10, x 7
		ray = new Ray(new LineSegment(new Point3f(1, 8, 10), new Vector3f(0.6f, 0, -0.8f), Float.MAX_VALUE), 1f, true);
		// y stays 8 along this direction, so at z 6 (t 5, x 4) the ray is outside the upper square
		// and goes on down to z 2.
		shot = rm.computeRayPropagation(ray);
		assertEquals(10, shot.getDistance(), 1e-3);
		assertEquals(7, shot.getLocation().x, 1e-3);

		// outside the scene: nothing met
		ray = new Ray(new LineSegment(new Point3f(20, 20, 10), new Vector3f(0, 0, -1), Float.MAX_VALUE), 1f, true);
		shot = rm.computeRayPropagation(ray);
		// At (20, 20) the ray is beyond both squares, which end at 10, so the shot reports neither
		// absorption nor scattering.
		assertFalse(shot.absorption() || shot.scattering());
	}

	@Test
	void toricSceneBringsRaysBack() {
		ArrayList<ArtNode> nodes = new ArrayList<ArtNode>();
		nodes.add(square(0, 0, 0, 10, 10, 0));
		nodes.add(square(1, 0, 0, 10, 10, 4));
		Scene scene = new Scene(nodes);
		scene.applyLambertian(0, 0);
		// a ray starting between the two squares, leaving by the side x 10
		Ray ray = new Ray(new LineSegment(new Point3f(9, 5, 2), new Vector3f(0.8f, 0, -0.6f), Float.MAX_VALUE), 1f,
				true);
		// With toricity 0 the ray crosses x 10 at t 1.25, z 1.25, before reaching either square,
		// so nothing absorbs it.
		assertFalse(manager(scene, 0).computeRayPropagation(ray).absorption());
		// A fresh Ray is built for the second run, since the first ray's context was set by its
		// own propagation.
		ray = new Ray(new LineSegment(new Point3f(9, 5, 2), new Vector3f(0.8f, 0, -0.6f), Float.MAX_VALUE), 1f, true);
		RayShot shot = manager(scene, 2).computeRayPropagation(ray);
		assertTrue(shot.absorption());
		// z 2 -> 0 after 10/3 along the line, x 9 + 8/3 = 11.67, that is 1.67 in the plot
		assertEquals(10f / 3, shot.getDistance(), 1e-3);
		// Node 0 is the lower square at z 0, met after the ray came back in through x 0.
		assertEquals(0, ray.getSurroundingContext().rayInter.artNodeVoxelID.nodeID);
	}

	@Test
	void scatteringModels() {
		// the mirror agrees with the rotation of the incoming direction about the normal
		Specular specular = new Specular();
		for (int n = 0; n < 50; n++) {
			Vector3f in = new Vector3f((float) Math.random(), (float) Math.random(), (float) Math.random());
			in.normalize();
			Vector3f normal = new Vector3f((float) Math.random(), (float) Math.random(), (float) Math.random());
			normal.normalize();
			// Random unit directions and normals, 50 times; the two mirror directions must differ
			// by less than 1e-4 in length.
			Vector3f d = specular.getRandomScatteringDirection(in, normal);
			d.sub(TestScatteringModels.specularScatteringDirection(in, normal));
			assertEquals(0, d.length(), 1e-4);
		}
		// Lambertian directions: in the hemisphere of the normal, mean cosine 2/3
		Lambertian lambertian = new Lambertian();
		// Unit length (0.36 + 0.64 = 1), so each dot product below is the cosine of the angle to
		// the normal.
		Vector3f normal = new Vector3f(0, 0.6f, 0.8f);
		double sum = 0;
		int nb = 200000;
		for (int n = 0; n < nb; n++) {
			Vector3f d = lambertian.getRandomScatteringDirection(null, normal);
			// Every draw must lie in the hemisphere of the normal; a cosine of exactly 0 is
			// allowed.
			assertTrue(d.dot(normal) >= 0);
			sum += d.dot(normal);
		}
		// For directions with density proportional to the cosine, the mean cosine is (1/3)/(1/2) =
		// 2/3. The mean square is 1/2, so the standard deviation is about 0.236 and the standard
		// error over 200000 draws is about 0.0005. The tolerance of 0.005 is nearly ten of these.
		assertEquals(2. / 3, sum / nb, 0.005);
		assertNotNull(lambertian.toString());
	}
}
