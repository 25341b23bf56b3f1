package jeeb.xplo.extension.export;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.util.Filename;

/**	An MTGExportDialog is a user dialog to set export parameters: the three tabs of
 * OPFExportDialog, titled and named for MTG. They fill an OPFExport, whose options are handed on
 * to the MTGExport once the dialog is validated.
 */
public class MTGExportDialog extends OPFExportDialog {

	public MTGExportDialog(JFrame frame, MTGExport export) {
		super(frame, new OPFExport());
		handOn(export);
	}

	public MTGExportDialog(JFrame frame, MTGExport export, String exportName) {
		super(frame, new OPFExport(), exportName);
		handOn(export);
	}

	public MTGExportDialog(JDialog dialog, MTGExport export) {
		super(dialog, new OPFExport());
		handOn(export);
	}

	public MTGExportDialog(JDialog dialog, MTGExport export, String exportName) {
		super(dialog, new OPFExport(), exportName);
		handOn(export);
	}

	/**
	 * The constructors return once the modal dialog is closed; the options reach the MTGExport
	 * only if it was validated.
	 */
	private void handOn(MTGExport mtgExport) {
		if (!isValidDialog()) {return;}
		mtgExport.exportMultipleIndividu = export.exportMultipleIndividu;
		mtgExport.exportAllScenario = export.exportAllScenario;
		mtgExport.usePrefixName = export.usePrefixName;
		mtgExport.exportPath = export.exportPath;
		mtgExport.prefixName = export.prefixName;
	}

	/**
	 * OPFExportDialog packs the dialog once its tabs are built, before showing it: the title and
	 * the single file turn to MTG here.
	 */
	@Override
	public void pack() {
		setTitle(MTGExport.NAME);
		exportPath1.setText(Filename.replaceFileNameExtension(exportPath1.getText(), "mtg"));
		super.pack();
	}

	/**
	 * The chosen file ends in ".mtg" in place of the ".opf" that OPFExportDialog adds.
	 */
	@Override
	protected void browseAction1() {
		String before = exportPath1.getText();
		super.browseAction1();
		String fn = exportPath1.getText();
		if (fn.equals(before)) {return;}   // cancelled
		if (fn.endsWith(".opf")) {fn = fn.substring(0, fn.length() - ".opf".length());}
		if (!fn.endsWith(".mtg")) {fn = fn+".mtg";}
		exportPath1.setText(fn);
	}

}
