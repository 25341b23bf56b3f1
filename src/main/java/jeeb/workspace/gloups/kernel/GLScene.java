/*
 * Builds a plantation scene from a text file that holds one plant per line. Loading turns each
 * line's sd value into an sp value and tracks the smallest and largest sp, and a ClassesMaker
 * splits that range into classes. One plant is then grown per class centre through the shared
 * plant-parameter singleton and exported as plant_k.obj/.mtl next to the scene file. Finally each
 * plant is written to the scene file as its id and coordinates plus the name of its class model.
 */
package jeeb.workspace.gloups.kernel;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.vecmath.Point3f;

import jeeb.lib.formats.ObjTreeWriter;
import jeeb.lib.util.ClassesMaker;

public class GLScene {

    private int ageOfPlant;

    private String pathExport;

    private String sceneFilename;

    /**
     * Each class centre is multiplied by this before it is handed to the plant parameters.
     */
    private final double SCENE_SCALE = 10000;

    public Vector<GLPlantationInfo> plantInfoList;

    public ClassesMaker spClassesMaker;

    public Vector<GLPlant> plantLib;

    public GLScene() {
        plantInfoList = new Vector<GLPlantationInfo>();
        spClassesMaker = null;
        plantLib = new Vector<GLPlant>();
        ageOfPlant = 0;
    }

    /**
     * Order matters: sceneFilename must be set before createPlantLib derives the export folder
     * from it, and load must build the class maker first. If the file could not be opened or read,
     * no classes exist and nothing is exported or written.
     */
    public void MakeScene(String loadfilename, int numberOfClass, String sceneFilename) {
        this.sceneFilename = sceneFilename;
        load(loadfilename, numberOfClass);
        if (spClassesMaker == null) {
            return;
        }
        createPlantLib(numberOfClass);
        generateSceneFile(sceneFilename);
    }

    private void generateSceneFile(String filename) {
        FileOutputStream output = null;
        BufferedOutputStream xcvFile = null;

        try {
            output = new FileOutputStream(new File(filename));
            xcvFile = new BufferedOutputStream(output);
            writePlantInfoInBuffer(xcvFile);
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

    private void writePlantInfoInBuffer(BufferedOutputStream bf) {
        int i;
        try {
                DecimalFormat forme = new DecimalFormat("#.####");
                for (i = 0; i < plantInfoList.size(); i++) {
                    GLPlantationInfo plantinfotemp = plantInfoList.get(i);
                    // The class index matches the plant_k.obj model that createPlantLib exported
                    // for that class.
                    int classidx = spClassesMaker.whichClass(plantinfotemp.sp);
                    // Each line is id, x, y, z and the model name, separated by tabs, with up to
                    // four decimals and trailing zeros dropped, so 1.5 stays "1.5".
                    bf.write((Integer.toString(plantinfotemp.id) + "\t"
                            + forme.format(plantinfotemp.coordinate.x) + "\t"
                            + forme.format(plantinfotemp.coordinate.y) + "\t"
                            + forme.format(plantinfotemp.coordinate.z) + "\t"
                            + "plant_" + Integer.toString(classidx) + "\n")
                            .getBytes());
                }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createPlantLib(int classSize) {
        // The export directory is the parent directory of the scene file.
        this.pathExport = new File(sceneFilename).getAbsoluteFile().getParent();
        GLPlant planttemp = null;
        for (int i = 0; i < classSize; i++) {
            planttemp = new GLPlant();
            // Seeds are random integers from 0 to 1422, so repeated runs give different models.
            planttemp.setSeed((int) (Math.random() * 1423));
            // The parameters are a shared singleton, so this sp applies to the growth that
            // follows; each class is grown with its own centre value.
            GLPlantParameter.getInstance().updateSp(
                    spClassesMaker.getClassCenter(i) * SCENE_SCALE);
            try {
                // A growth failure is only printed, and geometry and export still run for that
                // class.
                planttemp.growth(ageOfPlant);
            } catch (Exception e) {
                e.printStackTrace();
            }
            planttemp.computeGeometry();
            String objFileName = pathExport + File.separator + "plant_"
                    + Integer.toString(i) + ".obj";
            ObjTreeWriter objExport = new ObjTreeWriter(objFileName,
                        pathExport + File.separator + "plant_"
                        + Integer.toString(i) + ".mtl");
                objExport.save(planttemp.getTopoBuilder().getTopology());
            plantLib.add(planttemp);
        }
    }

    /**
     * Lines that return a negative value, such as comment lines, are left out of the minimum and
     * maximum. The class maker is built only after the whole file has been read.
     */
    public void load(String filename, int numberOfClass) {
        double spMin = Double.POSITIVE_INFINITY;
        double spMax = 0;
        double spTemp = 0;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(filename);
            BufferedReader buffReader = new BufferedReader(fileReader);
            if (buffReader != null) {
                try {
                    String tempLine = buffReader.readLine();
                    while (tempLine != null) {
                        spTemp = readOnePlant(tempLine);
                        if (spTemp >= 0) {
                            spMin = Math.min(spTemp, spMin);
                            spMax = Math.max(spMax, spTemp);
                        }
                        tempLine = buffReader.readLine();
                    }
                    spClassesMaker = new ClassesMaker(spMin, spMax, numberOfClass);
                } catch (IOException e1) {
                    System.err.println(
                            "Error reading Plantation Information file: " + e1.toString());
                } finally {
                    try {
                        buffReader.close();
                    } catch (IOException e2) {
                        System.err.println(
                                "Erreur closing Plantation Information file: " + e2.toString());
                    }
                }
            }
            System.runFinalization();
            System.gc();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are whitespace-separated: field 0 is the id, fields 2 to 4 are the coordinates, field
     * 5 is sd and field 7 is the age. Returns the plant's sp, or -1 for a null line or one
     * starting with '#'.
     */
    public double readOnePlant(String line) {
        if (line == null) {
            return -1;
        }

        String[] data = line.trim().split("\\s+");

        if (data[0].startsWith("#")) {
            return -1;
        }

        int id = Integer.parseInt(data[0]);
        Point3f pt = new Point3f(Float.parseFloat(data[2]),
                Float.parseFloat(data[3]), Float.parseFloat(data[4]));
        double sp = GLPlantParameter.getInstance().spParameterSL;

        double sd = Double.parseDouble(data[5]);

        // sd is capped at 0.5. The value -1 is kept as a marker that means use the default
        // spParameterSL.
        if (sd > 0.5) {
            sd = 0.5;
        }
        if (sd != -1) {
            sp = computeSpFromSd(sd);
        }

        plantInfoList.add(new GLPlantationInfo(id, pt, sp));
        // Only the first data line sets the age, so every class plant is grown to that age.
        if (ageOfPlant == 0) {
            ageOfPlant = Integer.parseInt(data[7]);
        }
        return sp;

    }

    /**
     * sp rises from 0 at sd 0 towards spParameterSL. For example, with spParameterSL 10, a 2 and
     * sd 0.5, the result is 10 × (1 − e^−1) ≈ 6.32.
     */
    public double computeSpFromSd(double sd) {
        return GLPlantParameter.getInstance().spParameterSL
                * (1
                        - Math.exp(-GLPlantParameter.getInstance().spParametera * sd));

    }
}
