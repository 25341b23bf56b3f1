/*
 * A variant of SelectTopology that relabels the action with the attribute-filter text and
 * overrides openDialog. The inherited execute therefore opens a SelectAttributeDialog instead of a
 * SelectTopologyDialog.
 */
package jeeb.xplo.gui.command;

import javax.swing.JFrame;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

/**
 * The SelectTopology command, under its own label, opening a SelectAttributeDialog.
 */
public class SelectAttribute extends SelectTopology {

	public SelectAttribute(MainFrame mainFrame, ArchiModel sketchModel) {
		super(mainFrame, sketchModel);
		putValue(NAME, Translator.swap("Filter.attributeFilter"));
	}

	protected void openDialog(JFrame frame, SketchModel sm) {
		new SelectAttributeDialog(frame, sm);
	}

}
