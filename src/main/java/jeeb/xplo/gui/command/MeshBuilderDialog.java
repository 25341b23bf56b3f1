/*
 * A non-modal dialog that edits the mesh builder's per-type defaults. It shows one panel for each
 * used type whose scale is above the model's split scale, each with a mesh mode (none, tube,
 * plane, file) and a colour. Every widget change writes straight into the builder's mesh, tube or
 * material map, keyed by type. Apply only calls model.computeMesh to rebuild the meshes from those
 * maps. Closing, or pressing escape, disposes the dialog without undoing anything.
 */
package jeeb.xplo.gui.command;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.formats.ObjMeshLoader;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColorGradient;
import jeeb.lib.util.ColoredButton;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.gui.NorthPanel;

/**
 * Dialog to define how will be built the meshes
 */
public class MeshBuilderDialog extends AmapDialog implements SketchController {

	private ArchiModel model;
	private jeeb.lib.structure.geometry.builder.MeshBuilder builder;

	/**
	 * Constructor
	 */
	public MeshBuilderDialog(JFrame frame, ArchiModel sm) {
		super(frame);
		model = sm;
		builder = sm.getMeshBuilder();

		// The UI is built before pack, so pack sizes the window from its content.
		createUI();

		setTitle(Translator.swap("Geometry.buildMesh"));
		this.setPreferredSize(new Dimension(500, 600));
		pack();
		setResizable(true);
		setModal(false);
		setVisible(true);
	}

	private void createUI() {

		// The first pass counts the qualifying types to size the gradient: 4 types give a range
		// from 0 to 3, one colour per index.
		int numberOfColors = 0;
		for (ArchiType t : model.getUsedTypes()) {
			if (t.getScale() > model.getSplitScale())
				numberOfColors++;
		}

		// With no qualifying types the range is 0 to -1, but no colour is ever requested then.
		ColorGradient g = new ColorGradient(0f, numberOfColors - 1);
		g.setGradientColor(ColorGradient.GRADIENT_GREEN_YELLOW_ORANGE_RED);

		ColumnPanel c = new ColumnPanel();
		int cpt = 0;
		for (ArchiType t : model.getUsedTypes()) {
			if (t.getScale() > model.getSplitScale()) {
				Color color = null;
				MeshMaterial mat = builder.getDefaultMaterial().get(t);
				if (mat != null) {
					// The colour comes from the first three diffuse components, so a colour set
					// earlier shows again when the dialog is reopened.
					color = new Color(mat.getDiffuse()[0], mat.getDiffuse()[1], mat.getDiffuse()[2]);
				} else {
					// cpt counts only qualifying types, matching the count above, so indexes run
					// from 0 to numberOfColors - 1.
					color = g.getColor(cpt);
					mat = new MeshMaterial();
					// The same RGBA components serve as ambient, diffuse and specular.
					mat.setAmbiant(color.getComponents(null));
					mat.setDiffuse(color.getComponents(null));
					mat.setSpecular(color.getComponents(null));
					// The material is stored even if the user never touches the colour, so just
					// opening the dialog fills the builder's material map.
					builder.getDefaultMaterial().put(t, mat);
				}
				c.add(createTypePanel(t, color));
				cpt++;
			}
		}
		c.addStrut0();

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

		// NorthPanel keeps the column pinned to the top of the scroll pane.
		JScrollPane scrollPane = new JScrollPane(new NorthPanel(c));
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(controlPanel, BorderLayout.SOUTH);
	}

	private ColumnPanel createTypePanel(final ArchiType t, final Color color) {

		ColumnPanel c = new ColumnPanel(t.getTranslatedName());

		// mesh
		final LinePanel li = new LinePanel();
		li.add(new JWidthLabel(Translator.swap("BuildMeshDialog.mesh") + " : ", 50));

		String[] meshMode = { Translator.swap("BuildMeshDialog.none"), Translator.swap("BuildMeshDialog.tube"), Translator.swap("BuildMeshDialog.plane"), Translator.swap("BuildMeshDialog.file") };
		JComboBox defaultMeshCB = new JComboBox(meshMode);
		defaultMeshCB.addActionListener(new ActionListener() {
			// This field survives between selections, so a file button added earlier is removed
			// before the new choice is applied.
			private JButton button;
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				if (button != null) {
					li.remove(button);
				}
				// The indexes follow meshMode: 0 none, 1 tube, 2 plane, 3 file.
				if (cb.getSelectedIndex() == 0) {
					// none
					builder.getDefaultMesh().remove(t);
					builder.getDefaultTube().remove(t);
				} else if (cb.getSelectedIndex() == 1) {
					// tube
					builder.getDefaultMesh().remove(t);
					jeeb.lib.structure.geometry.builder.MeshBuilder.ExtrudeData extrudeTube = new jeeb.lib.structure.geometry.builder.MeshBuilder.ExtrudeData();
					extrudeTube.splineDegree = 0;
					extrudeTube.torsion = false;
					// The tube profile is a closed shape from makeCircle(6, 0.5), extruded without
					// torsion.
					extrudeTube.shape = Mesh.makeCircle(6, 0.5);
					extrudeTube.closed = true;
					builder.getDefaultTube().put(t, extrudeTube);
				} else if (cb.getSelectedIndex() == 2) {
					// plane
					builder.getDefaultMesh().remove(t);
					jeeb.lib.structure.geometry.builder.MeshBuilder.ExtrudeData extrudeTube = new jeeb.lib.structure.geometry.builder.MeshBuilder.ExtrudeData();
					extrudeTube.splineDegree = 0;
					// A plane, unlike a tube, is extruded with torsion.
					extrudeTube.torsion = true;
					// This profile has 3 rows, holding x values of -0.5, 0 and 0.5 with every
					// other entry 0. The preselection below tells a tube from a plane by whether
					// shape.length is greater than 3.
					double[][] P = new double[3][6];
					P[0][0] = -0.5;
					P[0][1] = 0;
					P[0][2] = 0;
					P[1][0] = 0;
					P[1][1] = 0;
					P[1][2] = 0;
					P[2][0] = 0.5;
					P[2][1] = 0;
					P[2][2] = 0;
					extrudeTube.shape = P;
					extrudeTube.closed = true;
					builder.getDefaultTube().put(t, extrudeTube);
				} else if (cb.getSelectedIndex() == 3) {
					// file
					builder.getDefaultTube().remove(t);
					// A fresh button is created on each file selection.
					button = new JButton(Translator.swap("Shared.chooseFile"));
					Mesh mesh = builder.getDefaultMesh().get(t);
					if (mesh != null && mesh.getFilename() != null) {
						// Shows only the part after the last separator: "/data/leaf.obj" becomes
						// "leaf.obj".
						button.setText(mesh.getFilename().substring(mesh.getFilename().lastIndexOf(File.separator) + 1, mesh.getFilename().length()));
					}
					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The chooser starts in the "xplo.mesh.path" setting, which is updated
							// to the chosen file's folder after approval.
							JFileChooser chooser = new JFileChooser(Settings.getProperty("xplo.mesh.path", ""));
							int returnVal = chooser.showDialog(MeshBuilderDialog.this, null);
							if (returnVal == JFileChooser.APPROVE_OPTION) {
								Settings.setProperty("xplo.mesh.path", chooser.getSelectedFile().getParent());
								String meshFileName = chooser.getSelectedFile().getAbsolutePath();
								Mesh mesh = null;
								if (meshFileName != null) {
									// The match is case-sensitive, so only a lowercase ".obj" goes
									// to ObjMeshLoader; any other name goes to
									// AmapPatternsMeshLoader.
									if (meshFileName.endsWith(".obj")) {
										mesh = new ObjMeshLoader(meshFileName).load();
									} else {
										mesh = new AmapPatternsMeshLoader(meshFileName).load();
									}
									// The file name is stored on the mesh so a reopened dialog can
									// label its button.
									mesh.setFilename(meshFileName);
									builder.getDefaultMesh().put(t, mesh);
									button.setText(chooser.getSelectedFile().getName());
								}
							}

						}
					});
					li.add(button);
				}
				// Re-lays out the line after the button is added or removed.
				li.validate();
			}
		});
		li.add(defaultMeshCB);
		li.addGlue();
		c.add(li);
		// The listener is already attached, so a preselection runs its branch. A tube or plane is
		// replaced with fresh defaults, and file mode adds the button labelled with the stored
		// name. A type with both a tube and a mesh shows as a tube.
		if (builder.getDefaultTube().get(t) != null) {
			if (builder.getDefaultTube().get(t).shape.length > 3)
				defaultMeshCB.setSelectedIndex(1);
			else
				defaultMeshCB.setSelectedIndex(2);
		} else if (builder.getDefaultMesh().get(t) != null)
			defaultMeshCB.setSelectedIndex(3);

		// color
		LinePanel li2 = new LinePanel();
		li2.add(new JWidthLabel(Translator.swap("BuildMeshDialog.color") + " : ", 50));

		final ColoredButton colorButton = new ColoredButton();
		colorButton.setBackground(color);
		colorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser always opens on the panel's starting colour, not the last one
				// picked.
				Color newColor = JColorChooser.showDialog(MeshBuilderDialog.this, Translator.swap("BuildMeshDialog.chooseAColor"), color);
				if (newColor != null) {
					colorButton.setBackground(newColor);
					// Each pick replaces the type's material with a new one.
					MeshMaterial mat = new MeshMaterial();
					mat.setAmbiant(newColor.getComponents(null));
					mat.setDiffuse(newColor.getComponents(null));
					mat.setSpecular(newColor.getComponents(null));
					builder.getDefaultMaterial().put(t, mat);
				}
			}
		});
		li2.add(colorButton);
		li2.addGlue();
		c.add(li2);
		c.addStrut0();
		return c;
	}

	private void applyAction() {
		// Meshes are rebuilt only here; every other edit just stays in the builder's maps.
		model.computeMesh();
	}

	/**
	 * Escape disposes the dialog, the same as Close.
	 */
	protected void escapePressed() {
		this.dispose();
	}

}
