/*
 * Runs a radiative balance on a scene lit from a set of directions. The constructor only stores
 * the scene, the incident radiation and the settings, narrowing doubles to floats. run() then
 * derives a factor that turns ray intensity into radiative values and prints each direction. It
 * builds one RadiativeBalance from voxel and ray settings and, for each direction, creates a
 * horizontal parallel emitter over the scene's bounding box and starts that same balance with it.
 * A non-null listener gets a preview of each emitter before that emitter is started.
 */
package jeeb.lib.archimed2.plugin;

import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Transformations;
import jeeb.lib.archimed2.geometry.shapes.ShapeUtils;
import jeeb.lib.archimed2.instrument.emitters.HorizontalParallelEmitter;
import jeeb.lib.archimed2.light.IncidentRadiation;
import jeeb.lib.archimed2.light.IncidentRadiationFactory;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.lib.archimed2.scene.SceneImport;
import jeeb.lib.archimed2.simulation.RadiativeBalance;
import jeeb.lib.archimed2.util.Time;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;

/**
 * Class: ArtLauncher
 * Runs a directional radiative balance on a scene.
 */
public class ArtLauncher implements ListenedTo {
        private Scene scene;
        private IncidentRadiation ir;
        /**
         * Applied in run() as a rotation about Z by the negated angle.
         */
        private float yToNorthAngle_CW_rad;
        /**
         * Divides the intensity factor in run(); a value of zero makes the float factor infinite.
         */
        private int numberOfRayPerDirection;
        /**
         * Scales the low-intensity threshold below which the balance stops following rays.
         */
        private float thresholdCoefficientForRediffusion;
        private float maxLengthForAnOpticalPath_cm;
        private Point3i spacePartitionning;
        /**
         * May be null; run() checks it before sending each preview.
         */
        private Listener listener;
    /**
         * Method: main
         * This is just for tests.
         *
         * @param args
         */
        public static void main(String[] args) {
                radiativeBalanceDemo();
        }
        public static void radiativeBalanceDemo() {
                /*
                 * Scene
                 */
                SceneImport sceneImport = new SceneImport(
                                "/home/user/workspace/jeeb/simeo-projects/edito-9/scene.0/edito-9.ops");
                // The scene is built from the imported node list, then made porous and given a
                // floor before any light is set up.
                Scene scene = new Scene(sceneImport.toArtNodeList());
                scene.applyPorous();
                scene.addFloor();
                /*
                 * Incident radiation
                 */
                float latitudeRadian=0.1f;
                float clearness=0.5f;
                Time time1=new Time(2012,150,0);
                Time time2=new Time(2012,151,0);
                // Turtle-type incident radiation covering the span between the two Time values.
                IncidentRadiation ir=IncidentRadiationFactory.createTurtle(latitudeRadian, clearness, time1, time2);
                int numberOfRayPerDirection=1000;
                double yToNorthAngle_CW_rad=0.32;
                double thresholdCoefficientForRediffusion=0.001;
                double maxLengthForAnOpticalPath_cm=100000;
                Point3i spacePartitionning=new Point3i(30,30,30);
                /*
                 * Launch
                 */
                ArtLauncher test=new ArtLauncher(scene, ir,yToNorthAngle_CW_rad, numberOfRayPerDirection,  thresholdCoefficientForRediffusion,  maxLengthForAnOpticalPath_cm,  spacePartitionning,null);
                test.run();
        }

        /**
         * @param scene
         * @param ir
         * @param yToNorthAngle_CW_rad
         * @param numberOfRayPerDirection
         * @param thresholdCoefficientForRediffusion
         * @param maxLengthForAnOpticalPath_cm
         * @param spacePartitionning
         * @param listener
         */
        public ArtLauncher(Scene scene, IncidentRadiation ir,
                        double yToNorthAngle_CW_rad, int numberOfRayPerDirection,
                        double thresholdCoefficientForRediffusion,
                        double maxLengthForAnOpticalPath_cm, Point3i spacePartitionning,  Listener listener) {
                super();
                this.scene=scene;
                this.ir=ir;
                // Stored as float, as are the other two double settings below.
                this.yToNorthAngle_CW_rad = (float)yToNorthAngle_CW_rad;
                this.numberOfRayPerDirection = numberOfRayPerDirection;
                this.thresholdCoefficientForRediffusion = (float)thresholdCoefficientForRediffusion;
                this.maxLengthForAnOpticalPath_cm = (float)maxLengthForAnOpticalPath_cm;
                this.spacePartitionning = spacePartitionning;
                this.listener = listener;
        }
    /*
     (non-Javadoc)
     * @see jeeb.lib.util.ListenedTo#tellSomethingHappened(java.lang.Object)
     */
    public void tellSomethingHappened(Object param) {

    }
    /*
     (non-Javadoc)
     * @see jeeb.lib.util.ListenedTo#addListener(jeeb.lib.util.Listener)
     */
    public void addListener(Listener l) {

    }
    /*
     (non-Javadoc)
     * @see jeeb.lib.util.ListenedTo#removeListener(jeeb.lib.util.Listener)
     */
    public void removeListener(Listener l) {

    }

        /**
     * Method: run
     *
     */
        public void run() {
                /*
                 * Intensity conversion coeff
                 * Used to convert ray intensity(J) in radiative value (Mj/m²)
                 */
                Float intensityFactor=(1f/numberOfRayPerDirection)* ShapeUtils.computeBoundingBoxFloorArea(scene.getBoundingBox())/10000f;

                // intensityFactor is (1 / rays per direction) × bounding-box floor area / 10000.
                // For example, a floor area of 1,000,000 with 1000 rays gives 0.001 × 100 = 0.1.
                String units=" Mj/m2";
                System.out.println("Global:"+ir.global+units);
                Vector3f[] directions=ir.getDirections();
                float[] intensities=ir.getDirectionalGlobals();
                System.out.println("Directions:");
                for(int i=0;i<directions.length;i++){
                        // The printed value divides each directional intensity by the direction's
                        // z component, so a horizontal direction (z = 0) prints an infinite or NaN
                        // value.
                        System.out.println("\t"+directions[i]+"\t"+intensities[i]/directions[i].z+units);
                }
                // Threshold = factor × global × coefficient / number of directions. For example,
                // 0.1 × 20 × 0.001 / 10 = 0.0002.
                float lowIntensityThreshold=intensityFactor*ir.global*thresholdCoefficientForRediffusion/directions.length;
                System.out.println("Intensity Threshold: "+lowIntensityThreshold);
                /*
                 * Building radiative balance
                 */
                VoxelManagerSettings voxelSettings=new VoxelManagerSettings(spacePartitionning, 2);
                RayManagerSettings rayManagerSettings=new RayManagerSettings(maxLengthForAnOpticalPath_cm, false);
                RadiativeBalance directionalRadiativeBalance=new RadiativeBalance(scene, voxelSettings, rayManagerSettings);
                /*
                 * Launching...
                 */
                Transformations rotation=new Transformations();
                // One rotation is built and reused for every direction.
                rotation.setRotationAroundZ(-yToNorthAngle_CW_rad);
                for(int i=0;i<directions.length;i++){
                        System.out.println("Global #"+i);
                        // The incoming direction is copied before it is reversed and rotated, so
                        // the vectors in ir are left unchanged.
                        Vector3f direction=new Vector3f(directions[i]);
                        direction.scale(-1);
                        rotation.apply(direction);
                        // Per-ray intensity for this direction. For example, a factor of 0.1 and a
                        // directional global of 5 give 0.5.
                        float rayIntensity=intensityFactor*intensities[i];
                        HorizontalParallelEmitter currentGlobal=
                                new HorizontalParallelEmitter(scene.getBoundingBox(), direction, numberOfRayPerDirection, rayIntensity);
                        // The preview is requested and passed on before Start, only when a
                        // listener exists.
                        if(listener!=null)listener.somethingHappened(this,directionalRadiativeBalance.preview(currentGlobal));
                        // The same RadiativeBalance instance is started once for each direction,
                        // with the same threshold each time.
                        directionalRadiativeBalance.Start(currentGlobal,lowIntensityThreshold);
                }
                /*
                 * Results
                 */
                System.out.println("Radiative Balance Computed.");
        }

}
