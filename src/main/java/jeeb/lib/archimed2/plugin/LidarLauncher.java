/*
 * Simulates a lidar shot over a scene and collects the light that returns to the instrument. run()
 * places the instrument at a set distance from the target, following elevation and azimuth
 * rotations. It builds a conical emitter, which buildConicalEmitter may slide along its direction
 * down to just above the scene top, plus a sensor, a voxel manager and a ray manager. Each emitted
 * ray is traced until its intensity falls to a threshold, and every scattering event that reaches
 * the sensor is added to an emitter-grid image and a sensor-angle image. buildConicalEmitter sets
 * hangOverDist, which the tracing loop reads, so it must run before the loop. Afterwards a
 * return-intensity histogram over path length is written to lidar.csv, and panels go to the
 * listener when one is set.
 */
package jeeb.lib.archimed2.plugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import javax.swing.JPanel;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Transformations;
import jeeb.lib.archimed2.instrument.emitters.ConicalEmitter;
import jeeb.workspace.archimedes.instrument.sensors.Sensor;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.workspace.archimedes.raytracing.ray.RayManager;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayReturn;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.lib.archimed2.scene.SceneImport;
import jeeb.lib.archimed2.util.ChartsUtils;
import jeeb.workspace.archimedes.util.ImageDisplay;
import jeeb.workspace.archimedes.util.MonitoringUtils;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.archimed2.geometry.utils.VectorUtils;

/**
 * Class: LidarLauncher
 * Simulates a lidar emitter and sensor over a scene.
 */
public class LidarLauncher implements ListenedTo {
    private static final float SPEED_OF_LIGHT = 2.9979245E8f; // m.s-1
    /**
     * Converts the constructor's degree angles to radians.
     */
    private static final float degToRad = (float) Math.PI/180;
    private static final boolean hangOver = true;

    private Scene scene;
    /* the target point of the LIDAR */
    private Point3f target;
    /* the plane distance from the target perpendicular to the LIDAR */
    private double emitterToTargetDistance;
    /* emitter position angle around Z direction as measured (clockwise from north) */
    private float emitterAzimuthAngle;
    /* emitter elevation angle */
    private float emitterElevationAngle;
    /* beams evolution pattern: true for parallel beams, false for conical beams */
    private boolean parallelRays;
    /* spot absolute radius on the plane perpendicular to lidar direction */
    private double emitterSpotRadius;
    /* lidar emitting power */
    private float emitterPower; //Watt
    /* sensor gain (f(range resolution, prf, pulse length, etc.)) */
    private float sensorGain;
    /* lidar emitter number of rays */
    private int numberOfRays;
    /* sensor radius for a FOV-centered photodiode mode at the emitterToFOVdistance */
    private double sensorFOVRadius;
    /* sensor max resolution (m) */
    private float sensorResolution_m;
    /**
     * Multiplies the per-ray intensity to give the cut-off at which a ray stops being traced.
     */
    private float thresholdCoefficientForRediffusion;
    private float maxLengthForAnOpticalPath_cm;
    private Point3i spacePartitionning;
    private boolean emitterImageView;
    private boolean sensorImageView;
    /**
     * Passed to ImageDisplay.preview for both images.
     */
    private int smoothWidth;
    /**
     * Folder in which writeTableInFile creates lidar.csv.
     */
    private String outputDirectory;
    /**
     * Stays 0 unless buildConicalEmitter moves the emitter down; it is then the distance moved
     * along the beam direction.
     */
    private double hangOverDist=0;

    /**
     * May be null; every send in run() is guarded, and the CSV is written either way.
     */
    private Listener listener;

    public static void main(String[] args) {
        lidarPluginDemo();
    }

    public static void lidarPluginDemo() {
        /*
         * Scene
         */
        SceneImport sceneImport = new SceneImport( "/home/user/workspace/jeeb/simeo-projects/edito-9/scene.0/edito-9.ops");
        Scene scene = new Scene(sceneImport.toArtNodeList());
        scene.applyLambertian();
        scene.addFloor();
        /*
         * Lidar parameters
         */
        Point3f target = new Point3f(0.0f, 0.0f, 0.0f);
        // Distance in cm from the target to the instrument.
        double emitterToTargetDistance = 30000; // cm
        // Given in degrees; the constructor converts both angles to radians.
        double emitterAzimuthAngle = 40.0;
        double emitterElevationAngle = 65.0;

        // Conical beams, so the half angle is atan(1500 / 30000) ≈ 0.05 rad.
        boolean parallelRays = false;
        double emitterSpotRadius = 1500; //cm
        double emitterPower = 100; // arbitrary
        double sensorGain = 1;
        // With power 100, each ray carries 100 / 50000 = 0.002.
        int numberOfRays = 50000;
        // Gives a sensor aperture of atan(2500 / 30000) ≈ 0.083 rad.
        double sensorFOVRadius = 2500; //cm
        double sensorResolution_m = 1;

        double thresholdCoefficientForRediffusion = 0.01;
        double maxLengthForAnOpticalPath_cm = 100000;
        Point3i spacePartitionning = new Point3i(40,40,40);

        boolean emitterImageView = true;
        boolean sensorImageView = true;
        int smoothWidth = 3;
        String outputDirectory = "/home/user/Octave/export_lidar/";
        /*
         * Launching...
         */
        Listener listener = null;
        LidarLauncher demo = new LidarLauncher(
                scene,
                target,
                emitterToTargetDistance,
                emitterAzimuthAngle,
                emitterElevationAngle,
                parallelRays,
                emitterSpotRadius,
                emitterPower,
                sensorGain,
                numberOfRays,
                sensorFOVRadius,
                sensorResolution_m,
                thresholdCoefficientForRediffusion,
                maxLengthForAnOpticalPath_cm,
                spacePartitionning,
                emitterImageView,
                sensorImageView,
                smoothWidth,
                outputDirectory,
                listener
                );
        demo.run();
    }

    /**
     * Constructor: LidarLauncher
     * @param scene
     * @param target
     * @param emitterToTargetDistance
     * @param emitterAzimuthAngle
     * @param emitterElevationAngle
     * @param parallelRays
     * @param emitterSpotRadius
     * @param emitterPower
     * @param sensorGain
     * @param numberOfRays
     * @param sensorFOVRadius
     * @param sensorResolution_m
     * @param thresholdCoefficientForRediffusion
     * @param maxLengthForAnOpticalPath_cm
     * @param spacePartitionning
     * @param emitterImageView
     * @param sensorImageView
     * @param smoothWidth
     * @param outputDirectory
     * @param listener
     */
    public LidarLauncher(
            Scene scene,
            Point3f target,
            double emitterToTargetDistance,
            double emitterAzimuthAngle,
            double emitterElevationAngle,
            boolean parallelRays,
            double emitterSpotRadius,
            double emitterPower,
            double sensorGain,
            int numberOfRays,
            double sensorFOVRadius,
            double sensorResolution_m,
            double thresholdCoefficientForRediffusion,
            double maxLengthForAnOpticalPath_cm,
            Point3i spacePartitionning,
            boolean emitterImageView,
            boolean sensorImageView,
            int smoothWidth,
            String outputDirectory,
            Listener listener) {
        super();
        this.scene = scene;
        this.target = target;
        this.emitterToTargetDistance = emitterToTargetDistance;
        // The cast applies to the degree value before it is multiplied, so the radians are
        // computed in float.
        this.emitterAzimuthAngle = (float) emitterAzimuthAngle * degToRad;
        this.emitterElevationAngle = (float) emitterElevationAngle * degToRad;
        this.parallelRays = parallelRays;
        this.emitterSpotRadius = emitterSpotRadius;
        this.emitterPower = (float) emitterPower;
        this.sensorGain = (float) sensorGain;
        this.numberOfRays = numberOfRays;
        this.sensorFOVRadius = sensorFOVRadius;
        this.sensorResolution_m = (float) sensorResolution_m;
        this.thresholdCoefficientForRediffusion = (float) thresholdCoefficientForRediffusion;
        this.maxLengthForAnOpticalPath_cm = (float) maxLengthForAnOpticalPath_cm;
        this.spacePartitionning = spacePartitionning;
        this.emitterImageView = emitterImageView;
        this.sensorImageView = sensorImageView;
        this.smoothWidth = smoothWidth;
        this.parallelRays = parallelRays;
        this.outputDirectory = outputDirectory;
        this.listener = listener;
    }

    public void run() {
        /* top of the scene plus a margin */
        BoundingBox3f sceneBBox = scene.getBoundingBox();
        float margin = 1;
        // Top of the scene plus 1; an emitter above this height is slid down to it.
        float zMax = margin + sceneBBox.getMax().z;

        /* set instrument position (arch. cm) and direction (from Z arch. axis) */
        Point3f position = new Point3f(0.0f, 1.0f, 0.0f);
        Transformations rotations = new Transformations();
        rotations.setRotationAroundX(emitterElevationAngle);
        rotations.setRotationAroundZ(emitterAzimuthAngle);
        rotations.apply(position);
        position.scale((float)emitterToTargetDistance);
        position.add(target);
        System.out.println("Instrument position: " + position);
        // The beam direction is the negated, normalized instrument position.
        Vector3f direction = new Vector3f(position);
        direction.scale(-1);
        direction.normalize();
        System.out.println("Instrument orientation: " + direction);

        // Total power is split evenly over the rays, for example 100 / 50000 = 0.002.
        float rayIntensity = emitterPower / numberOfRays;
        // Build the emitter
        ConicalEmitter lidarEmitter = buildConicalEmitter(zMax, position, direction, rayIntensity);

        // Build the sensor at the instrument position, pointing at the target
        double sensorAperture = Math.atan(sensorFOVRadius / emitterToTargetDistance);
        Sensor lidarSensor = new Sensor(position, new Vector3d(direction), sensorAperture, sensorGain);

        /* Spot image in emitting beams */
        int emitterImageSizeX = lidarEmitter.getIndicesGridSize().x;
        int emitterImageSizeY = lidarEmitter.getIndicesGridSize().y;
        float[][] imageRetour = createFloatImage(emitterImageSizeX, emitterImageSizeY);
        // Spot image in receiving beams
        double ratio = sensorFOVRadius / emitterSpotRadius;
        int sensorImageSizeX = (int) Math.floor(ratio * emitterImageSizeX);
        int sensorImageSizeY = (int) Math.floor(ratio * emitterImageSizeY);
        float[][] imageRetour2 = createFloatImage(sensorImageSizeX, sensorImageSizeY);

        /*
         * Building voxel and ray managers
         */
        VoxelManagerSettings voxelSettings = new VoxelManagerSettings(spacePartitionning);
        VoxelManager voxelManager = new VoxelManager(scene, voxelSettings);
        voxelManager.showInformations();
        RayManagerSettings rayManagerSettings = new RayManagerSettings(maxLengthForAnOpticalPath_cm);
        RayManager rayManager = new RayManager(voxelManager, scene, rayManagerSettings);

        /* lowIntensityTreshold can be seen as a scattering order cut-off */
        float lowIntensityTreshold = rayIntensity * thresholdCoefficientForRediffusion;

        /*
         * Ray Tracing
         */
        System.out.print("Simulation (" + lidarEmitter.getNumberOfRays() + " rays)");
        float distanceOffset=0;
        while (lidarEmitter.getRemainingRays() > 0) {
            Ray ray = lidarEmitter.getRay();
            Point2i gridIndices = lidarEmitter.getCurrentIndices();
            // The offset is hangOverDist divided by the cosine between this ray and the beam axis:
            // an on-axis ray gets hangOverDist itself, off-axis rays slightly more, and 0 when the
            // emitter was not moved.
            distanceOffset=(float) (hangOverDist/ray.getLineSupport().getDirection().dot(direction));
            MonitoringUtils.progressbar(lidarEmitter);
            // The same ray keeps propagating until its intensity drops to the threshold or a shot
            // is neither scattering nor absorption.
            while (ray.getIntensity() > lowIntensityTreshold) {
                RayShot rayShot = rayManager.computeRayPropagation(ray);
                if (rayShot.scattering()) {
                    RayReturn lightReturn = rayManager.computeReturningToSensorFromShot(ray, rayShot, lidarSensor,distanceOffset);
                    if (lightReturn.isReachingSensor()) {
                        if (emitterImageView) {
                            // NaN marks a cell not yet hit. The first return replaces it, since
                            // adding to NaN would stay NaN.
                            if ( Float.isNaN(imageRetour[gridIndices.x][gridIndices.y]) ) {
                                imageRetour[gridIndices.x][gridIndices.y] = lightReturn.intensity;
                            } else {
                                imageRetour[gridIndices.x][gridIndices.y] += lightReturn.intensity;
                            }
                        }
                        if (sensorImageView) {
                            // Vector from the scattering point to the sensor.
                            Point3f ref = new Point3f(lidarSensor.getPosition());
                            ref.sub(rayShot.getLocation());
                            Vector3f dir = new Vector3f(ref);
                            dir.normalize();
                            Vector3f sensorDirection = new Vector3f(lidarSensor.getDirection());
                            // dir points toward the sensor and the sensor direction points away
                            // from it, so the negated dot product is the cosine of the angle off
                            // axis. Only hits inside the aperture cone pass.
                            if ( -dir.dot(sensorDirection) > Math.cos(sensorAperture)) {
                                Vector3f[] rep = VectorUtils.computeCoordinateSystem(sensorDirection);
                                float yAngle = rep[0].dot(dir); //y
                                float zAngle = rep[1].dot(dir); //z
                                // The projections are mapped to indices as size − floor((size × p
                                // / aperture + size) / 2). With size 166, p = 0 gives index 83
                                // (centre), p = aperture gives 0, and p = −aperture gives 166,
                                // which the bounds check drops.
                                float yAngleNorm = sensorImageSizeX * yAngle / (float) sensorAperture;
                                float zAngleNorm = sensorImageSizeY * zAngle / (float) sensorAperture;
                                yAngleNorm += (float)sensorImageSizeX;
                                zAngleNorm += (float)sensorImageSizeY;
                                int xIdx = sensorImageSizeX - (int) Math.floor(yAngleNorm / 2);
                                int yIdx = sensorImageSizeY - (int) Math.floor(zAngleNorm / 2);
                                // Returns that map outside the image are discarded.
                                if ( xIdx >= 0 && yIdx >= 0 && xIdx < sensorImageSizeX &&  yIdx < sensorImageSizeY) {
                                    if ( Float.isNaN(imageRetour2[xIdx][yIdx]) ) {
                                        imageRetour2[xIdx][yIdx] = lightReturn.intensity;
                                    } else {
                                        imageRetour2[xIdx][yIdx] += lightReturn.intensity;
                                    }
                                }
                            }
                        }
                    }

                } else if (rayShot.absorption()) {
                    // absorbed: keep propagating while the intensity stays above the threshold
                } else {
                    // Not possible !
                    break;
                }
            }
        }
        MonitoringUtils.messageDone();

        /* Graph of the returning light intensity along the path length */
        ChartsUtils.Histogram h = ChartsUtils.barMultipleCumulReturnsIntensityProfile(lidarSensor, sensorResolution_m);
        JPanel p=h.getPanel();
        if(listener!=null)listener.somethingHappened(this, p);
        System.out.println("LidarLauncher 1...");

        // Data is indexed [column][row]; writeTableInFile writes it row by row.
        double[][] data = h.getData();
        writeTableInFile(data);

        System.out.println("LidarLauncher 2...");
        // Both image panels are sent only when a listener exists.
        if (emitterImageView) {
            if(listener!=null)listener.somethingHappened(this,
                    ImageDisplay.preview(imageRetour, "Emitter image", "Scattered energy per cell (W)", smoothWidth));

        }
        if (sensorImageView) {
            if(listener!=null)listener.somethingHappened(this,
                    ImageDisplay.preview(imageRetour2, "Sensor image", "Received energy per cell (W)", smoothWidth));
        }

    }


    /**
     * Method: buildConicalEmitter computes the conicalEmitterBaseRadius and conicalEmitterBaseAngle values reported to the plane distance of the lidar target
     * @param zMax
     * @param position
     * @param direction
     * @param rayIntensity
     * @return
     */
    private ConicalEmitter buildConicalEmitter(float zMax, Point3f position, Vector3f direction, float rayIntensity) {
        // In parallel mode the base radius is the spot radius and the angle is 0. In conical mode
        // the angle is atan(spot radius / distance) and the radius starts at 0.
        double conicalEmitterBaseAngle = 0.0;
        double conicalEmitterBaseRadius = 0.0;
        if (parallelRays) {
            conicalEmitterBaseRadius = emitterSpotRadius;
        } else {
            conicalEmitterBaseAngle = Math.atan(emitterSpotRadius / emitterToTargetDistance);
        }
        Point3f newPosition = new Point3f(position);
        // Only an emitter above zMax is moved. For example, 1000 above zMax with angle 0 and
        // elevation 65° gives 1000 / cos(25°) ≈ 1103.4 along the beam.
        if ( position.z > zMax ) {
            if (!parallelRays) {
                // Conical mode also gets a base radius at the moved position: height × sin(angle)
                // / cos(π/2 − angle − elevation).
                conicalEmitterBaseRadius = (position.z - zMax) * Math.sin(conicalEmitterBaseAngle)/ Math.cos(Math.PI/2 - conicalEmitterBaseAngle - emitterElevationAngle);
            }
            hangOverDist= (position.z - zMax) * Math.cos(conicalEmitterBaseAngle)/ Math.cos(Math.PI/2 - conicalEmitterBaseAngle - emitterElevationAngle);
            // The shift follows the beam direction, so the emitter stays on the same line toward
            // the target.
            Vector3f shift=new Vector3f(direction);
            shift.scale((float) hangOverDist);
            newPosition.add(shift);
        }

        return new ConicalEmitter(newPosition, direction, this.numberOfRays, conicalEmitterBaseAngle, (float)conicalEmitterBaseRadius, rayIntensity);
    }

    /**
     * Method: createFloatImage
     * This method fill the image with NaN
     * @param sizeX
     * @param sizeY
     * @return an image filled with NaN
     */
    private float[][] createFloatImage(int sizeX, int sizeY) {
        // NaN marks cells that never received a return, so run() can tell them apart from a zero
        // sum.
        float[][] image = new float[sizeX][sizeY];
        for (int x=0; x<sizeX; x++) {
            for (int y=0; y<sizeY; y++) {
                image[x][y] = Float.NaN;
            }
        }
        return image;
    }

    /**
     * Method: writeTableInFile
     * @param data
     */
    private void writeTableInFile(double[][] data) {
        // The file is always named lidar.csv and is overwritten on each run.
        String fileName = new String(outputDirectory) + File.separator + "lidar.csv";
        System.out.println("LidarLauncher fileName: " + fileName);
        BufferedWriter out = null;
        try {

            //Creating BufferedWriter object
            out = new BufferedWriter(new FileWriter(fileName)); //writing header of file
            // Header lines start with '#', and a date line follows.
            out.write("# Lidar-Archimed2 (jan 2013): simulation results");
            out.newLine();
            out.write("# " + new Date());
            out.newLine();
            out.write("# The number of columns matches the maximum number of scattering order");
            out.newLine();
            out.write("# Column 0 is the length of the light path (cm)");
            out.newLine();
            out.write("# Other columns are total received energies (w) for each scattering order");
            out.newLine();
            //Writing all values line after line
            System.out.print("Writing data");
            // Each output row i joins data[j][i] over every column j with tabs. An empty data
            // array throws here, and the catch below reports it.
            for (int i=0; i < data[0].length; i++) {
                MonitoringUtils.progressbar(i, data[0].length); // for each line i
                String buf = "";
                for (int j=0; j < data.length; j++) {
                    buf += data[j][i];
                    if ( j < data.length-1 ) {
                        buf += "\t";
                    }
                }
                out.write(buf);
                out.newLine();
            }
            // The writer is closed here and again in finally; closing an already closed
            // BufferedWriter has no effect.
            out.close();
            MonitoringUtils.messageDone();
            System.out.println("Data written in " + fileName);

        } catch(Exception e) {
            System.out.println("Could not write in file: " + fileName + " (" + e + ")");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                    System.out.println("Could not close file: " + fileName + " (" + e2 + ")");
                }
            }
        }
    }

    @Override
    public void tellSomethingHappened(Object param) {

    }

    @Override
    public void addListener(Listener l) {

    }

    @Override
    public void removeListener(Listener l) {

    }
}
