package jeeb.simeo.module.amapsim.model;

import capsis.kernel.AbstractSettings;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Settings;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Vertex3d;

/**
 * This class contains all settings necessary to create a new project in this module.
 */
public class SimInitialParameters extends AbstractSettings implements InitialParameters, Serializable {

	// settings
	public boolean initBareSoil;
	public double initXExtension;
	public double initYExtension;
	public String initFileName;
  
	public TicketDispenser treeIds = new TicketDispenser();
	/**
	 * Each instance gets its own directory named amapsim plus System.nanoTime() with no separator,
	 * e.g. amapsim123456789.
	 */
	public String outputDir = Settings.getProperty("simeo.simulation.files", "")+File.separator+
			"amapsim" + Long.toString(System.nanoTime());

	public boolean gasppCreatesLig;
	public boolean gasppCreatesMtg;
	public boolean gasppCreatesOpf;
	
	// private to maintain the model initial state
	private SimScene initialScene;

  	/**
  	 * Creates only the last directory level. A failed mkdir is not detected here.
  	 */
  	public SimInitialParameters () {
    	// Update of settings done by SimInitialDialog
		new File (outputDir).mkdir ();
		System.out.println ("SimInitialParameters outputDir"+outputDir);
	}
  	
  	public TicketDispenser getTreeIds () {
  		return treeIds;
  	}
  	
	/**
	 * Builds a flat bare soil scene; file loading is not available.
	 */
	public void buildInitScene (GModel model) throws Exception {
		// A flat rectangle anchored at the origin, listed counter-clockwise: for 100 x 50 the
		// corners are (0,0), (100,0), (100,50) and (0,50), all at altitude 0.
		if (initBareSoil) {
			double altitude = 0;
			double x0 = 0;
			double y0 = 0;
			double x1 = x0 + initXExtension; 
			double y1 = y0 + initYExtension;
			List<Vertex3d> vertices = new ArrayList<Vertex3d> ();
			vertices.add (new Vertex3d (x0, y0, altitude));
			vertices.add (new Vertex3d (x1, y0, altitude));
			vertices.add (new Vertex3d (x1, y1, altitude));
			vertices.add (new Vertex3d (x0, y1, altitude));
//			- Set scene initial properties
			initialScene = new SimScene (0, outputDir, ((SimModel) model).getDirMap (), treeIds);// 0 year
//			- Set scene terrain
			initialScene.setTerrainVertices (vertices);
			initialScene.setAltitude (altitude);
		} else {
			throw new Exception ("File loading is not yet available...");
		}
	}

  	
  	/**
  	 * Returns null until buildInitScene has succeeded in bare soil mode.
  	 */
  	public GScene getInitScene () {
  		return this.initialScene;
  	}
  	
}
