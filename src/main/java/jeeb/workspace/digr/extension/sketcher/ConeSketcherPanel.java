package jeeb.workspace.digr.extension.sketcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JColorChooser;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.SketcherAutoUIPanel;
import jeeb.lib.sketch.item.Grid;
import jeeb.lib.util.ColoredButton;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;

public class ConeSketcherPanel extends InstantPanel {

    /**
     * The sketcher edited by this panel
     */
    private ConeSketcher sketcher;

    /**
     * Panel for common sketcher parameters
     */
    private SketcherAutoUIPanel autoUIPanel = null;

    /**
     * Color button for this sketcher
     */
    private ColoredButton gridColor;

    private Grid grid;

    /**
     * the formater of the number
     */
    private NumberFormat formater;

    /**
     * The auto UI panel must be built before createUI runs, because createUI adds it to the layout
     * and updateUI calls its update method.
     */
    public ConeSketcherPanel(ConeSketcher sketcher) {
        super(sketcher);
        this.sketcher = sketcher;
        formater = NumberFormat.getInstance(Locale.ENGLISH);
        formater.setGroupingUsed(false);
        formater.setMaximumFractionDigits(3);
        autoUIPanel = new SketcherAutoUIPanel(sketcher);
        createUI();
    }

    public boolean isCorrect() {
        // TODO faire les controles de cohérence des champs ....
        return true;
    }

    /**
     * Only the colour button gets its own handling here. All other sources still reach
     * super.actionPerformed, and every event is followed by sketcher.store().
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(gridColor)) {
            Color newColor;
            newColor = JColorChooser.showDialog(this,
                    Translator.swap("ConeSketcher.chooseAColor"), gridColor
                            .getColor());
            // A null result means the chooser was cancelled, so both the button and the sketcher
            // keep their previous colour.
            if (newColor != null) {
                gridColor.colorize(newColor);
                sketcher.coneColor = new SmartColor(newColor);
            }
        }
        super.actionPerformed(e);
        sketcher.store();
    }

    private void createUI() {
        ColumnPanel part1 = new ColumnPanel(0, 0);
        part1.setMargin(5);
        // This takes the first item of the sketcher, so the sketcher must hold at least one item
        // or the iterator throws NoSuchElementException.
        Item item0 = sketcher.getItems().iterator().next();
        part1.add(LinePanel.getTitle1(Translator.swap("Shared.renderer") + ": "
                + sketcher.getName() + " > " + item0.getType()));
        part1.newLine();
        LinePanel l1 = new LinePanel();
        l1.add(new JWidthLabel(Translator.swap("ConeSketcher.gridColor")
                + " : ", 150));
        gridColor = new ColoredButton();
        gridColor.colorize(sketcher.coneColor);
        // The tooltip text is built once here from the colour the sketcher has at creation time.
        gridColor.setToolTipText("RGB : " + sketcher.coneColor.getRed() + ", "
                + sketcher.coneColor.getGreen() + ", "
                + sketcher.coneColor.getBlue());
        gridColor.addActionListener(this);
        l1.add(gridColor);
        l1.addGlue();
        part1.add(l1);
        part1.add(autoUIPanel);

        part1.addStrut0();
        updateUI();
        setLayout(new BorderLayout());
        add(part1, BorderLayout.NORTH);
    }

    public void updateUI() {
        // The null check covers calls made before the constructor has assigned autoUIPanel.
        if (autoUIPanel != null) {
            autoUIPanel.update();
        }
    }

}
