/*
 * Masks every vertex and edge item of the scan model's topology that is not currently selected. It
 * listens to the model's sketch events and is enabled only while the selection is non-null and
 * non-empty. After masking, it pushes the masked items back through updateItems and re-sends the
 * current selection to the model.
 */
package jeeb.scan.gui.command;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanModel;

public class HideUnselectedAction extends AbstractAction implements Action, SketchListener, SketchController {
	static {
		IconLoader.addPath("jeeb/scan/image");
	}
	/**
	 * Resolved once when the class loads, so the label keeps the translation in effect at that
	 * moment.
	 */
	private static String name = Translator.swap("HideUnselectedAction.hideUnselected");

	private MainFrame frame;
	private ScanModel scanModel;

	public HideUnselectedAction(MainFrame frame) {
		super(name);
		this.frame = frame;
		scanModel = frame.getFrontEnd().getScanModel();
		scanModel.addSketchListener(this);
		// Sets the enabled state from the selection as it is now; later changes arrive through
		// sketchHappening.
		synchro();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// A set keeps a single entry per item, and removing the selection leaves only unselected
		// items: 10 vertices and 9 edges with 3 selected gives 16 masked items.
		Set<Item> unselected = new HashSet<Item>();
		unselected.addAll(scanModel.getTopology().getVertexItems());
		unselected.addAll(scanModel.getTopology().getEdgeItems());
		unselected.removeAll(scanModel.getSelection());
		scanModel.addMask(unselected);
		try {
			scanModel.updateItems(this, unselected);
			// Passes null as the second argument and the unchanged current selection as the third.
			scanModel.changeSelection(this, null, scanModel.getSelection());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void sketchHappening(SketchEvent e) {
		// Other event types leave the enabled state as it is.
		if (e.getType().equals("selection.changed")) {
			synchro();
		}
	}

	private void synchro() {
		boolean emptySelection = (scanModel.getSelection() == null || scanModel.getSelection().isEmpty());
		if (!emptySelection) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
}
