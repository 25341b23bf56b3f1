/*
 * Panel listing the individuals of the model's split scene as "index name" rows; selecting a row
 * calls updateCacheOn with the matching individual tree node. The list is rebuilt only on
 * "model.initialized" sketch events, on the Swing event thread. The updating flag keeps the
 * selection events fired during a rebuild from reaching the model.
 */
package jeeb.xplo.gui.view;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.Log;

/**
 * Lists the individuals (plants) of the scene of the ArchiModel; choosing one shows it.
 */
public class SceneListView extends JPanel implements SketchListener, ListSelectionListener {

	private ArchiModel model;
	private DefaultListModel<String> names = new DefaultListModel<String>();
	private JList<String> list = new JList<String>(names);
	/**
	 * True while the list is rebuilt; both the rebuild and valueChanged run on the event thread.
	 */
	private boolean updating;

	public SceneListView(ArchiModel model) {
		super(new BorderLayout());
		this.model = model;
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(this);
		add(new JScrollPane(list), BorderLayout.CENTER);
		model.addSketchListener(this);
	}

	@Override
	public void sketchHappening(SketchEvent e) {
		// Other event types leave the list as it is.
		if (!e.getType().equals("model.initialized")) {
			return;
		}
		// The rebuild is queued on the event thread, so the list model is not changed from the
		// thread that fired the sketch event.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updating = true;
				names.clear();
				if (model.getScene() != null) {
					List<ArchiTree> individuals = model.getSplittedScene();
					for (int i = 0; i < individuals.size(); i++) {
						ArchiTree t = individuals.get(i);
						// Rows are numbered from 0 in scene order, for example "0 " for an unnamed
						// first tree and "1 oak" for a named second. valueChanged relies on the
						// row index equalling the index into the split scene.
						names.addElement(i + " " + (t.getName() != null ? t.getName() : ""));
					}
				}
				updating = false;
			}
		});
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		int index = list.getSelectedIndex();
		// Skips events fired by the rebuild, intermediate adjusting events and an empty selection
		// (index -1).
		if (updating || e.getValueIsAdjusting() || index < 0) {
			return;
		}
		try {
			model.updateCacheOn(model.getIndividualTreeNode(index));
		} catch (Exception ex) {
			Log.println(Log.ERROR, "SceneListView.valueChanged ()", "Could not show individual " + index, ex);
		}
	}

}
