/*
 * A menu action that writes the scene of the current step to an OPF file the user chooses. Nothing
 * is written when no step is current or when the save dialog is cancelled. Otherwise an
 * OPFWriterV2 saves the scene's tree to the chosen path.
 */
package jeeb.xplo.module.gl5.gui;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Step;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFrame;

import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.xplo.module.gl5.model.GLScene;

public class GLExportOpf extends AbstractAction implements ActionCommand {

	private static String name = "Export->Opf"; // "Export to opf";

	private static Icon icon = IconLoader.getIcon("gtk/Export16.gif");

	private JFrame frame;

	private Step step;
	private String outputFileName;

	/**
	 * Constructor.
	 */
	public GLExportOpf(JFrame frame) {

		super(name, icon);

		this.frame = frame;
	}

	/**
	 * From ActionListener.
	 */
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	/**
	 * From ActionCommand.
	 */
	public int execute() {

		// The step is read on each execution, so the export uses whichever step is current when
		// the action is triggered.
		this.step = Current.getInstance().getStep();
		if (step == null)
			return 0;

		// This cast requires the current step's scene to be a GLScene.
		GLScene scene = (GLScene) step.getScene();

		// Ask for the output file
		FileDialog dlg = new FileDialog(frame, "       " + Current.getInstance().getProject().getName() + "_"
				+ step.getName() + ".Save to OPF file", FileDialog.SAVE);
		dlg.setFile("*.opf");
		dlg.show();
		// getFile () is null when the dialog was cancelled
		if (dlg.isValid() && dlg.getFile() != null) {
			this.outputFileName = dlg.getDirectory() + dlg.getFile();
			System.out.println("output file name is: " + dlg.getDirectory());
			if (this.outputFileName != null) {
				// Launching OPFWriter to convert this GLOUPS Stand into an OPF file
				OPFWriterV2 opfWriter = new OPFWriterV2(this.outputFileName);
				opfWriter.save(scene.getScene());
			}
		}
		// Returns 0 in every case, including when nothing was exported.
		return 0;
	}

}
