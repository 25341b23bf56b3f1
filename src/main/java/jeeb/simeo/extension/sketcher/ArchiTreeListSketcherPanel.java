/*
 * A Swing options panel that edits an ArchiTreeListSketcher's display settings by writing straight
 * into its fields and then calling store. The constructor builds the fixed widgets from the
 * sketcher's current values. It then fills a caption area from the sketcher's scene outline: a
 * node count in node mode, otherwise one row per item id or scale with a color button and a
 * visibility checkbox. actionPerformed routes each event to the matching setting. Two maps tie the
 * generated caption widgets to the value they stand for, and lookups search them by value.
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

public class ArchiTreeListSketcherPanel extends InstantPanel {


	private ArchiTreeListSketcher sketcher;

	private JTextField pointsSize;
	private ColoredButton boundingBoxColor;
	private JCheckBox bboxEnabled;
	private JRadioButton colorItems;
	private JRadioButton colorScales;
	private JRadioButton colorNodes;
	private ButtonGroup group1;
	private JButton refresh;
	private JPanel captionPanel;

	/**
	 * Caption color button to the item id or scale it colors. Created lazily in
	 * updateCaptionPanel, so it is null until the first non-empty caption is built; entries are
	 * never removed.
	 */
	private Map<ColoredButton,Integer> coloredButton_2_value;
	/**
	 * Caption checkbox to its value. A cleared box means the value is in the sketcher's
	 * visibleVetoes.
	 */
	private Map<JCheckBox,Integer> checkBox_2_value;

	public ArchiTreeListSketcherPanel(ArchiTreeListSketcher sketcher) {
		super(sketcher);
		this.sketcher = sketcher;
		// Order matters: updateCaptionPanel reads the radio buttons and captionPanel, which only
		// exist after createUI.
		createUI();
		updateCaptionPanel();
	}


	// ##################################################################
	// PANEL INTERFACE
	// ##################################################################

	public boolean isCorrect() {
		// nothing to check : no veto possible
		return true;
	}


	// ##################################################################
	// INSTANT PANEL STUFF
	// ##################################################################

	public void actionPerformed(ActionEvent e) {

		// Refresh recomputes the outline first, so the rebuilt caption picks up ids or scales that
		// appeared since the last build.
		if (e.getSource().equals(refresh)) {
			sketcher.updateSceneOutline();
			updateCaptionPanel();
		}

		else if (e.getSource().equals(pointsSize)) {
			// Rejected text returns early, which skips both super.actionPerformed and store, so
			// the sketcher keeps its previous size.
			if (!Check.isInt(pointsSize.getText().trim())) {
				MessageDialog.print(this,
					Translator.swap("ArchiTreeListSketcherPanel.pointsSizeMustBeAPositiveInteger"));
				return;
			}
			int ps = Check.intValue(pointsSize.getText().trim());
			// Text such as "0" or "-3" passes the integer check but is still refused here.
			if (ps <= 0) {
				MessageDialog.print(this,
					Translator.swap("ArchiTreeListSketcherPanel.pointsSizeMustBeAPositiveInteger"));
				return;
			}
			sketcher.pointsSize = ps;
		}

		else if (e.getSource().equals(boundingBoxColor)) {
			Color newColor = JColorChooser.showDialog(this,
				Translator.swap("ArchiTreeListSketcherPanel.chooseAColor"),
				boundingBoxColor.getColor());
			// showDialog returns null when the chooser is cancelled, leaving the color unchanged.
			if (newColor != null) {
				boundingBoxColor.colorize(newColor);
				sketcher.boundingBoxColor = new SmartColor(newColor);
			}
		}

		else if (e.getSource().equals(bboxEnabled)) {
			sketcher.bboxEnabled = bboxEnabled.isSelected();
		}
		
		else if (e.getSource() instanceof JRadioButton) {
			// 0: color by items, 1: color by scales, 2: color by nodes
			if (colorItems.isSelected()) sketcher.resetColorOption(0);
			else if (colorScales.isSelected()) sketcher.resetColorOption(1);
			else if (colorNodes.isSelected()) sketcher.resetColorOption(2);
			updateCaptionPanel();
		}

		else if (e.getSource() instanceof ColoredButton) {
			ColoredButton cb = (ColoredButton) e.getSource();
			int value = coloredButton_2_value.get(cb);
			changeColor(cb,value);
		}

		else if (e.getSource() instanceof JCheckBox) {
			JCheckBox checkBox = (JCheckBox) e.getSource();
			Integer value = checkBox_2_value.get(checkBox);
			if (value != null) {
				int s = value.intValue();
				if (!checkBox.isSelected()) sketcher.visibleVetoes.add(s);
				else sketcher.visibleVetoes.remove(s);
			}
		}

		// InstantPanel gets the event only after the sketcher fields are updated, and store then
		// saves the new state.
		super.actionPerformed(e);
		sketcher.store();
	}


	/**
	 * Pads colorList with black until index value exists, then sets it. With size 2 and value 4,
	 * indexes 2, 3 and 4 are added as black, and index 4 then gets the chosen color.
	 */
	private void changeColor(ColoredButton cb, int value) {
		Color newColor = JColorChooser.showDialog(this,
			Translator.swap("ArchiTreeListSketcherPanel.chooseAColor"),
			cb.getColor());
		if (newColor != null) {
			cb.colorize(newColor);
			if (sketcher.colorList.size()<=value) {
				for (int i=sketcher.colorList.size(); i<=value; i++)
					sketcher.colorList.add(Color.BLACK);
			}
			sketcher.colorList.set(value,newColor);
		}
	}


	// ##################################################################
	// GRAPHIC INTERFACE
	// ##################################################################

	private void createUI() {

		// ------------------------------------------------ PART1
		ColumnPanel part1 = new ColumnPanel(0,0);
		part1.setMargin(5);

			// The title shows the renderer name and the type of the first item the sketcher
			// returns.
			Item item0 = sketcher.getItems().iterator().next();
			part1.add(LinePanel.getTitle1(
				Translator.swap("Shared.renderer")+": "
				+sketcher.getName()
				+" > "
				+item0.getType()
				));
			part1.newLine();

			// ----------------------------------------------------------

			LinePanel l3 = new LinePanel();
			l3.add(new JWidthLabel(Translator.swap("ArchiTreeListSketcher.pointsSize")+" : ",150));
			pointsSize = new JTextField();
				// The field shows the current size. An edit is applied only when Enter fires the
				// action event.
				pointsSize.setText(""+sketcher.pointsSize);
				pointsSize.addActionListener(this);
			l3.add(pointsSize);
			l3.addStrut0();
			part1.add(l3);

			// ----------------------------------------------------------

			LinePanel l4 = new LinePanel();
			bboxEnabled = new JCheckBox(Translator.swap("ArchiTreeListSketcherPanel.bboxEnabled"));
			bboxEnabled.setSelected(sketcher.bboxEnabled);
			bboxEnabled.addActionListener(this);
			l4.add(bboxEnabled);
			boundingBoxColor = new ColoredButton();
				boundingBoxColor.colorize(sketcher.boundingBoxColor);
				boundingBoxColor.setToolTipText(
					"RGB : "
					+sketcher.boundingBoxColor.getRed()+", "
					+sketcher.boundingBoxColor.getGreen()+", "
					+sketcher.boundingBoxColor.getBlue());
				boundingBoxColor.addActionListener(this);
			l4.add(boundingBoxColor);
			l4.addGlue();
			part1.add(l4);

			// ----------------------------------------------------------

			LinePanel l41 = new LinePanel();
			l41.add(new JLabel(Translator.swap("ArchiTreeListSketcher.color")+" : "));
			group1 = new ButtonGroup();
			colorItems = new JRadioButton(Translator.swap("ArchiTreeListSketcher.colorItems"));
				group1.add(colorItems);
				colorItems.addActionListener(this);
			l41.add(colorItems);
			colorScales = new JRadioButton(Translator.swap("ArchiTreeListSketcher.colorScales"));
				group1.add(colorScales);
				colorScales.addActionListener(this);
			l41.add(colorScales);
			colorNodes = new JRadioButton(Translator.swap("ArchiTreeListSketcher.colorNodes"));
				group1.add(colorNodes);
				colorNodes.addActionListener(this);
			l41.add(colorNodes);
			l41.addGlue();
			part1.add(l41);
			// Initial selection is set after the listeners are attached; setSelected does not fire
			// an ActionEvent, so no settings are stored during construction.
			colorItems.setSelected(sketcher.colorOption==0);
			colorScales.setSelected(sketcher.colorOption==1);
			colorNodes.setSelected(sketcher.colorOption==2);

		// ------------------------------------------------------------------------
			captionPanel = new JPanel(new GridLayout(1,1));
		part1.add(captionPanel);
		// ------------------------------------------------------------------------

			LinePanel l5 = new LinePanel();
			// swap predetermined icon
			IconLoader.addPath("jeeb/lib/util/image");
			ImageIcon icon = IconLoader.getIcon("view-refresh.png");
			refresh = new JButton(icon);
				refresh.setToolTipText(Translator.swap("ArchiTreeListSketcherPanel.refresh"));
				refresh.addActionListener(this);
			l5.add(refresh);
			l5.addGlue();
		part1.add(l5);
		part1.addStrut0();


        // ------------------------------------------------ MAIN

		setLayout(new BorderLayout());
		add(part1,BorderLayout.NORTH);
	}


	/**
	 * In node mode, shows only the outline's node count. Otherwise, shows one row per item id or
	 * per scale, reusing widgets made on earlier calls.
	 */
	protected void updateCaptionPanel() {

		if (colorNodes.isSelected()) {
			captionPanel.removeAll();
			ColumnPanel c = new ColumnPanel();
			LinePanel li = new LinePanel();
			int n = 0;
			// The outline is built on first use. In node mode, any exception while counting nodes
			// just leaves the count shown as 0.
			if (sketcher.sceneOutline==null)
				sketcher.updateSceneOutline();
			try {
				// Any failure leaves the count at 0 instead of stopping the panel.
				n = sketcher.sceneOutline.getNodes().size();
			} catch (Exception e) {}
			li.add(new JLabel(Translator.swap("ArchiTreeListSketcherPanel.nodes")+" (#"+n+")"));
				li.addGlue();
				c.add(li);
			captionPanel.add(c);
			captionPanel.revalidate();
			captionPanel.repaint();
			return;
		}

		// color items or scales...
		// OK : recompute
		if (sketcher.sceneOutline==null)
			sketcher.updateSceneOutline();

		// refresh
		SceneOutline sceneOutline = sketcher.sceneOutline;
		Set<Integer> values = sceneOutline.getItemIds();
		String label = Translator.swap("ArchiTreeListSketcherPanel.item");
		if (colorScales.isSelected()) {
			values = sceneOutline.getScales();
			label = Translator.swap("ArchiTreeListSketcherPanel.scale");
		}
		// With nothing to list, the method returns before touching captionPanel, so the previous
		// caption stays on screen.
		if (values==null || values.isEmpty())
			return;

		if (coloredButton_2_value==null)
			coloredButton_2_value = new HashMap<ColoredButton,Integer>();
		if (checkBox_2_value==null)
			checkBox_2_value = new HashMap<JCheckBox,Integer>();

		// -------- buttons & checkboxes
		for (int value : values) {
			// A button is made once per value and reused on later calls, so a color picked earlier
			// survives a refresh.
			if (!coloredButton_2_value.containsValue(value)) {
				SmartColor color = sketcher.getValueColor(value);
				ColoredButton cb = new ColoredButton();
					cb.colorize(color);
					cb.setToolTipText(
						"RGB : "
						+color.getRed()+", "
						+color.getGreen()+", "
						+color.getBlue());
					cb.addActionListener(this);
				coloredButton_2_value.put(cb,value);
			}
			if (!checkBox_2_value.containsValue(value)) {
				JCheckBox checkBox = new JCheckBox();
					checkBox.setSelected(true);
					checkBox.addActionListener(this);
					// A new checkbox starts checked (visible) unless its value is already vetoed.
					if (sketcher.visibleVetoes!=null && sketcher.visibleVetoes.contains(value))
						checkBox.setSelected(false);
				checkBox_2_value.put(checkBox,value);
			} else {
				// reinitialize checkbox
				JCheckBox checkBox = getCheckBox(value);
				// An existing checkbox is re-synced with the veto set, in case the set changed
				// outside this panel.
				checkBox.setSelected(sketcher.visibleVetoes==null || !sketcher.visibleVetoes.contains(value));
			}
		}

		// -------- print things
		ColumnPanel c = new ColumnPanel();
		for (int value : values) {
			LinePanel li = new LinePanel();
				li.add(new JWidthLabel(label+" "+value,50));
					ColoredButton cb = getColorButton(value);
				li.add(cb);
					JCheckBox checkBox = getCheckBox(value);
				li.add(checkBox);
					int n = 0;
					// In scale mode the count is the number of outline nodes at that scale (0 if
					// none); an item row always counts 1.
					if (colorScales.isSelected()) {
						Collection<OutlineNode> nodes = sceneOutline.getScaleNodes(value);
						n = (nodes==null) ? 0 : nodes.size();
					} else {
						n = 1;
					}
					JLabel lab = new JLabel(" (#"+n+")");
					li.add(lab);
				li.addGlue();
			c.add(li);
		}
		c.addStrut0();
		// The old rows are dropped only once the new column is ready. revalidate and repaint are
		// needed after swapping children of a visible panel.
		captionPanel.removeAll();
		captionPanel.add(c);
		captionPanel.revalidate();
		captionPanel.repaint();
	}

	/**
	 * Linear search over the map for the button mapped to value; returns null if there is none.
	 */
	private ColoredButton getColorButton(int value) {
		for (ColoredButton cb : coloredButton_2_value.keySet()) {
			if (coloredButton_2_value.get(cb).equals(value))
				return cb;
		}
		return null;
	}

	/**
	 * Same linear search for the checkbox of a value; returns null when no checkbox has it.
	 */
	private JCheckBox getCheckBox(int value) {
		for (JCheckBox c : checkBox_2_value.keySet()) {
			if (checkBox_2_value.get(c).equals(value))
				return c;
		}
		return null;
	}
}
