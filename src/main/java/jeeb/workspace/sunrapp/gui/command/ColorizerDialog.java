/*
 * Colors the nodes of an architecture model by one numeric attribute. Choosing an attribute scans
 * every node for that attribute's numeric values to find the min and max. It also selects the
 * first gradient, whose base colors become gradientMode. createColorsPanel turns the shared fields
 * gradientMode, minValue and maxValue into one class row per color, plus a 250-step ColorGradient
 * over [min, max]; editing the bounds, the color count or any class color rebuilds that panel.
 * Apply writes each node's gradient color into its default color attribute and notifies the model,
 * and the dialog stays registered as a sketch listener until Close or Escape.
 */
package jeeb.workspace.sunrapp.gui.command;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColorGradient;
import jeeb.lib.util.ColoredButton;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;
import jeeb.lib.util.gui.NorthPanel;
import jeeb.workspace.sunrapp.gui.util.AttributeComboBoxModel;

/**
 * Serves both as the controller passed to model.updateNodes and as a listener that refreshes the
 * attribute list.
 */
public class ColorizerDialog extends AmapDialog implements SketchController,
		SketchListener {

	private ArchiModel model;

	/**
	 * Stays null until the first createColorsPanel call; while it is null, Apply recolors nothing
	 * but still calls updateNodes.
	 */
	public ColorGradient colorGradient;
	/**
	 * Current class colors, lowest value first; every edit assigns a new array here and then
	 * rebuilds the class panel.
	 */
	public Color[] gradientMode;

	private ColumnPanel cColorClass;

	private String attribute;
	/**
	 * Set by the node scan, then overwritten whenever the matching text field parses; if no node
	 * has a numeric value, the scan leaves them at negative and positive infinity.
	 */
	private double maxValue;
	private double minValue;

	private JTextField minTextField;
	private JTextField maxTextField;

	private JPanel colorClassPanelReceiver;

	private JComboBox attributeCB;

	/**
	 * Each constant holds its base colors, first to last, and a translated label that the gradient
	 * combo shows through toString.
	 */
	public enum GradientMode {
		GRADIENT_RAINBOW(new Color[] { new Color(181, 32, 255), Color.blue,
				Color.green, Color.yellow, Color.orange, Color.red },
				Translator.swap("ColorizerDialog.rainbow")),
		GRADIENT_HEAT(new Color[] { Color.black, new Color(105, 0, 0),
				new Color(192, 23, 0), new Color(255, 150, 38), Color.white },
				Translator.swap("ColorizerDialog.heat")),
		GRADIENT_HOT(new Color[] { new Color(0, 0, 134), new Color(0, 34, 255),
				new Color(0, 206, 253), new Color(125, 255, 130),
				new Color(255, 212, 1), new Color(254, 43, 1),
				new Color(121, 6, 4) }, Translator.swap("ColorizerDialog.hot")),
		GRADIENT_GREEN_YELLOW_ORANGE_RED(new Color[] { Color.green,
				Color.yellow, Color.orange, Color.red },
				Translator.swap("ColorizerDialog.greentored")),
		GRADIENT_BLUE_TO_RED(new Color[] { Color.blue, Color.red },
				Translator.swap("ColorizerDialog.bluetored")),
		GRADIENT_BLACK_TO_WHITE(new Color[] { Color.black, Color.white },
				Translator.swap("ColorizerDialog.blacktowhite")),
		GRADIENT_ROY(new Color[] { Color.red, Color.orange, Color.yellow },
				Translator.swap("ColorizerDialog.roy")),
		GRADIENT_RED_TO_GREEN(new Color[] { Color.red, Color.green },
				Translator.swap("ColorizerDialog.redtogreen")),
		GRADIENT_WHITE_TO_RED(new Color[] { Color.white, Color.red },
				Translator.swap("ColorizerDialog.whitetored"));

		private final Color color[];
		private final String name;

		private GradientMode(Color[] color, String name) {
			this.color = color;
			this.name = name;
		}

		/**
		 * Returns the stored array itself, not a copy.
		 */
		public Color[] getColor() {
			return color;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * The dialog is non-modal; removing before adding keeps it from being registered twice with
	 * the model.
	 */
	public ColorizerDialog(JFrame frame, ArchiModel sm) {
		super(frame);
		this.model = sm;
		this.cColorClass = null;
		createUI();
		setTitle(Translator.swap("Geometry.setColor"));
		setPreferredSize(new Dimension(400, 400));
		pack();
		setResizable(true);
		setModal(false);
		setVisible(true);
		model.removeSketchListener(this);
		model.addSketchListener(this);
	}

	private void createUI() {
		ColumnPanel c = new ColumnPanel();
		ColumnPanel cColor = new ColumnPanel(
				Translator.swap("ColorizerDialog.colorParameter"));
		minTextField = new JTextField(0);
		maxTextField = new JTextField(0);
		LinePanel li = new LinePanel();
		li.add(new JWidthLabel(Translator
				.swap("ColorizerDialog.selectAttribute") + " : ", 50));
		final JComboBox gradientType = new JComboBox(
				GradientMode.values());
		gradientType.setEnabled(false);
		attributeCB = new JComboBox(
				new AttributeComboBoxModel(model));

		// Order matters: min and max are computed first, then selecting index 0 fires the gradient
		// listener, which sets gradientMode. Only then does setText fire the field listeners,
		// whose rebuild needs gradientMode to be non-null.
		attributeCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gradientType.setEnabled(true);
				attribute = (String) attributeCB.getSelectedItem();
				computeMinMaxGradientColor(attribute);
				gradientType.setSelectedIndex(0);
				minTextField.setEnabled(true);
				maxTextField.setEnabled(true);
				// The root locale always writes '.', so Double.parseDouble can read the text back.
				// The pattern keeps two decimals, so 3.14159 shows as 3.14 and that rounded value
				// becomes minValue.
				DecimalFormat myFormatter = new DecimalFormat("##.##",
						DecimalFormatSymbols.getInstance(Locale.ROOT));
				minTextField.setText(myFormatter.format(minValue));
				maxTextField.setText(myFormatter.format(maxValue));
			}
		});
		li.add(attributeCB);
		li.addStrut0();
		cColor.add(li);
		// Two to ten colors, in steps of one.
		final JSpinner colorNbSpinner = new JSpinner(new SpinnerNumberModel(2, 2,
				10, 1));
		li = new LinePanel();
		li.add(new JWidthLabel(Translator.swap("ColorizerDialog.selectGradient")
				+ " : ", 50));
		li.add(gradientType);
		gradientType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gradientMode = ((GradientMode) gradientType.getSelectedItem())
						.getColor();
				// A new count fires the spinner listener, which resamples gradientMode to the same
				// length before the rebuild below.
				colorNbSpinner.setValue(gradientMode.length);
				createColorsPanel();
			}
		});
		li.addStrut0();
		cColor.add(li);
		li = new LinePanel();
		li.add(new JWidthLabel(Translator.swap("ColorizerDialog.minValue")
				+ " : ", 50));
		// Each edit reparses the whole text; empty or non-numeric text turns the field red and
		// keeps the previous minValue without rebuilding. setText fires a removal with empty text
		// and then an insertion, so the field is briefly red.
		minTextField.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				try {
					minValue = Double.parseDouble(minTextField.getText());
					minTextField.setForeground(Color.black);
					createColorsPanel();
				} catch (NumberFormatException ex) {
					minTextField.setForeground(Color.red);
				}
			}

			public void insertUpdate(DocumentEvent e) {
				removeUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				removeUpdate(e);
			}
		});
		minTextField.setEnabled(false);
		li.add(minTextField);
		li.add(new JWidthLabel(Translator.swap("ColorizerDialog.maxValue")
				+ " : ", 50));
		// Same parse-or-red handling as the min field, applied to maxValue.
		maxTextField.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				try {
					maxValue = Double.parseDouble(maxTextField.getText());
					maxTextField.setForeground(Color.black);
					createColorsPanel();
				} catch (NumberFormatException ex) {
					maxTextField.setForeground(Color.red);
				}
			}

			public void insertUpdate(DocumentEvent e) {
				removeUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				removeUpdate(e);
			}
		});
		maxTextField.setEnabled(false);
		li.add(maxTextField);
		li.addStrut0();
		cColor.add(li);
		cColor.addStrut0();
		colorClassPanelReceiver = new JPanel();
		li = new LinePanel();
		li.add(new JWidthLabel(Translator.swap("ColorizerDialog.colorNb")
				+ " : ", 50));
		colorNbSpinner.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				// Ignores the spinner until a gradient has been chosen, since resampling needs
				// base colors.
				if (e.getSource().equals(colorNbSpinner) && gradientMode != null) {
					int nbColor = (Integer) colorNbSpinner.getValue();
					// Resamples the current colors to nbColor entries and then pins both ends to
					// the old first and last colors. For example, blue and red with a count of 3
					// give blue, an interpolated middle color and red. Later changes resample this
					// already-resampled list, not the original gradient.
					Color gradientBaseColor[] = ColorGradient
							.createMultiGradient(gradientMode, nbColor);
					gradientBaseColor[0] = gradientMode[0];
					gradientBaseColor[nbColor - 1] = gradientMode[gradientMode.length - 1];
					gradientMode = gradientBaseColor;
					createColorsPanel();
				}

			}
		});
		li.add(colorNbSpinner);
		li.addStrut0();
		cColor.add(li);
		cColor.add(colorClassPanelReceiver);
		cColor.addStrut0();
		c.add(cColor);
		LinePanel controlPanel = new LinePanel();
		controlPanel.addGlue();
		JButton apply = new JButton(Translator.swap("Shared.apply"));
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyAction();
			}
		});
		controlPanel.add(apply);
		JButton close = new JButton(Translator.swap("Shared.close"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unregisters so the model stops sending events to a disposed dialog.
				model.removeSketchListener(ColorizerDialog.this);
				dispose();
			}
		});
		controlPanel.add(close);
		JButton help = new JButton(Translator.swap("Shared.help"));
		help.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		controlPanel.add(help);
		JScrollPane scrollPane = new JScrollPane(new NorthPanel(c));
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(controlPanel, BorderLayout.SOUTH);
	}

	/**
	 * Replaces the previous class panel with a fresh one built from gradientMode, minValue and
	 * maxValue.
	 */
	private void createColorsPanel() {
		if (cColorClass != null)
			colorClassPanelReceiver.remove(cColorClass);
		final int nbColor = gradientMode.length;
		cColorClass = new ColumnPanel(
				Translator.swap("ColorizerDialog.colorClass"));
		// Equal-width classes: with min 0, max 10 and 4 colors, the step is 2.5, giving rows [0 -
		// 2.5[, [2.5 - 5[, [5 - 7.5[ and [7.5 - 10[.
		float stepColor = (float) ((maxValue - minValue) / nbColor);
		colorGradient = new ColorGradient((float) minValue, (float) maxValue);
		// Apply uses this 250-color interpolation over [min, max], so node colors vary smoothly
		// instead of taking the flat class colors.
		colorGradient.setGradientColor(ColorGradient.createMultiGradient(
				gradientMode, 250));
		// Unlike the bound fields, these labels use the default locale's decimal separator.
		DecimalFormat myFormatter = new DecimalFormat("##.##");
		for (int i = 0; i < nbColor; i++) {
			final int colorIndex = i;
			final Color color = gradientMode[i];
			LinePanel li = new LinePanel();
			li.add(new JWidthLabel("["
					+ myFormatter.format(i * stepColor + minValue) + " - "
					+ myFormatter.format((i + 1) * stepColor + minValue) + "["
					+ " : ", 200));
			final ColoredButton colorButton = new ColoredButton();
			colorButton.setBackground(color);
			// A cancelled chooser returns null and changes nothing. Otherwise a copy of
			// gradientMode with this one entry replaced becomes the new list, and the whole panel
			// is rebuilt with it.
			colorButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					Color newColor = JColorChooser.showDialog(
							ColorizerDialog.this, Translator
									.swap("BuildMeshDialog.chooseAColor"),
							color);
					if (newColor != null) {
						colorButton.setBackground(newColor);
						Color[] colors = new Color[nbColor];
						for (int j = 0; j < nbColor; j++) {
							if (colorIndex == j)
								colors[j] = newColor;
							else
								colors[j] = gradientMode[j];
						}
						gradientMode = colors;
						createColorsPanel();
					}
				}
			});
			li.add(colorButton);

			li.addStrut0();
			cColorClass.add(li);
		}
		cColorClass.addStrut0();
		colorClassPanelReceiver.add(cColorClass);
		// Lays out again so the newly added rows appear.
		validate();
	}

	@Override
	public void sketchHappening(SketchEvent e) {
		// Redraws the attribute list so that it follows changes to the model. Sketch events may
		// come from a simulation thread, so this runs on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				attributeCB.updateUI();
			}
		});
	}

	/**
	 * Skips nodes that lack the attribute or whose value is not numeric.
	 */
	private void computeMinMaxGradientColor(String attributeKey) {
		Collection<ArchiNode> nodes = model.getNodes();
		maxValue = Double.NEGATIVE_INFINITY;
		minValue = Double.POSITIVE_INFINITY;
		for (ArchiNode node : nodes) {
			NodeAttribute value = node.getAttribute(attributeKey);
			if (value != null && value.isNumber()) {
				double valNumber = value.getDoubleValue();
				if (minValue > valNumber)
					minValue = valNumber;
				if (maxValue < valNumber)
					maxValue = valNumber;
			}
		}

	}

	/**
	 * Nodes that have the attribute get the gradient color for their value, and the rest get
	 * transparent black. Both cases set alpha to 0.
	 */
	private void applyAction() {
		if (colorGradient != null) {
			for (ArchiNode node : model.getNodes()) {
				if (node.getAttribute(attribute) != null) {
					double value = node.getAttribute(attribute)
							.getDoubleValue();
					Color color = colorGradient.getColor((float) value);
					color = new Color(color.getRed(), color.getGreen(),
							color.getBlue(), 0);
					node.set(ArchiNode.defaultColorAttribute, color);
				} else {
					Color color = new Color(0, 0, 0, 0);
					node.set(ArchiNode.defaultColorAttribute, color);
				}
			}

		}
		// Notifies the model about all nodes, with this dialog as the source.
		model.updateNodes(this, model.getNodes());

	}

	@Override
	protected void escapePressed() {
		// Same cleanup as the Close button.
		model.removeSketchListener(this);
		dispose();
	}

}
