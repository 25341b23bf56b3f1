/*
 * Extends ArchiFacade with lazily built Xplo views: a sketcher manager, a tree-table browser, a
 * geometry editor tab and a chart view. Each getter builds its object on the first call and caches
 * it in a field, so later calls return that same instance. A failure to build the sketcher manager
 * is logged and rethrown. For the other three, the failure is logged and the getter returns null;
 * the next call tries again.
 */
package jeeb.xplo.kernel;

import java.awt.Window;

import jeeb.lib.sketch.archi.kernel.ArchiFacade;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extraction.ChartView;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.util.Log;
import jeeb.xplo.gui.XploSketcherManager;
import jeeb.xplo.gui.editor.GeometryEditorTab;
import jeeb.xplo.gui.view.browser.ArchiTreeTableView;

public class XploFacade extends ArchiFacade {

	private ArchiTreeTableView archiTreeTableView;
	private GeometryEditorTab editorTab;
	private ChartView chartView;
	
	public XploFacade(Window topWindow) throws Exception {
		super(topWindow);
	}

	@Override
	public SketcherManager getSketcherManager() throws Exception {

		try {
			if (sketchMan == null) {
				// Built on the inherited panel3D, so the 3D panel must exist before the first
				// call.
				sketchMan = new XploSketcherManager(panel3D);
			}

		} catch (Exception e) {
			Log.println(Log.ERROR, "SketchFacade.getSketcherManager ()",
					"Could not create SketcherManager", e);
			// Rethrown so the caller cannot go on without a sketcher manager.
			throw e;
		}
		return sketchMan;
	}
	

	
	/**
	 * Return the current TreeTableView, create one if it does not exist. Only
	 * one can exist for the facade.
	 */
	public ArchiTreeTableView getTreeTableView() {
		try {
			if (archiTreeTableView == null) {
				// If the model is not an ArchiModel, the cast fails and the failure is logged. The
				// field stays null, so null is returned.
				archiTreeTableView = new ArchiTreeTableView((ArchiModel) model,true);
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "SketchFacade.getTreeView ()",
					"Could not create TreeView", e);
		}
		return archiTreeTableView;
	}
	
	
	public GeometryEditorTab getGeometryEditorTab() {
		try {
			if (editorTab == null) {
				// Unlike the other two views, this one takes the model without a cast, plus the 3D
				// panel.
				editorTab = new GeometryEditorTab(model, this.getPanel3D());
			}
		} catch (final Exception e) {
			Log.println(Log.ERROR, "SketchFacade.getEditorTab ()",
					"Could not create EditorTab", e);
		}
		return editorTab;
	}
	
	
	/**
	 * Return the current ChartView, create one if it does not exist. Only one
	 * can exist for the facade.
	 */
	public ChartView getChartView() {
		try {
			if (chartView == null) {
				chartView = new ChartView((ArchiModel) model);
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "SketchFacade.getChartView ()",
					"Could not create chartView", e);
		}
		return chartView;
	}

}
