/*
 * Builds a demo scene and drives several raytracing runs on it: main loads the "ops" scene and
 * hands it to a lidar simulation, while the other launch methods configure voxel and ray settings
 * plus a downward sun emitter for radiative-balance and BRDF runs. The lower-level methods
 * (distances, imaging, lidarSimulationImaging, aPosteriori) run the emitter loop themselves: draw
 * a ray, read the emitter's current cell indices for that ray, propagate it through a RayManager,
 * and fold each shot into a per-cell result. The result is a NaN-initialised image, a stack of
 * shots, or one image per path order. No state is shared between the methods beyond the two
 * subdivision constants.
 */
package jeeb.workspace.archimedes.raytracing.tests;

import javax.vecmath.Point2f;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.analysis.SimulationStack;
import jeeb.lib.archimed2.geometry.shapes.Sphere;
import jeeb.workspace.archimedes.instrument.emitters.ConicalEmitter;
import jeeb.workspace.archimedes.instrument.emitters.Emitter;
import jeeb.workspace.archimedes.instrument.emitters.HorizontalParallelEmitter;
import jeeb.workspace.archimedes.instrument.emitters.RectangularEmitter;
import jeeb.workspace.archimedes.instrument.sensors.Sensor;
import jeeb.workspace.archimedes.plugin.LidarPlugin;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.workspace.archimedes.raytracing.ray.RayManager;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayReturn;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.PlotBox;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.scene.SceneImport;
import jeeb.workspace.archimedes.simulation.BRDFComputingRL;
import jeeb.workspace.archimedes.simulation.BRDFComputingSA;
import jeeb.workspace.archimedes.simulation.LidarSimulation;
import jeeb.workspace.archimedes.simulation.RadiativeBalance;
import jeeb.workspace.archimedes.util.ImageDisplay;
import jeeb.workspace.archimedes.util.ImageProcessing;
import jeeb.workspace.archimedes.util.MonitoringUtils;

/**
 * Classe demonstration la fonctionnalite donnees par
 * les methodes des classes de raytracing.ray
 */
public class demo2
{
	// TODO: Factorize static elements in another class

	// CONSTANTES (coté voxels)

	public static final Point3i SUBDIV_1 = new Point3i(1, 1, 1);
	/**
	 * Passed as the first VoxelManagerSettings argument by every launch method; test builds an
	 * equal Point3i of its own instead of using this constant.
	 */
	public static final Point3i SUBDIV_30 = new Point3i(30, 30, 30);

	// PROGRAMME

	public static void main (final String[] args)
	{

		// normal progam run
		final Scene scene = createScene("ops");

		// createScene returns null for unknown names, and that null would be passed straight into
		// the simulation.
		launchLidarSimulation(scene);

	} // END main()

	//////////////////////////////////////////////////////////////////

	/**
	 * Lance une simulation lidar sur la scene donnee.
	 */
	private static void launchLidarSimulation(final Scene scene)
	{

		////////// Define LIDAR emitter

		final float lidarAltitude = 4000.0f;
		// Emitter and sensor share the same origin (x = y = 0, z = lidarAltitude) and both point
		// straight down -z, so returns are collected at the emission point.
		final Point3f lidarEmitterOrigin =
			new Point3f(0.0f, 0.0f, lidarAltitude);

		final Vector3f lidarEmitterDirection = new Vector3f(0.0f, 0.0f, -1.0f);

		// 100000 rays for a single spot, the same count ConicalEmitter receives below.
		final int lidarEmitterNbOfRays = 100000;//per spot

		final float lidarEmitterSpotAngle = 0.0f;//in degrees

		final float lidarEmitterSpotBaseRadius = 1000.0f;//radius for test

		final float lidarEmitterIntensity = 10.0f;

		Emitter lidarEmitter;

		lidarEmitter =
			new ConicalEmitter(
				lidarEmitterOrigin,
				lidarEmitterDirection,
				lidarEmitterNbOfRays,
				lidarEmitterSpotAngle,
				lidarEmitterSpotBaseRadius,
				lidarEmitterIntensity);

		////////// Define LIDAR sensor

		final Point3f sensorOrigin = new Point3f(0.0f, 0.0f, lidarAltitude);

		final Vector3d sensorDirection = new Vector3d(0.0, 0.0, -1.0);

		// Sensor aperture angle, in radians
		final double lidarSensorApertureAngle = 0.017444444444444446;

		final Sensor lidarSensor =
			new Sensor(
				sensorOrigin,
				sensorDirection,
				lidarSensorApertureAngle);

		////////// Define simulator configuration

		final VoxelManagerSettings voxelSettings =
			new VoxelManagerSettings(demo2.SUBDIV_30, 2);

		// Unlike the other launch methods, this uses the one-argument RayManagerSettings
		// constructor.
		final RayManagerSettings rayManagerSettings =
			new RayManagerSettings(10000.0f);

		// Start new LidarSimulation
		final LidarSimulation simul =
			new LidarSimulation(scene, voxelSettings, rayManagerSettings);

		final float lowIntensityThreshold = 0.01f;

		// Start drives the whole run with the emitter and sensor built above; rays whose intensity
		// falls under the threshold are the ones the simulation is configured to cut off.
		simul.Start(lidarEmitter, lidarSensor, lowIntensityThreshold);

	} // END launchLidarSimulation()

	/**
	 * The sun emitter covers the scene's bounding box and fires 10000 rays straight down; the
	 * voxel settings match those of the lidar run.
	 */
	private static void launchRadiativeBalance(final Scene scene)
	{
		final VoxelManagerSettings voxelSettings =
			new VoxelManagerSettings(demo2.SUBDIV_30, 2);

		final RayManagerSettings rayManagerSettings =
			new RayManagerSettings(100000.0f, false);

		// Add sun emitter

		final HorizontalParallelEmitter sun =
			new HorizontalParallelEmitter(
				scene.getBoundingBox(),
				new Vector3f(0.0f, 0.0f, -1.0f),
				10000,
				10.0f);

		final RadiativeBalance balance =
			new RadiativeBalance(scene, voxelSettings, rayManagerSettings);

		final float lowIntensityThreshold = 0.01f;

		balance.Start(sun, lowIntensityThreshold);
	}

	/**
	 * Same setup as launchRadiativeBalance, except that BRDFComputingRL runs the balance and the
	 * sun emits 200000 rays.
	 */
	private static void lauchBRDFComputingRL(final Scene scene)
	{
		// Voxel settings for raytracing

		final VoxelManagerSettings voxelSettings =
			new VoxelManagerSettings(demo2.SUBDIV_30, 2);

		final RayManagerSettings rayManagerSettings =
			new RayManagerSettings(100000.0f, false);

		// Add sun emitter

		final HorizontalParallelEmitter sun =
			new HorizontalParallelEmitter(
				scene.getBoundingBox(),
				new Vector3f(0.0f, 0.0f, -1.0f),
				200000,
				10.0f);

		final BRDFComputingRL balance =
			new BRDFComputingRL(scene, voxelSettings, rayManagerSettings);

		final float lowIntensityThreshold = 0.01f;

		balance.Start(sun, lowIntensityThreshold);
	}

	/**
	 * Same setup as lauchBRDFComputingRL, with BRDFComputingSA and 100000 sun rays.
	 */
	private static void lauchBRDFComputingSA(final Scene scene)
	{
		// Voxel settings for raytracing

		final VoxelManagerSettings voxelSettings =
			new VoxelManagerSettings(demo2.SUBDIV_30, 2);

		final RayManagerSettings rayManagerSettings =
			new RayManagerSettings(100000.0f, false);

		// Add sun emitter

		final HorizontalParallelEmitter sun =
			new HorizontalParallelEmitter(
				scene.getBoundingBox(),
				new Vector3f(0.0f, 0.0f, -1.0f),
				100000,
				10.0f);

		final BRDFComputingSA balance =
			new BRDFComputingSA(scene, voxelSettings, rayManagerSettings);

		final float lowIntensityThreshold = 0.01f;

		balance.Start(sun, lowIntensityThreshold);
	}

	////////////////////////////////////////////////////////////////////////////

	/**
	 * Main launch function to test class LidarPlugin
	 */
	private static void testPluginInterfaces() {

		// Create scene
		final Scene scene = createScene("ops");

		// Running the constructor with these values is the whole test; the plugin object is not
		// used after construction.
		final LidarPlugin lidarPlugin = new LidarPlugin(scene,
				 new Point3i(40, 40, 40), new Point2f(0.0f, 0.0f),
				500.0f, 10.0f, 400.0f,
				100000, 2) ;

	} // END testPluginInterfaces()

	/**
	 * Only the rectangular emitter reaches imaging; the conical emitter is constructed but not
	 * kept. The voxel settings here use 0 as the second argument, where the launch methods use 2.
	 */
	private static void test(final Scene scene) {

		////////// Define RECTANGULAR emitter

		final Point3f paralellEmitterOrigin =
			new Point3f(2000.0f, 3000.0f, 4000.0f);

		final Vector3f paralellEmitterDirection =
			new Vector3f(-0.5f, -0.6f, -1.0f);

		final int paralellEmitterNbOfRays = 100000;

		final float paralellEmitterAngle = 0.0f; //in degrees

		final float paralellEmitterWidth = 4000.0f;

		final float paralellEmitterHeight = 3000.0f;

		final float paralellEmitterIntensity = 10.0f;

		final RectangularEmitter parallelEmitter =
			new RectangularEmitter(
				paralellEmitterOrigin,
				paralellEmitterDirection,
				paralellEmitterNbOfRays,
				paralellEmitterAngle,
				paralellEmitterWidth,
				paralellEmitterHeight,
				paralellEmitterIntensity);

		////////// Define LIDAR emitter

		final Point3f lidarEmitterOrigin = new Point3f(0.0f, 0.0f, 4000.0f);

		final Vector3f lidarEmitterDirection = new Vector3f(0.0f, 0.0f, -1.0f);

		final int lidarEmitterNbOfRays = 100;

		final float lidarEmitterSpotAngle = 0.0f;//in degrees

		final float lidarEmitterSpotBaseRadius = 1000.0f;//radius for test

		final float lidarEmitterIntensity = 10.0f;

		new ConicalEmitter(
			lidarEmitterOrigin,
			lidarEmitterDirection,
			lidarEmitterNbOfRays,
			lidarEmitterSpotAngle,
			lidarEmitterSpotBaseRadius,
			lidarEmitterIntensity);

		////////// Define voxel manager

		final VoxelManager voxelManager =
			new VoxelManager(
				scene,
				new VoxelManagerSettings(new Point3i(30, 30, 30), 0));

		////////// Build raymanager
		final RayManager rayManager =
			new RayManager(
				voxelManager,
				scene,
				new RayManagerSettings(1000));

		// Imaging consumes the emitter until getRemainingRays reaches zero, so the same emitter
		// cannot be reused afterwards without more rays.
		demo2.imaging(parallelEmitter, rayManager);

	} // END test()

	////////////////////////////////////////////////////////////////////////////
	// CONFIGURATIONS

	public static void distances (
		final Emitter emitter,
		final RayManager rayManager)
	{
		Ray ray;
		RayShot rayShot;
		System.out.println("Distance computing");
		// The image is sized from the emitter's index grid, so each emitted ray maps to one pixel
		// through getCurrentIndices.
		final int w = emitter.getIndicesGridSize().x;
		final int h = emitter.getIndicesGridSize().y;
		// Pixels whose ray neither scatters nor is absorbed keep NaN.
		float[][] imageDistances = ImageProcessing.NewImage(w,h,Float.NaN);
		while (emitter.getRemainingRays() > 0)
		{
			MonitoringUtils.progressbar(emitter);

			ray = emitter.getRay();

			rayShot = rayManager.computeRayPropagation(ray);

			// A later hit in the same cell overwrites the earlier distance instead of adding to
			// it.
			if (rayShot.scattering() | rayShot.absorption())
			{
				imageDistances[ emitter.getCurrentIndices().x ][ emitter.getCurrentIndices().y ] = rayShot.getDistance();
			}

		}

		MonitoringUtils.messageDone();

		ImageDisplay.Show(imageDistances,"distance");
	}

	public static void imaging (
		final Emitter paralellEmitter,
		final RayManager rayManager)
	{
		Ray ray;
		RayShot rayShot;
		final int maxRebound = 5;// max rebound number
		final float lowIntensity = 0.01f;// Ray-cat ending condition
		// Each emitted ray is replayed N times, and the sums are divided by N at the end to give a
		// mean per cell and path order.
		final int N = 50;//number of time we throw ray for each point
		Ray refRay;

		// Return intensity image
		System.out.println("Imaging");
		final int sizeX = paralellEmitter.getIndicesGridSize().x;
		final int sizeY = paralellEmitter.getIndicesGridSize().y;
		// The third index is the path order, so it must stay in 0..maxRebound-1; the guard before
		// add keeps it in that range.
		final float[][][] imageRetour = new float[sizeX][sizeY][maxRebound];
		for (int k=0;k<maxRebound;k++)
		{
			for (int x=0;x<sizeX;x++)
			{
				for (int y=0;y<sizeY;y++) {
					imageRetour[x][y][k] = Float.NaN;
				}
			}
		}

		Point2i cellIndices;
		Sensor sensor = null;

		while (paralellEmitter.getRemainingRays() > 0)
		{
			MonitoringUtils.progressbar(paralellEmitter);

			refRay = paralellEmitter.getRay();

			// Read right after getRay, so the indices belong to the ray just drawn.
			cellIndices = paralellEmitter.getCurrentIndices();

			// sensor created once, then moved to the origin of each ray
			if (sensor == null) {
				sensor = new Sensor(
						new Point3f(),
						new Vector3d(refRay.getLineSupport().getDirection()),
						(float)(Math.PI / 2.0d)) ;
			}
			sensor.forcePosition(refRay.getLineSupport().getOrigin()) ;

			for (int real = 0; real < N ; real++)
			{   // repeat for each ray
				// Each realization starts again from the emitted ray, so the N repeats are
				// independent runs from the same start.
				ray = (Ray) refRay.clone();// rafraichir le rayon

				// calcul du retour des rayons
				while ((ray.getIntensity() > lowIntensity) & (ray
						.getPathOrder() < maxRebound)) {

					// The loop ends only when intensity drops to lowIntensity or below, the path
					// order reaches maxRebound, or a shot neither scatters nor is absorbed.
					rayShot = rayManager.computeRayPropagation(ray);

					// Only scattering shots are traced back to the sensor; absorbed shots go round
					// the loop again without adding anything.
					if (rayShot.scattering()) {

						final RayReturn rayReturn =
							rayManager.computeReturningToSensorFromShot(ray, rayShot, sensor);
						final float intensity = rayReturn.intensity;

						// NaN returns are skipped. The order check is repeated because the
						// propagation call can change the path order after the loop test.
						if (!Float.isNaN(intensity)
							& ray.getPathOrder() < maxRebound) {
							ImageProcessing.add(
								imageRetour,
								cellIndices.x,
								cellIndices.y,
								ray.getPathOrder(),
								intensity);
						}
					} else if (!rayShot.absorption()) {
						//Voxel end of network
						break;
					}
				}
			}
		}

		MonitoringUtils.messageDone();
		float[][] image;
		for (int k=0;k<maxRebound;k++)
		{
			image = ImageProcessing.NewImage(sizeX,sizeY,Float.NaN);
			for (int x=0;x<sizeX;x++)
			{
				for (int y=0;y<sizeY;y++)
				{
					// Averaging over N realizations; cells never reached stay NaN. For example, a
					// cell summing 5.0 over N = 50 shows 0.1.
					image[x][y] = imageRetour[x][y][k] / N;
				}
			}
			final String titre = "retour#" + k ;
			// One window per path order, offset horizontally by k * sizeX; with sizeX = 100, order
			// 2 is placed at 200.
			ImageDisplay.Show(image, titre, k * sizeX, 0);
		}
	}

	public static void lidarSimulationImaging (
			final Emitter lidarParalellEmitter,
			final Sensor lidarSensor,
			final RayManager rayManager)
	{
		Ray ray;
		RayShot rayShot;
		final int maxRebound = 5;// max rebound number
		final float lowIntensity = 0.01f;// Ray-cat ending condition
		// A single pass per emitted ray, so the division by N at the end leaves the codes
		// unchanged.
		final int N = 1;//number of time we throw ray for each point
		Ray refRay;

		// Return intensity image
		System.out.println("Lidar Simulation Imaging");
		final int sizeX = lidarParalellEmitter.getIndicesGridSize().x;
		final int sizeY = lidarParalellEmitter.getIndicesGridSize().y;
		final float[][][] imageRetour = new float[sizeX][sizeY][maxRebound];

		for (int k = 0; k < maxRebound; k++) {
			for (int x = 0; x < sizeX; x++) {
				for (int y = 0; y < sizeY; y++) {
					imageRetour[x][y][k] = Float.NaN;
				}
			}
		}

		Point2i cellIndices;
		// This second sensor sits at the lidar sensor's position and direction with a PI/2
		// aperture. A return that misses the lidar sensor but reaches this one is classed as
		// arriving outside the field of view.
		final Sensor outsideFOVSensor =
			new Sensor(
				lidarSensor.getPosition(),
				lidarSensor.getDirection(),
				(float)(Math.PI / 2.0d)) ;

		while (lidarParalellEmitter.getRemainingRays() > 0) {

			MonitoringUtils.progressbar(lidarParalellEmitter);

			refRay = lidarParalellEmitter.getRay();

			cellIndices = lidarParalellEmitter.getCurrentIndices();

			for (int real = 0; real < N ; real++)
			{   // repeat for each ray
				ray = (Ray) refRay.clone();// rafraichir le rayon

				// calcul du retour des rayons
				// Force the stop of ray propagation just before the sensor
				while ((ray.getIntensity() > lowIntensity) & (ray
						.getPathOrder() < maxRebound - 1)
						) {

					rayShot = rayManager.computeRayPropagation(ray);

					if (rayShot.scattering()) {

						// Computes the ray from the shot position, directed towards the sensor
						final RayReturn rayReturn =
							rayManager.computeReturningToSensorFromShot(
								ray,
								rayShot,
								lidarSensor);

						// Per-shot code: NaN when neither sensor is reached, 1 when the lidar
						// sensor is reached, 2 when only the wide sensor is reached.
						float intensity = Float.NaN;

						if (rayReturn.isReachingSensor()) {

							intensity = 1.0f; // the ray does return to sensor
						}

						else {

							// Computes the ray from the shot position, directed towards the FOV
							final RayReturn outsideFOVReturn =
								rayManager.computeReturningToSensorFromShot(
										ray,
										rayShot,
										outsideFOVSensor);

							if (outsideFOVReturn.isReachingSensor()) {

								intensity = 2.0f; // the ray does return but outside FOV
							}
						}

						// Unlike imaging, the NaN code is passed to add as well as the 1 and 2
						// codes.
						ImageProcessing.add(
							imageRetour,
							cellIndices.x,
							cellIndices.y,
							ray.getPathOrder(),
							intensity);
					} else if (!rayShot.absorption()) {
						//Voxel end of network
						break;
					}
				}
			}
		}

		MonitoringUtils.messageDone();
		float[][] image;
		for (int k=0;k<maxRebound;k++)
		{
			image = ImageProcessing.NewImage(sizeX,sizeY,Float.NaN);
			for (int x=0;x<sizeX;x++)
			{
				for (int y=0;y<sizeY;y++)
				{
					image[x][y] = imageRetour[x][y][k] / N;
				}
			}
			final String titre = "retour#" + k ;
			// Codes are only NaN, 1 or 2, and with N = 1 they reach the display unscaled.
			ImageDisplay.Show(image, titre, 0.0f, 2.0f, k * sizeX, 0);
		}
	}

	public static void aPosteriori(
		final Emitter paralellEmitter,
		final RayManager rayManager)
	{
		Ray ray;
		RayShot rayShot;
		// Every scattering shot of every realization is pushed onto this local stack together with
		// a clone of the ray at that point.
		final SimulationStack simul = new SimulationStack();

		final int maxRebound = 5;// max rebound number
		final float lowIntensity = 0.01f;// Ray-cat ending condition
		final int N = 50;//number of time we throw ray for each point
		Ray refRay;
		while (paralellEmitter.getRemainingRays() > 0)
		{
			MonitoringUtils.progressbar(paralellEmitter);

			refRay = paralellEmitter.getRay();

			for (int real = 0; real < N ; real++)
			{   // repeat for each ray
				ray = (Ray) refRay.clone();// rafraichir le rayon

				// calcul du retour des rayons
				while ((ray.getIntensity() > lowIntensity) & (ray
					.getPathOrder() < maxRebound)) {

					rayShot = rayManager.computeRayPropagation(ray);

					if (rayShot.scattering())
					{
						simul.add((Ray)ray.clone(),rayShot);
					}
					else if (!rayShot.absorption()) //Voxel end of network
					{
						// A shot that neither scatters nor is absorbed ends this realization; the
						// next one starts from a fresh clone.
						break;
					}
				}
			}
		}

		MonitoringUtils.messageDone();

	}


	////////////////////////////////////////////////////////////////////////////
	// SCENES ET FICHIERS

	private static Scene createScene (final String sceneName)
	{
		Sphere sp[];

		// compareTo returning 0 means an exact, case-sensitive name match.
		if (0 == sceneName.compareTo("toy"))
		{

			// Spherical mockup:
			final Scene scene = new Scene();

			final float r = 200.1f;
			sp = new Sphere[1];
			// The sphere is centred at z = r = 200.1 with radius 1.01 * r = 202.101, so it spans z
			// from about -2.0 to 402.2 and dips slightly below the floor level of z = 0.
			sp[0] = new Sphere(new Point3f(0, 0, r), 1.01f * r);
			scene.addSphere(sp);

			// Gestion du plancher
			scene.addFloor();

			// A 4000 by 4000 plot box centred on the origin, from -2000 to 2000 on both axes.
			final PlotBox plotBox =
				new PlotBox(
					new Point2f(-2000.0f, -2000.0f),
					new Point2f(2000.0f, 2000.0f));
			scene.setPlotBox(plotBox);

			return scene;

		}
		// Scene d'exemple
		else if (0 == sceneName.compareTo("ops"))
		{
			// Lecture du fichier
			final SceneImport sceneImport =
				new SceneImport(
					new String (
					"D:/Mes donnees/Workspace-Jeeb/Jeeb/simeo-projects/elaeis/elaeis.ops"
					)
					);

			// The whole scene comes from the nodes read out of the file at the absolute path
			// above, so this branch depends on that file being present on the machine.
			final Scene scene = new Scene(sceneImport.toArtNodeList());

			// The same Lambertian parameters are applied to every object before the floor is
			// added.
			scene.applyLambertian(0.0f, 0.0f);//black body everywhere!

			scene.addFloor();

			return scene;
		}

		// Any name other than "toy" or "ops" ends here, and none of the callers check for null.
		return null;

	} // END createScene()

} // END Class demo2
