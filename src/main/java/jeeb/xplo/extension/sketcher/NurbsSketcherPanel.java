/*
 * Builds a Swing settings panel for a NurbsSketcher and pushes each user change back into it. The
 * color and texture buttons edit the sketcher's mesh color and texture and refresh its material.
 * After that, every action, including those from the meshed, filled, transparent, textured and
 * normal check boxes, runs the same tail in actionPerformed: the parent panel handles the event,
 * the sketcher stores its state, and all items of the architecture model are updated.
 */
package jeeb.xplo.extension.sketcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;

public class NurbsSketcherPanel extends InstantPanel implements SketchController
{

	/**
	 * Kept as NurbsSketcher so meshDefaultColor, meshDefaultTexture and updateMaterial can be
	 * reached without casts.
	 */
	private NurbsSketcher sketcher;

	private JButton archiLineColor;

	private JButton archiLineTexture;

	private JCheckBox textured;

	private JCheckBox meshed;

	private JCheckBox filled;

	private JCheckBox displayNormal;

	private JCheckBox transparent;

	private JTextField scaleFactor;

	/**
	 * The field is set before createUI because createUI reads the sketcher's items and name.
	 */
	public NurbsSketcherPanel(final NurbsSketcher sketcher)
	{
		super(sketcher);
		this.sketcher = sketcher;
		createUI();
	}

	/**
	 * Reports every panel state as valid.
	 */
	public boolean isCorrect()
	{

		return true;
	}

	/**
	 * Only the two buttons get a branch of their own; check box events skip straight to the shared
	 * steps below.
	 */
	public void actionPerformed(ActionEvent e)
	{

		if (e.getSource().equals(archiLineColor))
		{
			Color newColor = JColorChooser.showDialog(this, Translator.swap("NurbsSketcherPanel.chooseAColor"), archiLineColor.getBackground());
			// A null color means the dialog was cancelled, so the button and the sketcher keep their
			// old color.
			if (newColor != null)
			{
				archiLineColor.setBackground(newColor);
				sketcher.meshDefaultColor = new SmartColor(newColor);
				sketcher.updateMaterial();
			}
		} else if (e.getSource().equals(archiLineTexture))
		{
			// The chooser opens in the folder kept in this system property. On approval, the
			// chosen file becomes the sketcher's texture and its folder is saved there, so the next
			// dialog starts in the same place.
			JFileChooser chooser = new JFileChooser(System.getProperty("xplo.archiLineTexture.path"));
			int returnVal = chooser.showDialog(this, null);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				System.setProperty("xplo.archiLineTexture.path", chooser.getSelectedFile().getParent());
				sketcher.meshDefaultTexture = chooser.getSelectedFile().getAbsolutePath();
				sketcher.updateMaterial();
			}
		}

		// Run for every event: the parent handles it first, then the sketcher stores its state
		// before the model updates the items.
		super.actionPerformed(e);
		sketcher.store();

		// updating scenario
		boolean updateNow = true;
		boolean adjusting = false;
		// The cast sits outside the try, so a model that is not an ArchiModel throws
		// ClassCastException out of this handler instead of being printed.
		ArchiModel model = (ArchiModel) sketcher.getModel();
		try
		{
			// Every item in the architecture tree is passed, not just this sketcher's items; a
			// failing update is printed and the handler returns normally.
			sketcher.getModel().updateItems(this, (Collection) model.getArchiTree().getItems(), updateNow, adjusting);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

	}

	protected void createUI()
	{

		BorderFactory.createEtchedBorder();
		ColumnPanel part1 = new ColumnPanel(0, 0);
		part1.setMargin(5);
		// Needs the sketcher to hold at least one item, or next() throws NoSuchElementException;
		// only the first item's type appears in the title.
		Item item0 = sketcher.getItems().iterator().next();
		// The title reads as the translated renderer label, then ": ", the sketcher name, " > "
		// and the first item's type.
		part1.add(LinePanel.getTitle1(Translator.swap("Shared.renderer") + ": " + sketcher.getName() + " > " + item0.getType()));
		part1.newLine();
		LinePanel l1 = new LinePanel();

		// The color button shows the current color as its background, and the color dialog opens
		// with that background as its starting value.
		l1.add(new JWidthLabel(Translator.swap("NurbsSketcher.archiLineColor") + " : ", 150));
		archiLineColor = new JButton("");
		archiLineColor.addActionListener(this);
		l1.add(archiLineColor);
		l1.addGlue();
		part1.add(l1);

		LinePanel l5 = new LinePanel();

		l5.addGlue();
		meshed = new JCheckBox(Translator.swap("NurbsSketcher.meshed"));
		meshed.addActionListener(this);
		l5.add(meshed);
		l5.addGlue();
		filled = new JCheckBox(Translator.swap("MeshSketcher.filled"));
		filled.addActionListener(this);
		l5.add(filled);
		l5.addGlue();
		transparent = new JCheckBox(Translator.swap("MeshSketcher.alpha"));
		transparent.addActionListener(this);
		l5.add(transparent);
		l5.addGlue();
		part1.add(l5);

		LinePanel l6 = new LinePanel();
		l6.add(new JWidthLabel(Translator.swap("MeshSketcher.archiLineTexture"), 150));
		archiLineTexture = new JButton(Translator.swap("NurbsSketcher.browse"));
		archiLineTexture.addActionListener(this);
		l6.add(archiLineTexture);
		l6.addGlue();
		textured = new JCheckBox(Translator.swap("NurbsSketcher.textured"));
		textured.addActionListener(this);
		l6.add(textured);
		l6.addGlue();
		part1.add(l6);

		LinePanel l7 = new LinePanel();
		l7.add(new JWidthLabel(Translator.swap("NurbsSketcher.other"), 150));
		displayNormal = new JCheckBox(Translator.swap("NurbsSketcher.normal"));
		displayNormal.addActionListener(this);
		l7.add(displayNormal);
		l7.addGlue();
		part1.add(l7);

		// The column of rows is pinned to the top of a BorderLayout so it keeps its natural
		// height.
		setLayout(new BorderLayout());

		add(part1, BorderLayout.NORTH);

	}

}
