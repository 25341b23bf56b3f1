package jeeb.simeo.module.edito.model;

import capsis.kernel.AbstractSettings;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Log;
import jeeb.lib.util.Notifiable;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Vertex2d;
import jeeb.lib.util.Vertex3d;
import jeeb.lib.util.heightmap.HeightMap;
import jeeb.simeo.gui.command.PaveGround;
import jeeb.simeo.module.edito.gui.EditoRelay;

/**
 * The Edito initial parameters.
 * 
 */
public class EditoInitialParameters extends AbstractSettings implements
		InitialParameters, Serializable {

	private EditoScene initialScene;
	
	public double initXExtension = 50;
	public double initYExtension = 50;

	// Keeps track of mockup ids with a ticket dispenser
	public TicketDispenser mockupIds;

	public boolean editoOverwriteMode; // this flag is set by a call to setEditoOverwriteMode ()
	public EditoCache defaultCache; // defaultCache is a EditoOverwriteCache or a EditoCopyCache depending on overwriteMode

	// Initial scene with a bare soil, or loaded from an ops file
	public boolean initBareSoil;
	public String opsFileName;
	
	// For bare soil option: 
	public boolean flatPlane;
	public boolean slope;
	public double slopeAzimut;
	public double slopeElevation;
	public boolean heightMapOption;
	public double heightMapZMin;
	public double heightMapZMax;
	public String heightMapFileName;
	
	public boolean paveGround;
	public double cobblestoneXSize_cm = 100;
	public double cobblestoneYSize_cm = 100;
	
	// Max mesh points by mockup
	public int maxMeshPointsPerMockup = 5000;

	/**
	 * Constructor.
	 */
	public EditoInitialParameters() {
		// False unless setEditoOverwriteMode is called, which must happen before buildInitScene,
		// where the cache kind is chosen.
		editoOverwriteMode = false;
		mockupIds = new TicketDispenser();
	}

	public void setEditoOverwriteMode () throws Exception {
		editoOverwriteMode = true;
	}

	/**
	 * Builds the initial scene: a bare soil terrain (flat plane, slope or
	 * height map) or a scene loaded from the ops file, then paves the ground
	 * if requested.
	 */
	@Override
	public void buildInitScene(GModel model) throws Exception {
		try {
			System.out.println("EditoInitialParameters buildInitScene ()...");
			System.out.println("  initXExtension: " + initXExtension);
			System.out.println("  initYExtension: " + initYExtension);

			// The cache kind is fixed here, so a later change of editoOverwriteMode does not
			// replace it.
			if (editoOverwriteMode) {
				defaultCache = new EditoOverwriteCache ();
			} else {
				defaultCache = new EditoCopyCache ();
			}
			
			List<Vertex3d> vertices = null;
			if (initBareSoil) {
				// Overwrite mode works only on a scene loaded from an ops file.
				if (editoOverwriteMode)
					throw new Exception ("Edito overwrite mode needs an ops file at construction time");
				

				double height = 0;
				
				// Extension of the terrain: initXExtension initYExtension
				// The origin is set at 0,0
				double x0 = 0;
				double y0 = 0;
				double x1 = x0 + initXExtension;
				double y1 = y0 + initYExtension;

				// The four corners go around the rectangle. With the default 50 x 50 extension
				// they are (0,0), (50,0), (50,50), (0,50), all at Z 0.
				vertices = new ArrayList<>();
				vertices.add(new Vertex3d(x0, y0, height));
				vertices.add(new Vertex3d(x1, y0, height));
				vertices.add(new Vertex3d(x1, y1, height));
				vertices.add(new Vertex3d(x0, y1, height));

				// Init the scene
				initialScene = new EditoScene(0, this, mockupIds, maxMeshPointsPerMockup);
				initialScene.setTerrainVertices(vertices);

				// Every height map starts at the origin corner and spans the full extension.
				Vertex3d v0 = new Vertex3d(x0, y0, height);
				double xSize = initXExtension;
				double ySize = initYExtension;
				
				if (flatPlane) {
					HeightMap hm = new HeightMap(v0, height, xSize, ySize);
					initialScene.setHeightMap(hm);
					
					System.out.println ("  flatPlane...");
					System.out.println("  initXExtension: " + initXExtension);
					System.out.println("  initYExtension: " + initYExtension);
					System.out.println ("  initialScene.getXSize (): " + initialScene.getXSize ());
					System.out.println ("  initialScene.getYSize (): " + initialScene.getYSize ());
					System.out.println ("EditoIP flatPane HeightMap: " + hm);
					
				} else if (slope) {
					HeightMap hm = new HeightMap(v0, slopeAzimut, slopeElevation, xSize, ySize);
					
					// We should shift the terrain Z to have its lower corner at Z=0
					double minZ = Double.MAX_VALUE;
					// Only the four corners are sampled. If their Z values run from -3 to 2, the
					// map moves up by 3 so they run from 0 to 5.
					for (Vertex3d v : vertices) {
						minZ = Math.min (minZ, hm.getZ (v.x, v.y));
					}

					// moving the whole height map by minZ should align it to Z=0
					hm.move (0, 0, - minZ);
					
					initialScene.setHeightMap(hm);

					System.out.println ("EditoIP slope HeightMap: " + hm);

				} else {
					System.out.println ("EditoIP v0: " + v0);
					System.out.println ("EditoIP heightMapZMin: " + heightMapZMin);
					System.out.println ("EditoIP heightMapZMax: " + heightMapZMax);
					System.out.println ("EditoIP heightMapFileName: " + heightMapFileName);
					System.out.println ("EditoIP xSize: " + xSize);
					System.out.println ("EditoIP ySize: " + ySize);
					
					// The map comes from the file, between heightMapZMin and heightMapZMax.
					HeightMap hm = new HeightMap(v0, heightMapZMin, heightMapZMax, heightMapFileName, xSize, ySize);
					initialScene.setHeightMap(hm);
				}

			} else {
				try {
					// Build a default scene from the default ops file
					initialScene = ((EditoModel) model).loadOpsScene(this,
							opsFileName);
					
				} catch (Exception e) {
					Log.println(Log.ERROR, "EditoInitialParameters.buildInitScene ()", "could not load the ops scene file: " + opsFileName, e);
					throw e;
				}
				
			}
			
			// Pavement
			if (paveGround) {
				try {
					Vertex2d absMin_m = new Vertex2d (initialScene.getOrigin ().x, initialScene.getOrigin ().y);
					Vertex2d absMax_m = new Vertex2d (
							initialScene.getOrigin ().x + initialScene.getXSize (),
							initialScene.getOrigin ().y + initialScene.getYSize ());
					
					Color cobblestoneColor = new Color (169, 174, 249);
					
					// Cobblestone sizes are in centimetres, while the bounds are in metres.
					EditoMockup pavement = PaveGround.makePavement (initialScene, absMin_m, absMax_m, cobblestoneXSize_cm, cobblestoneYSize_cm, cobblestoneColor);
					
					// Init caller and callerRequest for addMockup
					Notifiable caller = null;
					Object callerRequest = null;
					
					// The relay must be an EditoRelay. Its sketch linker gets the pavement as the
					// request when the pavement is added.
					caller = ((EditoRelay) (model.getRelay ())).getSketchLinker ();
					callerRequest = pavement;
					
					// Add the pavement to the scene, the sketch linker is notified
					initialScene.addMockup (pavement, caller, callerRequest);
					
					
				} catch (Exception e) {
					// A pavement failure is only logged, so the scene is still built without it.
					Log.println(Log.ERROR, "EditoInitialParameters.buildInitScene ()", "Could not build a pavement", e);
				}
			}
			return;
			
		} catch (Exception e) {
			Log.println(Log.ERROR, "EditoInitialParameters.buildInitScene ()",
					"Exception", e);
			throw e;
		}
	}


	@Override
	public GScene getInitScene() {
		return initialScene;
	}
	
	public TicketDispenser getMockupIds () {
		return mockupIds;
	}

	public boolean isEditoOverwriteMode() {
		return editoOverwriteMode;
	}

	

}
