/*
 * Form for an information attribute whose value type is chosen in two steps: a category (simple,
 * length or other), then a format from the matching NodeAttribute list. The category listener
 * swaps the format combo's model, so the format is always one of the current category's types. Add
 * and edit pass the typed name and the selected format to the base helpers; after an add, the base
 * rebuilds the form back to its first category and format.
 */
package jeeb.xplo.gui.view.browser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.NodeAttribute.AttributeType;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;

public class CustomAttributePanel extends AttributePanel implements ActionListener{
	private JComboBox attributeType;
	private JComboBox attributeFormat;
	
	public CustomAttributePanel(ArchiModel model, String originalName) {
		super(model);
		// In edit mode, the stored type's category is selected first, which reloads the format
		// list, and only then is the type itself selected; the reverse order would lose the format
		// selection.
		if(originalName!=null &&!originalName.isEmpty()){
			this.attributeName.setText(originalName);
			AttributeType currentAttributeType=model.getAttributeType(originalName);
			if(Arrays.asList(NodeAttribute.simpleTypeList).contains(currentAttributeType)){
				this.attributeType.setSelectedIndex(0);
				this.attributeFormat.setSelectedItem(currentAttributeType);
			}
			else if(Arrays.asList(NodeAttribute.lengthTypeList).contains(currentAttributeType)){
				this.attributeType.setSelectedIndex(1);
				this.attributeFormat.setSelectedItem(currentAttributeType);			
			}
			else if(Arrays.asList(NodeAttribute.otherTypeList).contains(currentAttributeType)){
				this.attributeType.setSelectedIndex(2);
				this.attributeFormat.setSelectedItem(currentAttributeType);
			}
			else{
				this.attributeType.setSelectedIndex(0);
				this.attributeFormat.setSelectedIndex(0);
			}
		}
	}

	@Override
	protected void createUI() {
		this.removeAll();
		ColumnPanel c=new ColumnPanel();
		c.setMargin(5);
		LinePanel l0=new LinePanel();
		l0.add(new JWidthLabel(Translator.swap("CustomAttributePanel.attributeName"),100));
		this.attributeName=new JTextField();
		l0.add(this.attributeName);
		c.add(l0);
		LinePanel l1=new LinePanel();
		l1.add(new JWidthLabel(Translator.swap("CustomAttributePanel.attributeType"),100));
		this.attributeType=new JComboBox<String>();
		this.attributeType.addItem(Translator.swap("CustomAttributePanel.simpleType"));
		this.attributeType.addItem(Translator.swap("CustomAttributePanel.lengthType"));
		this.attributeType.addItem(Translator.swap("CustomAttributePanel.otherType"));
		// The listener is registered before the initial selection at the end, so
		// setSelectedIndex(0) fires it and fills the format combo with the simple types; without
		// that call the format combo would stay empty.
		this.attributeType.addActionListener(this);
		l1.add(this.attributeType);
		c.add(l1);
		LinePanel l2=new LinePanel();
		l2.add(new JWidthLabel(Translator.swap("CustomAttributePanel.attributeFormat"),100));
		this.attributeFormat=new JComboBox<String>();
		l2.add(this.attributeFormat);
		c.add(l2);
		this.setLayout(new BorderLayout());
		this.add(c,BorderLayout.NORTH);
		this.attributeType.setSelectedIndex(0);
	}

	@Override
	protected String addAttributeToModel() {
		// The cast holds because the format combo's model is built only from AttributeType arrays.
		return super.addAttributeToModel(this.attributeName.getText(), (AttributeType) this.attributeFormat.getSelectedItem());
	}
	
	@Override
	protected String editAttributeToModel(String originalName) {
		return super.editAttributeToModel(originalName, this.attributeName.getText(), (AttributeType) this.attributeFormat.getSelectedItem());
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each branch selects index 0, so after a category change a format is always selected.
		if(e.getSource().equals(this.attributeType)){
			switch(this.attributeType.getSelectedIndex()){
			case 0://SIMPLE TYPE
				this.attributeFormat.setModel(new DefaultComboBoxModel<AttributeType>(NodeAttribute.simpleTypeList));
				this.attributeFormat.setSelectedIndex(0);
				break;
			case 1://LENGTH TYPE
				this.attributeFormat.setModel(new DefaultComboBoxModel<AttributeType>(NodeAttribute.lengthTypeList));
				this.attributeFormat.setSelectedIndex(0);
				break;
			case 2://OTHER TYPE
				this.attributeFormat.setModel(new DefaultComboBoxModel<AttributeType>(NodeAttribute.otherTypeList));
				this.attributeFormat.setSelectedIndex(0);
				break;
			}
		}
	}
}
