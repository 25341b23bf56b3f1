/*
 * Simulates a downward-looking lidar over a scene inside one constructor call. A conical emitter
 * sits just above the scene, and each of its rays is traced through a voxel grid several times.
 * The intensity that scattering events send back to a distant sensor is summed per emitter grid
 * cell. The results are shown as a chart built from the sensor and as an image of the per-cell
 * sums, where cells that got no return stay NaN.
 */
package jeeb.workspace.archimedes.plugin;

import javax.vecmath.Point2f;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.archimedes.instrument.emitters.ConicalEmitter;
import jeeb.workspace.archimedes.instrument.sensors.Sensor;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.workspace.archimedes.raytracing.ray.RayManager;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayReturn;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.util.ChartsUtils;
import jeeb.workspace.archimedes.util.ImageDisplay;
import jeeb.workspace.archimedes.util.MonitoringUtils;

public class LidarPlugin {

	/**
	 * All the work happens here: building the instrument, voxelizing, tracing and display.
	 * Constructing the object therefore runs the whole simulation. A numberOfRealisation of zero
	 * or less draws rays but records nothing.
	 */
	public LidarPlugin(Scene scene, Point3i voxelSplitting,
			Point2f lightSpotCenter, float lightSpotSize, float lightIntensity,
			float detectedSpotSize, int maxNumberOfRays, int numberOfRealisation) {
		BoundingBox3f sceneBBox = scene.getBoundingBox();
		float margin = 1.0f;
		// The emitter starts one unit above the top of the scene's bounding box, so rays start
		// outside the box.
		float zMax = margin + sceneBBox.getMax().z;
		ConicalEmitter lidarEmitter = new ConicalEmitter(new Point3f(
				lightSpotCenter.x, lightSpotCenter.y, zMax), new Vector3f(0.f,
				0.f, -1.f), maxNumberOfRays, 0., lightSpotSize, lightIntensity);

		float h = zMax * 1000.f;
		// The aperture is the angle whose tangent is detectedSpotSize / h; for example, spot size
		// 2 with zMax 2 gives h = 2000 and an angle of about 0.001 rad.
		double sensorAperture = Math.atan(detectedSpotSize / h);
		Sensor lidarSensor = new Sensor(new Point3f(lightSpotCenter.x,
				lightSpotCenter.y, h), new Vector3d(0., 0., -1.),
				sensorAperture);

		// On créé une matrice de réception
		int sizeX = lidarEmitter.getIndicesGridSize().x;
		int sizeY = lidarEmitter.getIndicesGridSize().y;
		// Indexed by the emitter's grid indices, one cell per emitter grid position.
		float[][] imageRetour = new float[sizeX][sizeY];
		for (int x = 0; x < sizeX; x++) {
			for (int y = 0; y < sizeY; y++) {
				imageRetour[x][y] = Float.NaN;
			}
		}

		// ######### VOXELS #############
		VoxelManagerSettings voxelSettings = new VoxelManagerSettings(
				voxelSplitting);
		VoxelManager voxelManager = new VoxelManager(scene, voxelSettings);
		voxelManager.showInformations();

		// ######### RAY TRACING #############
		RayManager rayManager = new RayManager(voxelManager, scene,
				new RayManagerSettings());
		// Tracing stops once intensity falls to 1% of the emitted value; for example, an intensity
		// of 1000 stops at 10.
		float lowIntensityTreshold = lightIntensity / 100.f;
		// For each ray
		// we store the ray sent, and we get the indices of the ray
		while (lidarEmitter.getRemainingRays() > 0) {
			Ray refRay = lidarEmitter.getRay();
			// The grid cell that every return of this ray is summed into.
			Point2i gridIndices = lidarEmitter.getCurrentIndices();
			MonitoringUtils.progressbar(lidarEmitter);
			// For each realization
			for (int real = 0; real < numberOfRealisation; real++) {
				// we copy the ray to decrement its intensity
				Ray ray = (Ray) refRay.clone();
				while (ray.getIntensity() > lowIntensityTreshold) {
					RayShot rayShot = rayManager.computeRayPropagation(ray);
					// Only a scattering shot is tested for light returning to the sensor.
					if (rayShot.scattering()) {
						RayReturn lightReturn = rayManager
								.computeReturningToSensorFromShot(ray, rayShot,
										lidarSensor);
						if (lightReturn.isReachingSensor()) {
							// Adding to NaN would keep NaN, so the first return overwrites the
							// marker and later returns accumulate.
							if (Float.isNaN(imageRetour[gridIndices.x][gridIndices.y])) {
								imageRetour[gridIndices.x][gridIndices.y] = lightReturn.intensity;
							} else {
								imageRetour[gridIndices.x][gridIndices.y] += lightReturn.intensity;
							}
						}
					} else if (!rayShot.absorption()) {
						break;
					}
				}
			}
		}
		MonitoringUtils.messageDone();

		// The chart is built from lidarSensor alone, not from imageRetour.
		ChartsUtils.barMultipleCumulReturnsIntensityProfile(lidarSensor, 50.0);

		ImageDisplay.Show(imageRetour, "retours");
	}
}
