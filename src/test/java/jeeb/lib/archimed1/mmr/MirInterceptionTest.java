package jeeb.lib.archimed1.mmr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.workspace.archimedes.radiativemodel.TurbidMedium;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.Scene;
import jeeb.workspace.sunrapp.mmr.MirLauncher;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

import org.junit.jupiter.api.Test;

/**
 * Light interception of the pixel-table projection: a turbid medium follows Beer-Lambert, a
 * translucent leaf keeps its opaque share, and the light is conserved.
 */
public class MirInterceptionTest {

	/** a closed box with faces turned outward */
	static SimpleMesh box(float x0, float y0, float z0, float x1, float y1, float z1) {
		Point3f[] p = {new Point3f(x0, y0, z0), new Point3f(x1, y0, z0), new Point3f(x1, y1, z0),
				new Point3f(x0, y1, z0), new Point3f(x0, y0, z1), new Point3f(x1, y0, z1), new Point3f(x1, y1, z1),
				new Point3f(x0, y1, z1)};
		int[][] f = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 1, 5, 4}, {1, 2, 6, 5}, {2, 3, 7, 6}, {3, 0, 4, 7}};
		return new SimpleMesh(p, f);
	}

	static SimpleMesh square(float x0, float y0, float x1, float y1, float z) {
		Point3f[] p = {new Point3f(x0, y0, z), new Point3f(x1, y0, z), new Point3f(x1, y1, z), new Point3f(x0, y1, z)};
		return new SimpleMesh(p, new int[][] {{0, 1, 2, 3}});
	}

	@Test
	void turbidMediumFollowsBeerLambert() throws Exception {
		float k = 0.5f; // linear extinction (1/m)
		float height = 2f;
		Node crown = new Node(1, 1, box(0, 0, 0, 1, 1, height), new TurbidMedium(k));
		List<Node> nodes = new ArrayList<Node>();
		nodes.add(crown);
		Scene scene = new Scene(nodes);
		Mir mir = new Mir(0, scene, 50, 50, new Vector3f(0, 0, 1), 1f, false);
		mir.execute();
		// 1 MJ/m2 on a 1 m2 plot: the crown takes 1 - exp(-k h)
		assertEquals(1 - Math.exp(-k * height), crown.getInterceptedValue(), 0.01);
	}

	@Test
	void translucentLeafAndVolumeShareTheLight() throws Exception {
		// a leaf with transparency 0.4 over half of the plot, above a turbid layer over all of it
		Node leaf = new Node(1, 1, square(0, 0, 1, 0.5f, 3), new TranslucentModel(0.4f));
		float k = 1f;
		Node layer = new Node(2, 2, box(0, 0, 0, 1, 1, 1), new TurbidMedium(k));
		List<Node> nodes = new ArrayList<Node>();
		nodes.add(leaf);
		nodes.add(layer);
		Scene scene = new Scene(nodes);
		Mir mir = new Mir(0, scene, 40, 40, new Vector3f(0, 0, 1), 1f, true);
		mir.execute();
		assertEquals(0.5 * 0.6, leaf.getInterceptedValue(), 0.01);
		double below = 0.5 * 0.4 + 0.5;
		assertEquals(below * (1 - Math.exp(-k)), layer.getInterceptedValue(), 0.01);
	}

	@Test
	void launcherOverTheSkyGivesTheGlobalToACoveringLeaf() throws Exception {
		// an opaque leaf covering a toric 2 x 2 plot takes all the light of every sky direction
		Node leaf = new Node(1, 1, square(0, 0, 2, 2, 1), new TranslucentModel(0));
		List<Node> nodes = new ArrayList<Node>();
		nodes.add(leaf);
		Scene scene = new Scene(nodes);
		jeeb.lib.archimed1.light.IncidentRadiation ir = jeeb.lib.archimed1.light.IncidentRadiationFactory.createTurtle(
				0.7f, 0.5f, new jeeb.lib.archimed1.util.Time(2012, 100, 0f), new jeeb.lib.archimed1.util.Time(2012, 101,
						0f));
		MirLauncher launcher = new MirLauncher(false, false, scene, ir, 30, 30, true, 0.3, null, null);
		launcher.run();
		assertEquals(ir.global * scene.getArea(), leaf.getInterceptedValue(), 0.01 * ir.global * scene.getArea());
	}
}
