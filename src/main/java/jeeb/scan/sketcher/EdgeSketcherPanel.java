/*
 * Builds the settings panel of an EdgeSketcher and moves values between its widgets and the
 * sketcher's public fields. The panel has a width field, a colour button and four mutually
 * exclusive radio buttons for default colour, topology, gradient or label. It also has a combo of
 * edge labellizers with a colour legend, and a cylinder checkbox. Every widget reports to
 * actionPerformed, which handles the colour chooser or the labellizer change, defers to the parent
 * panel, saves the sketcher settings and re-enables widgets through synchro. isCorrect checks the
 * width text and copies all widget state into the sketcher.
 */
package jeeb.scan.sketcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ListDataListener;

import jeeb.lib.util.Check;
import jeeb.lib.util.ColorGradient;
import jeeb.lib.util.ColorGradientLegend;
import jeeb.lib.util.ColoredButton;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Topology;
import jeeb.scan.gui.ScanModel;
import jeeb.scan.labellizer.EdgeLabellizer;

/**
 * Instant settings panel of the {@link EdgeSketcher}.
 */
public class EdgeSketcherPanel extends InstantPanel {

	private EdgeSketcher sketcher;
	private JTextField pointSize;
	private JRadioButton showDefaultColor;
	private ColoredButton pointColor;

	private JRadioButton showTopology;

	private JRadioButton showGradient;

	private JRadioButton showLabel;
	private JComboBox<EdgeLabellizer> labelCombo;
	private JPanel labelLegend;

	private JCheckBox cylinderMode;

	private ButtonGroup modeGroup;

	/**
	 * Combo model that reads its entries live from the topology of the given ScanModel, so nothing
	 * is cached except the selected item.
	 */
	private static class LabelComboBoxModel implements ComboBoxModel<EdgeLabellizer> {

		private ScanModel model;
		private Object selectedItem;

		public LabelComboBoxModel(ScanModel model) {
			super();
			this.model = model;
		}

		private Topology findTopology() {
			return model.getTopology();
		}

		@Override
		public int getSize() {
			Topology topo = findTopology();
			return topo.getLabellizerMap().size();
		}

		@Override
		public EdgeLabellizer getElementAt(int index) {
			Topology topo = findTopology();
			// Keys are copied into a TreeSet on each call, so index 0 is the alphabetically first
			// labellizer name and indices stay stable while the map is unchanged.
			List<String> names = new ArrayList<>(new TreeSet(
					topo.getLabellizerMap().keySet()));
			String name = names.get(index);
			return topo.getLabellizerMap().get(name);
		}

		/**
		 * Listeners are not kept, so the combo gets no change events and only sees new labellizers
		 * when it next asks for size or elements.
		 */
		@Override
		public void addListDataListener(ListDataListener l) {
		}

		@Override
		public void removeListDataListener(ListDataListener l) {
		}

		@Override
		public void setSelectedItem(Object anItem) {
			// The item is stored as given, with no check that it belongs to the current labellizer
			// map.
			this.selectedItem = anItem;
		}

		@Override
		public Object getSelectedItem() {
			return this.selectedItem;
		}
	}

	/**
	 * Constructs a new <code>EdgeSketcherPanel</code>.
	 */
	public EdgeSketcherPanel(EdgeSketcher sketcher) {
		super(sketcher);
		this.sketcher = sketcher;
		// createUI must run first because initLabellizer reads labelCombo and fills labelLegend,
		// which createUI creates; with nothing selected yet, this clears the sketcher's labellizer
		// and gradient.
		createUI();
		initLabellizer();
	}

	/**
	 * @see jeeb.lib.util.InstantPanel#isCorrect()
	 */
	public boolean isCorrect() {
		// A non-integer width shows a message and returns false before any sketcher field is
		// written, so a failed check leaves the sketcher unchanged.
		if (!Check.isInt(pointSize.getText().trim())) {
			MessageDialog.print(this,
					Translator.swap("EdgeSketcher.pointSizeShouldBeAnInt"));
			return false;
		}
		// The text field labelled as point size sets the sketcher's lineWidth.
		sketcher.lineWidth = Check.intValue(pointSize.getText().trim());
		sketcher.lineColor = new SmartColor(pointColor.getColor());
		sketcher.showDefaultColor = this.showDefaultColor.isSelected();
		sketcher.showTopology = this.showTopology.isSelected();
		sketcher.showGradient = this.showGradient.isSelected();
		sketcher.showLabel = this.showLabel.isSelected();
		sketcher.cylinderMode = this.cylinderMode.isSelected();
		return true;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// JColorChooser returns null on cancel, in which case the button keeps its colour; the
		// sketcher only receives the colour when isCorrect runs.
		if (e.getSource().equals(pointColor)) {
			Color newColor = JColorChooser.showDialog(this,
					Translator.swap("EdgeSketcher.chooseAColor"),
					pointColor.getColor());
			if (newColor != null) {
				pointColor.colorize(newColor);
			}
		} else if (e.getSource().equals(labelCombo)) {
			// A new combo selection rebuilds the gradient and legend and hands the chosen
			// labellizer to the sketcher.
			initLabellizer();
		}
		super.actionPerformed(e);
		// Settings are saved after the parent panel has handled the event, and widget enabling is
		// refreshed last so it reflects the new selection.
		sketcher.store();
		synchro();
	}

	/**
	 * specify the {@link EdgeLabellizer} from the {@link LabelComboBoxModel} at
	 * {@link EdgeSketcher} level
	 */
	private void initLabellizer() {
		// A negative index means no selected item matches a model entry; both sketcher values are
		// cleared, and the legend panel is left as it is.
		if (labelCombo.getSelectedIndex() < 0) {
			sketcher.setLabellizer(null);
			sketcher.setLabellizerGradient(null);
		} else {
			EdgeLabellizer labellizer = labelCombo.getItemAt(labelCombo
					.getSelectedIndex());
			ColorGradient colorGradient = null;
			int nColor = 500;
			// Integer labels use the int-range gradient, and the casts truncate, so a max of 3.9
			// becomes 3. Real-valued labels get a 500-step gradient over the exact min and max.
			if (labellizer.isLabelInteger()) {
				colorGradient = new ColorGradient((int) labellizer.getMin(),
						(int) labellizer.getMax(),
						ColorGradient.GRADIENT_BLUE_TO_RED);
			} else {
				colorGradient = new ColorGradient(labellizer.getMin(),
						labellizer.getMax(),
						ColorGradient.GRADIENT_BLUE_TO_RED, nColor);
			}
			ColorGradientLegend legend = new ColorGradientLegend(colorGradient);
			// The old legend is removed before the new one is added, and revalidate plus repaint
			// make the swap visible at once.
			labelLegend.removeAll();
			labelLegend.add(legend, BorderLayout.CENTER);
			labelLegend.revalidate();
			labelLegend.repaint();
			sketcher.setLabellizer(labellizer);
			sketcher.setLabellizerGradient(colorGradient);
		}
	}

	private void createUI() {

		// BORDERS CREATION
		BorderFactory.createEtchedBorder();

		// THE MAIN PANEL
		ColumnPanel mainPanel = new ColumnPanel(0, 0);
		mainPanel.setMargin(5);

		// The title reads the type of the first sketcher item, so the sketcher must hold at least
		// one item or next() throws.
		mainPanel.add(LinePanel
				.getTitle1(Translator.swap("Shared.renderer")
						+ ": "
						+ sketcher.getName()
						+ " > "
						+ sketcher.getItems().iterator().next()
								.getType()));

		mainPanel.newLine();
		// pointSize LINE
		LinePanel pointSizeLine = new LinePanel();
		pointSizeLine.add(new JWidthLabel(Translator
				.swap("EdgeSketcher.pointSize") + " : ", 170));
		pointSize = new JTextField(2);
		pointSize.setText(sketcher.lineWidth + "");
		pointSize.addActionListener(this);
		pointSizeLine.add(pointSize);
		pointSizeLine.addGlue();
		mainPanel.add(pointSizeLine);

		// pointColor LINE
		LinePanel pointColorLine = new LinePanel();
		showDefaultColor = new JRadioButton(Translator
				.swap("EdgeSketcher.pointColor")
				+ " : ");
		showDefaultColor.addActionListener(this);
		pointColorLine.add(showDefaultColor);

		pointColor = new ColoredButton();
		pointColor.colorize(sketcher.lineColor);
		pointColor.setToolTipText("RGB : " + sketcher.lineColor.getRed()
				+ ", " + sketcher.lineColor.getGreen() + ", "
				+ sketcher.lineColor.getBlue());
		pointColor.addActionListener(this);
		pointColorLine.add(pointColor);
		pointColorLine.addGlue();
		mainPanel.add(pointColorLine);

		// topology LINE
		LinePanel topologyLine = new LinePanel();
		showTopology = new JRadioButton(
				Translator.swap("EdgeSketcher.showTopology"));
		showTopology.addActionListener(this);
		topologyLine.add(showTopology);
		topologyLine.addGlue();
		mainPanel.add(topologyLine);

		// gradient LINE
		LinePanel gradientLine = new LinePanel();
		showGradient = new JRadioButton(
				Translator.swap("EdgeSketcher.showGradient"));
		showGradient.addActionListener(this);
		gradientLine.add(showGradient);
		gradientLine.addGlue();
		mainPanel.add(gradientLine);

		// label LINE
		LinePanel labelLine = new LinePanel();
		showLabel = new JRadioButton(
				Translator.swap("EdgeSketcher.showLabel"));
		showLabel.addActionListener(this);
		labelLine.add(showLabel);
		// The combo model is built on the sketcher's model, which must be a ScanModel for the cast
		// to succeed.
		labelCombo = new JComboBox<EdgeLabellizer>(new LabelComboBoxModel(
				(ScanModel) sketcher.getModel()));
		labelCombo.addActionListener(this);
		labelLine.add(labelCombo);
		labelLine.addStrut0();
		mainPanel.add(labelLine);

		// legend LINE
		LinePanel legendLine = new LinePanel();
		labelLegend = new JPanel(new BorderLayout());
		legendLine.addStrut(20);
		legendLine.add(labelLegend);
		legendLine.addStrut0();
		mainPanel.add(legendLine);

		// buttonGroup
		this.modeGroup = new ButtonGroup();
		// Grouping makes the four display modes mutually exclusive: selecting one deselects the
		// previous one.
		this.modeGroup.add(showDefaultColor);
		this.modeGroup.add(showTopology);
		this.modeGroup.add(showGradient);
		this.modeGroup.add(showLabel);

		// INIT GUI STATE FROM USER SAVED PROPERTIES STATE
		if (sketcher.showDefaultColor) {
			// Only true flags are applied. If several are true, the group keeps the last one set,
			// in the order default, topology, gradient, label. If none is true, no mode is
			// selected.
			showDefaultColor.setSelected(sketcher.showDefaultColor);
		}
		if (sketcher.showTopology) {
			showTopology.setSelected(sketcher.showTopology);
		}
		if (sketcher.showGradient) {
			showGradient.setSelected(sketcher.showGradient);
		}
		if (sketcher.showLabel) {
			showLabel.setSelected(sketcher.showLabel);
		}

		// cylinder mode LINE
		LinePanel cylinderLine = new LinePanel();
		cylinderMode = new JCheckBox(
				Translator.swap("EdgeSketcher.cylinderMode"));
		// Cylinder mode is independent of the radio group and disables the width field through
		// synchro.
		cylinderMode.setSelected(sketcher.cylinderMode);
		cylinderMode.addActionListener(this);
		cylinderLine.add(cylinderMode);
		cylinderLine.addGlue();
		mainPanel.add(cylinderLine);

		// layout
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.NORTH);

		// Runs once here so the initial enabling matches the restored flags.
		synchro();
	}

	/**
	 * adapt GUI state to {@link EdgeSketcher}
	 */
	private void synchro() {
		// The colour button is usable only in default-colour mode, and the width field only
		// outside cylinder mode.
		pointColor.setEnabled(this.showDefaultColor.isSelected());
		pointSize.setEnabled(!this.cylinderMode.isSelected());
	}

}
