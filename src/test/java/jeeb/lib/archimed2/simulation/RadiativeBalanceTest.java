package jeeb.lib.archimed2.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.geometry.shapes.TriangulatedMesh;
import jeeb.lib.archimed2.instrument.emitters.HorizontalParallelEmitter;
import jeeb.lib.archimed2.raytracing.ArtNode;
import jeeb.workspace.archimedes.raytracing.RadiativeModel;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Lambertian;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;

import org.junit.jupiter.api.Test;

/**
 * The radiative balance of a closed scene (toric plot, black floor) gives back all that was
 * emitted, shared as the geometry says.
 */
public class RadiativeBalanceTest {

	static float total(ArtNode n) {
		float s = 0;
		for (float v : n.getRadiativeBalance()) {
			if (!Float.isNaN(v)) s += v;
		}
		return s;
	}

	@Test
	void absorbedEnergyAddsUpToEmitted() {
		// a leaf over a quarter of a 100 x 100 plot, absorbing half and transmitting half
		Point3f[] p = {new Point3f(0, 0, 50), new Point3f(50, 0, 50), new Point3f(50, 50, 50), new Point3f(0, 50, 50)};
		ArtNode leaf = new ArtNode(0, 0);
		leaf.setShape(new Shape[] {new TriangulatedMesh(p, new int[][] {{0, 1, 2, 3}})});
		ArrayList<ArtNode> nodes = new ArrayList<ArtNode>();
		nodes.add(leaf);
		Scene scene = new Scene(nodes);
		scene.setPlotBox(new jeeb.lib.archimed2.scene.PlotBox(new javax.vecmath.Point2f(0, 0),
				new javax.vecmath.Point2f(100, 100)));
		leaf.setRadiativeModel(new RadiativeModel(new Lambertian(0f, 0.5f), null));
		scene.getBoundingBox().getMin().z = 0;
		scene.addFloor(0, 0);
		ArtNode floor = scene.getArtNodes().get(1);

		RadiativeBalance balance = new RadiativeBalance(scene, new VoxelManagerSettings(new Point3i(5, 5, 5), 2),
				new RayManagerSettings(1e6f, false));
		float intensity = 2f;
		// a slanted sun: the toric plot keeps the rays in
		HorizontalParallelEmitter sun = new HorizontalParallelEmitter(scene.getBoundingBox(),
				new Vector3f(0.3f, 0.2f, -1), 400, intensity);
		float emitted = sun.getNumberOfRays() * intensity;
		balance.Start(sun, 1e-3f);

		assertEquals(emitted, total(leaf) + total(floor), 1e-3 * emitted);
		// the leaf stops a quarter of the rays and keeps half of that
		assertEquals(emitted * 0.25 * 0.5, total(leaf), 0.02 * emitted);
	}
}
