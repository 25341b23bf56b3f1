package jeeb.simeo.extension.export.archimed2009;

import capsis.kernel.GScene;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import jeeb.lib.sketch.extension.Export;
import jeeb.lib.sketch.scene.item.ElementList;
import jeeb.lib.sketch.scene.item.FileElement;
import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.sketch.scene.item.SketchSceneElements;
import jeeb.lib.util.FileCopier;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.gui.MainFrame;
import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.configuration.DirectoryConfig;
import jeeb.workspace.archimede.configuration.MmrConfig;
import jeeb.workspace.archimede.mmr.MmrLauncher;

/**
 * Archimed export: copies the .opf files of the scene elements and launches
 * Archimed (MmrLauncher) on them.
 */
public class ArchimedOpfExport implements Export {
  static {
    // Static initializers run in textual order. This bundle must be added before NAME and
    // DESCRIPTION below are translated, or their keys are looked up without it.
    Translator.addBundle ("jeeb.simeo.extension.export.archimed2009.ArchimedOpfExport");
  }
  
  public static final String NAME = Translator.swap ("ArchimedOpfExport");
  public static final String DESCRIPTION = Translator.swap ("ArchimedOpfExport.description");
  public static final String AUTHOR = "A. Writer, B. Writer";
  public static final String VERSION = "1.1";
  /**
   * Line separator used in the report and in traceParameters.
   */
  public static final String RC = "\n";
  
  protected ElementList scene;
  
  private Random random;
  private StringBuffer report;
  
  // Parameters from GUI
  protected String sceneName;
  protected int numberOfPixels;
  protected boolean toriticyEnabled;
  protected boolean withImages;
  protected boolean forcedZMaxEnabled;
  protected double forcedZMax;
  protected double azimuth;
  protected double altitude;
  protected double latitude;
  protected double longitude;
  protected int iSplitting;
  protected int jSplitting;
  protected int kSplitting;
  protected double edgeLeft;
  protected double edgeRight;
  protected double edgeUp;
  protected double edgeDown;
  protected Collection<SketchSceneElement> elements;
  protected String archimedInputDir;
  protected String archimedOutputDir;
  protected String attributeSuffix = "";
  protected String outputSuffix = "";

  public ArchimedOpfExport () {
    random = new Random ();
    // The report starts with the export name, and execute appends the copy and launch traces to
    // it.
    report = new StringBuffer (NAME + RC);
  }

  public void init(GScene scene) {
    this.scene = (ElementList) scene;
  }
  
  /**
   * Returns true only for an ElementList holding at least one FileElement with a .opf file. A null
   * referent gives false, and any exception is logged and also gives false.
   */
  public static boolean matchWith (Object referent) {
    try {
      GScene scene = (GScene) referent;
      if (scene instanceof ElementList) {
        // There must be at least one element file with .opf file
        for (SketchSceneElement e : ((ElementList) scene).getElements ()) {
          if (e instanceof FileElement) {
            String f = ((FileElement) e).getFile (".opf");
            if (f != null) {
              return true;
            }
          }
        }
        
        return false;
        
      } else {
        return false;
      }
      
    } catch (Exception e) {
      Log.println (Log.ERROR, "ArchimedOpfExport.matchWith ()", "Error in matchWith () (returned false)", e);
    }
    return false;
  }
  
  @Override
	public void activate() {}
  
  public ArchimedOpfExportDialog getDialog (JFrame mother) {
    return new ArchimedOpfExportDialog (mother, this);
  }
  
  public ArchimedOpfExportDialog getDialog (JDialog mother) {
    return new ArchimedOpfExportDialog (mother, this);
  }
  
  @Override
  public File getExportFile() {
    // Requires setDirs to have been called, since this wraps the input dir.
    return new File(archimedInputDir);
  }

  @Override
  public String getReport () {
    return report.toString ();
  }
  
  /**
   * Setting main parameters.
   */
  public void setMainParams (String sceneName, int numberOfPixels, boolean toriticyEnabled, boolean withImages) {
    this.sceneName = sceneName;
    this.numberOfPixels = numberOfPixels;
    this.toriticyEnabled = toriticyEnabled;
    this.withImages = withImages;
  }
  
  public void setForceZ (boolean forcedZMaxEnabled, double forcedZMax) {
    this.forcedZMax = forcedZMax;
    this.forcedZMaxEnabled = forcedZMaxEnabled;
  }
  
  public void setLocation (double azimuth, double altitude, double latitude, double longitude) {
    this.azimuth = azimuth;
    this.altitude = altitude;
    this.latitude = latitude;
    this.longitude = longitude;
  }
  
  public void setSplitting (int iSplitting, int jSplitting, int kSplitting) {
    this.iSplitting = iSplitting;
    this.jSplitting = jSplitting;
    this.kSplitting = kSplitting;
  }
  
  public void setEdges (double edgeLeft, double edgeRight, double edgeUp, double edgeDown) {
    this.edgeLeft = edgeLeft;
    this.edgeRight = edgeRight;
    this.edgeUp = edgeUp;
    this.edgeDown = edgeDown;
  }
  
  public void setElements (Collection<SketchSceneElement> elements) {
    this.elements = elements;
  }
  
  public void setDirs (String archimedInputDir, String archimedOutputDir) {
    this.archimedInputDir = archimedInputDir;
    this.archimedOutputDir = archimedOutputDir;
  }
  
  public void setSuffixes (String attributeSuffix, String outputSuffix) {
    this.attributeSuffix = attributeSuffix;
    this.outputSuffix = outputSuffix;
  }
  
  public String traceParameters () {
    StringBuffer b = new StringBuffer ();
    b.append ("ArchimedOpfExport parameters:" + RC);
    b.append ("sceneName:       " + sceneName + RC);
    b.append ("numberOfPixels:  " + numberOfPixels + RC);
    b.append ("toriticyEnabled: " + toriticyEnabled + RC);
    b.append ("withImages:      " + withImages + RC);

    b.append ("forcedZMax:        " + forcedZMax + RC);
    b.append ("forcedZMaxEnabled: " + forcedZMaxEnabled + RC);
    
    b.append ("azimuth:   " + azimuth + RC);
    b.append ("altitude:  " + altitude + RC);
    b.append ("latitude:  " + latitude + RC);
    b.append ("longitude: " + longitude + RC);
    
    b.append ("iSplitting: " + iSplitting + RC);
    b.append ("jSplitting: " + jSplitting + RC);
    b.append ("kSplitting: " + kSplitting + RC);
    
    b.append ("edgeLeft:  " + edgeLeft + RC);
    b.append ("edgeRight: " + edgeRight + RC);
    b.append ("edgeUp:    " + edgeUp + RC);
    b.append ("edgeDown:  " + edgeDown + RC);

    b.append ("archimedInputDir:  " + archimedInputDir + RC);
    b.append ("archimedOutputDir: " + archimedOutputDir + RC);
    
    b.append ("attributeSuffix: " + attributeSuffix + RC);
    b.append ("outputSuffix:    " + outputSuffix + RC);

    return b.toString ();
  }
  
  /**
   * Core method called when clicking ok in the plot export dialog: copies the opf files to the input dir,
   * configures Archimed and runs MmrLauncher.
   */
  public int execute () {
    try {
      // Prepare the opf files copy
      FileCopier copier = new FileCopier ();
      copier.setOverwrite (false);
      
      // Aggregate the .opf entries to copy - log some informations
      if (elements == null) {
	        // When setElements was never called, every scene element with a .opf file is exported.
	        // The list is stored in the field, so later calls to execute reuse the same set.
	        elements = new ArrayList<SketchSceneElement> ();
	        for (SketchSceneElement e : scene.getElements ()) {
	          if (e instanceof FileElement && ((FileElement) e).getFile (".opf") != null) {
	            elements.add (e);
	          }
	        }
      }
      	
      for (SketchSceneElement element : elements) {
        // Every element must be a FileElement. Any other element throws here, and the catch below
        // turns that into a return of 1.
        FileElement fileElement = (FileElement) element;
        String f = fileElement.getFile (".opf");
        System.out.println ("ArchimedOpfExport element: " + element.getId () + " .opf file: " + f);
        
        Vertex3d[] rmm = element.getRelativeMinMax ();
        Vertex3d rmin = rmm[0];
        Vertex3d rmax = rmm[1];
        
        double[] xyz = element.getXYZ ();
        
        double z = xyz[2];
        
        copier.addEntry (f, archimedInputDir);
        
      }
      
      // Do copy the opf files to the input dir
      copier.execute ();
      report.append (copier.getReport ());
      
      int nbPlants = elements.size();
      int levelOfDetail = 2;
      int toricityOption = toriticyEnabled ? 1 : 0;
      
      // Fill in Archimed parameters
      {
	      DirectoryConfig dc = new DirectoryConfig ();
	      dc.setDefault (archimedInputDir);
	      dc.setImagePath (archimedOutputDir);
	      dc.setOutputPath (archimedOutputDir);
	
	      MmrConfig mc = new MmrConfig ();
	      mc.setImagePixels (numberOfPixels);
	      mc.setImageView (withImages);
	      mc.setToricity (toriticyEnabled);
	      mc.setPlotSplitting (iSplitting, jSplitting, kSplitting);
	      mc.setLatitude ((float) latitude);
	      
	      // Bounds of plot: we have to browse the elements to get it
	      double x0 = Double.MAX_VALUE;
	      double y0 = Double.MAX_VALUE;
	      double z0 = Double.MAX_VALUE;
	      double x1 = -Double.MAX_VALUE;
	      double y1 = -Double.MAX_VALUE;
	      double z1 = -Double.MAX_VALUE;
	      for (SketchSceneElement element : elements) {
	  			double x = SketchSceneElements.getX(element);
	  			double y = SketchSceneElements.getY(element);
	  			double z = SketchSceneElements.getZ(element);
	  			
	  			x0 = Math.min(x0, x);
	  			y0 = Math.min(y0, y);
	  			z0 = Math.min(z0, z);
	  			x1 = Math.max(x1, x);
	  			y1 = Math.max(y1, y);
	  			// The top of the box is the top of the highest plant (relative max, m).
	  			z1 = Math.max(z1, z + element.getRelativeMinMax()[1].z);
	  			
	        FileElement fileElement = (FileElement) element;
	        String name = new File(fileElement.getFile (".opf")).getName();
	  			
	  			// Only the third twist component is passed on as the twist. Incline is always 0
	  			// and scale is always 1.
	  			float twist = (float) element.getXYZTwist()[2];
	  			float incline = 0f;
	  			float scale = 1f;
	
	  			// The instance name is the bare file name, so two elements using .opf files with
	  			// the same name get the same instance name.
	  			String instanceName = name;
	        // Element positions are in metres and Archimed takes centimetres, so x = 2.5 m becomes
	        // 250 cm.
	        mc.addPlant (instanceName, name, new Point3f ((float) x * 100f, // convert m to cm
                (float) y * 100f, // convert m to cm
                (float) z * 100f), // convert m to cm
              twist, incline, scale);
	      }
	      
	      // Include edges in the plot box bounds
	      x0 = (x0 - edgeLeft) * 100d; // convert m to cm
	      y0 = (y0 - edgeDown) * 100d; // convert m to cm
	  		z0 = z0 * 100d; // convert m to cm
	  		x1 = (x1 + edgeRight) * 100d; // convert m to cm
	  		y1 = (y1 + edgeUp) * 100d; // convert m to cm
	  		z1 = z1 * 100d; // convert m to cm
	  		
	  		// Override z1 if needed
	  		if (forcedZMaxEnabled) {
	  			z1 = forcedZMax * 100d; // convert m to cm
	  		}
	  		
	  		System.out.println ("ArchimedOpfExport: plot limits including edges (cm): min: (" 
	  				+ x0 + " " + y0 + " " + z0 + ") max: (" + x1 + " " + y1 + " " + z1 + ")");
	  		mc.setPlotBox (new Point3d(x0, y0, z0), new Point3d(x1, y1, z1));
	  		
	  		mc.setAttributeSuffix (attributeSuffix);
	  		mc.setOutputSuffix (outputSuffix);
	      
        // Archimed configuration
        ArchimedConfig archimedCfg = ArchimedConfig.getInstance ();
        archimedCfg.setMmrConfig (mc);
        archimedCfg.setDirConfig (dc);
        archimedCfg.rootFrame = MainFrame.getInstance ();
        
        // Traces archimed cfg
        {
          report.append (RC);
          report.append ("Archimed Configuration:" + RC);
          report.append ("WorkingPath " + dc.getWorkingPath () + RC);
          report.append ("ImagePath   " + dc.getImagePath () + RC);
          report.append ("OutputPath   " + dc.getOutputPath () + RC);
        }
        
        // Start archimed
        report.append (RC);
        report.append ("launched MmrLauncher..." + RC);
        MmrLauncher l = new MmrLauncher (archimedCfg);
        // The report line after this one is appended only after run returns.
        l.run ();
        report.append ("MirLauncher done" + RC);
      }
  	  	
    } catch (Throwable e) {
      Log.println (Log.ERROR, "ArchimedOpfExport.execute ()", "Exception", e);
      return 1;
    }
    
    return 0; // ok
  }
  
  /**
   * Take a file name and insert a marker before extension (xyz.opf -> xyz.mmr.opf). Manages names without extension
   * (xyz -> xyz.mmr). Throws an Exception if given filename is null.
   */
  private String makeInstanceName (String name) throws Exception {
    String marker = "mmr";
    
    // Only the last dot counts, so "a.b.opf" becomes "a.b.mmr.opf". A name whose only dot is in a
    // directory part gets the marker there.
    int i = name.lastIndexOf (".");
    if (i == -1) {
      return name + "." + marker;
    }
    String prefix = name.substring (0, i);
    String suffix = name.substring (i);
    
    return prefix + "." + marker + suffix;
  }
  
}
