package jeeb.scan.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Stack;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.SelectionManager;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.util.Alert;
import jeeb.lib.util.BBox3d;
import jeeb.lib.util.Log;
import jeeb.lib.util.Vertex3d;
import jeeb.scan.app.Scan;
import jeeb.scan.app.ScanAddInfo;
import jeeb.scan.gui.command.CenterOnSelectionAction;

/**
 * Class that represents an implementation of the front-end.
 */
public class FrontEnd implements ActionListener, SketchListener, SketchController {

	private MainFrame mainFrame;

	// Sketch
	private ScanModel scanModel;
	private Panel3D panel3D;
	private SketcherManager sketchMan;
	private SelectionManager selMan;
	private Stack <FocusData> focusStack;
	private Point3f focusCenter;
	private float focusRadius;
	private boolean focusStackable;
	private BBox3d focusBbox;

	// full Scan
	private Scan fullScan;
	
	// Default maximum scan size
	public static int scanSizeLimit = 200000;
	
	//
	// Constructors.
	//

	/**
	 * Constructor.
	 * 
	 * @param mainFrame
	 *            frame.
	 */
	public FrontEnd(MainFrame mainFrame) {
		
		// Frame
		this.mainFrame = mainFrame;
		
		// A failed init is only alerted, so the panel and model fields may stay null.
		try {
			init();
		} catch (Exception e) {
			Alert.print("FrontEnd: could not init the 3D Viewer", e);
		}
	}

	private void init() throws Exception {
		
		
		ScanFacade facade = new ScanFacade(this.mainFrame);
		facade.addStatusListener(this);
		this.scanModel = facade.getSketchModel();
		this.scanModel.addSketchListener(this);
		this.scanModel.setEditable(this, true);
		this.scanModel.addItems(this, new ScanAddInfo(Scan.DEFAULT_SCAN));

		// Panel to interact with the model
		this.panel3D = facade.getPanel3D();
		panel3D.setWeightEnabled (false);
		panel3D.setZoomFactor(1f);
		panel3D.setBufferSize (100000);
		panel3D.setOrtho(true);
		// Focus and FrontEnd both cast the handler back to ScanToolBar.
		this.panel3D.setHandler(new ScanToolBar(this.panel3D));

		this.sketchMan = facade.getSketcherManager();
		
		this.focusStack = new Stack<FocusData>();
		
	}

	/**
	 * @return the mainFrame
	 */
	public MainFrame getMainFrame() {
		return this.mainFrame;
	}

	public void clearModel() {
		scanModel.clearModel(this);
	}
	public SketcherManager getSketcherhManager() {
		return sketchMan;
	}
	
	/**
	 * Sets the full Scan of the model.
	 * 
	 * @param scan
	 */
	public void setFullScan (Scan scan) {
		fullScan = scan;
		setSizeLimit(scanSizeLimit);
		// A new full scan drops the focus and all focus history.
		focusCenter = null;
		clearFocusStack();
	}

	/**
	 * Resets the camera.
	 * 
	 * @param frame
	 */
	public void resetView(MainFrame frame) {
		CenterOnSelectionAction command = new CenterOnSelectionAction(frame);
		command.execute();
	}


	/**
	 * Limits the size of the display in the 3D Viewer to "sizeLimit" points.
	 * 
	 * @param sizeLimit
	 * @return the number of points shown
	 */
	public int setSizeLimit(int sizeLimit) {
		try {
			// Throws if fullScan is null; the error is alerted and 0 returned.
			Scan scan = fullScan.getSubScan(sizeLimit);
			scanModel.clearScan();
			scanModel.addItems(this, new ScanAddInfo(scan));
			
			return scan.size();
		} catch (Exception e) {
			Alert.print("Could not show the Scan with these configuration, sizeLimit: " + sizeLimit + ", " + e.toString(), e);
			return 0;
		}
	}

	/**
	 * Changes the focus radius while keeping the focus centre fixed. Keeps the scan size limit.
	 * 
	 * @param ratio
	 *            the ratio to multiply the current radius with
	 */
	public void changeFocusRadius(float ratio) {
		// Does nothing unless a focus is active.
		if (focusCenter == null)
			return;
		// A ratio of zero or below is ignored; for example, ratio 2 turns radius 3 into 6.
		if (ratio <= 0)
			return;
		focus(focusCenter, focusRadius * ratio, false);
	}

	/**
	 * Changes the focus centre keeping the focus radius fixed. Keeps the scan size limit.
	 * 
	 * @param newCenter
	 *            the new centre point
	 */
	public void changeFocusCenter(Point3f newCenter) {
		if (focusCenter == null)
			return;
		focus(newCenter, focusRadius, false);
	}

	/**
	 * Moves the focus point to the centre of the bounding box of the selection
	 */
	public void centerFocusOnSelection() {
		Collection <Item> selection = scanModel.getSelection();
		if (selection == null || selection.isEmpty())
			return;
		BBox3d bbox = new BBox3d();

		for (Item i : selection) {
			// get min and max vertices in the selection Boxes
			Vertex3d min = i.getMin();
			Vertex3d max = i.getMax();
			// A failure on any item aborts the operation without changing the focus.
			try { 
				// Compute the globally min and max values given all the selection boxes
				Point3d inf = new Point3d(min.x, min.y, min.z);
				Point3d sup = new Point3d(max.x, max.y, max.z);

				bbox.update(inf);
				bbox.update(sup);
			}
			catch (Exception e) {
				Log.println(Log.ERROR, "FrontEnd.centerFocusOnSelection ()", "Error", e);
				return;
			}
		}
		
		// compute the center
		float xc = (float) (bbox.getMin().x + bbox.getMax().x) / 2;
		float yc = (float) (bbox.getMin().y + bbox.getMax().y) / 2;
		float zc = (float) (bbox.getMin().z + bbox.getMax().z) / 2;

		// change the focus center and recompute the points
		changeFocusCenter(new Point3f(xc, yc, zc));
	}

	/**
	 * Replays the current focus, keeping its stackable state.
	 */
	public void replayCurrentFocus() {
		if (focusCenter != null) {
			// Saves the flag because focus overwrites it with false.
			boolean memo = focusStackable;
			focusStackable = false;
			focus(focusCenter, focusRadius, false);
			focusStackable = memo;
		}
	}

	/**
	 * Returns the number of points after focusing on the circular area corresponding to center and radius.
	 * 
	 * @param center
	 *            of the circle to be focused on.
	 * @param radius
	 *            of the circle to be focused on.
	 * @param stackable
	 *            true if you store the focusData in case of zoom out, or false if the focusData is temporary
	 * @return the size of the returned subscan
	 */
	public int focus(Point3f center, float radius, boolean stackable) {
		
		BBox3d ffbox;
		
		try {
			// The previous focus is saved only if it was stackable. Temporary changes of radius or
			// centre replace the current view without adding history.
			if (focusStackable && focusCenter != null)
				focusStack.push (new FocusData (this.panel3D.getHandler().getCamera(), scanModel.getScan(), focusCenter, focusRadius));
			// set parameters
			focusCenter = center;
			focusRadius = radius;
			focusStackable = stackable;
			// The sub-scan is first cut to the sphere around the centre, then capped to
			// scanSizeLimit points.
			Scan subScan = fullScan.getSubScan(center, radius);

			subScan = subScan.getSubScan(scanSizeLimit);
			scanModel.addItems(this, new ScanAddInfo(subScan));

			// set the camera position
			ScanToolBarCamera camera = new ScanToolBarCamera((ScanToolBar) this.panel3D.getHandler());
			camera.zoomFactor = 1f;
			camera.povCenter.x = center.x;
			camera.povCenter.y = center.y;
			camera.povCenter.z = center.z;
			// The eye distance equals the radius, and unfocus rebuilds the focus box from it when
			// restoring.
			camera.eyeDistance = radius;

			ffbox = computeFocusBBox(center.x, center.y, center.z, radius);
			focusBbox = ffbox;
			panel3D.getHandler().setCamera(camera); 

			panel3D.updateNow();
			return subScan.size();
		}
		catch (Exception e) {
			Log.println(Log.ERROR, "FrontEnd.focus ()", "Could not focus in the fullScan with these configuration, center: " + center + " radius: " + radius, e);
			Alert.print("Could not focus in the fullScan with these configuration, center: " + center + " radius: " + radius + ", " + e.toString(), e);
			// The focus fields are already overwritten when a later step fails, and the return
			// value 0 signals the failure.
			return 0;
		}
	}

	public void unfocus() {
		// With no history, reloads the capped full scan and centres the camera on its bounding
		// box.
		if (focusStack.isEmpty()) {
			setFullScan (fullScan);
			
			// set the camera position
			ScanToolBar handler = (ScanToolBar) panel3D.getHandler();
			
			ScanToolBarCamera camera = new ScanToolBarCamera(handler);
			camera.zoomFactor = 1f;
			Point3d bbCenter = scanModel.getScan().getBbox().getCenter();
			camera.povCenter.x = bbCenter.x;
			camera.povCenter.y = bbCenter.y;
			camera.povCenter.z = bbCenter.z;
			BBox3d bbox = scanModel.getScan().getBbox();
			float distance = (float) (bbox.getMax().z - bbox.getMin().z);
			// Half the z extent of the scan; for example, z from 2 to 10 gives 4.
			camera.eyeDistance = distance / 2;

			handler.setCamera(camera);
			panel3D.updateNow();

			focusCenter = null;
			focusRadius = 0;
			focusStackable = false;
			focusBbox = null;
			return;
		}
		else {
			// A restored step was stackable when it was saved.
			FocusData data = focusStack.pop();
			focusStackable = true;
			
			// set parameters
			focusCenter = data.getFocusCenter();
			focusRadius = data.getFocusRadius();

			try {
				scanModel.addItems(this, new ScanAddInfo(data.getScan()));
				// Assumes the saved camera is a ScanToolBarCamera, as focus stores one.
				ScanToolBarCamera cam = (ScanToolBarCamera) data.getCamera();
				panel3D.getHandler().setCamera(data.getCamera());
				
				BBox3d ffbox;

				ffbox = computeFocusBBox((float) cam.povCenter.x, (float) cam.povCenter.y, (float) cam.povCenter.z,
						cam.eyeDistance);
				focusBbox = ffbox;
			}
			catch (Exception e) {
				Alert.print("Could not show the previous Scan " + e.toString());
			}		
		}
	}
	public BBox3d getFocusBBox() {
		// With no focus set, falls back to the whole scan's box.
		return focusBbox != null ? focusBbox : scanModel.getScan().getBbox();
	}
	private BBox3d computeFocusBBox(float centerX, float centerY, float centerZ, float radius) {
		float radiusExtended = radius;
		Point3d focusBboxMin;
		Point3d focusBboxMax;

		focusBboxMin = new Point3d();
		focusBboxMax = new Point3d();
		// Builds an axis-aligned cube of side 2*radius; for example, centre (0,0,0) and radius 5
		// give (-5,-5,-5) to (5,5,5).
		focusBboxMin.set(centerX - radiusExtended, centerY - radiusExtended, centerZ - radiusExtended);
		focusBboxMax.set(centerX + radiusExtended, centerY + radiusExtended, centerZ + radiusExtended);
		
		return new BBox3d (focusBboxMin, focusBboxMax);
	}

	public void clearFocusStack() {
		this.focusStack.clear();
	}

	/**
	 * Returns true if the scan is focused on a sub area, false if it is showing the full scan.
	 * 
	 * @return true if the scan is focused on a sub area, false if it is showing the full scan.
	 */
	public boolean isFocused() {
		// True when a focus centre is set or history exists.
		if (focusCenter != null || (focusStack != null && !focusStack.isEmpty()))
			return true;
		else
			return false;
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {

	}

	@Override
	public void sketchHappening(SketchEvent event) {
	}

	/**
	 * @return the panel3D
	 */
	public Panel3D getPanel3D() {
		return this.panel3D;
	}

	/**
	 * @return the scanModel
	 */
	public ScanModel getScanModel() {
		return this.scanModel;
	}

	/**
	 * @return the fullScan
	 */
	public Scan getFullScan() {
		return fullScan;
	}

}
