/*
 * Swing panel for editing an EditoOpfSketcher's display settings: point size, bounding box, color
 * mode and per-value colors and visibility. createUI builds the fixed controls, and
 * updateCaptionPanel rebuilds a caption list of items or scales from the sketcher's scene outline.
 * Every control reports to actionPerformed, which writes the new value straight into the
 * sketcher's fields, calls the superclass, then sketcher.store(). Two maps, rebuilt with the
 * caption, link each caption color button and checkbox back to the id or scale value it controls.
 */
package jeeb.simeo.extension.sketcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColoredButton;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoOutlineNode;
import jeeb.simeo.module.edito.model.EditoSceneOutline;

/**
 * A panel to change EditoOpfSketcher attributes.
 */
public class EditoOpfSketcherPanel extends InstantPanel {

    /**
     * Sketcher being edited; this panel reads and assigns its public fields directly rather than
     * keeping its own copy of the settings.
     */
    private EditoOpfSketcher sketcher;

    private JTextField pointsSize;
    private ColoredButton boundingBoxColor;
    private JCheckBox bboxEnabled;

    /**
     * Mutually exclusive through group1; they stand for colorOption 0, 1 and 2 in both createUI
     * and actionPerformed.
     */
    private JRadioButton colorItems; // Color items.
    private JRadioButton colorScales; // Color scales.
    private JRadioButton colorNodes; // Color nodes.
    private ButtonGroup group1; // Color group.

    private JButton refresh; // Refresh button.

    private JTextField numberOfColors; // Tf colors.
    private ColoredButton mainColor; // Tf main color.
    private JButton randomColors;
    private JButton resetColors;
    /**
     * Holds one child that updateCaptionPanel replaces on each rebuild.
     */
    private JPanel captionPanel; // List items.

    /**
     * Caption color button to the item id or scale value it colors; replaced in updateCaptionPanel
     * and read in actionPerformed to find which colorList index a clicked button edits.
     */
    private Map<ColoredButton, Integer> coloredButton_2_value;
    /**
     * Caption checkbox to its value; a cleared box means the value is in sketcher.visibleVetoes.
     */
    private Map<JCheckBox, Integer> checkBox_2_value;

    /**
     * Build the sketcher panel.
     */
    public EditoOpfSketcherPanel(EditoOpfSketcher sketcher) {
        super(sketcher);
        this.sketcher = sketcher;

        // Missing items are only logged; construction goes on, and the title then ends with an
        // empty type.
        if (sketcher.getItems() == null || sketcher.getItems().isEmpty()) {
            Log.println(Log.ERROR,
                "EditoOpfSketcherPanel ()", "Could not find items"
                    + "\n  sketcher: " + sketcher.getName()
                    + "\n  sketcher.getItems (): " + sketcher.getItems()
                    + "\n  Sketcher type: " + sketcher.getSketchType()
                    + "\n  sceneModel: " + ((SceneModel) sketcher.getModel()).toString2());
        }

        /*
         * Create UI.
         */
        createUI();
        // Must come after createUI, because it reads the radio buttons, gradient controls and
        // captionPanel created there.
        updateCaptionPanel();
    }

    @Override
    public boolean isCorrect() {
        // Nothing to check here, because each field is validated when its own action fires.
        return true;
    }

    /**
     * Reads the gradient size, e.g. "12" sets 12 and rebuilds the caption; text that is not an
     * integer, or is 0 or negative, shows a message and leaves the sketcher unchanged.
     */
    public void numberOfColorsAction() {
        if (!Check.isInt(numberOfColors.getText().trim())) {
            MessageDialog.print(this, Translator.swap("EditoOpfSketcherPanel.numerOfColorsMustBeAnIntegerIn[1,500]"));
            return;
        }
        int noc = Check.intValue(numberOfColors.getText().trim());
        if (noc <= 0) {
            MessageDialog.print(this, Translator.swap("EditoOpfSketcherPanel.numerOfColorsMustBeAnIntegerIn[1,500]"));
            return;
        }
        sketcher.setNumberOfColors(noc);
        updateCaptionPanel();
    }

    public void mainColorAction() {
        // showDialog returns null on cancel, so the button and the sketcher keep their color.
        Color newColor =
            JColorChooser.showDialog(this, Translator.swap("EditoOpfSketcherPanel.chooseAColor"), mainColor.getColor());
        if (newColor != null) {
            mainColor.colorize(newColor);
            sketcher.setMainColor(newColor);
            updateCaptionPanel();
        }
    }

    /**
     * The caption is rebuilt so its buttons take the colors the sketcher now reports.
     */
    public void randomColorsAction() {
        sketcher.setRandomColors();
        updateCaptionPanel();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Specific sources are tested before the generic instanceof branches. mainColor and
        // boundingBoxColor are ColoredButtons and bboxEnabled is a JCheckBox; reaching the
        // ColoredButton branch, mainColor would have no entry in coloredButton_2_value and
        // intValue() would fail on null.
        if (e.getSource().equals(refresh)) {

            // Reload mockups for each item linked to the edito sketcher.
            Collection<Item> subjects = new ArrayList<Item>(sketcher.getItems());
            for (Item subject : subjects) {
                // Only embedded elements that are EditoMockups can be reloaded; other items are
                // skipped.
                if (!(subject instanceof EmbeddingItem)) {
                    continue;
                }
                SketchSceneElement se = ((EmbeddingItem) subject).getElement();
                if (!(se instanceof EditoMockup)) {
                    continue;
                }
                EditoMockup m = (EditoMockup) se;
                m.reload();
            }
            // The outline is rebuilt after all reloads so the caption lists the reloaded ids,
            // scales and node counts.
            sketcher.updateEditoSceneOutline();
            updateCaptionPanel();

        } else
            if (e.getSource().equals(numberOfColors)) {
                numberOfColorsAction();

            } else
                if (e.getSource().equals(mainColor)) {
                    mainColorAction();

                } else
                    if (e.getSource().equals(randomColors)) {
                        randomColorsAction();

                    } else
                        if (e.getSource().equals(resetColors)) {
                            // After the reset, the two gradient widgets are reset from the
                            // sketcher so they show the restored values.
                            sketcher.resetColors();
                            numberOfColors.setText("" + sketcher.numberOfColors);
                            mainColor.colorize(sketcher.mainColor);
                            updateCaptionPanel();

                        } else
                            /*
                             * Points size.
                             */
                            if (e.getSource().equals(pointsSize)) {
                                // Same check as the gradient field; a rejected value returns here,
                                // so super.actionPerformed and store() are not reached for it.
                                if (!Check.isInt(pointsSize.getText().trim())) {
                                    MessageDialog.print(
                                        this, Translator.swap("EditoOpfSketcherPanel.pointsSizeMustBeAPositiveInteger"));
                                    return;
                                }
                                int ps = Check.intValue(pointsSize.getText().trim());
                                if (ps <= 0) {
                                    MessageDialog.print(
                                        this, Translator.swap("EditoOpfSketcherPanel.pointsSizeMustBeAPositiveInteger"));
                                    return;
                                }
                                sketcher.pointsSize = ps;

                            } else
                                /*
                                 * Bounding box.
                                 */
                                if (e.getSource().equals(boundingBoxColor)) {
                                    Color newColor = JColorChooser.showDialog(
                                        this, Translator.swap("EditoOpfSketcherPanel.chooseAColor"),
                                        boundingBoxColor.getColor());
                                    if (newColor != null) {
                                        boundingBoxColor.colorize(newColor);
                                        // Wrapped as a SmartColor, the type the sketcher field
                                        // holds.
                                        sketcher.boundingBoxColor = new SmartColor(newColor);
                                    }

                                } else
                                    if (e.getSource().equals(bboxEnabled)) {
                                        sketcher.bboxEnabled = bboxEnabled.isSelected();

                                    } else
                                        if (e.getSource() instanceof JRadioButton) {
                                            // Reacts to whichever radio button is now selected
                                            // rather than to the source, then rebuilds the caption
                                            // for the new mode.
                                            if (colorItems.isSelected()) {
                                                sketcher.changeColorOption(0);
                                            } else
                                                if (colorScales.isSelected()) {
                                                    sketcher.changeColorOption(1);
                                                } else
                                                    if (colorNodes.isSelected()) {
                                                        sketcher.changeColorOption(2);
                                                    }
                                            updateCaptionPanel();
                                        } else
                                            if (e.getSource() instanceof ColoredButton) {
                                                ColoredButton cb = (ColoredButton) e.getSource();
                                                // Only caption buttons reach this point, and they
                                                // were all registered in coloredButton_2_value when
                                                // the caption was built.
                                                int value = coloredButton_2_value.get(cb).intValue();
                                                changeColor(cb, value);

                                            } else
                                                if (e.getSource() instanceof JCheckBox) {
                                                    JCheckBox checkBox = (JCheckBox) e.getSource();
                                                    // Null for a checkbox outside the map, which is then
                                                    // ignored.
                                                    Integer value = checkBox_2_value.get(checkBox);
                                                    if (value != null) {
                                                        int s = value.intValue();
                                                        // Clearing the box adds the value to the vetoes and
                                                        // checking it removes it, e.g. unchecking "item 3"
                                                        // adds 3.
                                                        if (!checkBox.isSelected()) {
                                                            sketcher.visibleVetoes.add(s);
                                                        } else {
                                                            sketcher.visibleVetoes.remove(s);
                                                        }
                                                    }
                                                }
        // Reached after every branch except the rejected point sizes; store() then saves the
        // attributes as they now stand.
        super.actionPerformed(e);

        // Store the new sketcher attributes.
        sketcher.store();
    }

    /**
     * Opens a chooser and, on confirm, writes the color at colorList index value. The list is
     * padded with black first, e.g. size 3 and value 5 adds indices 3, 4 and 5 before the set.
     */
    private void changeColor(ColoredButton cb, int value) {
        Color newColor = JColorChooser.showDialog(this, Translator.swap("EditoOpfSketcherPanel.chooseAColor"), cb
            .getColor());
        if (newColor != null) {
            cb.colorize(newColor);

            // Be sure the color list size > colored button value.
            if (sketcher.colorList.size() <= value) {
                for (int i = sketcher.colorList.size(); i <= value; i++) {
                    sketcher.colorList.add(Color.BLACK);
                }
            }
            sketcher.colorList.set(value, newColor);
        }
    }

    /**
     * Create the interface.
     */
    private void createUI() {
        /*
         * Title.
         */
        ColumnPanel part1 = new ColumnPanel(0, 0);
        // Every row is stacked into this one column, which ends up at the top of the panel.
        part1.setMargin(5);
        // The title uses the type of the first item, when the sketcher holds one.
        Item item0 = null;
        // The title takes the type of the first item, or nothing when there are no items.
        if (sketcher.getItems() != null && !sketcher.getItems().isEmpty()) {
            item0 = sketcher.getItems().iterator().next();
        }
        part1.add(LinePanel.getTitle1(Translator.swap("Shared.renderer") + ": " + sketcher.getName() + " > "
            + (item0 == null ? "" : item0.getType())));
        part1.newLine();

        /*
         * Points size.
         */
        LinePanel l3 = new LinePanel();
        l3.add(new JWidthLabel(Translator.swap("EditoOpfSketcher.pointsSize") + " : ", 150));
        pointsSize = new JTextField();
        // Text fields are seeded from the sketcher so the panel opens on its current values.
        pointsSize.setText("" + sketcher.pointsSize);
        pointsSize.addActionListener(this);
        l3.add(pointsSize);
        l3.addStrut0();
        part1.add(l3);

        /*
         * Bbox and color.
         */
        LinePanel l4 = new LinePanel();
        bboxEnabled = new JCheckBox(Translator.swap("EditoOpfSketcherPanel.bboxEnabled"));
        bboxEnabled.setSelected(sketcher.bboxEnabled);
        bboxEnabled.addActionListener(this);
        l4.add(bboxEnabled);
        boundingBoxColor = new ColoredButton();
        // The tooltip shows the starting RGB only; choosing a new color later does not change it.
        boundingBoxColor.colorize(sketcher.boundingBoxColor);
        boundingBoxColor.setToolTipText("RGB : " + sketcher.boundingBoxColor.getRed() + ", "
            + sketcher.boundingBoxColor.getGreen() + ", " + sketcher.boundingBoxColor.getBlue());
        boundingBoxColor.addActionListener(this);
        l4.add(boundingBoxColor);

        l4.addGlue();
        part1.add(l4);

        /*
         * Colors choice.
         */
        LinePanel l41 = new LinePanel();
        l41.add(new JLabel(Translator.swap("EditoOpfSketcher.color") + " : "));
        group1 = new ButtonGroup();
        colorItems = new JRadioButton(Translator.swap("EditoOpfSketcher.colorItems"));
        group1.add(colorItems);
        colorItems.addActionListener(this);
        l41.add(colorItems);
        colorScales = new JRadioButton(Translator.swap("EditoOpfSketcher.colorScales"));
        group1.add(colorScales);
        colorScales.addActionListener(this);
        l41.add(colorScales);
        colorNodes = new JRadioButton(Translator.swap("EditoOpfSketcher.colorNodes"));
        group1.add(colorNodes);
        colorNodes.addActionListener(this);
        l41.add(colorNodes);
        l41.addGlue();
        part1.add(l41);
        // Selection follows colorOption; a value other than 0, 1 or 2 leaves no radio selected.
        colorItems.setSelected(sketcher.colorOption == 0);
        colorScales.setSelected(sketcher.colorOption == 1);
        colorNodes.setSelected(sketcher.colorOption == 2);

        /*
         * List. Use a panel to refresh the list.
         */
        captionPanel = new JPanel(new GridLayout(1, 1));
        part1.add(captionPanel);

        LinePanel l5 = new LinePanel();
        l5.addGlue();

        // refresh
        IconLoader.addPath("jeeb/lib/util/image");
        ImageIcon icon = IconLoader.getIcon("view-refresh.png");
        refresh = new JButton(icon);
        refresh.setToolTipText(Translator.swap("EditoOpfSketcherPanel.refresh"));
        refresh.addActionListener(this);
        l5.add(refresh);

        // Number of colors to pick or to build randomly according to the main
        // color.
        l5.add(new JLabel(Translator.swap("EditoOpfSketcherPanel.gradient") + ": "));
        // Gradient controls share row l5 with refresh; updateCaptionPanel turns them off in node
        // mode.
        numberOfColors = new JTextField();
        numberOfColors.setText("" + sketcher.numberOfColors);
        numberOfColors.addActionListener(this);
        l5.add(numberOfColors);

        mainColor = new ColoredButton(sketcher.mainColor);
        mainColor.addActionListener(this);
        l5.add(mainColor);

        randomColors = new JButton(Translator.swap("EditoOpfSketcherPanel.randomColors"));
        randomColors.addActionListener(this);
        l5.add(randomColors);

        resetColors = new JButton(Translator.swap("EditoOpfSketcherPanel.resetColors"));
        resetColors.addActionListener(this);
        l5.add(resetColors);

        l5.addGlue();
        part1.add(l5);

        part1.addStrut0();
        setLayout(new BorderLayout());
        add(part1, BorderLayout.NORTH);
    }

    /**
     * Update the caption panel.
     */
    @SuppressWarnings("unchecked")
    protected void updateCaptionPanel() {
        /*
         * Gradient controls are disabled when coloring by nodes.
         */
        numberOfColors.setEnabled(!colorNodes.isSelected());
        mainColor.setEnabled(!colorNodes.isSelected());
        randomColors.setEnabled(!colorNodes.isSelected());
        resetColors.setEnabled(!colorNodes.isSelected());

        // Node mode shows only a node count, with no per-value buttons, and returns before the
        // maps are rebuilt.
        if (colorNodes.isSelected()) {
            captionPanel.removeAll();
            ColumnPanel c = new ColumnPanel();
            LinePanel li = new LinePanel();
            int n = 0;

            // Number of scene outline nodes.
            if (sketcher.sceneOutline == null) {
                sketcher.updateEditoSceneOutline();
            }
            try {
                // Any failure here leaves the count at 0.
                n = sketcher.sceneOutline.getNodes().size();
            } catch (Exception e) {}
            li.add(new JLabel(Translator.swap("EditoOpfSketcherPanel.nodes") + " (#" + n + ")"));
            li.addGlue();
            c.add(li);
            captionPanel.add(c);
            captionPanel.revalidate();
            captionPanel.repaint();
            return;
        }

        // Build the table.
        if (sketcher.sceneOutline == null) {
            sketcher.updateEditoSceneOutline();
        }
        EditoSceneOutline sceneOutline = sketcher.sceneOutline;

        // Item ids are listed by default; scale mode lists the outline's scale values instead.
        Set<Integer> values = sceneOutline.getIds();
        String label = Translator.swap("EditoOpfSketcherPanel.item");

        if (colorScales.isSelected()) {
            values = sceneOutline.getScales();
            label = Translator.swap("EditoOpfSketcherPanel.scale");
        }

        // Returns before captionPanel is cleared, so the previous rows and both maps stay as they
        // were.
        if (values == null || values.isEmpty()) {
            return;
        }
        // New maps each rebuild; buttons and checkboxes from the last caption are discarded with
        // the old panel content.
        coloredButton_2_value = new HashMap<ColoredButton, Integer>();
        checkBox_2_value = new HashMap<JCheckBox, Integer>();

        for (Integer integer : values) {
            int value = integer.intValue();
            // One button per value, colored and labelled with the RGB the sketcher gives for that
            // value.
            if (!coloredButton_2_value.containsValue(value)) {
                SmartColor color = sketcher.getValueColor(value);
                ColoredButton cb = new ColoredButton();
                cb.colorize(color);
                cb.setToolTipText("RGB : " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
                cb.addActionListener(this);
                coloredButton_2_value.put(cb, value);
            }
            if (!checkBox_2_value.containsValue(value)) {
                // Checked by default and cleared when the value is already vetoed, so the box
                // matches visibleVetoes.
                JCheckBox checkBox = new JCheckBox();
                checkBox.setSelected(true);
                checkBox.addActionListener(this);
                if (sketcher.visibleVetoes != null && sketcher.visibleVetoes.contains(value)) {
                    checkBox.setSelected(false);
                }
                checkBox_2_value.put(checkBox, value);
            } else {
                // Resyncs an existing checkbox with the vetoes instead of creating a second one.
                JCheckBox checkBox = getCheckBox(value);
                checkBox.setSelected(sketcher.visibleVetoes == null || !sketcher.visibleVetoes.contains(value));
            }
        }

        /*
         * Build the panel.
         */
        ColumnPanel c = new ColumnPanel();
        // Second pass lays out one row per value with its label, button, checkbox and count,
        // looking the widgets up by value.
        for (Integer integer : values) {
            int value = integer.intValue();
            LinePanel li = new LinePanel();
            li.add(new JWidthLabel(label + " " + value, 50));
            ColoredButton cb = getColorButton(value);
            li.add(cb);
            JCheckBox checkBox = getCheckBox(value);
            li.add(checkBox);

            int n = 0;
            // Scale rows count the outline nodes at that scale, e.g. three nodes give "(#3)"; an
            // item row always shows 1.
            if (colorScales.isSelected()) {
                Collection<EditoOutlineNode> nodes = sceneOutline.getScaleNodes(value);
                n = (nodes == null ? 0 : nodes.size());
            } else {
                n = 1;
            }
            JLabel lab = new JLabel(" (#" + n + ")");
            li.add(lab);
            li.addGlue();
            c.add(li);
        }
        c.addStrut0();

        // Add the panel.
        captionPanel.removeAll();
        captionPanel.add(c);
        captionPanel.revalidate();
        captionPanel.repaint();
    }

    /**
     * Linear search by value; equals compares the boxed Integer with the int, and null is returned
     * when no button has that value.
     */
    private ColoredButton getColorButton(int value) {
        for (Iterator iterator = coloredButton_2_value.keySet().iterator(); iterator.hasNext();) {
            ColoredButton cb = (ColoredButton) iterator.next();
            if (coloredButton_2_value.get(cb).equals(value)) {
                return cb;
            }
        }
        return null;
    }

    /**
     * Same linear search over the checkbox map; null when the value has no checkbox.
     */
    private JCheckBox getCheckBox(int value) {
        for (Iterator iterator = checkBox_2_value.keySet().iterator(); iterator.hasNext();) {
            JCheckBox c = (JCheckBox) iterator.next();
            if (checkBox_2_value.get(c).equals(value)) {
                return c;
            }
        }
        return null;
    }

}
