/*
 * Shows a field's object as a label holding its title, next to an edit button. setValue stores the
 * object and derives both the label text and whether the button shows. actionPerformed opens a
 * dialog on that same stored object, then calls setValue again to refresh the display. getValue
 * always hands back the stored reference, never a copy.
 */
package jeeb.lib.util.autoui.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.AutoPanel;
import jeeb.lib.util.autoui.SimpleAutoDialog;

/**
 * Shows an object field. If the object has @Editor fields, a button opens a SimpleAutoDialog on
 * it; the object is edited in place. Other objects are only shown.
 */
public class ObjectEditor extends ValueEditor<Object> implements ActionListener {

	private Object value;
	private JLabel text = new JLabel();
	private JButton edit = new JButton(Translator.swap("ObjectEditor.edit"));
	private LinePanel line = new LinePanel();

	public ObjectEditor() {
		edit.addActionListener(this);
		line.add(text);
		line.add(edit);
		line.addGlue();
	}

	@Override
	public JComponent getEditorComponent() {
		return line;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
		text.setText(value == null ? "null" : AutoPanel.getTitle(value));
		// The button is hidden for null and for objects whose class has no editor fields.
		edit.setVisible(value != null && AutoPanel.hasEditorFields(value.getClass()));
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			SimpleAutoDialog<Object> dlg = new SimpleAutoDialog<Object>(value, false);
			dlg.setVisible(true);
			// The reference is unchanged, but the dialog edits the object in place, so the title
			// is recomputed from it.
			setValue(value);
		} catch (Exception ex) {
			// Failures in building or showing the dialog are reported to the user against this
			// panel instead of propagating.
			MessageDialog.print(line, ex.toString(), ex);
		}
	}
}
