package jeeb.simeo.gui.command;

import javax.swing.JFrame;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ConsoleDialog;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.sketch.extension.Export;

/**
 * Runs an export: opens the options dialog of the export (with this dialog as parent), then
 * executes the export and shows its output in a console dialog.
 */
public class ExportDialog extends AmapDialog {

	private Export export;
	private ConsoleDialog consoleDialog;
	private String exportName;

	public ExportDialog(JFrame frame, Export export, String exportName) {
		super(frame);
		this.export = export;
		this.exportName = exportName;
		setTitle(exportName);
	}

	/** The console showing the output of the export, made on first call. */
	public ConsoleDialog getConsoleDialog() {
		if (consoleDialog == null) {
			consoleDialog = new ConsoleDialog(getOwner(), exportName);
		}
		return consoleDialog;
	}

	/** Options dialog, then the export; returns the export's code, 1 if cancelled or failed. */
	public int execute() {
		try {
			AmapDialog dlg = export.getDialog(this);
			if (dlg != null && !dlg.isValidDialog()) {
				return 1;
			}
			if (consoleDialog != null) {
				consoleDialog.setVisible(true);
			}
			int r = export.execute();
			StatusDispatcher.print(exportName + " " + export.getReport());
			return r;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "ExportDialog.execute ()", "Error during export " + exportName, e);
			MessageDialog.print(getOwner(), Translator.swap("Shared.commandFailed"), e);
			return 1;
		} finally {
			dispose();
		}
	}

}
