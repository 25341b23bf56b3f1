package jeeb.workspace.gl5.kernel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.TreeMap;

public class GLSink {

    /**
	 * sinkMap stores the sink strength by organ type, phyAge of the axis, birthGC and organ age. The length of a
	 * vector is the expansion duration of a certain organ type with given phyAge and birthGC.
	 */
    private static LinkedHashMap<GLType, TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, Double>>>> sinkMap;

    static {
        sinkMap = new LinkedHashMap<GLType, TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, Double>>>>();
    }

    /**
	 * get a sink at given conditions; the birthGC is shifted by the organ's beta expansion delay when
	 * delayedBetaJumpStep is set.
	 * 
	 * @return double
	 */
    public static double getSinkAt(int idxOrganType, int phyAgeAxis, int birthGC, int chronoAge) {
        // The beta delay shifts only the birthGC row that is read, never the age within it. Age 0
        // or less skips the lookup and returns 0.0.
        int rank = birthGC;
        if (chronoAge > 0) {
            if (GLPlantParameter.getInstance().delayedBetaJumpStep) {
                rank = birthGC + GLPlantParameter.getInstance().delayBetaExpansion[idxOrganType];
            }

            int iExpantion = chronoAge;
            GLType organType = GLUtil.convertOrganIndexToType(idxOrganType);
            int maxBirthGC = GLPlantParameter.getInstance().maxCUNb;

            // Returns 0.0 when the organ type was never computed (no positive sink factor), the
            // phyAge is missing, or the age is past the last stored slot. The row is clamped to
            // maxCUNb: with maxCUNb 10, birthGC 9 and delay 3, rank 12 reads row 10.
            if (sinkMap.get(organType) != null
                    && sinkMap.get(organType).get(phyAgeAxis) != null
                    && iExpantion > 0
                    && !sinkMap.get(organType).get(phyAgeAxis).get(Math.min(maxBirthGC, rank)).isEmpty()
                    && iExpantion <= sinkMap.get(organType).get(phyAgeAxis).get(Math.min(maxBirthGC, rank)).lastKey()) {

                return sinkMap.get(organType).get(phyAgeAxis).get(Math.min(maxBirthGC, rank)).get(iExpantion);
            }
        }
        return 0.0;
    }

    /**
	 * 
	 * get a sink at given conditions by organ type.
	 * 
	 * @return double
	 */
    public static double getSinkAt(GLType type, int phyAgeAxis, int birthGC, int chronoAge) {
        int idxType = GLUtil.convertOrganTypeToIndex(type);
        return getSinkAt(idxType, phyAgeAxis, birthGC, chronoAge);
    }

    /**
	 * get a sink at given conditions, the age being shifted by the delay between birthGC and growthGC.
	 * 
	 * @return double
	 */
    public static double getSinkAt(GLType type, int phyAgeAxis, int birthGC, int chronoAge, int growthGC) {
        int idxType = GLUtil.convertOrganTypeToIndex(type);
        // The age is reduced by the growthGC - birthGC gap. With birthGC 3, growthGC 5 and
        // chronoAge 4, slot 2 is read; a gap of chronoAge or more gives 0.0.
        return getSinkAt(idxType, phyAgeAxis, birthGC, chronoAge - (growthGC - birthGC));
    }

    /**
     * True for ages up to and including the expansion duration at this birthGC.
     */
    public boolean inExpansion(int age, int birthGC, GLType organType) {
        if (age <= GLPlantParameter.getInstance().expansionDuration.get(organType).getIntegerValue(birthGC)) {
            return true;
        }
        return false;
    }

    /**
	 * This function computes the sinkMap with the beta law for each valid organ type, axis phyAge and birthGC, then
	 * writes it to a test file.
	 */
    public static void computeSink() {

        int birthGC;
        int phyAge;
        int expansionTime;
        double sinkFactor;
        int numberOfGC = GLPlantParameter.getInstance().maxCUNb;
        double betaLawA;
        double betaLawB;
        int maxPhyAge = GLPlantParameter.getInstance().maxPhyAge;
        double[] sinkFactorOfAnOrgan;

        /**
		 * develop the size of sink and store the sink strength
		 */
        // for all organs
        for (GLType type : GLUtil.GLOrganType) {
            /**
			 * loop by organ types, skipping organ types without any positive sink factor.
			 */
            if (isValidOrgan(type)) {
                // Maps are created only when absent, so a repeated computeSink reuses them and
                // overwrites slots 1..T.
                if (sinkMap.get(type) == null) {
                    sinkMap.put(type, new TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, Double>>>());
                }
                for (phyAge = 1; phyAge <= maxPhyAge; phyAge++) {

                    if (sinkMap.get(type).get(phyAge) == null) {
                        sinkMap.get(type).put(phyAge, new TreeMap<Integer, TreeMap<Integer, Double>>());
                    }
                    for (birthGC = 1; birthGC <= numberOfGC; birthGC++) {
                        if (sinkMap.get(type).get(phyAge).get(birthGC) == null) {
                            sinkMap.get(type).get(phyAge).put(birthGC, new TreeMap<Integer, Double>());
                        }
                        // Organ types without an expansion duration keep an empty birthGC map.
                        if (GLPlantParameter.getInstance().expansionDuration.get(type) != null) {
                            /**
							 * expansionTime is the duration for expansion, can be Ti (internodes), Ta (leaf) etc.
							 */
                            expansionTime = GLPlantParameter.getInstance().expansionDuration.get(type)
                                    .getIntegerValue(birthGC);
                            sinkFactorOfAnOrgan = GLPlantParameter.getInstance().sinkFactorByPhyAge.get(type);
                            // phyAge 1 uses factor[0] alone; other phyAges scale their own factor
                            // by factor[0]. For example, factor[0] 2 and factor[idx] 0.5 give 1.0.
                            // The root has a single factor, for every phyAge.
                            sinkFactor = (phyAge == 1 || sinkFactorOfAnOrgan.length == 1) ? sinkFactorOfAnOrgan[0] : sinkFactorOfAnOrgan[GLUtil
                                    .convertPhyAgeToIndex(phyAge)]
                                    * sinkFactorOfAnOrgan[0];

                            betaLawA = GLPlantParameter.getInstance().betaLawA.get(type);
                            betaLawB = GLPlantParameter.getInstance().betaLawB.get(type);
                            /**
							 * maxStrength is the maximum of the beta law over the expansion duration, used to
							 * normalise the sink strength to 1.
							 */
                            double maxStrength = 0;
                            /**
							 * temporary storage of the unnormalised beta law values
							 */
                            double[] tempSinkStrength = new double[expansionTime];

                            /**
							 * the first loop finds the maximum of the beta law, the second one stores the normalised
							 * values scaled by sinkFactor
							 */
                            if (sinkFactor != 0) {
                                // The beta law is sampled at slot midpoints (slot - 0.5) / T,
                                // never at 0 or 1, where an exponent below zero would give
                                // infinity. The 1 / T factor cancels in the normalisation. With T
                                // = 4 and a = b = 2, the midpoints are 0.125, 0.375, 0.625 and
                                // 0.875, and the stored values are 0.467, 1, 1 and 0.467, each
                                // times sinkFactor.
                                for (int slot = 1; slot <= expansionTime; slot++) {
                                    /**
									 * this is beta equation first, compute dry matter requirement for each slot
									 * (computer unit)
									 */
                                    tempSinkStrength[slot - 1] = Math.pow(((slot - .5) / expansionTime), betaLawA - 1)
                                            * Math.pow((1 - ((slot - .5) / expansionTime)), betaLawB - 1)
                                            * (1 / (double) expansionTime);
                                    maxStrength = Math.max(tempSinkStrength[slot - 1], maxStrength);
                                }

                                for (int slot = 1; slot <= expansionTime; slot++) {
                                    // All-zero beta values are stored as zeros rather than divided
                                    // by zero.
                                    if (maxStrength == 0) {
                                        sinkMap.get(type).get(phyAge).get(birthGC).put(slot, 0.0);
                                    }
                                    else {
                                        sinkMap.get(type).get(phyAge).get(birthGC)
                                                .put(slot, sinkFactor * (tempSinkStrength[slot - 1] / maxStrength));
                                    }
                                }
                            }
                            else {
                                // A single zero slot makes lastKey 1, so every lookup for this row
                                // returns 0.0 or reads this zero.
                                sinkMap.get(type).get(phyAge).get(birthGC).put(1, 0.0);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void outputSinkTest(String fileName) {
        FileOutputStream outSTr = null; //创建文件输出流
        BufferedOutputStream Buff = null;

        try {
            outSTr = new FileOutputStream(new File(fileName));
            Buff = new BufferedOutputStream(outSTr);

            outputSinkStrengthBuffer(Buff);

            // Flushes before the streams are closed in finally.
            Buff.flush(); //刷新缓冲区
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                Buff.close();
                outSTr.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void outputSinkStrengthBuffer(BufferedOutputStream buffer) {
        try {
            for (GLType organType : sinkMap.keySet())
            {
                buffer.write((organType.toString() + "\n").getBytes());
                for (int phyAge : sinkMap.get(organType).keySet())
                {
                    buffer.write(("Axis " + phyAge + ":\n").getBytes());
                    for (int birthGC : sinkMap.get(organType).get(phyAge).keySet())
                    {
                        buffer.write(("birthGC " + birthGC + ": ").getBytes());
                        for (int ageOrgan : sinkMap.get(organType).get(phyAge).get(birthGC).keySet())
                        {
                            // Up to eight decimals, trailing zeros dropped.
                            DecimalFormat df = new DecimalFormat("#.########");
                            buffer.write((" " + df.format(sinkMap.get(organType).get(phyAge).get(birthGC).get(ageOrgan)))
                                    .getBytes());
                        }
                        buffer.write(("\n").getBytes());
                    }
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String sinkString(GLType type, int phyAge, int birthGC) {
        String str = "";
        // One tab-separated value per expansion slot, in ascending slot order.
        for (int ageOrgan : sinkMap.get(type).get(phyAge).get(birthGC).keySet()) {
            str += String.format("%5.4f", sinkMap.get(type).get(phyAge).get(birthGC).get(ageOrgan)) + "\t";
        }
        return str;
    }

    /**
     * True if at least one phyAge has a positive sink factor; zero or negative factors alone make
     * the organ invalid.
     */
    public static boolean isValidOrgan(GLType type) {

        boolean sinkOrgan = false;

        double[] factors = GLPlantParameter.getInstance().sinkFactorByPhyAge.get(type);
        for (double sink : factors)
            sinkOrgan |= sink > 0;

        return sinkOrgan;
    }

}
