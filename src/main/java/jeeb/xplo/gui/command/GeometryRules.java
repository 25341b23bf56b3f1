/*
 * Lets the user edit, in a modal dialog, the node attribute name that the model's
 * DefaultGeometryBuilder reads for each GeometryAttributeType, then applies the names and
 * recomputes geometry and meshes. execute checks the builder type and opens RulesDialog. The
 * dialog's OK button collects one trimmed name per type and calls setRules on the enclosing
 * command, which holds the model. Cancel leaves the builder untouched.
 */
package jeeb.xplo.gui.command;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.geometry.builder.ArchiGeomBuilder;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

/**
 * Geometry > Geometry rules: which node attribute gives each geometric parameter to the
 * geometry builder of the model; the geometry is then computed again.
 */
public class GeometryRules extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("Geometry.geometryRules");

	private MainFrame frame;
	/**
	 * The model whose geometry adapter supplies the builder and whose geometry setRules
	 * recomputes.
	 */
	private ArchiModel model;

	public GeometryRules(MainFrame mainFrame, ArchiModel model) {
		super(name, null);
		frame = mainFrame;
		this.model = model;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			ArchiGeomBuilder b = model.getGeometryAdapter().getGeometryBuilder();
			// Only a DefaultGeometryBuilder exposes per-type attribute names. Any other builder,
			// or null (instanceof is false for null), is reported and the command returns 1.
			if (!(b instanceof DefaultGeometryBuilder)) {
				MessageDialog.print(frame, Translator.swap("Geometry.noGeometryBuilder"));
				return 1;
			}
			// The dialog is modal, so its constructor returns only after it is hidden. The command
			// returns 0 whether the user pressed OK or Cancel.
			new RulesDialog((DefaultGeometryBuilder) b);
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "GeometryRules.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	/** Sets the attribute names of the builder, then computes the geometry again. */
	public void setRules(DefaultGeometryBuilder builder, Map<GeometryAttributeType, String> names) {
		// Each entry overwrites the name for its type; types absent from the map keep their
		// current name.
		for (Map.Entry<GeometryAttributeType, String> e : names.entrySet()) {
			builder.setGeometricalAttributeName(e.getKey(), e.getValue());
		}
		// Recomputation needs a scene; without one the names are only stored.
		if (model.getScene() != null) {
			model.computeGeometry();
			model.computeMesh();
		}
	}

	/**
	 * An inner class, so it reaches frame, name and setRules of the enclosing command.
	 */
	private class RulesDialog extends AmapDialog implements ActionListener {

		private DefaultGeometryBuilder builder;
		/**
		 * LinkedHashMap keeps insertion order, so the rows and the names map handed to setRules
		 * follow the order of GeometryAttributeType.values().
		 */
		private Map<GeometryAttributeType, JTextField> fields = new LinkedHashMap<GeometryAttributeType, JTextField>();
		private JButton ok, cancel;

		RulesDialog(DefaultGeometryBuilder builder) {
			super(frame);
			this.builder = builder;
			ColumnPanel c = new ColumnPanel();
			// One row per enum constant, prefilled with the builder's current name for that type.
			for (GeometryAttributeType t : GeometryAttributeType.values()) {
				LinePanel l = new LinePanel();
				l.add(new JWidthLabel(t.name() + " : ", 150));
				JTextField f = new JTextField(builder.getGeometricalAttributeName(t), 15);
				fields.put(t, f);
				l.add(f);
				l.addStrut0();
				c.add(l);
			}
			LinePanel control = new LinePanel();
			control.addGlue();
			ok = new JButton(Translator.swap("Shared.ok"));
			ok.addActionListener(this);
			control.add(ok);
			cancel = new JButton(Translator.swap("Shared.cancel"));
			cancel.addActionListener(this);
			control.add(cancel);
			setDefaultButton(ok);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(new JScrollPane(c), BorderLayout.CENTER);
			getContentPane().add(control, BorderLayout.SOUTH);
			setTitle(name);
			// Set before setVisible, so setVisible blocks until the dialog is hidden and execute
			// waits for the user.
			setModal(true);
			pack();
			setVisible(true);
		}

		public void actionPerformed(ActionEvent e) {
			// Any source other than ok, that is the cancel button, marks the dialog invalid
			// without touching the builder.
			if (e.getSource() == ok) {
				Map<GeometryAttributeType, String> names = new LinkedHashMap<GeometryAttributeType, String>();
				for (Map.Entry<GeometryAttributeType, JTextField> f : fields.entrySet()) {
					// Names are trimmed, so " length " is stored as "length".
					names.put(f.getKey(), f.getValue().getText().trim());
				}
				setRules(builder, names);
				setValidDialog(true);
			} else {
				setValidDialog(false);
			}
		}
	}

}
