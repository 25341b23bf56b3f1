package jeeb.lib.sketch.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.Translator;
import jeeb.lib.util.inspector2.AmapInspectorPanel;

/**
 * The inspector of the selection of a SketchModel: shows the selected item (or the list of the
 * selected items) and follows the selection changes.
 */
public class SelectionManager extends JPanel implements SketchListener {

	private SketchModel model;
	private AmapInspectorPanel inspector;

	public SelectionManager(SketchModel model) {
		super(new BorderLayout());
		this.model = model;
		inspector = new AmapInspectorPanel(null);
		add(inspector, BorderLayout.CENTER);
		if (model != null) {
			model.addSketchListener(this);
		}
	}

	@Override
	public String getName() {
		return Translator.swap("SelectionManager");
	}

	/** The object shown: the selected item, the list of the selected items, or null. */
	public Object getSubject() {
		Collection<Item> selection = model == null ? new ArrayList<Item>() : model.getSelection();
		if (selection.isEmpty()) {
			return null;
		}
		if (selection.size() == 1) {
			return selection.iterator().next();
		}
		return new ArrayList<Item>(selection);
	}

	@Override
	public void sketchHappening(SketchEvent e) {
		String t = e.getType();
		if (t.equals("selection.changed") || t.equals("model.cleared") || t.equals("items.removed")
				|| t.equals("items.updated")) {
			final Object subject = getSubject();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					inspector.setSubject(subject, false);
				}
			});
		}
	}
}
