/*
 * Holds a static table of sink strengths per organ kind, birth cycle and age, shared by all
 * instances. computeSink fills the table from the plant parameters and must run before any
 * getSinkAt lookup. Each row is a beta-law curve sampled over the organ's expansion time and
 * scaled so its peak equals the type's sink factor. Organ types without an expansion time get a
 * single zero entry. outputSinkTest dumps the table as text.
 */
package jeeb.workspace.gloups.kernel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;

public class GLSink implements Serializable {

    /**
     * 3 dimensions array
     * sinkStrength[OrganType][GrowthCycleBirth][ChronologicalAge]
     */
    static double[][][] sinkStrength;

    /**
     * organType must be 0 to 6 and birthGC must be 1 to maxChronoAge, since both index the table
     * directly. Only the age is range-checked, and ages outside the row give 0.
     */
    public static double getSinkAt(int organType, int birthGC, int chronoAge) {
        // organ type 3 is the female fruit, shifted by the fruit delay
        if (organType == 3) {
            // The fruit row is shifted by fruitDelay. With delay 2 and a three-entry row, ages 3,
            // 4 and 5 read entries 0, 1 and 2, while ages 2 and 6 give 0.
            if (((chronoAge - 1 - GLPlantParameter.getInstance().fruitDelay) >= 0)
                    && (chronoAge <= (sinkStrength[organType][birthGC - 1].length
                            + GLPlantParameter.getInstance().fruitDelay))) {
                return sinkStrength[organType][birthGC - 1][chronoAge - 1
                        - GLPlantParameter.getInstance().fruitDelay];
            } else {
                return 0.0;
            }
        } else if ((chronoAge <= 0) || (chronoAge > sinkStrength[organType][birthGC - 1].length)) {
            return 0.0;
        } else {
            return sinkStrength[organType][birthGC - 1][chronoAge - 1];
        }
    }

    /**
     * Compute a GUSink according to Beta law.
     */
    public static void computeSink() {
        // There is one row per birth cycle, so birth cycles beyond maxChronoAge have no row.
        int numberOfGC = GLPlantParameter.getInstance().maxChronoAge;
        sinkStrength = new double[7][numberOfGC][];
        GLType type = null;
        // This index order, from 0 Blade to 6 Root, is the organType numbering that getSinkAt
        // expects.
        for (int organType = 0; organType < 7; organType++) {
            switch (organType) {
                case 0:
                    type = GLType.Blade;
                    break;
                case 1:
                    type = GLType.Petiole;
                    break;
                case 2:
                    type = GLType.Internode;
                    break;
                case 3:
                    type = GLType.FruitFemale;
                    break;
                case 4:
                    type = GLType.FruitMale;
                    break;
                case 5:
                    type = GLType.Cambium;
                    break;
                case 6:
                    type = GLType.Root;
                    break;
                default:
                    break;
            }
            for (int birthGC = 1; birthGC <= numberOfGC; birthGC++) {
                if (GLPlantParameter.getInstance().expansionTime.get(type) != null) {
                    int expansionTime = GLPlantParameter.getInstance().expansionTime.get(type).getIntegerValue(birthGC);
                    double sinkFactor = GLPlantParameter.getInstance().sinkFactor.get(type).doubleValue();
                    double betaLawA = GLPlantParameter.getInstance().betaLawA.get(type).doubleValue();
                    double betaLawB = GLPlantParameter.getInstance().betaLawB.get(type).doubleValue();
                    double maxStrength = 0.0;
                    sinkStrength[organType][birthGC - 1] = new double[expansionTime];
                    for (int tempAge = 1; tempAge <= expansionTime; tempAge++) {
                        // Samples the beta density at cycle midpoints (t − 0.5)/T with exponents A
                        // − 1 and B − 1. Midpoints stay strictly between 0 and 1, so negative
                        // exponents never meet a zero base. The 1/T factor cancels in the
                        // normalisation below.
                        sinkStrength[organType][birthGC - 1][tempAge - 1] = Math.pow(
                                (tempAge - 0.5) / expansionTime,
                                betaLawA - 1.0)
                                * Math.pow(1.0 - ((tempAge - 0.5) / expansionTime),
                                        betaLawB - 1.0)
                                * (1.0 / expansionTime);
                        if (maxStrength < sinkStrength[organType][birthGC - 1][tempAge - 1]) {
                            maxStrength = sinkStrength[organType][birthGC - 1][tempAge - 1];
                        }
                    }
                    // Divides by the peak so the largest entry equals sinkFactor. For T 3, A 2 and
                    // B 1, the raw values are proportional to 1/6, 1/2 and 5/6 and become 0.2, 0.6
                    // and 1.0 times sinkFactor. An all-zero row stays zero instead of being
                    // divided by zero.
                    for (int tempAge = 1; tempAge <= expansionTime; tempAge++) {
                        if (maxStrength == 0.0) {
                            sinkStrength[organType][birthGC - 1][tempAge - 1] = 0.0;
                        } else {
                            sinkStrength[organType][birthGC - 1][tempAge - 1] = sinkFactor
                                    * (sinkStrength[organType][birthGC - 1][tempAge - 1]
                                            / maxStrength);
                        }
                    }
                } else {
                    // A single zero entry makes getSinkAt return 0 for every age of this type.
                    sinkStrength[organType][birthGC - 1] = new double[1];
                    sinkStrength[organType][birthGC - 1][0] = 0.0;
                }
            }
        }
    }

    private static void outputSinkTest(String fileName) {
        FileOutputStream output = null;
        BufferedOutputStream xcvFile = null;

        try {
            output = new FileOutputStream(new File(fileName));
            xcvFile = new BufferedOutputStream(output);
            outputSinkStrengthBuffer(xcvFile);
            xcvFile.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                xcvFile.close();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one "organType k:" header per type, then one line per birth cycle. Each line is
     * labelled "Age" plus the cycle number and followed by its values with up to eight decimals.
     */
    private static void outputSinkStrengthBuffer(BufferedOutputStream bf) {
        try {
            for (int organType = 0; organType < sinkStrength.length; organType++) {
                bf.write(("organType " + Integer.toString(organType) + ":\n").getBytes());
                for (int birthGC = 1; birthGC <= sinkStrength[organType].length; birthGC++) {
                    bf.write(("Age" + Integer.toString(birthGC)).getBytes());
                    for (int chronoAge = 0; chronoAge < sinkStrength[organType][birthGC - 1].length; chronoAge++) {
                        DecimalFormat forme = new DecimalFormat("#.########");
                        bf.write((" " + forme
                                .format(sinkStrength[organType][birthGC - 1][chronoAge]))
                                        .getBytes());
                    }
                    bf.write("\n".getBytes());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
