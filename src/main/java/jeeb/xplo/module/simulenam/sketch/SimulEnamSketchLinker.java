package jeeb.xplo.module.simulenam.sketch;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.archi.toolbar.ArchiToolbar;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.simulenam.model.SimulEnamInitialParameters;
import jeeb.xplo.module.simulenam.model.SimulEnamModel;
import jeeb.xplo.module.simulenam.model.SimulEnamScene;

/**
 * SimulEnamSketchLinker is the concrete sketch link for SimulEnam.
 * 
 * It loads the architecture of a SimulEnamScene into an ArchiModel (the
 * object that is used by the sketch graphic engine) and sets the clipping
 * planes of the 3D panel according to the scene parameters.
 * 
 * Changes made in the sketch are not sent back to the scene.
 */
public class SimulEnamSketchLinker 
		extends XploSketchLinker<SimulEnamScene, ArchiModel> {

	/**
	 * Set by init, which updateSketch calls only on its first call, so availableTypes is created
	 * once and kept across later updates.
	 */
	private boolean initialized;
	private Set<Type> availableTypes;
	private SimulEnamScene userScene;
	private SimulEnamModel userModel;
	private ArchiModel archiModel;

	
	// Constructor
	public SimulEnamSketchLinker (SimulEnamModel userModel) {
		this.userModel = userModel;
	}

	
	/**	Returns a Set with the Types available for creation of new Entities.
	 */
	@Override
	public Set<Type> getAvailableTypes () {
		return availableTypes;
	}
	
	
	/**
	 * Creates an empty set of available types; the facade is not used. Until the first
	 * updateSketch, getAvailableTypes returns null.
	 */
	private void init (SketchFacade facade) {
		availableTypes = new HashSet<Type> ();

		initialized = true;
	}

	
	/**	Updates the Sketch with the architecture of the given user scene
	 * 	and sets or unsets the clipping planes of the 3D panel.
	 */
	@Override
	public void updateSketch (SimulEnamScene userScene, ArchiModel archiModel) throws Exception {
		// Initialization waits for the first update because the facade only comes with the
		// ArchiModel passed in.
		if (!initialized) {init (archiModel.getFacade ());}

		archiModel.setSketchLinker (this, null);

		this.userScene = userScene;
		this.archiModel = archiModel;

		System.out.println ();
		System.out.println ("PaleoDent Linker - update Sketch");
		System.out.println ("PaleoDentScene...   "+userScene);
		System.out.println ("ArchiModel... "+archiModel);

		ArchiTree plant = userScene.getScene ();
		
		archiModel.setGeometryBuilder (null, null);

		// The selection is reset first, then the undo memory is cleared, so no undo entry is left
		// that points at the previous architecture.
		archiModel.getUndoManager ().undoableResetSelection (this);
		archiModel.getUndoManager ().clearMemory ();

		archiModel.initializeArchitecture (plant);
		
		
		SimulEnamInitialParameters p = userScene.getParam();

		// Two clipping planes, one row of four plane coefficients per plane in coef.
		if (p.getParam().clip) {
			double[][] coef = new double[2][4];
			Matrix4d rotx = new Matrix4d();
			rotx.setIdentity();
			// Angles are stored in degrees. planeX turns about the X axis and planeZ turns about
			// the Y axis.
			rotx.rotX((float) Math.toRadians(p.getParam().planeX));
			
			Matrix4d roty = new Matrix4d();
			roty.setIdentity();
			roty.rotY((float) Math.toRadians(p.getParam().planeZ));
			
			Vector3d h = new Vector3d(0,0,-p.getParam ().clipZ); 

			// transf = translation(h) * Rx * Ry, so a vector is turned by Ry first, then by Rx,
			// then translated.
			Matrix4d transf = new Matrix4d();
			transf.setIdentity();
			transf.setTranslation(h);
			
			transf.mul(rotx);
			transf.mul(roty);

			// Column 2 is the turned Z axis, used as the first plane's normal. The translation
			// sits in column 3 and does not enter the normal. With both angles 0 this gives (0, 0,
			// 1, 0).
			transf.getColumn(2, coef[0]);
			coef[0][3]= -p.getParam ().clipZ  * coef[0][2]+0.2;
			// For example, clipZ = 2 gives an offset of -1.5.
			coef[0][3]= -p.getParam ().clipZ + 0.5;
			
			// With qclip the second normal is turned a further -90 degrees about Y, so the two
			// planes are at right angles. Without qclip both planes share one normal line.
			if (p.getParam ().qclip) {
				roty.setIdentity();
				roty.rotY((float) Math.toRadians(p.getParam ().planeZ -90));
				transf.setIdentity();
				transf.setTranslation(h);
				transf.mul(rotx);
				transf.mul(roty);
			}
			
			// Second plane faces the opposite way
			transf.getColumn(2, coef[1]);
			coef[1][0]*=-1;
			coef[1][1]*=-1;
			coef[1][2]*=-1;

			coef[1][3]= p.getParam().clipZ * coef[0][2]+0.2;
			// For example, clipZ = 2 gives 2.5. Without qclip the planes sit where n.x = 1.5 and
			// n.x = 2.5, so they are always 1 unit apart whatever clipZ is.
			coef[1][3]= p.getParam().clipZ + 0.5;
			
			archiModel.getFacade().getPanel3D().setClippingPlanes(coef);
			
		}
		else {
			// Clearing here keeps planes from an earlier update with clip on from staying active.
			archiModel.getFacade().getPanel3D().unsetClippingPlanes();
		}
		// A failure here, such as a handler that is not an ArchiToolbar, is only printed and does
		// not stop the update, since the architecture is already loaded.
		try {
			((ArchiToolbar)archiModel.getFacade().getPanel3D().getHandler()).setAutoCenter(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateSketch (SimulEnamScene userScene, Collection userObjects, ArchiModel sketchModel)
			throws Exception {
		throw new Exception ("updateSketch (Collection userObjects, ArchiModel sketchModel) is not yet implemented in SFSketchLinker");
	}

	
	/**	Get collection of all updated objects in last update call
	 * 
	 * @see SketchLinker
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection getUpdatedUserObjects () {
		return new HashSet ();
	}

	
	/**	Get collection of all updated items in last update call
	 * 
	 * @see SketchLinker
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection getUpdatedItems () {
		return new HashSet ();
	}

	
	/**	Keeps the model of the event as the current ArchiModel.
	 * 
	 * @see SketchListener
	 */
	@Override
	public void sketchHappening (SketchEvent e) {
		// From here on, getSketchModel returns the model of the last event.
		archiModel = (ArchiModel) e.getModel ();
	}
	
	
	private void itemsAdded (ArchiModel archiModel, Set<Item> items) {}
	
	private void itemsRemoved (ArchiModel archiModel, Set<Item> items) {}
	
	private void itemsUpdated (ArchiModel archiModel, Set<Item> items) {}
	
	private void selectionChanged (ArchiModel archiModel, Set selectedItems, Set deselectedItems) {}

	/**	ArchiModel has been destroyed.
	 */
	@Override
	public void destroy () {}


	/**	User model.
	 */
	@Override
	public SimulEnamModel getUserModel () {
		return userModel;
	}

	/**	User scene.
	 */
	@Override
	public SimulEnamScene getUserScene () {
		return userScene;
	}

	/**	Sketch model
	 */
	@Override
	public ArchiModel getSketchModel () {
		return archiModel;
	}


}
