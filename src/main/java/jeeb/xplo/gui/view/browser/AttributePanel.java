/*
 * Abstract form that collects an attribute name and type and hands them to the ArchiModel. The
 * constructor calls createUI, so a subclass's createUI runs before the subclass constructor body,
 * which can then fill the widgets it created. Adding calls createUI again to clear the form for
 * the next entry, while editing leaves the form as it is. The default check only requires a
 * non-empty name and shows a message when it is missing.
 */
package jeeb.xplo.gui.view.browser;

import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.NodeAttribute.AttributeType;
import jeeb.lib.util.MessageDialog;

public abstract class AttributePanel extends JPanel{
	ArchiModel model;
	protected JTextField attributeName;

	public AttributePanel(ArchiModel model){
		super();
		this.model=model;
		this.createUI();
	}
	
	protected abstract void createUI();

	protected boolean isCorrect(){
		if (this.attributeName.getText().isEmpty()) {
			MessageDialog.print(this, "Need an attribute name.");
			return false;
		}
		else{
			return true;
		}
	}
	
	protected abstract String addAttributeToModel();
	
	protected String addAttributeToModel(String name, AttributeType attributeType) {
		model.addAttribute(name, attributeType);
		this.createUI();
		return name;
	}
	
	protected abstract String editAttributeToModel(String originalName);

	protected String editAttributeToModel(String originalName, String name, AttributeType attributeType) {
		model.editAttribute(originalName, name, attributeType);
		return name;
	}
}
