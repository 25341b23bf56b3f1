/*
 * Swing settings panel for an EditoSketcher. Each control writes its value straight into the
 * sketcher's fields or setters, and the sketcher is then stored. The constructor builds the
 * controls from the sketcher's current values, then draws the caption panel. The caption lists one
 * row per item id or per scale, each with a colour button, a visibility check box and a node
 * count; in node mode it shows only the total node count. Actions that change colours or the
 * colour option rebuild the caption, and two maps tie each row's button and check box back to its
 * id or scale.
 */
package jeeb.simeo.extension.sketcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColoredButton;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.edito.model.EditoOutlineNode;
import jeeb.simeo.module.edito.model.EditoSceneOutline;

public class EditoSketcherPanel extends InstantPanel {
	/**
	 * The sketcher whose settings this panel edits; every action reads and writes its fields
	 * directly.
	 */
	private EditoSketcher sketcher;

	/**
	 * Input is checked inside each action in actionPerformed, so the panel as a whole always
	 * reports itself valid.
	 */
	@Override
	public boolean isCorrect() {
		return true;
	}
	private JTextField pointsSize;

	private ColoredButton boundingBoxColor;
	private JCheckBox bboxEnabled;

	/**
	 * Colour options 0 (by item), 1 (by scale) and 2 (by node), kept mutually exclusive by group1.
	 */
	private JRadioButton colorItems;
	private JRadioButton colorScales;
	private JRadioButton colorNodes;
	private ButtonGroup group1;

	private JButton refresh;

	private JTextField numberOfColors;
	private ColoredButton mainColor;
	private JButton randomColors;
	private JButton resetColors;
	private JPanel captionPanel;

	/**
	 * Recreated on each caption refresh in item or scale mode. They map each row's colour button
	 * and check box to the item id or scale the row stands for.
	 */
	private Map<ColoredButton, Integer> coloredButton_2_value;
	private Map<JCheckBox, Integer> checkBox_2_value;

	public EditoSketcherPanel(EditoSketcher sketcher) {
		super(sketcher);
		this.sketcher = sketcher;
		// createUI must run before updateCaptionPanel, which reads the radio buttons and fills
		// captionPanel.
		createUI();
		updateCaptionPanel();
	}

	/**
	 * Validates the gradient size typed in numberOfColors. A non-integer, or a value of 0 or
	 * below, shows a message and leaves the sketcher unchanged; "12" sets 12 colours and redraws
	 * the caption.
	 */
	public void numberOfColorsAction() {
		if (!Check.isInt(numberOfColors.getText().trim())) {
			MessageDialog.print(this, Translator
					.swap("EditoSketcherPanel.numerOfColorsMustBeAnIntegerIn[1,500]"));
			return;
		}
		int noc = Check.intValue(numberOfColors.getText().trim());
		if (noc <= 0) {
			MessageDialog.print(this, Translator
					.swap("EditoSketcherPanel.numerOfColorsMustBeAnIntegerIn[1,500]"));
			return;
		}
		sketcher.setNumberOfColors(noc);
		updateCaptionPanel();
	}

	/**
	 * The chooser opens on the current main colour; cancelling returns null and changes nothing.
	 */
	public void mainColorAction() {
		Color newColor = JColorChooser.showDialog(this, Translator
				.swap("EditoSketcherPanel.chooseAColor"), mainColor.getColor());
		if (newColor != null) {
			mainColor.colorize(newColor);
			sketcher.setMainColor(newColor);
			updateCaptionPanel();
		}
	}

	public void randomColorsAction() {
		sketcher.setRandomColors();
		updateCaptionPanel();
	}

	/**
	 * Dispatches on the event source. mainColor, boundingBoxColor and bboxEnabled are also a
	 * ColoredButton or JCheckBox, so their own tests must come before the generic branches that
	 * handle caption rows. Every branch that does not return early passes the event to the
	 * superclass and then stores the sketcher.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(refresh)) {
			// Refresh asks for a full rebuild of the scene outline, then redraws the caption from
			// it.
			boolean clearOutlineAndBboxFirst = true;
			sketcher.updateEditoSceneOutline(clearOutlineAndBboxFirst);
			updateCaptionPanel();
		} else if (e.getSource().equals(numberOfColors)) {
			numberOfColorsAction();
		} else if (e.getSource().equals(mainColor)) {
			mainColorAction();
		} else if (e.getSource().equals(randomColors)) {
			randomColorsAction();
		} else if (e.getSource().equals(resetColors)) {
			sketcher.resetColors();
			// After the reset, the text field and the main colour button are resynced from the
			// sketcher's restored values.
			numberOfColors.setText("" + sketcher.numberOfColors);
			mainColor.colorize(sketcher.mainColor);
			updateCaptionPanel();
		} else if (e.getSource().equals(pointsSize)) {
			// A non-integer or non-positive size shows a message and returns before the sketcher
			// is stored.
			if (!Check.isInt(pointsSize.getText().trim())) {
				MessageDialog.print(this, Translator
						.swap("EditoSketcherPanel.pointsSizeMustBeAPositiveInteger"));
				return;
			}
			int ps = Check.intValue(pointsSize.getText().trim());
			if (ps <= 0) {
				MessageDialog.print(this, Translator
						.swap("EditoSketcherPanel.pointsSizeMustBeAPositiveInteger"));
				return;
			}
			sketcher.pointsSize = ps;
		} else if (e.getSource().equals(boundingBoxColor)) {
			Color newColor = JColorChooser.showDialog(this, Translator
					.swap("EditoSketcherPanel.chooseAColor"), boundingBoxColor
					.getColor());
			if (newColor != null) {
				boundingBoxColor.colorize(newColor);
				sketcher.boundingBoxColor = new SmartColor(newColor);
			}
		} else if (e.getSource().equals(bboxEnabled)) {
			sketcher.bboxEnabled = bboxEnabled.isSelected();
		} else if (e.getSource() instanceof JRadioButton) {
			if (colorItems.isSelected()) {
				sketcher.changeColorOption(0);
			} else if (colorScales.isSelected()) {
				sketcher.changeColorOption(1);
			} else if (colorNodes.isSelected()) {
				sketcher.changeColorOption(2);
			}
			updateCaptionPanel();
		} else if (e.getSource() instanceof ColoredButton) {
			ColoredButton cb = (ColoredButton) e.getSource();
			// A caption row button; the map gives the item id or scale whose colour is edited.
			int value = coloredButton_2_value.get(cb);
			changeColor(cb, value);
		} else if (e.getSource() instanceof JCheckBox) {
			JCheckBox checkBox = (JCheckBox) e.getSource();
			// A check box that is not in the map yields null and is ignored. Clearing a box adds
			// the row's value to visibleVetoes; ticking it removes the value.
			Integer value = checkBox_2_value.get(checkBox);
			if (value != null) {
				int s = value;
				if (!checkBox.isSelected()) {
					sketcher.visibleVetoes.add(s);
				} else {
					sketcher.visibleVetoes.remove(s);
				}
			}
		}
		super.actionPerformed(e);
		sketcher.store();
	}

	/**
	 * Lets the user pick a colour for one caption row and stores it at index value in colorList. A
	 * list that is too short is first padded with black: with size 3 and value 5, entries are
	 * added at 3, 4 and 5, then index 5 is replaced. Cancelling leaves both the button and the
	 * list untouched.
	 */
	private void changeColor(ColoredButton cb, int value) {
		Color newColor = JColorChooser.showDialog(this, Translator
				.swap("EditoSketcherPanel.chooseAColor"), cb.getColor());
		if (newColor != null) {
			cb.colorize(newColor);

			if (sketcher.colorList.size() <= value) {
				for (int i = sketcher.colorList.size(); i <= value; i++)
					sketcher.colorList.add(Color.BLACK);
			}

			sketcher.colorList.set(value, newColor);
		}
	}

	/**
	 * Builds a single column of controls, each set from the sketcher's current state, and places
	 * it at the top of a BorderLayout. The title uses the type of the first item the sketcher
	 * returns, so the sketcher must hold at least one item.
	 */
	private void createUI() {
		// GENERAL SETTINGS
		ColumnPanel part1 = new ColumnPanel(0, 0);
		part1.setMargin(5);
		Item item0 = sketcher.getItems().iterator().next();
		part1.add(LinePanel
				.getTitle1(Translator.swap("Shared.renderer") + ": "
						+ sketcher.getName() + " > " + item0.getType()));
		part1.newLine();
		// points size
		LinePanel l3 = new LinePanel();
		l3.add(new JWidthLabel(Translator.swap("EditoSketcher.pointsSize")
				+ " : ", 150));
		pointsSize = new JTextField();
		pointsSize.setText("" + sketcher.pointsSize);
		pointsSize.addActionListener(this);
		l3.add(pointsSize);
		l3.addStrut0();
		part1.add(l3);
		// bbox option
		LinePanel l4 = new LinePanel();
		bboxEnabled = new JCheckBox(Translator
				.swap("EditoSketcherPanel.bboxEnabled"));
		bboxEnabled.setSelected(sketcher.bboxEnabled);
		bboxEnabled.addActionListener(this);
		l4.add(bboxEnabled);
		boundingBoxColor = new ColoredButton();
		boundingBoxColor.colorize(sketcher.boundingBoxColor);
		boundingBoxColor.setToolTipText("RGB : "
				+ sketcher.boundingBoxColor.getRed() + ", "
				+ sketcher.boundingBoxColor.getGreen() + ", "
				+ sketcher.boundingBoxColor.getBlue());
		boundingBoxColor.addActionListener(this);
		l4.add(boundingBoxColor);
		l4.addGlue();
		part1.add(l4);
		// colorize option
		LinePanel l41 = new LinePanel();
		l41.add(new JLabel(Translator.swap("EditoSketcher.color") + " : "));
		group1 = new ButtonGroup();
		colorItems = new JRadioButton(Translator
				.swap("EditoSketcher.colorItems"));
		group1.add(colorItems);
		colorItems.addActionListener(this);
		l41.add(colorItems);
		colorScales = new JRadioButton(Translator
				.swap("EditoSketcher.colorScales"));
		group1.add(colorScales);
		colorScales.addActionListener(this);
		l41.add(colorScales);
		colorNodes = new JRadioButton(Translator
				.swap("EditoSketcher.colorNodes"));
		group1.add(colorNodes);
		colorNodes.addActionListener(this);
		l41.add(colorNodes);
		l41.addGlue();
		part1.add(l41);
		// The radio selection is set only after the buttons are grouped, so at most one stays
		// selected. setSelected sends no action event, so the sketcher is not changed here.
		colorItems.setSelected(sketcher.colorOption == 0);
		colorScales.setSelected(sketcher.colorOption == 1);
		colorNodes.setSelected(sketcher.colorOption == 2);
		// Caption panel
		captionPanel = new JPanel(new GridLayout(1, 1));
		part1.add(captionPanel);
		// refresh and number of colors
		LinePanel l5 = new LinePanel();
		l5.addGlue();
		// The icon path must be registered before the refresh icon is loaded from it.
		IconLoader.addPath("jeeb/lib/util/image");
		ImageIcon icon = IconLoader.getIcon("view-refresh.png");
		refresh = new JButton(icon);
		refresh.setToolTipText(Translator.swap("EditoSketcherPanel.refresh"));
		refresh.addActionListener(this);
		l5.add(refresh);
		l5.add(new JLabel(Translator.swap("EditoSketcherPanel.gradient")
				+ ": "));
		numberOfColors = new JTextField();
		numberOfColors.setText("" + sketcher.numberOfColors);
		numberOfColors.addActionListener(this);
		l5.add(numberOfColors);
		mainColor = new ColoredButton(sketcher.mainColor);
		mainColor.addActionListener(this);
		l5.add(mainColor);
		randomColors = new JButton(Translator
				.swap("EditoSketcherPanel.randomColors"));
		randomColors.addActionListener(this);
		l5.add(randomColors);
		resetColors = new JButton(Translator
				.swap("EditoSketcherPanel.resetColors"));
		resetColors.addActionListener(this);
		l5.add(resetColors);
		l5.addGlue();
		part1.add(l5);
		part1.addStrut0();
		setLayout(new BorderLayout());
		add(part1, BorderLayout.NORTH);
	}

	/**
	 * Redraws the caption for the current colour option. In node mode the gradient controls are
	 * disabled and only the total node count is shown, which is 0 if the outline cannot be read.
	 * Otherwise it takes item ids or scales from the outline, rebuilds the button and check box
	 * maps, then adds one row per value. A null or empty value set returns before the old caption
	 * is removed, so the previous rows stay on screen.
	 */
	protected void updateCaptionPanel() {
		numberOfColors.setEnabled(!colorNodes.isSelected());
		mainColor.setEnabled(!colorNodes.isSelected());
		randomColors.setEnabled(!colorNodes.isSelected());
		resetColors.setEnabled(!colorNodes.isSelected());

		if (colorNodes.isSelected()) {
			captionPanel.removeAll();
			ColumnPanel c = new ColumnPanel();
			LinePanel li = new LinePanel();
			int n = 0;
			if (sketcher.sceneOutline == null) {
				// Node mode needs an outline to count; one is built only when none exists yet.
				sketcher.updateEditoSceneOutline();
			}
			// Any exception leaves the count at 0.
			try {
				n = sketcher.sceneOutline.getNodes().size();
			} catch (Exception e) {
			}
			li.add(new JLabel(Translator.swap("EditoSketcherPanel.nodes")
					+ " (#" + n + ")"));
			li.addGlue();
			c.add(li);
			captionPanel.add(c);
			captionPanel.revalidate();
			captionPanel.repaint();
			return;
		}

		// build the outline if there is none yet
		boolean clearOutlineAndBboxFirst = false;
		if (sketcher.sceneOutline == null)
			sketcher.updateEditoSceneOutline(clearOutlineAndBboxFirst);

		EditoSceneOutline sceneOutline = sketcher.sceneOutline;
		Set<Integer> values = sceneOutline.getIds();
		String label = Translator.swap("EditoSketcherPanel.item");
		if (colorScales.isSelected()) {
			values = sceneOutline.getScales();
			label = Translator.swap("EditoSketcherPanel.scale");
		}

		if (values == null || values.isEmpty())
			return;

		// Generate ColoredButtons and CheckBox map
		coloredButton_2_value = new HashMap<ColoredButton, Integer>();
		checkBox_2_value = new HashMap<JCheckBox, Integer>();
		// Each value gets a button coloured by getValueColor, with its RGB values as tooltip, and
		// a check box that is ticked unless the value is in visibleVetoes. Both maps are new on
		// each call, so the else branch, which resyncs an existing box, runs only when a value
		// repeats.
		for (int value : values) {
			if (!coloredButton_2_value.containsValue(value)) {
				SmartColor color = sketcher.getValueColor(value);
				ColoredButton cb = new ColoredButton();				
				cb.colorize(color);
				cb.setToolTipText("RGB : " + color.getRed() + ", "
						+ color.getGreen() + ", " + color.getBlue());
				cb.addActionListener(this);
				coloredButton_2_value.put(cb, value);
			}
			if (!checkBox_2_value.containsValue(value)) {
				JCheckBox checkBox = new JCheckBox();
				checkBox.setSelected(true);
				checkBox.addActionListener(this);
				if (sketcher.visibleVetoes != null && sketcher.visibleVetoes.contains(value))
					checkBox.setSelected(false);
				checkBox_2_value.put(checkBox, value);
			} else {
				JCheckBox checkBox = getCheckBox(value);
				checkBox.setSelected((sketcher.visibleVetoes != null)?!sketcher.visibleVetoes.contains(value):true);
			}
		}

		// generate caption panel lines
		ColumnPanel c = new ColumnPanel();
		for (int value : values) {
			LinePanel li = new LinePanel();
			li.add(new JWidthLabel(label + " " + value, 50));
			// ColoredButton
			ColoredButton cb = getColorButton(value);
			li.add(cb);
			// CheckBox
			JCheckBox checkBox = getCheckBox(value);
			li.add(checkBox);
			// number of nodes for this item
			int n = 0;
			if (colorScales.isSelected()) {
				Collection<EditoOutlineNode> nodes = sceneOutline
						.getScaleNodes(value);
				n = (nodes == null) ? 0 : nodes.size();
			} else { // item is selected
				n = 1;
			}
			JLabel lab = new JLabel(" (#" + n + ")");
			li.add(lab);
			li.addGlue();
			c.add(li);
		}
		c.addStrut0();
		captionPanel.removeAll();
		captionPanel.add(c);
		captionPanel.revalidate();
		captionPanel.repaint();
	}

	/**
	 * Reverse lookup by a linear scan of the map; returns null when no button holds the value.
	 */
	private ColoredButton getColorButton(int value) {
		for (ColoredButton cb : coloredButton_2_value.keySet())
			if (coloredButton_2_value.get(cb).equals(value))
				return cb;
		return null;
	}

	/**
	 * Same linear reverse lookup for check boxes; returns null when none matches.
	 */
	private JCheckBox getCheckBox(int value) {
		for (JCheckBox c : checkBox_2_value.keySet())
			if (checkBox_2_value.get(c).equals(value))
				return c;
		return null;
	}
}
