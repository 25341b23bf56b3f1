package jeeb.lib.dataseteditor.jfreechart;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;
import jeeb.lib.dataseteditor.jfreechart.datasetEditor.DatasetEditorPanelBaseUtils;

/**
 * The actions of the menus of the DatasetEditorFrame.
 */
public class DatasetEditorFrameEvents {

	private static final int SERIES_COUNT = 5;
	private static final int ITEM_COUNT = 30;

	private DatasetEditorFrameEvents() throws InstantiationException {
		throw InstantiationExceptions.classCantBeInstantiated();
	}

	/** Shows a new random series collection. */
	static void manageJMenuItemGenerateNewSeriesCollectionActionPerformed(DatasetEditorFrame frame) {
		frame.setSeries(DatasetEditorPanelBaseUtils.generateRandomXYSeriesCollection(SERIES_COUNT, ITEM_COUNT),
				"title", "Domain", "range", "range 2");
	}

	/** Shows a new random time series collection. */
	static void manageJMenuItemGenerateNewTimeSeriesCollectionActionPerformed(DatasetEditorFrame frame) {
		frame.setSeries(DatasetEditorPanelBaseUtils.generateRandomTimeSeriesCollection(SERIES_COUNT, ITEM_COUNT),
				"title", "Time", "range", "range 2");
	}

	/** Makes the values of the shown dataset editable or not, as the menu item is checked. */
	static void manageJCheckBoxMenuItemEditableActionPerformed(DatasetEditorFrame frame) {
		if (frame.panel != null) {
			frame.panel.setEditable(frame.getJCheckBoxMenuItemEditable().isSelected());
		}
	}

}
