package jeeb.workspace.sunrapp.kernel;

import java.awt.Window;

import jeeb.lib.sketch.archi.kernel.ArchiFacade;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extraction.ChartView;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.util.Log;
import jeeb.workspace.sunrapp.gui.SunRAppSketcherManager;

/**
 * The facade for the GUI.
 */
@SuppressWarnings("serial")
public class SunRAppFacade extends ArchiFacade{
	/**
	 * Built on first request by getChartView and reused afterwards.
	 */
	private ChartView chartView;
	
	
	/**
	 * Constructor.
	 */
	public SunRAppFacade(Window topWindow) throws Exception {
		super(topWindow);
	}

	/**
	 * Initialize the chart view manager if not already done. Return the instance.
	 */
	public ChartView getChartView() {
		// A creation failure is logged and null is returned; chartView stays null, so the next
		// call tries again.
		try {
			if (chartView == null) {
				chartView = new ChartView((ArchiModel) model);
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "SketchFacade.getChartView ()", "Could not create chartView", e);
		}
		return chartView;
	}

	
	/**
	 * Initialize the scene sketcher manager. Return the instance.
	 * This is enough to really instantiate the sketcher.
	 */
	@Override
	public SketcherManager getSketcherManager() throws Exception {
		// Unlike getChartView, a creation failure is logged and then rethrown to the caller.
		try {
			if (sketchMan == null) {
				// Built once from the panel3D present at the first call, then reused.
				sketchMan = new SunRAppSketcherManager (panel3D);
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "SketchFacade.getSketcherManager ()", "Could not create SketcherManager", e);
			throw e;
		}

		return sketchMan;
	}
	
}
