package jeeb.simeo.module.digiplante01.model;

import capsis.kernel.AbstractSettings;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Log;
import jeeb.lib.util.Vertex3d;

/**
 * Initial parameters for a Dig01 model, are used to create
 * an initial scene (init phase) and to create a Dig01InitialDialog.
 */
public class Dig01InitialParameters extends AbstractSettings
		implements InitialParameters, Serializable {
	
	private Dig01Scene initialScene;
	
	// Used by the dialog
	// True: an initial scene will be created with a rectangle, which
	// vertices are (0, 0), (initXExtension, 0), (initXExtension, initYExtension),
	// (0, initYExtension).
	public boolean initBareSoil;
	public double initXExtension;
	public double initYExtension;
	public String initFileName;
	
	
	@Override
	public void buildInitScene (GModel m) throws Exception {
		// With bare soil, initFileName is ignored and the scene has terrain but no plants.
		if (initBareSoil) {
			
			double altitude = 0;
			double x0 = 0d, y0 = 0d;
			// For example, extensions 100 and 50 give the corners (0, 0), (100, 0), (100, 50) and
			// (0, 50).
			double x1 = x0 + initXExtension, y1 = y0 + initYExtension;
			
			List<Vertex3d> vertices = new ArrayList<Vertex3d> ();
			vertices.add (new Vertex3d (x0, y0, altitude));
			vertices.add (new Vertex3d (x1, y0, altitude));
			vertices.add (new Vertex3d (x1, y1, altitude));
			vertices.add (new Vertex3d (x0, y1, altitude));
			
			initialScene = new Dig01Scene ();
			initialScene.setTerrainVertices (vertices);
			initialScene.setAltitude (altitude);
			
		} else {
			// The XY format is tried first. The file is read as a Digiplante export file only if
			// that attempt throws.
			try {
				initialScene = ((Dig01Model) m).loadInitialScene (initFileName);
				
			} catch (Exception e) {
				// Try the Digiplante export format
				try {
					initialScene = ((Dig01Model) m).loadDigiplanteExportFile (initFileName);
				
				} catch (Exception e2) {
					// Not understood as a Digiplante export file either
					// throw e from loadInitialScene () above
					Log.println (Log.ERROR, "Dig01InitialDialog.okAction ()",
							"could not load inventory file", e);
					throw e;
				}
			}
			
		}
	}
	
	
	@Override
	public GScene getInitScene () {return initialScene;}

}
