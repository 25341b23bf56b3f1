package jeeb.xplo.gui.command;

import javax.swing.JFrame;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extraction.archicontext.FunctionFactory;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.util.EditableComboBoxModel;
import jeeb.lib.util.Translator;

/**
 * The SelectTopologyDialog, its functions being one attribute function per attribute key of the
 * model: selects the nodes whose attribute value meets the condition against the typed value.
 */
public class SelectAttributeDialog extends SelectTopologyDialog {

	public SelectAttributeDialog(JFrame frame, SketchModel sm) {
		super(frame, sm);
		ArchiModel am = (ArchiModel) sm;

		EditableComboBoxModel functions = new EditableComboBoxModel();
		for (String key : am.getAttributeKeys()) {
			functions.addElement(FunctionFactory.getAttributeFunction(key, am.getAttributeType(key).getValueClass()));
		}
		topologyFunctionBox.setModel(functions);
		setTitle(Translator.swap("SelectAttributeDialog.selectAttributeDialog"));
		pack();
	}

}
