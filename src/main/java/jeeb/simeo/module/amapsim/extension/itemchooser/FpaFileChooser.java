package jeeb.simeo.module.amapsim.extension.itemchooser;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTextField;

import jeeb.lib.sketch.scene.extension.itemchooser.FileItemChooser;
import jeeb.lib.util.Check;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.amapsim.model.FpaExternalRef;

/**
 * Chooses the FPA file, the age and the seed of new amapsim trees.
 */
public class FpaFileChooser extends FileItemChooser {

	private JTextField age = new JTextField("5", 4);
	private JTextField seed = new JTextField("1", 4);

	public FpaFileChooser() {
		super();
		LinePanel l = new LinePanel();
		l.add(new JLabel(Translator.swap("FpaFileChooser.age") + " : "));
		l.add(age);
		l.add(new JLabel(Translator.swap("FpaFileChooser.seed") + " : "));
		l.add(seed);
		l.addGlue();
		add(l, BorderLayout.SOUTH);
	}

	/** An FpaExternalRef, null if no file is chosen or the age or seed is not an integer. */
	@Override
	public Object getExternalRef() {
		File f = fileChooser.getSelectedFile();
		if (f == null || !Check.isInt(age.getText().trim()) || !Check.isInt(seed.getText().trim())) {
			return null;
		}
		return new FpaExternalRef(f.getName(), f.getAbsolutePath(), Check.intValue(age.getText().trim()),
				Check.intValue(seed.getText().trim()));
	}

}
