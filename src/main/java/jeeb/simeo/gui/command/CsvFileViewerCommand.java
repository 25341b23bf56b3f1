/*
 * Tools action that lets the user pick a file and shows it, as read by CSVFile, in a non-modal
 * table dialog. The last folder used is kept in the "simeo.csv.path" setting and opens the next
 * chooser. execute returns 0 once the dialog is shown, and 1 when the user cancels or anything
 * fails.
 */
package jeeb.simeo.gui.command;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.CSVFile;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.MainFrame;

/**
 * Tools > CSV viewer: shows a CSV file in a table.
 */
public class CsvFileViewerCommand extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("CsvFileViewerCommand");

	private MainFrame frame;

	public CsvFileViewerCommand(MainFrame frame) {
		super(name, null);
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			JFileChooser chooser = new JFileChooser(Settings.getProperty("simeo.csv.path", ""));
			if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
				return 1;
			}
			// Stored before the file is read, so the folder is remembered even if reading fails.
			Settings.setProperty("simeo.csv.path", chooser.getSelectedFile().getParent());
			String fileName = chooser.getSelectedFile().getPath();
			// Non-modal, so the table can stay open beside the main frame.
			JDialog d = new JDialog(frame, fileName, false);
			d.getContentPane().add(new JScrollPane(createTable(fileName)), BorderLayout.CENTER);
			d.setSize(700, 500);
			d.setLocationRelativeTo(frame);
			d.setVisible(true);
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "CsvFileViewerCommand.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	/** A table of the cells of the file. */
	static JTable createTable(String fileName) throws Exception {
		CSVFile f = new CSVFile(fileName);
		// Sized from the file's row and column counts; the loops below fill the cells column by
		// column.
		String[][] data = new String[f.getRowsCount()][f.getColsCount()];
		String[] header = new String[f.getColsCount()];
		for (int c = 0; c < header.length; c++) {
			// Columns are headed by their position from 1; for example, a file with 3 columns gets
			// the headers "1", "2" and "3".
			header[c] = "" + (c + 1);
			for (int r = 0; r < data.length; r++) {
				data[r][c] = f.getData(r, c);
			}
		}
		return new JTable(data, header);
	}

}
