/*
 * Modal dialog that edits the fields of a BlenderRendering in place. Both constructors build and
 * show it; because it is modal, the constructor returns only once it is closed. okAction parses
 * and checks every field and writes them back only when all pass, then marks the dialog valid.
 * Cancel goes through the inherited escapePressed, leaving the rendering unchanged.
 */
package jeeb.simeo.extension.rendertool;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

/**
 * The options of the Blender rendering: point of view (eye and target, m), output directory,
 * image name and width / height ratio.
 */
public class BlenderRenderingDialog extends AmapDialog {

	private BlenderRendering rendering;
	private JTextField eye, target, outputDir, imageName, imageRatio;

	public BlenderRenderingDialog(JFrame frame, BlenderRendering rendering) {
		super(frame);
		init(rendering);
	}

	public BlenderRenderingDialog(JDialog dialog, BlenderRendering rendering) {
		super(dialog);
		init(rendering);
	}

	private void init(BlenderRendering r) {
		this.rendering = r;
		setTitle(BlenderRendering.NAME);
		// Points are shown as "x y z", the format that vertex parses back.
		eye = new JTextField(r.povEye.x + " " + r.povEye.y + " " + r.povEye.z, 20);
		target = new JTextField(r.povPoint.x + " " + r.povPoint.y + " " + r.povPoint.z, 20);
		outputDir = new JTextField(r.outputDir, 20);
		imageName = new JTextField(r.imageName, 20);
		// A rendering without a positive ratio is shown 4/3 (1.333...) as a starting value.
		imageRatio = new JTextField("" + (r.imageRatio > 0 ? r.imageRatio : 4d / 3d), 20);
		JPanel p = new JPanel(new GridLayout(0, 2));
		p.add(new JLabel(Translator.swap("BlenderRenderingDialog.eye")));
		p.add(eye);
		p.add(new JLabel(Translator.swap("BlenderRenderingDialog.target")));
		p.add(target);
		p.add(new JLabel(Translator.swap("BlenderRenderingDialog.outputDir")));
		p.add(outputDir);
		p.add(new JLabel(Translator.swap("BlenderRenderingDialog.imageName")));
		p.add(imageName);
		p.add(new JLabel(Translator.swap("BlenderRenderingDialog.imageRatio")));
		p.add(imageRatio);
		JButton ok = new JButton(Translator.swap("Shared.ok"));
		JButton cancel = new JButton(Translator.swap("Shared.cancel"));
		ok.addActionListener(e -> okAction());
		cancel.addActionListener(e -> escapePressed());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultButton(ok);
		// Set before setVisible so that showing the dialog blocks the constructor.
		setModal(true);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private static Vertex3d vertex(String s) {
		// Splits on runs of whitespace after trimming, so "1  2\t3" gives three values, while
		// "1,2,3" is one token and returns null.
		String[] t = s.trim().split("\\s+");
		if (t.length != 3 || !Check.isDouble(t[0]) || !Check.isDouble(t[1]) || !Check.isDouble(t[2])) {
			return null;
		}
		return new Vertex3d(Check.doubleValue(t[0]), Check.doubleValue(t[1]), Check.doubleValue(t[2]));
	}

	private void okAction() {
		Vertex3d e = vertex(eye.getText());
		Vertex3d t = vertex(target.getText());
		// On any error a message is shown, the dialog stays open and nothing is written.
		if (e == null || t == null) {
			MessageDialog.print(this, Translator.swap("BlenderRenderingDialog.pointsAreXYZ"));
			return;
		}
		String ratio = imageRatio.getText().trim();
		// The ratio must parse and be strictly positive, so "0" and "-1" are rejected.
		if (!Check.isDouble(ratio) || Check.doubleValue(ratio) <= 0) {
			MessageDialog.print(this, Translator.swap("BlenderRenderingDialog.imageRatioMustBePositive"));
			return;
		}
		if (outputDir.getText().trim().length() == 0 || imageName.getText().trim().length() == 0) {
			MessageDialog.print(this, Translator.swap("BlenderRenderingDialog.outputDirAndImageNameAreNeeded"));
			return;
		}
		// Reached only when every check passed, so the rendering is never half updated.
		rendering.povEye = e;
		rendering.povPoint = t;
		rendering.outputDir = outputDir.getText().trim();
		rendering.imageName = imageName.getText().trim();
		rendering.imageRatio = Check.doubleValue(ratio);
		setValidDialog(true);
	}

}
