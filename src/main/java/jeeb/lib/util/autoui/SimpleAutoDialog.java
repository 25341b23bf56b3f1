package jeeb.lib.util.autoui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.serial.XStreamReader;

/**
 * A modal dialog editing the @Editor fields of an object in an AutoPanel. Ok checks the values:
 * if one is wrong the messages are shown and the dialog stays open, else the values are written
 * into the object and the dialog closes as valid. With the extra buttons, the values can be
 * exported to and imported from an XML file (the format read by XStreamReader). With
 * setSaveOnExit (true), Ok also proposes to export the values.
 */
public class SimpleAutoDialog<T> extends AmapDialog implements ActionListener {

	static {
		Translator.addBundle("jeeb.lib.util.autoui.SimpleAutoDialog");
	}

	protected T object;
	protected AutoPanel<T> panel;
	protected JButton ok;
	protected JButton cancel;
	protected JButton help;
	protected JButton importBut;
	protected JButton exportBut;
	protected boolean saveOnExit;

	/** Builds the dialog; withExtra adds the help, import and export buttons. */
	public SimpleAutoDialog(T object, boolean withExtra) throws Exception {
		super();
		init(object, withExtra);
	}

	/** For subclasses, which call init. */
	protected SimpleAutoDialog() {
		super();
	}

	public void init(T obj, boolean extra) throws Exception {
		object = obj;
		panel = new AutoPanel<T>(obj);

		JPanel pControl = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		ok = new JButton(Translator.swap("Shared.ok"));
		ok.setIcon(IconLoader.getIcon("gtk/ok.png"));
		cancel = new JButton(Translator.swap("Shared.cancel"));
		cancel.setIcon(IconLoader.getIcon("gtk/cancel.png"));
		pControl.add(ok);
		pControl.add(cancel);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		setDefaultButton(ok);

		JPanel pButton = new JPanel(new BorderLayout());
		pButton.add(pControl, BorderLayout.EAST);
		if (extra) {
			help = new JButton(Translator.swap("Shared.help"));
			help.setIcon(IconLoader.getIcon("gtk/help.png"));
			pControl.add(help);
			help.addActionListener(this);

			JPanel pexport = new JPanel(new FlowLayout(FlowLayout.LEFT));
			importBut = new JButton(Translator.swap("Shared.import"));
			importBut.setIcon(IconLoader.getIcon("gtk/open.png"));
			exportBut = new JButton(Translator.swap("Shared.export"));
			exportBut.setIcon(IconLoader.getIcon("gtk/export.png"));
			pexport.add(importBut);
			pexport.add(exportBut);
			importBut.addActionListener(this);
			exportBut.addActionListener(this);
			pButton.add(pexport, BorderLayout.WEST);
		}

		JScrollPane scroll = new JScrollPane(panel);
		scroll.setBorder(null);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(pButton, BorderLayout.SOUTH);
		setModal(true);
		setTitle(panel.getTitle());
		pack();
		Dimension d = getSize();
		if (d.height < 60 || d.width < 60) setMinimumSize(new Dimension(400, 400));
	}

	/** If true, Ok also proposes to export the values to a file. */
	public void setSaveOnExit(boolean saveOnExit) {
		this.saveOnExit = saveOnExit;
	}

	/** The object edited (changed in place). */
	public T getEditedObjec() {
		return object;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == ok) {
			if (!checkAndApply()) return;
			if (saveOnExit) exportAction();
			setValidDialog(true);
		} else if (source == cancel) {
			setValidDialog(false);
		} else if (source == help) {
			MessageDialog.print(this, getHelpText());
		} else if (source == importBut) {
			importAction();
		} else if (source == exportBut) {
			if (checkAndApply()) exportAction();
		}
	}

	/** Checks the values; shows the errors and returns false, or writes the values. */
	protected boolean checkAndApply() {
		List<String> errors = panel.check();
		if (!errors.isEmpty()) {
			StringBuilder b = new StringBuilder(Translator.swap("SimpleAutoDialog.wrongValues"));
			for (String m : errors)
				b.append('\n').append(m);
			MessageDialog.print(this, b.toString());
			return false;
		}
		try {
			panel.apply();
			return true;
		} catch (Exception ex) {
			MessageDialog.print(this, ex.toString(), ex);
			return false;
		}
	}

	/** The bounds the fields must respect, one line per bounded field. */
	protected String getHelpText() {
		StringBuilder b = new StringBuilder(panel.getTitle());
		for (Field f : AutoPanel.getClassFields(object.getClass())) {
			Editor h = f.getAnnotation(Editor.class);
			if (h == null) continue;
			String label = Translator.swap(h.label().length() == 0 ? f.getName() : h.label());
			if (h.min() != Double.NEGATIVE_INFINITY || h.max() != Double.POSITIVE_INFINITY)
				b.append('\n').append(label).append(": [").append(h.min()).append(", ").append(h.max()).append(']');
			if (h.minListSize() != 0 || h.maxListSize() != Integer.MAX_VALUE)
				b.append('\n').append(label).append(": ").append(Translator.swap("SimpleAutoDialog.listSize")).append(" [")
						.append(h.minListSize()).append(", ").append(h.maxListSize()).append(']');
		}
		return b.toString();
	}

	/** Writes the object to an XML file chosen by the user. */
	protected void exportAction() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
		try {
			exportTo(chooser.getSelectedFile());
		} catch (Exception ex) {
			MessageDialog.print(this, ex.toString(), ex);
		}
	}

	/** Reads an XML file chosen by the user into the object and shows the values. */
	protected void importAction() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		try {
			importFrom(chooser.getSelectedFile());
		} catch (Exception ex) {
			MessageDialog.print(this, ex.toString(), ex);
		}
	}

	protected void exportTo(File file) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			XStreamReader.createXStream().toXML(object, out);
		}
	}

	/** The @Editor fields of the object read from the file are copied into the edited object. */
	protected void importFrom(File file) throws Exception {
		Object read;
		try (InputStream in = new FileInputStream(file)) {
			read = XStreamReader.createXStream().fromXML(in);
		}
		if (read == null || read.getClass() != object.getClass())
			throw new Exception(Translator.swap("SimpleAutoDialog.wrongFileContent") + " " + object.getClass().getName());
		for (Field f : AutoPanel.getClassFields(object.getClass())) {
			if (f.getAnnotation(Editor.class) == null || Modifier.isFinal(f.getModifiers())) continue;
			f.set(object, f.get(read));
		}
		panel.reset();
	}
}
