/*
 * Table cell editor for ImageIcon cells: the button shows the current image and, when clicked,
 * opens a file chooser in the last texture folder (Settings key xplo.texture.path). An approved
 * file becomes a new ImageIcon and ends the edit. Cancelling cancels editing, and the cell keeps
 * its old icon.
 */
package jeeb.xplo.gui.view.browser.celleditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.util.Settings;

/**
 * Edits an image cell (ImageIcon): the user chooses an image file (texture).
 */
public class ImageEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private ArchiModel model;
	private ImageIcon image;
	private JButton button = new JButton();

	public ImageEditor(ArchiModel model) {
		this.model = model;
		button.setBorderPainted(false);
		button.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser(Settings.getProperty("xplo.texture.path", ""));
		if (chooser.showOpenDialog(button) == JFileChooser.APPROVE_OPTION) {
			// The folder is saved only on approval, so a cancelled chooser keeps the previous
			// folder.
			Settings.setProperty("xplo.texture.path", chooser.getSelectedFile().getParent());
			image = new ImageIcon(chooser.getSelectedFile().getAbsolutePath());
			stopCellEditing();
		} else {
			cancelCellEditing();
		}
	}

	@Override
	public Object getCellEditorValue() {
		return image;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		// The cell value must be an ImageIcon or null; anything else throws ClassCastException.
		image = (ImageIcon) value;
		button.setIcon(image);
		return button;
	}

}
