/*
 * Runs a lidar simulation over Edito mockups and writes its images to a directory. The setters
 * fill the lidar, ray-tracing, edge and output settings, some of them into inherited fields, and
 * must all run before execute. execute builds the scene through the inherited createScene, adds a
 * floor, converts every length from metres to centimetres and hands everything to a LidarLauncher.
 * createNodeList supplies the scene nodes: one per mesh node of the mockups, all sharing the given
 * radiative model. Any failure in execute is logged and appended to the report, and execute
 * returns 1 instead of throwing.
 */
package jeeb.simeo.extension.export.archimed2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

import jeeb.lib.archimed2.plugin.LidarLauncher;
import jeeb.lib.archimed2.raytracing.ArtNode;
import jeeb.workspace.archimedes.raytracing.RadiativeModel;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.module.edito.model.EditoMockup;

/**
 * A lidar simulation on an Edito scene (LidarLauncher): the meshes of the mockups get one
 * radiative model; the lidar images are written in the export directory. Run by the
 * LidarExportScriptStarter with the parameters of a config file (lengths in m).
 */
public class LidarExport extends Archimed2Export {

	public static final String LIDAR_NAME = Translator.swap("LidarExport");

	private Vertex3d target_xyz;
	private double emitterTargetDistance_m;
	private double emitterAzimuth_deg;
	private double emitterElevation_deg;
	private boolean emitterParallelRays;
	private boolean emitterConic;
	private double emitterSpotRadius_m;
	private double emitterPower_w;
	private int emitterNumberOfRays;
	private double sensorGain;
	private double sensorFOVRadius_m;
	private double sensorResolution_m;
	private String exportDir;

	/** Only run from its script starter. */
	public static boolean matchWith(Object referent) {
		// false whatever the referent.
		return false;
	}

	@Override
	public String getName() {
		return LIDAR_NAME;
	}

	@Override
	public Archimed2ExportDialog getDialog(JFrame mother) {
		// No dialog: all settings come through the setters.
		return null;
	}

	@Override
	public Archimed2ExportDialog getDialog(JDialog mother) {
		return null;
	}

	/** A node per mesh of the mockups, all with the given model. */
	public ArrayList<ArtNode> createNodeList(RadiativeModel radiativeModel, List<EditoMockup> mockups) throws Exception {
		ArrayList<ArtNode> nodes = new ArrayList<ArtNode>();
		for (EditoMockup m : mockups) {
			ArchiTree t = m.getReadOnlyArchiTree();
			// A mockup with no architecture adds no nodes but is not an error.
			if (t == null) {
				continue;
			}
			for (ArchiNode n : t.getNodes()) {
				// A node is kept only if its geometry is a mesh whose transformed mesh exists and
				// has at least one path. Simple geometries and empty meshes are dropped.
				if (n.getGeometry() instanceof MeshGeometry && ((MeshGeometry) n.getGeometry()).getTransformedMesh() != null
						&& ((MeshGeometry) n.getGeometry()).getTransformedMesh().getPaths().length > 0) {
					nodes.add(createNode(m, n, radiativeModel));
				}
			}
		}
		// Raised after all mockups are scanned, including when the list is empty, so a caller
		// never gets an empty list.
		if (nodes.isEmpty()) {
			throw new Exception("Could not find any nodes with a 3D mesh in the mockups");
		}
		return nodes;
	}

	public void setEdges(Point2f edgeMin, Point2f edgeMax) {
		this.edgeMin = edgeMin;
		this.edgeMax = edgeMax;
	}

	public void setLidarParams(Vertex3d target_xyz, double emitterTargetDistance_m, double emitterAzimuth_deg,
			double emitterElevation_deg, boolean emitterParallelRays, boolean emitterConic, double emitterSpotRadius_m,
			double emitterPower_w, int emitterNumberOfRays, double sensorGain, double sensorFOVRadius_m,
			double sensorResolution_m) {
		this.target_xyz = target_xyz;
		this.emitterTargetDistance_m = emitterTargetDistance_m;
		this.emitterAzimuth_deg = emitterAzimuth_deg;
		this.emitterElevation_deg = emitterElevation_deg;
		this.emitterParallelRays = emitterParallelRays;
		this.emitterConic = emitterConic;
		this.emitterSpotRadius_m = emitterSpotRadius_m;
		this.emitterPower_w = emitterPower_w;
		this.emitterNumberOfRays = emitterNumberOfRays;
		this.sensorGain = sensorGain;
		this.sensorFOVRadius_m = sensorFOVRadius_m;
		this.sensorResolution_m = sensorResolution_m;
	}

	public void setArtParams(double thresholdCoefficientForRediffusion_0_1, double maxLengthForAnOpticalPath_m,
			int xSpacePartitioning, int ySpacePartitioning, int zSpacePartitioning) {
		this.thresholdCoefficientForRediffusion_0_1 = thresholdCoefficientForRediffusion_0_1;
		this.maxLengthForAnOpticalPath_m = maxLengthForAnOpticalPath_m;
		this.xSpacePartitioning = xSpacePartitioning;
		this.ySpacePartitioning = ySpacePartitioning;
		this.zSpacePartitioning = zSpacePartitioning;
	}

	public void setExportDir(String exportDir) {
		this.exportDir = exportDir;
	}

	@Override
	public int execute() throws Exception {
		try {
			Scene scene = createScene();
			scene.addFloor();
			// Creates missing parent directories too. Its boolean result is ignored, so an
			// existing directory is accepted.
			new File(exportDir).mkdirs();
			// A conic emitter wins over the parallel flag: parallel true with conic true gives
			// false.
			boolean parallel = emitterParallelRays && !emitterConic;
			// Every length goes from m to cm, so a target at (1.5, 2, 0) m becomes (150, 200, 0).
			// Angles, power, gain, ray count, threshold and partition counts pass unchanged. The
			// trailing separator lets the launcher build file paths by appending names to
			// exportDir.
			new LidarLauncher(scene, new Point3f((float) target_xyz.x * 100, (float) target_xyz.y * 100,
					(float) target_xyz.z * 100), emitterTargetDistance_m * 100, emitterAzimuth_deg, emitterElevation_deg,
					parallel, emitterSpotRadius_m * 100, emitterPower_w, sensorGain, emitterNumberOfRays,
					sensorFOVRadius_m * 100, sensorResolution_m * 100, thresholdCoefficientForRediffusion_0_1,
					maxLengthForAnOpticalPath_m * 100, new Point3i(xSpacePartitioning, ySpacePartitioning, zSpacePartitioning),
					true, true, 3, exportDir + File.separator, listener).run();
			// The export file is the directory itself, since the launcher may write several
			// images.
			exportFile = new File(exportDir);
			report.append("\nLidar images written in " + exportDir);
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "LidarExport.execute ()", "Exception", e);
			report.append("\n" + e);
			return 1;
		}
	}

}
