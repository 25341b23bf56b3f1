/*
 * Swing configuration panel for ConvexHullSketcher. It builds widgets initialised from the
 * sketcher's fields: a line-color button, three render-mode checkboxes and two hull-type radio
 * buttons. A chosen color is written to the sketcher at once. Hull type and render mode are copied
 * back only when isCorrect runs. actionPerformed handles the color dialog, then delegates to
 * InstantPanel and calls store() on the sketcher.
 */
package jeeb.xplo.extension.sketcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;

/**
 * The {@link ConvexHullSketcher} configuration panel.
 * 
 */
public class ConvexHullSketcherPanel extends InstantPanel implements SketchController {
	/** The associated sketcher. */
	private ConvexHullSketcher sketcher;
	/** Archi line color. */
	private JButton archiLineColor;
	/** Render as mesh. */
	private JCheckBox meshed;
	/** Render as filled. */
	private JCheckBox filled;
	/** Render as transparent. */
	private JCheckBox transparent;
	/** Enable simple normal rendering. */
	private JCheckBox displayNormal;
	/** Render global hull option. */
	private JRadioButton globalHull;
	/** Render order hull option. */
	private JRadioButton orderHull;
	/** Buttons group. */
	private ButtonGroup groupHullType;

    /** Ramification order spinner. */
    private JSpinner ramificationOrder;
	/**
	 * Ctor.
	 * 
	 * @param sketcher the associated sketcher.
	 */
	public ConvexHullSketcherPanel(ConvexHullSketcher sketcher) {
		// The sketcher reference must be set before createUI, which reads its fields to initialise
		// every widget.
		super(sketcher);
		this.sketcher = sketcher;
		createUI();
	}

	/**
	 * Parse UI to fill the panel.
	 * 
	 */
	private void createUI() {
		BorderFactory.createEtchedBorder();

		ColumnPanel part1 = new ColumnPanel(0, 0);
		part1.setMargin(5);
		// The title shows the type of the first item, so the sketcher must hold at least one item
		// or iterator().next() throws NoSuchElementException.
		Item item0 = sketcher.getItems().iterator().next();
		part1.add(LinePanel.getTitle1(Translator.swap("Shared.renderer") + ": " + sketcher.getName() + " > " + item0.getType()));
		part1.newLine();

		LinePanel l1 = new LinePanel();
		l1.add(new JWidthLabel(Translator.swap("ConvexHullSketcher.archiLineColor") + " : ", 150));
		archiLineColor = new JButton("");
		archiLineColor.setBackground(sketcher.archiLineColor);
		// The tooltip lists the color channels, for example "RGB : 128, 77, 179" for the default
		// color.
		archiLineColor.setToolTipText("RGB : " + sketcher.archiLineColor.getRed() + ", " + sketcher.archiLineColor.getGreen() + ", " + sketcher.archiLineColor.getBlue());
		archiLineColor.addActionListener(this);
		l1.add(archiLineColor);
		l1.addGlue();
		part1.add(l1);
		
		// Render Style
		
		LinePanel l5b = new LinePanel();
		l5b.add(new JWidthLabel(Translator.swap("ConvexHullSketcher.appearance"), 150));
		l5b.addGlue();
		meshed = new JCheckBox(Translator.swap("ConvexHullSketcher.meshed"));
		// These checkboxes share no ButtonGroup, so several may be checked at once; each starts
		// checked only if it matches the current renderOption.
		meshed.setSelected(sketcher.renderOption == MeshSketcher2.RenderMode.RENDER_OUTLINE);
		meshed.addActionListener(this);
		l5b.add(meshed);
		l5b.addGlue();
		filled = new JCheckBox(Translator.swap("ConvexHullSketcher.filled"));
		filled.setSelected(sketcher.renderOption == MeshSketcher2.RenderMode.RENDER_FILLED);
		filled.addActionListener(this);
		l5b.add(filled);
		l5b.addGlue();
		transparent = new JCheckBox(Translator.swap("ConvexHullSketcher.alpha"));
		transparent.setSelected(sketcher.renderOption == MeshSketcher2.RenderMode.RENDER_ALPHA);
		transparent.addActionListener(this);
		l5b.add(transparent);
		l5b.addGlue();
		part1.add(l5b);
		
		// Hull Type
		
		ColumnPanel p2 = new ColumnPanel(0, 1);
		p2.add(LinePanel.getTitle2(Translator.swap("ConvexHullSketcher.hullOption")));
		
		LinePanel lrend3 = new LinePanel();
		globalHull = new JRadioButton(Translator.swap("ConvexHullSketcher.globalHull"));		
		globalHull.addActionListener(this);
		lrend3.add(globalHull);
		lrend3.addGlue();
		p2.add(lrend3);
		
		LinePanel lrend2 = new LinePanel();
		orderHull = new JRadioButton(Translator.swap("MeshSketcher2.orderHull"));		
		orderHull.addActionListener(this);
		lrend2.add(orderHull);
		lrend2.addGlue();
		p2.add(lrend2);

		groupHullType = new ButtonGroup();
		groupHullType.add(globalHull);
		groupHullType.add(orderHull);
		// Selecting a button in a ButtonGroup clears the other one. If both flags are true, the
		// later call leaves the global hull selected. If both are false, neither button starts
		// selected.
		orderHull.setSelected(sketcher.orderHull);
		globalHull.setSelected(sketcher.globalHull);
		part1.add(p2);
		
		setLayout(new BorderLayout());
		add(part1, BorderLayout.NORTH);

	}

	//*****
	//
	//  SketchController implementation
	//
	//*****

	/**
	 * {@inheritDoc}
	 */
	public boolean isCorrect() {		
		// Copies the radio selections into the sketcher flags; computeConvexHull reads only
		// orderHull.
		sketcher.orderHull = orderHull.isSelected();
		sketcher.globalHull = globalHull.isSelected();
		
		// The checks run in the order filled, meshed, transparent, and the last match wins. With
		// filled and transparent both checked the mode becomes RENDER_ALPHA; with none checked
		// renderOption stays unchanged.
		if (filled.isSelected()) { 
			sketcher.renderOption = MeshSketcher2.RenderMode.RENDER_FILLED; 
		}
		if (meshed.isSelected()) { 
			sketcher.renderOption = MeshSketcher2.RenderMode.RENDER_OUTLINE; 
		}
		if (transparent.isSelected()) { 
			sketcher.renderOption = MeshSketcher2.RenderMode.RENDER_ALPHA; 
			}
		// Always accepts the input, whatever is selected.
		return true;
	}

	//*****
	//
	//  ActionListener implementation
	//
	//*****

	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent e) {
		// Opens a color chooser seeded with the button's current background.
		if (e.getSource().equals(archiLineColor)) {
			Color newColor = JColorChooser.showDialog(this, Translator.swap("DTMSketcherPanel.chooseAColor"), archiLineColor.getBackground());
			// A cancelled dialog returns null and leaves both the button and the sketcher color
			// unchanged.
			if (newColor != null) {
				archiLineColor.setBackground(newColor);
				sketcher.archiLineColor = new SmartColor(newColor);
			}
		}
		// Runs after any color change, so the inherited handling and the following store() call
		// see the new color.
		super.actionPerformed(e);
		sketcher.store();
		boolean updateNow = true;
		boolean adjusting = false;
	}

}
