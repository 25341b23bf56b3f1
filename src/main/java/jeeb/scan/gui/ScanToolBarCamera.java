/*
 * Snapshots a ScanToolBar view at construction: its angles, eye distance, the panel's zoom and the
 * point-of-view centre. restore writes these values back onto a handler and repaints its panel.
 */
package jeeb.scan.gui;

import jeeb.lib.sketch.gui.HandlerCamera;
import jeeb.lib.sketch.gui.Panel3DHandler;
import jeeb.lib.util.Vertex3d;

/**
 * Camera for ScanToolBar
 * 
 */
public class ScanToolBarCamera implements HandlerCamera {

	public double azimuth;

	public double elevation;

	public float eyeDistance;

	public float zoomFactor;

	public Vertex3d povCenter;

	/**
	 * create a ScanToolBarCamera
	 */
	public ScanToolBarCamera(ScanToolBar handler) {
		azimuth = handler.azimuth;
		elevation = handler.elevation;
		eyeDistance = handler.eyeDistance;
		zoomFactor = handler.panel3D.zoomFactor;
		povCenter = handler.panel3D.getPovCenter().copy();
	}

	@Override
	public void restore(Panel3DHandler handler) {
		// The handler must be a ScanToolBar; any other Panel3DHandler throws a ClassCastException
		// here.
		ScanToolBar h = (ScanToolBar) handler;

		h.azimuth = azimuth;
		h.elevation = elevation;
		h.eyeDistance = eyeDistance;
		h.panel3D.zoomFactor = zoomFactor;
		h.panel3D.setPovCenter(povCenter);
		h.panel3D.repaint();
		h.panel3D.repaint();

	}

}
