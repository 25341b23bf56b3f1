/*
 * Builds a column of rows with the Xplo version, the Java runtime, the operating system and the
 * architecture, then an OK button. The constructor builds, titles, sizes and shows the dialog in
 * one go. OK is the only button and disposes the dialog.
 */
package jeeb.xplo.gui.command;

import capsis.kernel.Engine;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;

/**
 * Shows the version of Xplo and the Java and OS details.
 */
public class AboutDialog extends AmapDialog implements ActionListener {

	/**
	 * Kept as a field so actionPerformed can tell which component fired the event.
	 */
	private JButton ok;

	public AboutDialog(JFrame frame) {
		super(frame);
		createUI();
		setTitle(Translator.swap("About.helpAbout"));
		// Comes after createUI, so the window is sized to the finished content.
		pack();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent evt) {
		// Events from any other source are ignored.
		if (evt.getSource().equals(ok)) {
			dispose();
		}
	}

	private void createUI() {
		ColumnPanel c = new ColumnPanel();

		LinePanel t1 = new LinePanel();
		t1.add(new JLabel("<html><b>" + Translator.swap("AboutDialog.xplo") + " " + Engine.getVersion()
				+ "</b></html>"));
		t1.addGlue();
		c.add(t1);

		LinePanel t2 = new LinePanel();
		t2.add(new JLabel("<html><i>" + Translator.swap("AboutDialog.whatDoesItMean") + "</i></html>"));
		t2.addGlue();
		c.add(t2);

		LinePanel s2 = new LinePanel();
		s2.add(new JWidthLabel(Translator.swap("AboutDialog.javaVersion") + " :", 190));
		// Each property read has an empty default, so a missing property shows as blank text
		// rather than null.
		s2.add(new JLabel(System.getProperty("java.version", "") + " (" + System.getProperty("java.vm.name", "")
				+ ")"));
		s2.addGlue();
		c.add(s2);

		LinePanel s3 = new LinePanel();
		s3.add(new JWidthLabel(Translator.swap("AboutDialog.osName") + " :", 190));
		s3.add(new JLabel(System.getProperty("os.name", "") + " " + System.getProperty("os.version", "")));
		s3.addGlue();
		c.add(s3);

		LinePanel s4 = new LinePanel();
		s4.add(new JWidthLabel(Translator.swap("AboutDialog.architecture") + " :", 190));
		// AmapTools.getJavaArchitecture supplies the number printed before "bits".
		s4.add(new JLabel(AmapTools.getJavaArchitecture() + " bits"));
		s4.addGlue();
		c.add(s4);

		LinePanel l10 = new LinePanel();
		ok = new JButton(Translator.swap("Shared.ok"), IconLoader.getIcon("gtk/ok.png"));
		ok.addActionListener(this);
		// Here the glue is added before the button, unlike the info rows where it comes after the
		// labels.
		l10.addGlue();
		l10.add(ok);
		c.add(l10);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(c, BorderLayout.CENTER);
		// OK becomes the dialog's default button as well as its only one.
		setDefaultButton(ok);
	}

}
