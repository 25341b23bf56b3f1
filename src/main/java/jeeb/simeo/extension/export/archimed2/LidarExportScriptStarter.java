/*
 * Drives one lidar export from code. It prints a short summary, loads the parameters through
 * LidarExportConfigReader, and builds the scene's ray-tracing nodes with the configured radiative
 * model. It then passes every parameter group to a LidarExport and runs it. The config must load
 * before any node is built, and the export's return code is handed back unchanged.
 */
package jeeb.simeo.extension.export.archimed2;

import java.util.ArrayList;

import jeeb.lib.archimed2.raytracing.ArtNode;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * Runs a lidar export on a scene, with the parameters of a config file.
 */
public class LidarExportScriptStarter
{
    /**
     * Scene whose elements are exported; its element count is also printed at start.
     */
    private EditoScene scene;
    private String configFileName;
    
    public LidarExportScriptStarter(EditoScene scene, String configFileName)
    {
        this.scene = scene;
        this.configFileName = configFileName;
    }
    
    public int execute ()
    throws Exception
    {
        System.out.println("LidarExportScriptStarter starting...");
        System.out.println("configFileName: "+configFileName);
        System.out.println("#mockups      : "+scene.getElements().size());
        
        LidarExport export = new LidarExport();
        // init must run before createNodeList, because createNodeList is given the export's
        // mockups field filled from this scene.
        export.init(scene);
        // A bad or unreadable config file throws here, before any node is created.
        LidarExportConfigReader configReader = new LidarExportConfigReader(configFileName); // throws
        ArrayList<ArtNode> artNodes = export.createNodeList(configReader.getRadiativeModel(), export.mockups);
        System.out.println("#nodes        : "+artNodes.size());
        export.setEdges(configReader.getEdgeMin(), configReader.getEdgeMax());
        export.setLidarParams(
                configReader.getTarget_xyz(),
                configReader.getEmitterTargetDistance_m(),
                configReader.getEmitterAzimuth_deg(),
                configReader.getEmitterElevation_deg(),
                configReader.isEmitterParallelRays(),
                configReader.isEmitterConic(),
                configReader.getEmitterSpotRadius_m(),
                configReader.getEmitterPower_w(),
                configReader.getEmitterNumberOfRays(),
                configReader.getSensorGain(),
                configReader.getSensorFOVRadius_m(),
                configReader.getSensorResolution_m()
        );
        export.setArtParams(
                configReader.getThresholdCoefficientForRediffusion_0_1(),
                configReader.getMaxLengthForAnOpticalPath_m(),
                configReader.getXSpacePartitioning(),
                configReader.getYSpacePartitioning(),
                configReader.getZSpacePartitioning()
        );
        export.setExportDir(configReader.getExportDir());
        // The nodes are handed over only after all parameters are set, just before running.
        export.setArtNodes(artNodes);
        // The value comes straight from LidarExport.execute and is returned as is.
        int rc = export.execute();
        System.out.println("LidarExportScript completed");
        return rc;
    }
}
