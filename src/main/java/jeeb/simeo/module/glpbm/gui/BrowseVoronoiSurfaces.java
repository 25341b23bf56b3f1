/*
 * Shows the plants of the current project step in a non-modal table. execute reads the step's
 * scene and builds a model with one row per plant, then opens it in a scroll pane. Any failure,
 * including a scene that is not a GlpScene, is logged and shown to the user, and execute returns 1
 * instead of 0.
 */
package jeeb.simeo.module.glpbm.gui;

import capsis.commongui.projectmanager.Current;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.glpbm.model.GlpPlant;
import jeeb.simeo.module.glpbm.model.GlpScene;

/**
 * Step popup of the GLpbm projects: a table of the plants of the current step with their
 * location, germination date, age and Voronoi area (m2).
 */
public class BrowseVoronoiSurfaces extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("BrowseVoronoiSurfaces");

	private JFrame frame;

	public BrowseVoronoiSurfaces(JFrame frame) {
		super(name);
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			// The cast fails when the current step belongs to another module; the catch reports
			// that case.
			GlpScene scene = (GlpScene) Current.getInstance().getStep().getScene();
			// The dialog is non-modal, so execute returns 0 while the table is still open.
			JDialog d = new JDialog(frame, name + " " + scene, false);
			d.getContentPane().add(new JScrollPane(new JTable(createTableModel(scene))), BorderLayout.CENTER);
			d.setSize(600, 400);
			d.setLocationRelativeTo(frame);
			d.setVisible(true);
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "BrowseVoronoiSurfaces.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	/** One line per plant: id, x, y, germination date, age, Voronoi area. */
	static DefaultTableModel createTableModel(GlpScene scene) {
		// The model starts with zero rows; the six column names match the order of the values in
		// each row below.
		DefaultTableModel m = new DefaultTableModel(new Object[] {"id", "x", "y",
				Translator.swap("BrowseVoronoiSurfaces.germinationDate"), Translator.swap("BrowseVoronoiSurfaces.age"),
				Translator.swap("BrowseVoronoiSurfaces.voronoiArea_m2")}, 0);
		// Rows follow the iteration order of getPlants.
		for (GlpPlant p : scene.getPlants()) {
			m.addRow(new Object[] {p.getId(), p.getX(), p.getY(), p.getGerminationDate(), p.getAge(), p.getVoronoiArea()});
		}
		return m;
	}

}
