/*
 * Dialog that colours every node of an architecture model from one numeric attribute. Picking an
 * attribute scans the model for its min and max, selects the first gradient preset and fills the
 * range fields. Any change of range, preset, colour count, interpolation or a single class colour
 * rebuilds the class list and the ColorGradient held in colorGradient. Apply maps each node's
 * attribute value through that gradient, then pushes the nodes back to the model. The dialog
 * listens to model events to refresh its attribute box and stops listening when closed.
 */
package jeeb.xplo.gui.command;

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
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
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

public class ColorizerDialog extends AmapDialog implements SketchController,
		SketchListener {

	private ArchiModel model;
	/**
	 * Built by createColorsPanel. While it is still null, applyAction leaves node colours
	 * untouched.
	 */
	public ColorGradient colorGradient;
	/**
	 * Current control colours. They start as a preset's array, are resampled by the colour-count
	 * spinner, and are replaced by a fresh copy when one class colour is edited.
	 */
	public Color[] gradientMode;
	private ColumnPanel cColorClass;
	/**
	 * Attribute chosen in the combo box. minValue and maxValue hold its range, first from the
	 * model scan and then from whatever the range fields parse to.
	 */
	private String attribute;
	private double maxValue;
	private double minValue;

	private JTextField minTextField;
	private JTextField maxTextField;

	private JPanel colorClassPanelReceiver;

	private JComboBox attributeCB;

	private JCheckBox interpolate;

	/**
	 * Gradient presets. Each pairs its control colours with a translated label, which toString
	 * returns so that the combo box shows it.
	 */
	public enum GradientMode {
		GRADIENT_RAINBOW(new Color[] { new Color(181, 32, 255), Color.blue,
				Color.green, Color.yellow, Color.orange, Color.red },
				Translator.swap("ColorizerDialog.rainbow")),
		GRADIENT_HEAT(new Color[] { Color.black, new Color(105, 0, 0),
				new Color(192, 23, 0), new Color(255, 150, 38), Color.white },
				Translator.swap ("ColorizerDialog.heat")),
		GRADIENT_HOT(new Color[] { new Color(0, 0, 134), new Color(0, 34, 255),
				new Color(0, 206, 253), new Color(125, 255, 130),
				new Color(255, 212, 1), new Color(254, 43, 1),
				new Color(121, 6, 4) },
				Translator.swap ("ColorizerDialog.hot")),
		GRADIENT_GREEN_YELLOW_ORANGE_RED(new Color[] { Color.green, Color.yellow, Color.orange, Color.red } ,
				Translator.swap ("ColorizerDialog.greentored")),
		
		GRADIENT_BLUE_TO_RED(new Color[] { Color.blue, Color.red },
				Translator.swap ("ColorizerDialog.bluetored")),
		GRADIENT_BLACK_TO_WHITE(new Color[] { Color.black, Color.white },
				Translator.swap ("ColorizerDialog.blacktowhite")),
		GRADIENT_ROY(new Color[] { Color.red, Color.orange, Color.yellow } ,
				Translator.swap ("ColorizerDialog.roy")),
		GRADIENT_RED_TO_GREEN(new Color[] { Color.red, Color.green },
				Translator.swap ("ColorizerDialog.redtogreen")), 
		GRADIENT_WHITE_TO_RED(new Color[] { Color.white, Color.red },
		Translator.swap ("ColorizerDialog.whitetored"));

		private final Color[] color;
		private final String name;

		private GradientMode(Color[] color, String name) {
			this.color = color;
			this.name = name;
		}

		public Color[] getColor() {
			return this.color;
		}

		public String toString() {
			return this.name;
		}
	}

	/**
	 * Builds and shows a non-modal dialog, then registers it as a model listener. Removing first
	 * keeps the dialog from being registered twice.
	 */
	public ColorizerDialog(JFrame frame, ArchiModel sm) {

		super(frame);
		this.model = sm;
		this.cColorClass = null;
		this.createUI();

		this.setTitle (Translator.swap ("Geometry.setColor"));
		this.setPreferredSize(new Dimension(400, 400));

		this.pack();
		this.setResizable(true);
		this.setModal(false);
		this.setVisible(true);
		this.model.removeSketchListener(this);
		this.model.addSketchListener(this);

	}

	/**
	 * Initialize the ui
	 */
	private void createUI() {

		ColumnPanel c;

		c = new ColumnPanel();
		ColumnPanel cColor = new ColumnPanel(Translator.swap ("ColorizerDialog.colorParameter"));

		minTextField = new JTextField(0);
		maxTextField = new JTextField(0);

		// Attribute Panel
		LinePanel li = new LinePanel();
		li.add(new JWidthLabel(Translator.swap ("ColorizerDialog.selectAttribute") + " : ", 50));

		final JComboBox gradientType = new JComboBox(GradientMode.values());

		// Presets stay disabled until an attribute is chosen, since the class list needs a range
		// to split.
		gradientType.setEnabled(false);

		// Attribute names come from the model through AttributeComboBoxModel; sketchHappening
		// refreshes this box.
		attributeCB = new JComboBox(new AttributeComboBoxModel(model));
		attributeCB.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent e) {

				gradientType.setEnabled(true);

				attribute = (String) attributeCB.getSelectedItem();

				// The rescan sets minValue and maxValue before any rebuild below uses them.
				computeMinMaxGradientColor(attribute);

				// The preset is reset before the fields are filled, so the rebuilds fired by their
				// document listeners have a gradient loaded.
				gradientType.setSelectedIndex(0);

				minTextField.setEnabled(true);
				maxTextField.setEnabled(true);

				// Locale.ROOT keeps a dot as the decimal separator, so the text parses back with
				// Double.parseDouble. For example, 3.14159 is shown as 3.14, and that rounded
				// value becomes the bound.
				DecimalFormat myFormatter = new DecimalFormat("##.##",
						DecimalFormatSymbols.getInstance(Locale.ROOT));
				minTextField.setText(myFormatter.format(minValue));
				maxTextField.setText(myFormatter.format(maxValue));

			}
		});

		li.add(attributeCB);
		li.addStrut0();
		cColor.add(li);

		// Number of classes, from 2 to 50 in steps of 1; the preset listener sets it to the
		// preset's length.
		final JSpinner colorNbSpinner = new JSpinner(new SpinnerNumberModel(2,
				2, 50, 1));

		li = new LinePanel();
		li.add(new JWidthLabel(Translator.swap ("ColorizerDialog.selectGradient") + " : ", 50));

		li.add(gradientType);

		gradientType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The preset array is stored before the spinner is set, so the spinner's change
				// listener resamples this preset.
				gradientMode = ((GradientMode) gradientType.getSelectedItem())
						.getColor();
				colorNbSpinner.setValue(gradientMode.length);
				createColorsPanel();
			}
		});
		li.addStrut0();
		cColor.add(li);

		li = new LinePanel();
		li.add(new JWidthLabel(Translator.swap ("ColorizerDialog.minValue") + " : ", 50));
		minTextField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				try {
					// Each edit reparses the whole text. Text that does not parse, such as an
					// empty field or a lone minus sign, turns red and keeps the last valid value
					// without a rebuild. setText empties the field before inserting, so that empty
					// step briefly goes red.
					minValue = Double.parseDouble(minTextField.getText());
					minTextField.setForeground(Color.black);
					createColorsPanel();
				} catch (NumberFormatException ex) {
					minTextField.setForeground(Color.red);
				}

			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				// Insertions and attribute changes go through the same parse as removals.
				removeUpdate(e);

			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				removeUpdate(e);

			}
		});
		minTextField.setEnabled(false);
		li.add(minTextField);
		li.add(new JWidthLabel(Translator.swap ("ColorizerDialog.maxValue") + " : ", 50));
		maxTextField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {

				try {
					// Same parsing rule as the min field, applied to the upper bound.
					maxValue = Double.parseDouble(maxTextField.getText());
					maxTextField.setForeground(Color.black);
					createColorsPanel();
				} catch (NumberFormatException ex) {
					maxTextField.setForeground(Color.red);
				}

			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				removeUpdate(e);

			}

			@Override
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
		li.add(new JWidthLabel(Translator.swap ("ColorizerDialog.colorNb") + " : ", 50));

		colorNbSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {

				// Ignored until a preset has set gradientMode. Each change resamples the current
				// colours, which may already be resampled or edited, not the original preset.
				if (e.getSource().equals(colorNbSpinner) && gradientMode != null) {

					int nbColor = (Integer) colorNbSpinner.getValue();

					Color[] gradientBaseColor = ColorGradient
							.createMultiGradient(gradientMode, nbColor);
					gradientMode = gradientBaseColor;
					createColorsPanel();

				}

			}
		});
		li.add(colorNbSpinner);
		li.addStrut0();
		cColor.add(li);

		cColor.add(colorClassPanelReceiver);

		li = new LinePanel();
		li.add(new JWidthLabel(Translator.swap ("ColorizerDialog.interpolate")
				+ " : ", 50));
		interpolate = new JCheckBox();
		interpolate.setEnabled(true);
		// Ticking the box only changes the gradient's step count; without a preset it does
		// nothing.
		interpolate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (gradientMode != null)
					createColorsPanel();
			}
		});
		li.add(interpolate);

		li.addStrut0();
		cColor.add(li);

		cColor.addStrut0();
		c.add(cColor);

		LinePanel controlPanel = new LinePanel();
		controlPanel.addGlue();

		JButton apply = new JButton (Translator.swap ("Shared.apply"));
		apply.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				applyAction();
			}
		});
		controlPanel.add(apply);

		JButton close = new JButton (Translator.swap ("Shared.close"));
		close.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Stops listening before disposing, as escapePressed does, so a closed dialog gets
				// no more model events.
				model.removeSketchListener(ColorizerDialog.this);
				dispose ();
			}
		});
		controlPanel.add(close);

		JButton help = new JButton (Translator.swap ("Shared.help"));
		help.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
			}
		});
		controlPanel.add(help);

		JScrollPane scrollPane = new JScrollPane(new NorthPanel(c));

		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(controlPanel, BorderLayout.SOUTH);

	}

	/**
	 * Rebuilds the class list and colorGradient from gradientMode, minValue, maxValue and the
	 * interpolate box. The previous list is removed from the receiver first, so only one list is
	 * shown. gradientMode must already be set.
	 */
	private void createColorsPanel() {
		if (cColorClass != null) {
			colorClassPanelReceiver.remove(cColorClass);
		}

		// Colors Panel

		int nbColor = gradientMode.length;

		cColorClass = new ColumnPanel(Translator.swap ("ColorizerDialog.colorClass"));

		// Width of one class. For example, min 0, max 12 and 3 colours give 4: the classes [0 - 4[,
		// [4 - 8[ and [8 - 12], whose colours are those of their middles 2, 6 and 10.
		float stepColor = (float) ((maxValue - minValue) / (float) nbColor);

		int nbStep = nbColor;
		if (interpolate.isSelected()) {
			nbStep = 250;
		}

		// The gradient's ends are the middles of the first and last classes. With min 0, max 12
		// and 3 colours, it spans 2 to 10 with 3 steps, or 250 steps when interpolating.
		this.colorGradient = new ColorGradient((float) minValue + stepColor / 2,
				(float) maxValue - stepColor / 2, gradientMode, nbStep);

		float step = (float) ((maxValue - minValue) / nbStep);

		DecimalFormat myFormatter = new DecimalFormat("##.##");

		for (int i = 0; i < nbColor; i++) {

			final int colorIndex = i;
			// Each button shows the gradient colour at its class middle; with the example above,
			// that is at 2, 6 and 10.
			final Color color = colorGradient.getColor((float) (((i + 0.5f) * stepColor)
					+ minValue));

			LinePanel li = new LinePanel();

			// Labels use the default-locale formatter. Only the last class is closed with "]", so
			// the max belongs to it.
			li.add(new JWidthLabel(
					"["
							+ myFormatter.format(((i * stepColor) + minValue))
							+ " - "
							+ myFormatter.format((((i + 1) * stepColor) + minValue))
							+ ((i == nbColor - 1) ? "]" : "[")
							+ " : ", 200));

			final ColoredButton colorButton = new ColoredButton();
			colorButton.setBackground(color);

			colorButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {

					// Choosing a colour copies gradientMode with only this class replaced, so a
					// preset array is never modified, then rebuilds the whole list. Cancelling the
					// chooser changes nothing.
					Color newColor = JColorChooser.showDialog(
							ColorizerDialog.this, Translator.swap ("BuildMeshDialog.chooseAColor"), color);

					if (newColor != null) {

						colorButton.setBackground(newColor);

						Color[] colors = new Color[nbColor];

						for (int j = 0; j < nbColor; j++) {

							if (colorIndex == j) {
								colors[j] = newColor;
							} else {
								colors[j] = gradientMode[j];
							}
						}

						gradientMode = colors;
						ColorizerDialog.this.createColorsPanel();

					} else {
						return;
					}
				}
			});

			li.add(colorButton);
			li.addStrut0();
			cColorClass.add(li);
		}

		cColorClass.addStrut0();
		colorClassPanelReceiver.add(cColorClass);
		validate();

	}

	/**
	 * Any model event calls updateUI on the attribute box; the chosen attribute and the range are
	 * not recomputed.
	 */
	@Override
	public void sketchHappening(SketchEvent e) {
		attributeCB.updateUI();
	}

	/**
	 * Scans every node for a numeric value of the attribute and keeps the extremes; nodes without
	 * it, or with a non-number, are skipped. If none qualify, min stays positive infinity and max
	 * negative infinity.
	 */
	private void computeMinMaxGradientColor(String attribute) {

		Collection<ArchiNode> nodes = model.getNodes();

		maxValue = Double.NEGATIVE_INFINITY;
		minValue = Double.POSITIVE_INFINITY;

		for (ArchiNode node : nodes) {

			NodeAttribute value = node.getAttribute(attribute);

			if (value != null && value.isNumber()) {

				double valNumber = value.getDoubleValue();

				if (minValue > valNumber) {
					minValue = valNumber;
				}
				if (maxValue < valNumber) {
					maxValue = valNumber;
				}

			}

		}

	}

	/**
	 * Colours each node from its attribute value, then always notifies the model, even when no
	 * gradient has been built yet.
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
					// Nodes lacking the attribute get black, with the same zero alpha given to
					// coloured nodes.
					Color color = new Color(0, 0, 0, 0);
					node.set(ArchiNode.defaultColorAttribute, color);
				}

			}
		}

		model.updateNodes(this, model.getNodes());

	}

	/**
	 * Escape closes like the close button, unregistering the listener first.
	 */
	protected void escapePressed() {
		model.removeSketchListener(this);
		dispose();
	}
}
