package jeeb.lib.dataseteditor.jfreechart;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;

/**
 * Puts the dataset editor panel of a DatasetEditorFrame in its content pane, and removes it.
 */
public class DatasetEditorFrameUtils {

	private DatasetEditorFrameUtils() throws InstantiationException {
		throw InstantiationExceptions.classCantBeInstantiated();
	}

	/** Removes the shown panel and releases it. */
	static void purgeJContentPane(DatasetEditorFrame frame) throws Throwable {
		frame.getJContentPane().removeAll();
		if (frame.panel != null) {
			frame.panel.finalize();
		}
	}

	/** Shows the panel of the frame, editable as the Edit menu says. */
	static void initializeJContentPane(DatasetEditorFrame frame) {
		frame.panel.setEditable(frame.getJCheckBoxMenuItemEditable().isSelected());
		frame.getJContentPane().add(frame.panel);
		frame.getJContentPane().revalidate();
		frame.getJContentPane().repaint();
	}

}
