package jeeb.lib.archimed2.scene.leafinclination;

import java.util.ArrayList;

import javax.vecmath.Point2f;

/**
 * The Interface LeafInclinationDistribution.
 *
 */
public interface LeafInclinationDistribution {

    /**
     * Get the leaf inclination distribution, <br/>
     * as a Point2f table, where coordinates are :<br/>
     * x inclination angle in degrees<br/>
     * y frequancy [0-1].
     * 
     * @return the leaf inclination distribution
     */
    Point2f[] getLeafInclinationDistribution();

    /**
     * Get the cumulative leaf inclination distribution.
     * 
     * @return the leaf inclination distribution
     */
    Point2f[] getCumulativeLeafInclinationDistribution();

    /**
     * Leaf inclination distribution function (LIDF) g(t) to compute
     * extinction coeff. Synonymous of G function which applicable for
     * LIDF with ellipsoidal leaf distribution.
     * 
     * @param theta
     *            viewing zenith angle in radians
     * @return g(viewing zenith ) as a probability [0-1]
     */
    float gValue(float theta);

    /**
     * Generate an ArrayList of float angles in degrees according to the probabilty distribution
     * given by the LIDF.
     * 
     * @param number
     *            of inclination angles to generate
     * @return inclinations
     */
    ArrayList<Float> randomInclinations(int number);
}
