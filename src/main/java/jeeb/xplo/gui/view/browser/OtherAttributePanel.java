/*
 * Form offering the four ArchiNode default attribute names in a single combo. Adding registers the
 * chosen name with a fixed type: defaultColorAttribute as COLOR, defaultImageAttribute as IMAGE,
 * defaultIndexAttribute as INTEGER and defaultNameAttribute as STRING. Editing changes nothing in
 * the model and returns the original name.
 */
package jeeb.xplo.gui.view.browser;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute.AttributeType;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;

public class OtherAttributePanel extends AttributePanel {
	private JComboBox attributeNameComboBox;
	
	public OtherAttributePanel(ArchiModel model, String originalName) {
		super(model);
		this.attributeName.setText(originalName);
	}

	@Override
	protected String addAttributeToModel() {
		// The identity comparison works because each item in the combo is one of the constants
		// added in createUI, so the selected object is that same instance.
		if (this.attributeNameComboBox.getSelectedItem() == ArchiNode.defaultColorAttribute)
			this.model.addAttribute((String) this.attributeNameComboBox.getSelectedItem(), AttributeType.COLOR);
		else if (this.attributeNameComboBox.getSelectedItem() == ArchiNode.defaultImageAttribute)
			this.model.addAttribute((String) this.attributeNameComboBox.getSelectedItem(), AttributeType.IMAGE);
		else if (this.attributeNameComboBox.getSelectedItem() == ArchiNode.defaultIndexAttribute)
			this.model.addAttribute((String) this.attributeNameComboBox.getSelectedItem(), AttributeType.INTEGER);
		else if (this.attributeNameComboBox.getSelectedItem() == ArchiNode.defaultNameAttribute)
			this.model.addAttribute((String) this.attributeNameComboBox.getSelectedItem(), AttributeType.STRING);
		// The selected name is returned whichever branch ran, so the caller can apply type
		// properties under that name.
		return (String) this.attributeNameComboBox.getSelectedItem();
	}

	@Override
	protected void createUI() {
		this.removeAll();
		ColumnPanel c = new ColumnPanel();
		c.setMargin(5);
		LinePanel l0 = new LinePanel();
		l0.add(new JWidthLabel(Translator.swap("OtherAttributePanel.attributeName"), 100));
		this.attributeNameComboBox = new JComboBox<String>();
		this.attributeNameComboBox.addItem(ArchiNode.defaultIndexAttribute);
		this.attributeNameComboBox.addItem(ArchiNode.defaultNameAttribute);
		this.attributeNameComboBox.addItem(ArchiNode.defaultColorAttribute);
		this.attributeNameComboBox.addItem(ArchiNode.defaultImageAttribute);
		l0.add(this.attributeNameComboBox);
		c.add(l0);
		this.setLayout(new BorderLayout());
		this.add(c, BorderLayout.NORTH);
	}

	@Override
	protected String editAttributeToModel(String originalName) {
		// Nothing is renamed: the original name is reported back unchanged.
		return originalName;
	}

}
