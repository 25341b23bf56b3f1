/*
 * Builds the Swing settings panel of a MeshSketcher and keeps the sketcher's options in step with
 * it. createUI lays out three titled sections (rendering mode, material, other flags). Each radio
 * button and check box starts from the matching field of the sketcher and reports its clicks to
 * actionPerformed. Most choices reach the sketcher only through isCorrect, which copies every
 * control into the sketcher's fields. The color and texture buttons instead write to the sketcher
 * at once and ask it to update its material. After each action, synchronizeOptions disables the
 * controls that the current choices leave unused, and the sketcher is stored.
 */
package jeeb.workspace.sunrapp.extension.sketcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.ColoredButton;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Settings;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;

/**
 * The {@link MeshSketcher} configuration panel.
 * 
 */
public class MeshSketcherPanel extends InstantPanel implements SketchController, ChangeListener {
	/** The associated sketcher. */
	private MeshSketcher sketcher;
	/** Use node color. */
	private JRadioButton useNodeColor;
	/** Use default color. */
	private JRadioButton useDefaultColor;
	/** Use texture. */
	private JRadioButton useTexture;
	/** default texture */
	private ColoredButton meshDefaultTexture;
	/** default color */
	private ColoredButton meshDefaultColor;
	
	/**
	 * Holds the three material radio buttons so that at most one of them is selected.
	 */
	private ButtonGroup groupColor;
	/** Render as skeleton. */
	private JRadioButton renderSkeleton;
	/** Render as mesh. */
	private JRadioButton renderOutline;
	/** Render as filled. */
	private JRadioButton renderFilled;
	/** Render as transparent. */
	private JRadioButton renderTransparent;
	/** Button group allowing simple button selection. */
	private ButtonGroup groupRender;
	/** Enable axis rendering. */
	private JCheckBox renderAxis;
	/** Enable normal rendering. */
	private JCheckBox renderNormal;
	/** Set "normal" to inverted */
	private JCheckBox reverseNormal;
	/**
	 * Ctor.
	 * 
	 * @param sketcher the associated sketcher.
	 */
	public MeshSketcherPanel(MeshSketcher sketcher) {
		super(sketcher);
		this.sketcher = sketcher;
		// createUI reads the sketcher's name, type and option fields, so the sketcher field must
		// be assigned before this call.
		createUI();
	}

	/**
	 * Parse UI to fill the panel.
	 * 
	 */
	private void createUI() {
		
		ColumnPanel part1 = new ColumnPanel(0, 0);
		part1.setMargin(5);
		// The title shows the sketcher's name and type, read once when the panel is built.
		part1.add(LinePanel.getTitle1(Translator.swap("Shared.renderer") + ": " + sketcher.getName() + " > " + sketcher.getType()));
		part1.newLine();
		
		// Rendering
		
		ColumnPanel p2 = new ColumnPanel(0, 1);
		p2.add(LinePanel.getTitle2(Translator.swap("MeshSketcher.rendering")));
		
		LinePanel lrend3 = new LinePanel();
		renderFilled = new JRadioButton(Translator.swap("MeshSketcher.renderFilled"));		
		// Each control reports to this panel's actionPerformed, which reacts to the color,
		// texture, normal and axis controls, then refreshes the enabled states and stores the
		// sketcher.
		renderFilled.addActionListener(this);
		lrend3.add(renderFilled);
		lrend3.addGlue();
		p2.add(lrend3);
		
		LinePanel lrend2 = new LinePanel();
		renderOutline = new JRadioButton(Translator.swap("MeshSketcher.renderOutline"));		
		renderOutline.addActionListener(this);
		lrend2.add(renderOutline);
		lrend2.addGlue();
		p2.add(lrend2);
		
		LinePanel lrend4 = new LinePanel();
		renderTransparent = new JRadioButton(Translator.swap("MeshSketcher.renderTransparent"));		
		renderTransparent.addActionListener(this);
		lrend4.add(renderTransparent);
		lrend4.addGlue();
		p2.add(lrend4);
		
		LinePanel lrend1 = new LinePanel();
		renderSkeleton = new JRadioButton(Translator.swap("MeshSketcher.renderSkeleton"));		
		renderSkeleton.addActionListener(this);
		lrend1.add(renderSkeleton);
		lrend1.addGlue();
		p2.add(lrend1);
		
		// The group makes the four render buttons exclusive: selecting one clears the other three.
		groupRender = new ButtonGroup();
		groupRender.add(renderSkeleton);
		groupRender.add(renderOutline);
		groupRender.add(renderFilled);
		groupRender.add(renderTransparent);
		
		
		// Exactly one render button starts selected when renderOption matches one of the four
		// modes; otherwise none is, and isCorrect then leaves renderOption as it was.
		renderSkeleton.setSelected(sketcher.renderOption == MeshSketcher.RenderMode.RENDER_SKELETON);
		renderOutline.setSelected(sketcher.renderOption  == MeshSketcher.RenderMode.RENDER_OUTLINE);
		renderFilled.setSelected(sketcher.renderOption == MeshSketcher.RenderMode.RENDER_FILLED);
		renderTransparent.setSelected(sketcher.renderOption == MeshSketcher.RenderMode.RENDER_ALPHA);

		
		part1.add(p2);
		
		// Material
		ColumnPanel p4 = new ColumnPanel(0, 1);
		p4.add(LinePanel.getTitle2(Translator.swap("MeshSketcher.material")));
		
		LinePanel l4 = new LinePanel();
		useNodeColor = new JRadioButton(Translator.swap("MeshSketcher.useNodeColor"));
		useNodeColor.addActionListener(this);
		l4.add(useNodeColor);
		l4.addGlue();
		p4.add(l4);
		
		LinePanel l5 = new LinePanel();
		useDefaultColor = new JRadioButton(Translator.swap("MeshSketcher.useDefaultColor"));
		useDefaultColor.addActionListener(this);
		meshDefaultColor = new ColoredButton();
		meshDefaultColor.colorize(sketcher.meshDefaultColor);
		meshDefaultColor.setToolTipText("RGB : "+ sketcher.meshDefaultColor.getRed() + ", " + sketcher.meshDefaultColor.getGreen() + ", " + sketcher.meshDefaultColor.getBlue());
		meshDefaultColor.addActionListener(this);
		l5.add(useDefaultColor);
		l5.add(meshDefaultColor);
		l5.addGlue();
		p4.add(l5);
		
		LinePanel l7 = new LinePanel();
		useTexture = new JRadioButton(Translator.swap("MeshSketcher.useTexture"));
		// The user cannot click this button. It is selected only when the sketcher's
		// materialOption already holds MATERIAL_TEXTURE, and synchronizeOptions keeps its chooser
		// button disabled otherwise.
		useTexture.setEnabled(false);
		useTexture.addActionListener(this);
		meshDefaultTexture = new ColoredButton();
		meshDefaultTexture.addActionListener(this);
		l7.add(useTexture);
		l7.add(meshDefaultTexture);
		l7.addGlue();
		p4.add(l7);
		
		groupColor = new ButtonGroup();
		groupColor.add(useNodeColor);
		groupColor.add(useDefaultColor);
		groupColor.add(useTexture);
		
		// As for rendering, the starting material choice mirrors materialOption.
		useNodeColor.setSelected(sketcher.materialOption == MeshSketcher.MaterialMode.MATERIAL_NODE_COLOR);
		useDefaultColor.setSelected(sketcher.materialOption == MeshSketcher.MaterialMode.MATERIAL_DEFAULT_COLOR);
		useTexture.setSelected(sketcher.materialOption == MeshSketcher.MaterialMode.MATERIAL_TEXTURE);
		
		part1.add(p4);
		
		// Other
		ColumnPanel p5 = new ColumnPanel(0, 1);
		p5.add(LinePanel.getTitle2(Translator.swap("MeshSketcher.Other")));
		
		LinePanel l8a = new LinePanel();
		renderAxis = new JCheckBox(Translator.swap("MeshSketcher.renderAxis"));
		renderAxis.addActionListener(this);
		renderAxis.setSelected(sketcher.renderAxis);
		l8a.add(renderAxis);
		l8a.addGlue();
		p5.add(l8a);
		
		LinePanel l8 = new LinePanel();
		renderNormal = new JCheckBox(Translator.swap("MeshSketcher.renderNormal"));
		renderNormal.addActionListener(this);
		renderNormal.setSelected(sketcher.renderNormal);
		l8.add(renderNormal);
		l8.addGlue();
		p5.add(l8);
        
		LinePanel l10 = new LinePanel();
		reverseNormal = new JCheckBox(Translator.swap("MeshSketcher.reverseNormal"));
		reverseNormal.addActionListener(this);
		reverseNormal.setSelected(sketcher.reverseNormal);
		l10.add(reverseNormal);
		l10.addGlue();
		p5.add(l10);
		
				
		part1.add(p5);
		
		part1.addStrut0();
		
		setLayout(new BorderLayout());
		add(part1, BorderLayout.NORTH);
        
		// Runs last, once every control exists, so the initial enabled states match the selections
		// read from the sketcher; for example, a sketcher in skeleton mode opens with both normal
		// check boxes disabled.
		synchronizeOptions();		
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
		// Render Option
		if (renderFilled.isSelected()) {sketcher.renderOption = MeshSketcher.RenderMode.RENDER_FILLED;}
		// These tests are not exclusive, but the button group allows only one selected render
		// button, so at most one assignment happens.
		if (renderOutline.isSelected()) {sketcher.renderOption = MeshSketcher.RenderMode.RENDER_OUTLINE;}
		if (renderSkeleton.isSelected()) {sketcher.renderOption = MeshSketcher.RenderMode.RENDER_SKELETON;}
		if (renderTransparent.isSelected()) {sketcher.renderOption = MeshSketcher.RenderMode.RENDER_ALPHA;}
		
		// Material Option
		if (useNodeColor.isSelected()) {sketcher.materialOption = MeshSketcher.MaterialMode.MATERIAL_NODE_COLOR;}
		if (useDefaultColor.isSelected()) {sketcher.materialOption = MeshSketcher.MaterialMode.MATERIAL_DEFAULT_COLOR;}
		if (useTexture.isSelected()) {sketcher.materialOption = MeshSketcher.MaterialMode.MATERIAL_TEXTURE;}
		
		// Other
		sketcher.renderAxis = renderAxis.isSelected();
		sketcher.renderNormal = renderNormal.isSelected();
		sketcher.reverseNormal = reverseNormal.isSelected();
		
		// Always true, so callers never see the panel reject its input.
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
		
		if (e.getSource().equals(meshDefaultColor)) {
			// The chooser starts at the current button color and returns null when cancelled, in
			// which case nothing changes.
			Color newColor = JColorChooser.showDialog(this, Translator.swap("MeshSketcherPanel.chooseAColor"), meshDefaultColor.getColor());
			if (newColor != null) { 
				meshDefaultColor.colorize(newColor);
				// The sketcher gets a SmartColor built from the choice, and updateMaterial is
				// called so the new color applies without waiting for isCorrect.
				sketcher.meshDefaultColor = new SmartColor(newColor);
				sketcher.updateMaterial();
			}
		}
		else if (e.getSource().equals(meshDefaultTexture)) {
			// Opens in the folder remembered under the sunrapp.texture.path setting.
			JFileChooser chooser = new JFileChooser(Settings.getProperty("sunrapp.texture.path", ""));
			int returnVal = chooser.showDialog(this, null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Stores the folder of the chosen file, so the next chooser opens there. The
				// sketcher keeps the full path, while the button shows only the file name.
				Settings.setProperty("sunrapp.texture.path", chooser.getSelectedFile().getParent());
				sketcher.meshDefaultTexture = chooser.getSelectedFile().getAbsolutePath();
				meshDefaultTexture.setText(chooser.getSelectedFile().getName());
				sketcher.updateMaterial();
			}
		} else if (e.getSource().equals(renderNormal)) {
			// Indicate that we changed the rendering mode.
			sketcher.normalPending = renderNormal.isSelected();
		} else if (e.getSource().equals(renderAxis)) {
			// Indicate that we changed the rendering mode.
			sketcher.axisPending = renderAxis.isSelected();
		}
		
		// Update panel.
		synchronizeOptions();
		
		// Update sketch.
		super.actionPerformed(e);
		// The sketcher is stored after every action, whichever control fired it.
		sketcher.store();		
	}
	
	/**
	 * Synchronize user selected options.
	 */
	private void synchronizeOptions() {
		// The color and texture chooser buttons are enabled only while their own material option
		// is selected.
		meshDefaultColor.setEnabled(useDefaultColor.isSelected());
		meshDefaultTexture.setEnabled(useTexture.isSelected());
		// Both normal check boxes are disabled while skeleton rendering is selected and enabled
		// for the other three modes.
		renderNormal.setEnabled(!renderSkeleton.isSelected());
		reverseNormal.setEnabled(!renderSkeleton.isSelected());
		// revalidate and repaint refresh the panel after the enabled states change.
		revalidate();
		repaint();
	}

	//*****
	//
	//  ChangeListener implementation
	//
	//*****
	/**
	 * {@inheritDoc}
	 */
	public void stateChanged(ChangeEvent e) {
		// isCorrect copies the panel's current choices into the sketcher before listeners are
		// told, so they read the new options.
		if (!isCorrect()) {
			return;
		}
		//Notify to model
		ActionEvent e2 = new ActionEvent(sketcher, 0, "config.changed");
		// Listeners receive an event whose source is the sketcher and whose command is
		// config.changed.
		sketcher.notifyActionListeners(e2);
		sketcher.store();
		// store runs before reset, so the saved options are the ones just copied from the panel.
		sketcher.reset();
	}

}
