package jeeb.workspace.sunrapp.gui.command;

import javax.swing.JDialog;

/**
 * The progress window of an export dialog, the reporter of its export.
 */
public class ExportProgressDialog extends JDialog implements ExportReporter {

	private static final long serialVersionUID = 1L;

	public ExportProgressDialog(JDialog owner) {
		super(owner);
	}

}
