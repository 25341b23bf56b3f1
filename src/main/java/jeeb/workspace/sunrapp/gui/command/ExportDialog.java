package jeeb.workspace.sunrapp.gui.command;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog that launches an export and owns its progress window.
 */
public class ExportDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private ExportProgressDialog progressDialog;

	public ExportDialog(Frame owner) {
		super(owner);
		progressDialog = new ExportProgressDialog(this);
	}

	public ExportProgressDialog getProgressDialog() {
		return progressDialog;
	}

}
