package jeeb.workspace.archimede.mmr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.util.Time;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.configuration.MmrConfig;
import jeeb.workspace.archimede.light.IncidentLight;
import jeeb.workspace.archimede.light.Turtle;
import jeeb.workspace.archimede.light.TurbidMedium;
import jeeb.workspace.archimede.scene.Plant;
import jeeb.workspace.archimede.scene.Scene;
import jeeb.workspace.archimede.scene.Species;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MMR light interception of a scene over the turtle sky. */
class MmrLauncherTest {

	@TempDir
	java.nio.file.Path dir;

	private static ArchiNode meshNode(int id, ArchiType type, Point3f[] pts, int[][] faces) {
		ArchiNode n = new ArchiNode(id, type);
		MeshGeometry g = new MeshGeometry();
		g.setMesh(new Mesh(pts, faces));
		n.setGeometry(g);
		return n;
	}

	/** A plant whose one node is the horizontal square [x0,x1]x[y0,y1] at height z. */
	private static ArchiTree square(int id, float x0, float y0, float x1, float y1, float z) {
		ArchiTree t = new ArchiTree();
		ArchiNode root = new ArchiNode(id, ArchiType.PLANT);
		t.setRoot(root);
		t.addComponent(root, meshNode(id + 1, ArchiType.LEAF, new Point3f[] {new Point3f(x0, y0, z),
				new Point3f(x1, y0, z), new Point3f(x1, y1, z), new Point3f(x0, y1, z)}, new int[][] {{0, 1, 2, 3}}));
		return t;
	}

	private MmrConfig config(Scene scn) {
		ArchimedConfig ac = ArchimedConfig.getInstance();
		ac.dirConfig.setDefault(dir.toString());
		MmrConfig cfg = new MmrConfig();
		cfg.setScene(scn);
		cfg.setNbPixels(10000);
		cfg.setIncidentLight(new IncidentLight(45f, 0.6f, new Time(2012, 172, 6, 0), new Time(2012, 172, 18, 0)));
		ac.setMmrConfig(cfg);
		return cfg;
	}

	private static Scene scene() {
		Scene scn = new Scene("test");
		scn.setPlotBox(new Point3d(0, 0, 0), new Point3d(20, 20, 8));
		scn.setPlotSplitting(new Point3i(1, 1, 4));
		return scn;
	}

	private static Plant plant(String name, ArchiTree tree) {
		Plant p = new Plant(name, tree, new Point3f(), new Point3f(), 1f);
		p.setSpeciesName(name.substring(0, 2));
		return p;
	}

	private static double intercepted(ArchiTree t) {
		double sum = 0;
		for (ArchiNode n : t.getNodes())
			if (n.get("intercepted") != null) sum += (Double) n.get("intercepted");
		return sum;
	}

	/**
	 * A turbid layer 2 thick over the whole toric plot, given to its species as a TurbidMedium:
	 * each sky sector loses 1 - exp(-k 2 / cos(zenith)) of its light in it.
	 */
	@Test
	void turbidLayerFollowsBeerLambert() throws Exception {
		Scene scn = scene();
		ArchiTree layer = new ArchiTree();
		ArchiNode root = new ArchiNode(1, ArchiType.PLANT);
		layer.setRoot(root);
		Point3f[] pts = {new Point3f(0, 0, 3), new Point3f(20, 0, 3), new Point3f(20, 20, 3), new Point3f(0, 20, 3),
				new Point3f(0, 0, 1), new Point3f(20, 0, 1), new Point3f(20, 20, 1), new Point3f(0, 20, 1)};
		ArchiNode crown = meshNode(2, ArchiType.LEAF, pts, new int[][] {{0, 1, 2, 3}, {7, 6, 5, 4}});
		layer.addComponent(root, crown);
		scn.addPlant(plant("tbLayer", layer));
		MmrConfig cfg = config(scn);
		cfg.setToricity(true);
		scn.createPlantSpeciesMap();
		double k = 0.3;
		for (Species sp : scn.plantSpeciesMap.values()) {
			TurbidMedium tm = new TurbidMedium();
			tm.setTransmittance(k);
			sp.setRadiativeModel(ArchiType.LEAF, tm);
		}

		new MmrLauncher(ArchimedConfig.getInstance()).run();

		Float[] g = cfg.getIncidentLight().getCumulatedRad().globalTurtle;
		List<Vector3f> dirs = new Turtle().directions;
		double expected = 0;
		for (int d = 0; d < g.length; d++)
			expected += g[d] * 400 * (1 - Math.exp(-k * 2 / dirs.get(d).z));
		double got = (Double) crown.get("intercepted");
		assertEquals(expected, got, 0.03 * expected);
		// an opaque layer would take all the light
		assertTrue(got < 0.9 * 400 * cfg.getIncidentLight().getCumulatedRad().globalH);
	}

	/**
	 * Four flat plants far apart: each takes the light of its own area, the fourth as the first.
	 */
	@Test
	void fourFlatPlantsInterceptAlike() throws Exception {
		Scene scn = scene();
		for (int p = 0; p < 4; p++)
			scn.addPlant(plant("fl" + p, square(10 * p + 10, 2 + 4 * p, 9, 4 + 4 * p, 11, 0.05f)));
		MmrConfig cfg = config(scn);

		new MmrLauncher(ArchimedConfig.getInstance()).run();

		float global = cfg.getIncidentLight().getCumulatedRad().globalH;
		double first = intercepted(scn.getStand().get(0).tree);
		double fourth = intercepted(scn.getStand().get(3).tree);
		assertEquals(4 * global, first, 0.05 * 4 * global);
		assertEquals(first, fourth, 0.03 * first);
	}

	/** The Guyane launcher runs the interception, then writes the plant as MmrLauncher names it. */
	@Test
	void guyaneLauncherWritesThePlantWithItsIrradiance() throws Exception {
		Scene scn = scene();
		scn.addPlant(plant("fl0", square(10, 2, 9, 4, 11, 0.05f)));
		new MmrLauncherGuyane(config(scn), null).run();

		ArchiTree t = new OPFLoader(dir.resolve("Outputs\\fl0_.opf").toString()).load();
		// alone on the plot, the flat leaf gets all of the light above the plot: 100 percent
		double irradiance = 0;
		for (ArchiNode n : t.getNodes())
			if (n.get("irradiance") != null) irradiance += ((Number) n.get("irradiance")).doubleValue();
		assertEquals(100, irradiance, 5);
	}
}
