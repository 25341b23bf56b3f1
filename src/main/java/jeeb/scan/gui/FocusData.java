/*
 * Holds one saved focus step: the camera, the displayed scan, and the focus centre and radius.
 * FrontEnd.focus pushes it before replacing a stackable focus, and unfocus pops it to restore that
 * view.
 */
package jeeb.scan.gui;

import javax.vecmath.Point3f;

import jeeb.lib.sketch.gui.HandlerCamera;
import jeeb.scan.app.Scan;

public class FocusData {

	private HandlerCamera camera;
	private Scan scan;
	private Point3f focusCenter;
	private float focusRadius;

	public FocusData (HandlerCamera camera, Scan scan, Point3f focusCenter, float focusRadius) {
		this.camera = camera;
		this.scan = scan;
		this.focusCenter = focusCenter;
		this.focusRadius = focusRadius;
	}

	public HandlerCamera getCamera() {
		return camera;
	}

	public Scan getScan() {
		return scan;
	}

	public Point3f getFocusCenter() {
		return focusCenter;
	}

	public float getFocusRadius() {
		return focusRadius;
	}
	
}
