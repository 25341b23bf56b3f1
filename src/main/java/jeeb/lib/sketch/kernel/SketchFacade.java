package jeeb.lib.sketch.kernel;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.SelectionManager;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.util.Log;

/**
 * Entry point of the sketch library for an application: it holds the SketchModel (made by the
 * subclass in its constructor) and makes on first request the views on it: the 3D panel, the
 * sketcher manager and the selection manager.
 */
public abstract class SketchFacade {

	protected Window topWindow;

	protected SketchModel model;

	protected Panel3D panel3D;

	protected SketcherManager sketchMan;

	protected SelectionManager selMan;

	/** Told of the status messages of the facade's views. */
	protected List<ActionListener> statusListeners;

	public SketchFacade(Window topWindow) throws Exception {
		this.topWindow = topWindow;
		statusListeners = new ArrayList<ActionListener>();
	}

	public Window getTopWindow() {
		return topWindow;
	}

	public SketchModel getSketchModel() {
		return model;
	}

	public void addStatusListener(ActionListener l) {
		statusListeners.add(l);
	}

	/** Returns the 3D view of the model, made on first call. */
	public Panel3D getPanel3D() throws Exception {
		try {
			if (panel3D == null) {
				panel3D = new Panel3D(model);
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "SketchFacade.getPanel3D ()", "Could not create Panel3D", e);
			throw e;
		}
		return panel3D;
	}

	/** Returns the sketcher manager of the 3D view, made on first call. */
	public SketcherManager getSketcherManager() throws Exception {
		try {
			if (sketchMan == null) {
				sketchMan = new SketcherManager(getPanel3D());
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "SketchFacade.getSketcherManager ()",
					"Could not create SketcherManager", e);
			throw e;
		}
		return sketchMan;
	}

	/** Returns the inspector of the selection, made on first call. */
	public SelectionManager getSelectionManager() {
		if (selMan == null) {
			selMan = new SelectionManager(model);
		}
		return selMan;
	}

}
