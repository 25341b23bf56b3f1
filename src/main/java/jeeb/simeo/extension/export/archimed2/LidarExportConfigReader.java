/*
 * Loads a key/value config file through the inherited record-set machinery, then turns each keyed
 * record into one typed lidar or ray-tracing parameter held in a field, and finally joins the
 * scattering and interception models into a radiative model. All the work happens in the
 * constructor. createRecordSet reads the file, interpret walks the records once in file order, and
 * the getters only hand back what that pass left behind. A key that is absent leaves its field at
 * the Java default (0, false or null). A repeated key keeps the last value read. An unknown key or
 * a badly formed value aborts construction with an exception.
 */
package jeeb.simeo.extension.export.archimed2;

import java.util.StringTokenizer;

import javax.vecmath.Point2f;

import jeeb.workspace.archimedes.raytracing.RadiativeModel;
import jeeb.workspace.archimedes.raytracing.interceptionmodel.InterceptionModel;
import jeeb.lib.archimed2.raytracing.interceptionmodel.TranslucentModel;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Lambertian;
import jeeb.lib.archimed2.raytracing.scatteringmodel.ScatteringModel;
import jeeb.lib.util.Check;
import jeeb.lib.util.Log;
import jeeb.lib.util.RecordSet;
import jeeb.lib.util.Vertex3d;

/**
 * Reads the lidar export parameters from a config file.
 */
public class LidarExportConfigReader extends RecordSet
{
    
    /**
     * Kept so that the log line, the format error message and getConfigFileName can name the
     * source file.
     */
    private String configFileName;
    /**
     * Built only at the very end of interpret, from whatever the two model fields hold by then.
     */
    private RadiativeModel radiativeModel;
    
    /**
     * Set only by an interceptionModel record whose value begins with "TranslucentModel:";
     * otherwise it stays null.
     */
    private InterceptionModel interceptionModel;
    
    /**
     * Set only by a scatteringModel record whose value begins with "LambertianModel:"; otherwise
     * it stays null.
     */
    private ScatteringModel scatteringModel;
    
    /**
     * Horizontal extent taken from the x and y of a three-component vertex; the z component is
     * read but dropped.
     */
    protected Point2f edgeMin;
    protected Point2f edgeMax;
    
    /**
     * Kept as the full three-component vertex, unlike the two edges.
     */
    protected Vertex3d target_xyz;
    protected double emitterTargetDistance_m;
    protected double emitterAzimuth_deg;
    protected double emitterElevation_deg;
    /**
     * These two flags may not both be true; interpret rejects the pair whichever of the two
     * records comes second.
     */
    protected boolean emitterParallelRays;
    protected boolean emitterConic;
    protected double emitterSpotRadius_m;
    protected double emitterPower_w;
    protected int    emitterNumberOfRays;
    
    protected double sensorGain;
    protected double sensorFOVRadius_m;
    protected double sensorResolution_m;
    
    /**
     * Read as a plain double; the 0..1 range in the name is not enforced here.
     */
    protected double thresholdCoefficientForRediffusion_0_1;
    protected double maxLengthForAnOpticalPath_m;
    /**
     * Division counts along each axis, parsed as integers rather than doubles.
     */
    protected int    xSpacePartitioning;
    protected int    ySpacePartitioning;
    protected int    zSpacePartitioning;
    
    /**
     * Copied as the raw record value, with no parsing or path check.
     */
    protected String exportDir;

    /**
     * Runs the whole load, so a file that cannot be parsed makes the constructor throw and no
     * partly filled reader is returned.
     */
    public LidarExportConfigReader(String configFileName) throws Exception
    {
        // Assigned first because interpret prints it and puts it into the format error message.
        this.configFileName = configFileName;
        // Fills the inherited collection of records that interpret iterates over next, so it must
        // come before interpret.
        createRecordSet(configFileName);
        interpret();
    }
    
    /**
     * Single pass over the records in file order. Each key has its own branch, which catches any
     * parse failure, logs it at error level with a message naming the expected format, and
     * rethrows it wrapped with that same message, so the constructor fails.
     */
    private void interpret() throws Exception
    {
        System.out.println("LidarExportConfigReader found "+size()+" parameters in "+configFileName);
        
        // Iterates the inherited record collection; records that are not KeyRecord instances are
        // skipped without error.
        for (Object record : this)
        {
            if (record instanceof KeyRecord)
            {
                KeyRecord r = (KeyRecord)record;
                System.out.println("record: "+r);
                // Keys are matched one branch at a time through hasKey, and the first branch that
                // matches handles the record.
                if (r.hasKey("interceptionModel"))
                {
                    try
                    {
                        String codedString = r.value;
                        
                        // A value with any other prefix is silently ignored, leaving
                        // interceptionModel as it was.
                        if (codedString.startsWith("TranslucentModel:"))
                        {
                            // Keeps everything after the first colon, so "TranslucentModel:0.3"
                            // gives "0.3", parsed to 0.3 and narrowed to float for the model.
                            String s = codedString.substring(codedString.indexOf(":")+1);
                            double transparency = Check.doubleValue(s);
                            interceptionModel = new TranslucentModel((float)transparency);
                        }
                    }
                    catch (Exception e)
                    {
                        // Every failure in this branch, whatever its cause, is reported under this
                        // expected-format message, with the original exception kept as the cause.
                        String msg = "Trouble with interceptionModel, expected 'TranslucentModel:transparency'";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("scatteringModel"))
                {
                    try
                    {
                        String codedString = r.value;
                        if (codedString.startsWith("LambertianModel:"))
                        {
                            String s = codedString.substring(codedString.indexOf(":")+1);
                            // Splits on semicolons, so "LambertianModel:0.1;0.05" yields
                            // reflectance 0.1 and transmittance 0.05; tokens after the second are
                            // never read.
                            StringTokenizer st = new StringTokenizer(s, ";");
                            
                            // A missing token makes nextToken throw, which lands in the catch
                            // below and aborts the load.
                            double reflectance = Check.doubleValue(st.nextToken());
                            double transmittance = Check.doubleValue(st.nextToken());
                            scatteringModel = new Lambertian((float)reflectance, (float)transmittance);
                        }
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with scatteringModel, expected 'LambertianModel:reflectance;transmittance'";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("edgeMin"))
                {
                    try
                    {
                        // The record must parse as a vertex. Only x and y are kept, so "(1, 2, 3)"
                        // becomes the point (1, 2).
                        Vertex3d v = r.getVertex3d();
                        edgeMin = new Point2f((float)v.x, (float)v.y);
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with edgeMin, expected '(x, y, z)'";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("edgeMax"))
                {
                    try
                    {
                        Vertex3d v = r.getVertex3d();
                        edgeMax = new Point2f((float)v.x, (float)v.y);
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with edgeMax, expected '(x, y, z)'";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("target_xyz"))
                {
                    try
                    {
                        // Stored whole, z included.
                        target_xyz = r.getVertex3d();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with target_xyz, expected '(x, y, z)'";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("emitterTargetDistance_m"))
                {
                    try
                    {
                        // Numeric keys from here on share one pattern: parse the record value,
                        // store it, and on any parse failure log and rethrow with that key's own
                        // message.
                        emitterTargetDistance_m = r.getDoubleValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with emitterTargetDistance_m, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("emitterAzimuth_deg"))
                {
                    try
                    {
                        emitterAzimuth_deg = r.getDoubleValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with emitterAzimuth_deg, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("emitterElevation_deg"))
                {
                    try
                    {
                        emitterElevation_deg = r.getDoubleValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with emitterElevation_deg, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("emitterParallelRays"))
                {
                    try
                    {
                        // The clash test sees emitterConic only if its record came earlier. If
                        // emitterConic comes later, its own branch makes the same test, so a
                        // true/true pair is caught in either order.
                        emitterParallelRays = r.getBooleanValue();
                        // test compatibility with emitterConic, cannot be both true
                        if (emitterConic && emitterParallelRays)
                            throw new Exception("Error, emitterParallelRays and emitterConic can not both be true");
                    }
                    catch (Exception e)
                    {
                        // A conflict thrown just above is also caught here and rewrapped under
                        // this message, with the conflict message kept as the cause.
                        String msg = "Trouble with emitterParallelRays, expected true or false";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("emitterConic"))
                {
                    try
                    {
                        // Mirror of the emitterParallelRays branch: true here, with an earlier
                        // true emitterParallelRays, aborts the load.
                        emitterConic = r.getBooleanValue();
                        // test compatibility with emitterParallelRays, cannot be both true
                        if (emitterConic && emitterParallelRays)
                            throw new Exception("Error, emitterParallelRays and emitterConic can not both be true");
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with emitterConic, expected true or false";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("emitterSpotRadius_m"))
                {
                    try
                    {
                        emitterSpotRadius_m = r.getDoubleValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with emitterSpotRadius_m, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("emitterPower_w"))
                {
                    try
                    {
                        emitterPower_w = r.getDoubleValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with emitterPower_w, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("emitterNumberOfRays"))
                {
                    try
                    {
                        // Read as an int and stored as given, with no further check.
                        emitterNumberOfRays = r.getIntValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with emitterNumberOfRays, expected a positive integer";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("sensorGain"))
                {
                    try
                    {
                        sensorGain = r.getDoubleValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with sensorGain, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("sensorFOVRadius_m"))
                {
                    try
                    {
                        sensorFOVRadius_m = r.getDoubleValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with sensorFOVRadius_m, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("sensorResolution_m"))
                {
                    try
                    {
                        sensorResolution_m = r.getDoubleValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with sensorResolution_m, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("thresholdCoefficientForRediffusion_0_1"))
                {
                    try
                    {
                        thresholdCoefficientForRediffusion_0_1 = r.getDoubleValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with thresholdCoefficientForRediffusion_0_1, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("maxLengthForAnOpticalPath_m"))
                {
                    try
                    {
                        maxLengthForAnOpticalPath_m = r.getDoubleValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with maxLengthForAnOpticalPath_m, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("xSpacePartitioning"))
                {
                    try
                    {
                        // The three partitioning counts use getIntValue, unlike the double-valued
                        // keys above.
                        xSpacePartitioning = r.getIntValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with xSpacePartitioning, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("ySpacePartitioning"))
                {
                    try
                    {
                        ySpacePartitioning = r.getIntValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with ySpacePartitioning, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("zSpacePartitioning"))
                {
                    try
                    {
                        zSpacePartitioning = r.getIntValue();
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with zSpacePartitioning, expected a positive number";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else if (r.hasKey("exportDir"))
                {
                    try
                    {
                        // Only the raw string is taken here; this branch does no parsing.
                        exportDir = r.value;
                    }
                    catch (Exception e)
                    {
                        String msg = "Trouble with exportDir, expected a directory absolute path";
                        Log.println(Log.ERROR, "LidarExportConfigReader.interpret ()", msg, e);
                        throw new Exception(msg, e);
                    }
                }
                else
                {
                    // Any KeyRecord whose key matches none of the branches aborts the load, naming
                    // the file and the offending record.
                    throw new Exception("Wrong format in "+configFileName+" near record "+record);
                }
            }
            // ignore if not KeyRecord
        }
        
        // Built once after all records are read, so the order of the two model keys in the file
        // does not matter. Either argument is null when its key was absent or had an unrecognised
        // prefix.
        radiativeModel = new RadiativeModel(scatteringModel, interceptionModel);        
    }

    public String getConfigFileName()
    {
        return configFileName;
    }
    
    /**
     * Returns the model assembled at the end of interpret. It is non-null after a successful
     * construction, though its two parts may be null.
     */
    public RadiativeModel getRadiativeModel()
    {
        return radiativeModel;
    }
    
    public InterceptionModel getInterceptionModel()
    {
        return interceptionModel;
    }
    
    public ScatteringModel getScatteringModel()
    {
        return scatteringModel;
    }
    
    /**
     * Null when no edgeMin record was read; the same holds for getEdgeMax.
     */
    public Point2f getEdgeMin()
    {
        return edgeMin;
    }

    public Point2f getEdgeMax()
    {
        return edgeMax;
    }

    public Vertex3d getTarget_xyz()
    {
        return target_xyz;
    }

    public double getEmitterTargetDistance_m()
    {
        return emitterTargetDistance_m;
    }

    public double getEmitterAzimuth_deg()
    {
        return emitterAzimuth_deg;
    }

    public double getEmitterElevation_deg()
    {
        return emitterElevation_deg;
    }

    /**
     * After a successful load, at most one of this and isEmitterConic returns true.
     */
    public boolean isEmitterParallelRays()
    {
        return emitterParallelRays;
    }

    public boolean isEmitterConic()
    {
        return emitterConic;
    }

    public double getEmitterSpotRadius_m()
    {
        return emitterSpotRadius_m;
    }

    public double getEmitterPower_w()
    {
        return emitterPower_w;
    }

    /**
     * Zero when the key was absent from the file.
     */
    public int getEmitterNumberOfRays()
    {
        return emitterNumberOfRays;
    }

    public double getSensorGain()
    {
        return sensorGain;
    }

    public double getSensorFOVRadius_m()
    {
        return sensorFOVRadius_m;
    }

    public double getSensorResolution_m()
    {
        return sensorResolution_m;
    }

    public double getThresholdCoefficientForRediffusion_0_1()
    {
        return thresholdCoefficientForRediffusion_0_1;
    }

    public double getMaxLengthForAnOpticalPath_m()
    {
        return maxLengthForAnOpticalPath_m;
    }

    public int getXSpacePartitioning()
    {
        return xSpacePartitioning;
    }

    public int getYSpacePartitioning()
    {
        return ySpacePartitioning;
    }

    public int getZSpacePartitioning()
    {
        return zSpacePartitioning;
    }

    /**
     * Null when no exportDir record was read.
     */
    public String getExportDir()
    {
        return exportDir;
    }
    
}
