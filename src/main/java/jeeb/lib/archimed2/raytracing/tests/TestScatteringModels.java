package jeeb.lib.archimed2.raytracing.tests;

import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Transformations;
import jeeb.lib.archimed2.geometry.utils.VectorUtils;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Lambertian;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Specular;
import jeeb.lib.archimed2.util.Timing;

public class TestScatteringModels {

    /**
     * Only the Lambertian test runs; testSpecularScattering must be called explicitly to compare
     * the specular model.
     */
    public static void main(final String[] args) {

        testLambertianModel();

    }

    /**
     * Compares the specular model with a rotation-based reference, in output
     * and in computation time.
     */
    public static void testSpecularScattering() {

        // Calculates the scattering direction from
        // specularScatteringDirection()
        // and specular.getRandomScatteringDirection() and compares them.

        Specular model = new Specular();

        System.out.println("Comparison of outputs");
        System.out.println("=====================");
        for (int n = 0; n < 100; n++) {

            // Components come from [0, 1), so in this loop both vectors lie in the positive octant
            // before normalization.
            Vector3f dirIn = new Vector3f((float) Math.random(), (float) Math.random(), (float) Math.random());
            dirIn.normalize();
            Vector3f normal = new Vector3f((float) Math.random(), (float) Math.random(), (float) Math.random());
            normal.normalize();

            Vector3f modelDirection = model.getRandomScatteringDirection(dirIn, normal);

            Vector3f referenceDirection = specularScatteringDirection(dirIn, normal);

            // sub changes modelDirection in place, so the printed length is the distance between
            // the two results, 0 when they agree.
            modelDirection.sub(referenceDirection);
            System.out.println(modelDirection.length());
        }

        // ======================================

        System.out.println("\nComparison of computation time");
        System.out.println("==============================");

        Vector3f dirIn = new Vector3f((float) Math.random() - .5f, (float) Math.random() - .5f, (float) Math.random()
                - .5f);
        dirIn.normalize();
        Vector3f normal = new Vector3f((float) Math.random() - .5f, (float) Math.random() - .5f, (float) Math.random()
                - .5f);
        normal.normalize();
        Vector3f scattDirection = null;

        Timing timer = Timing.getInstance();

        // Calculates the scattering direction using a rotation with given
        // axis/angle.
        for (int n = 0; n < 1000000; n++) {
            // Each pass overwrites scattDirection; only the last result is kept for the angle
            // printout below.
            scattDirection = specularScatteringDirection(dirIn, normal);
        }
        System.out.println("\nElapsed time with rotation method: " + timer.elapsedTime());
        float angleIn = (float) Math.toDegrees(dirIn.angle(normal));
        float angleOut = (float) Math.toDegrees(scattDirection.angle(normal));
        float angleInOut = (float) Math.toDegrees(dirIn.angle(scattDirection));
        System.out.println("a1: " + angleIn + "\ta2: " + angleOut + "\ta1+a2: " + (angleIn + angleOut) + "\ta: "
                + angleInOut + "\t360-a: " + (360 - angleInOut));

        // Calculates the scattering direction using
        // specular.getRandomScatteringDirection() (in class Specular)
        timer.elapsedTime();
        for (int n = 0; n < 1000000; n++) {
            // Same fixed dirIn and normal as the rotation loop, so both timings cover identical
            // inputs.
            scattDirection = model.getRandomScatteringDirection(dirIn, normal);
        }
        System.out.println("Elapsed time with the scatteringDirection method of SpecularModel: " + timer.elapsedTime());
        angleIn = (float) Math.toDegrees(dirIn.angle(normal));
        angleOut = (float) Math.toDegrees(scattDirection.angle(normal));
        angleInOut = (float) Math.toDegrees(dirIn.angle(scattDirection));
        System.out.println("a1: " + angleIn + "\ta2: " + angleOut + "\ta1+a2: " + (angleIn + angleOut) + "\ta: "
                + angleInOut + "\t360-a: " + (360 - angleInOut));
        return;
    }

    /**
     * Calculates the specula reflection direction.
     * 
     * @param incomingDirection
     *            Incoming direction.
     * @param normal
     *            Normal vector to the surface.
     * @return The incoming direction rotated by twice its angle to the normal.
     */
    public static Vector3f specularScatteringDirection(final Vector3f incomingDirection, final Vector3f normal) {

        // Makes sure normal has norm 1
        normal.normalize();

        // Opposite of the incoming direction
        Vector3f oppositeDirection = new Vector3f(incomingDirection);
        oppositeDirection.negate();

        // Finds a vector orthogonal to these two vectors
        Vector3f orthoVec = VectorUtils.getOrthogonalVector(incomingDirection, normal);
        // The caller's normal has already been normalized in place by this method. The rotation
        // angle is twice the incoming angle to the normal: a direction 30 degrees off the normal
        // is turned by 60 degrees.
        float angle = 2 * incomingDirection.angle(normal);

        // Declares a transformation object to rotate around the given
        // orthogonal vector.
        Transformations t = new Transformations();
        t.setRotationAroundAxis(orthoVec, angle);

        // Clones the direction vector and applies the rotation to it.
        Vector3f scatteringDirection = new Vector3f(incomingDirection);
        t.apply(scatteringDirection);
        return scatteringDirection;
    }

    /**
     * Testing the Lambertian model random direction calculation.
     */
    public static void testLambertianModel() {
        System.out.println("Test of Lambertian model");
        System.out.println("========================");

        Lambertian model = new Lambertian();

        // Zenith class step
        double zenithStep = 2.5; // degrees
        // 90 / 2.5 gives 36 classes of 2.5 degrees each.
        int nbClasses = (int) (90 / zenithStep);

        // Scattered energy sorted class per class of zenith angle
        int[] intensityZenithClasses = new int[(int) (90 / zenithStep)];

        Vector3f zenith = new Vector3f(0, 0, 1);
        zenith.normalize();

        Timing timer = Timing.getInstance();
        // Number of rays for the tests
        int nbRays = 10000000;
        System.out.println("Random draw of " + nbRays + " rays");
        for (int n = 0; n < nbRays; n++) {
            // One progress dot per 100000 rays, 100 dots for 10000000 rays.
            if (n % 100000 == 0) {
                System.out.print(".");
            }
            // With the zenith (0, 0, 1) as normal, direction.z is the cosine of the zenith angle
            // when the returned direction has unit length.
            Vector3f direction = model.getRandomScatteringDirection(null, zenith);

            // Determines the zenith angle of this direction vector
            double alpha = Math.acos(direction.z);
            // A ray at 47 degrees falls in class 18 (47 / 2.5 = 18.8, truncated).
            int zenithClass = (int) (Math.toDegrees(alpha) / zenithStep);
            // Exactly 90 degrees would give index 36, and anything beyond 90 more; both are
            // clamped into the last class so the array index stays in range.
            zenithClass = Math.min(zenithClass, nbClasses - 1);

            // The energy is added to the right zenith class
            intensityZenithClasses[zenithClass]++;
        }

        System.out.println("duration: " + timer.elapsedTime());

        System.out.println("Scattered radiation per class of zenith angle");
        System.out.println("angle(deg)\tintensity\tintensity/cos(angle)");
        for (int c = 0; c < nbClasses; c++) {
            // Class centre: class 0 prints 1.25 degrees, class 35 prints 88.75.
            double angle = c * zenithStep + (zenithStep / 2);
            // The last column divides each count by the cosine of its class centre angle.
            System.out.println(angle + "\t" + intensityZenithClasses[c] + "\t"
                    + (intensityZenithClasses[c] / Math.cos(Math.toRadians(angle))));
        }

    }

}
