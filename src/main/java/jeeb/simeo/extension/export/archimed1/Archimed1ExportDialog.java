/*
 * Collects the parameters of an Archimed1Export in a modal two-column form and pushes them into
 * the export only when the user confirms. Most fields start from values saved in Settings or from
 * built-in defaults, and the plot fields start from the scene's extent. On OK, okAction validates
 * every input first. It then sets the main parameters, either freezing rain or incident radiation,
 * the plot edges, and the nodes with one translucent model per organ type, and marks the dialog
 * valid.
 */
package jeeb.simeo.extension.export.archimed1;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.vecmath.Point2f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.mirfreezingrain.IncidentRain;
import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.lib.archimed1.util.Time;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.command.ExportDialog;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * The options of the Archimed1 export: light (MIR or upper hit: latitude, clearness, time range)
 * or freezing rain (one direction), the plot, the pixels, and a transparency for each type of
 * organ having a mesh.
 */
public class Archimed1ExportDialog extends AmapDialog {

	private Archimed1Export export;

	private JRadioButton mir = new JRadioButton(Translator.swap("Archimed1ExportDialog.mir"), true);
	private JRadioButton upperHit = new JRadioButton(Translator.swap("Archimed1ExportDialog.upperHit"));
	private JRadioButton freezingRain = new JRadioButton(Translator.swap("Archimed1ExportDialog.freezingRain"));
	private JTextField latitude_deg = field("latitude_deg", "43.6");
	private JTextField clearness = field("clearness", "0.75");
	private JTextField time1 = field("time1", "2012/172/6.00");
	private JTextField time2 = field("time2", "2012/172/18.00");
	private JTextField rainAzimuth_deg = field("rainAzimuth_deg", "0");
	private JTextField rainElevation_deg = field("rainElevation_deg", "90");
	private JTextField numberOfPixels = field("numberOfPixels", "10000");
	private JCheckBox toricity = new JCheckBox(Translator.swap("Archimed1ExportDialog.toricity"), true);
	private JCheckBox withImages = new JCheckBox(Translator.swap("Archimed1ExportDialog.withImages"), false);
	private JTextField yToNorth_deg = field("yToNorth_deg", "0");
	private JCheckBox colorGradient = new JCheckBox(Translator.swap("Archimed1ExportDialog.withColorGradient"), true);
	private JTextField xMin, yMin, xMax, yMax;
	/**
	 * One transparency field per candidate organ type; okAction turns each value into a
	 * TranslucentModel.
	 */
	private Map<ArchiType, JTextField> transparencies = new HashMap<ArchiType, JTextField>();

	public Archimed1ExportDialog(JFrame frame, Archimed1Export export) {
		super(frame);
		init(export);
	}

	public Archimed1ExportDialog(JDialog dialog, Archimed1Export export) {
		super(dialog);
		// the export's console is its report, written in Archimed1Export.out
		if (dialog instanceof ExportDialog) {
			export.exportReporter = ((ExportDialog) dialog).getConsoleDialog();
		}
		init(export);
	}

	private static JTextField field(String key, String value) {
		// E.g. key clearness reads the property Archimed1ExportDialog.clearness, or 0.75 when it
		// is not set.
		return new JTextField(Settings.getProperty("Archimed1ExportDialog." + key, value), 8);
	}

	private void init(Archimed1Export export) {
		this.export = export;
		setTitle(Archimed1Export.NAME);
		EditoScene s = export.editoScene;
		// Plot bounds start as the scene's extent: an origin of (0, 0) with sizes 20 and 30 gives
		// xMin 0, yMin 0, xMax 20, yMax 30.
		xMin = new JTextField("" + s.getOrigin().x, 8);
		yMin = new JTextField("" + s.getOrigin().y, 8);
		xMax = new JTextField("" + (s.getOrigin().x + s.getXSize()), 8);
		yMax = new JTextField("" + (s.getOrigin().y + s.getYSize()), 8);
		// The group makes the three modes exclusive, with MIR selected at start.
		ButtonGroup g = new ButtonGroup();
		g.add(mir);
		g.add(upperHit);
		g.add(freezingRain);

		JPanel p = new JPanel(new GridLayout(0, 2));
		p.add(mir);
		p.add(upperHit);
		p.add(freezingRain);
		// Empty labels fill the second column, so the next label and field pair starts on a new
		// row of the grid.
		p.add(new JLabel());
		add(p, "latitude_deg", latitude_deg);
		add(p, "clearness", clearness);
		add(p, "time1", time1);
		add(p, "time2", time2);
		add(p, "rainAzimuth_deg", rainAzimuth_deg);
		add(p, "rainElevation_deg", rainElevation_deg);
		add(p, "numberOfPixels", numberOfPixels);
		add(p, "yToNorth_deg", yToNorth_deg);
		add(p, "xMin_m", xMin);
		add(p, "yMin_m", yMin);
		add(p, "xMax_m", xMax);
		add(p, "yMax_m", yMax);
		p.add(toricity);
		p.add(withImages);
		p.add(colorGradient);
		p.add(new JLabel());
		// Each organ type with mesh nodes in the mockups gets a transparency row, starting at 0.
		for (ArchiType t : export.createCandidateTypes(export.mockups).keySet()) {
			JTextField f = new JTextField("0", 8);
			transparencies.put(t, f);
			p.add(new JLabel(Translator.swap("Archimed1ExportDialog.transparencyOf") + " " + t));
			p.add(f);
		}

		JButton ok = new JButton(Translator.swap("Shared.ok"));
		JButton cancel = new JButton(Translator.swap("Shared.cancel"));
		ok.addActionListener(e -> okAction());
		cancel.addActionListener(e -> escapePressed());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultButton(ok);
		// Because the dialog is modal, setVisible(true) blocks, and the constructor returns only
		// after the dialog is closed.
		setModal(true);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private static void add(JPanel p, String key, JTextField f) {
		p.add(new JLabel(Translator.swap("Archimed1ExportDialog." + key)));
		p.add(f);
	}

	private void okAction() {
		try {
			// All checks run before any setter is called on the export, so rejected input leaves
			// the export unchanged and the dialog open.
			for (JTextField f : new JTextField[] {latitude_deg, clearness, rainAzimuth_deg, rainElevation_deg, yToNorth_deg, xMin,
					yMin, xMax, yMax}) {
				if (!Check.isDouble(f.getText().trim())) {
					MessageDialog.print(this, Translator.swap("Archimed1ExportDialog.numbersExpected"));
					return;
				}
			}
			if (!Check.isInt(numberOfPixels.getText().trim()) || Check.intValue(numberOfPixels.getText().trim()) <= 0) {
				MessageDialog.print(this, Translator.swap("Archimed1ExportDialog.numberOfPixelsMustBeAPositiveInteger"));
				return;
			}
			Map<ArchiType, InterceptionModel> typeMap = new HashMap<ArchiType, InterceptionModel>();
			for (ArchiType t : transparencies.keySet()) {
				String v = transparencies.get(t).getText().trim();
				// Each transparency must be a number in [0, 1]; 0.3 becomes a TranslucentModel of
				// 0.3f.
				if (!Check.isDouble(v) || Check.doubleValue(v) < 0 || Check.doubleValue(v) > 1) {
					MessageDialog.print(this, Translator.swap("Archimed1ExportDialog.transparencyMustBeIn[0,1]"));
					return;
				}
				typeMap.put(t, new TranslucentModel((float) Check.doubleValue(v)));
			}
			export.setMainParams(Check.intValue(numberOfPixels.getText().trim()), toricity.isSelected(), withImages.isSelected(),
					Math.toRadians(d(yToNorth_deg)));
			// With freezing rain, the latitude, clearness and time fields are ignored. Otherwise
			// the upper hit button chooses upper hit over MIR, and a time text that Time cannot
			// parse ends in the catch below.
			if (freezingRain.isSelected()) {
				double az = Math.toRadians(d(rainAzimuth_deg));
				double el = Math.toRadians(d(rainElevation_deg));
				// the rain comes from this direction, it falls the other way
				Vector3f dir = new Vector3f((float) (-Math.cos(el) * Math.sin(az)), (float) (-Math.cos(el) * Math.cos(az)),
						(float) -Math.sin(el));
				// Azimuth 0 and elevation 90 degrees give about (0, 0, -1), straight down;
				// elevation 0 and azimuth 90 give (-1, 0, 0). This single direction has weight 1.
				export.setFreezingRainOption(new IncidentRain(new Vector3f[] {dir}, new float[] {1f}));
			} else {
				export.setIncidentRadiationOption(upperHit.isSelected(), (float) Math.toRadians(d(latitude_deg)), (float) d(clearness),
						new Time(time1.getText()), new Time(time2.getText()));
			}
			// Plot bounds are multiplied by 100, from the _m fields to centimetres, so 2.5 becomes
			// 250.
			export.setEdges(new Point2f((float) d(xMin) * 100, (float) d(yMin) * 100), new Point2f((float) d(xMax) * 100,
					(float) d(yMax) * 100));
			export.setWithColorGradient(colorGradient.isSelected());
			export.setNodes(export.createNodeList(typeMap, export.mockups));
			// Only these four fields are saved in Settings for the next dialog.
			for (String k : new String[] {"latitude_deg", "clearness", "time1", "time2"}) {
				JTextField f = k.equals("latitude_deg") ? latitude_deg : k.equals("clearness") ? clearness
						: k.equals("time1") ? time1 : time2;
				Settings.setProperty("Archimed1ExportDialog." + k, f.getText().trim());
			}
			// The dialog is marked valid only after every setter succeeded; an exception is logged
			// and shown instead.
			setValidDialog(true);
		} catch (Exception e) {
			Log.println(Log.ERROR, "Archimed1ExportDialog.okAction ()", "Could not prepare the export", e);
			MessageDialog.print(this, Translator.swap("Shared.commandFailed"), e);
		}
	}

	private static double d(JTextField f) {
		return Check.doubleValue(f.getText().trim());
	}

}
