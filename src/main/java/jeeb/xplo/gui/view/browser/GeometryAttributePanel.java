/*
 * Form for a geometrical attribute: the user picks one of the model's GeometryAttributeType
 * entries, whose name prefills the attribute name and whose value type decides the formats
 * offered. Picking an entry runs actionPerformed, which refills the format combo, and the format
 * combo's own listener shows a ratio row for index 4 only. On add or edit, the chosen format gets
 * the entered ratio when one applies, and the selected entry takes the typed name. The base
 * helpers then update the model, and an edit also passes the model's nodes to updateNodes.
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
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.NodeAttribute.AttributeType;
import jeeb.lib.structure.NodeAttribute.AttributeTypeConvertable;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;

public class GeometryAttributePanel extends AttributePanel implements ActionListener, SketchController {

	private JComboBox attributeGeometryComboBox;
	private JComboBox attributeFormatComboBox;
	private JTextField attributeRatioTextField;
	private boolean editMode;
	private GeometryAttributeType geometryAttribute;

	public GeometryAttributePanel(ArchiModel model, String originalName) {
		super(model);
		this.editMode = originalName != null && !originalName.isEmpty();
		if (originalName != null && !originalName.isEmpty()) {
			this.attributeName.setText(originalName);
			// The entry is stored before it is selected, because the selection fires
			// actionPerformed, which reads geometryAttribute to reselect the stored format.
			this.geometryAttribute = model.getGeometricalAttribute(originalName);
			if (this.geometryAttribute != null) {
				this.attributeGeometryComboBox.setSelectedItem(this.geometryAttribute);
			}
		}
	}

	@Override
	protected void createUI() {
		this.removeAll();
		ColumnPanel c = new ColumnPanel();
		c.setMargin(5);
		LinePanel l0 = new LinePanel();
		l0.add(new JWidthLabel(Translator.swap("GeometryAttributePanel.attributeFunction"), 100));
		// The listener is attached before the name and format widgets exist; this works because
		// the combo fires nothing until setSelectedIndex at the end, after they are built.
		this.attributeGeometryComboBox = new JComboBox(this.model.getGeometricalAttributeList().toArray());
		this.attributeGeometryComboBox.addActionListener(this);
		l0.add(this.attributeGeometryComboBox);
		c.add(l0);

		LinePanel l1 = new LinePanel();
		l1.add(new JWidthLabel(Translator.swap("CustomAttributePanel.attributeName"), 100));
		this.attributeName = new JTextField();
		l1.add(this.attributeName);
		c.add(l1);

		LinePanel l2 = new LinePanel();
		l2.add(new JWidthLabel(Translator.swap("CustomAttributePanel.attributeFormat"), 100));
		this.attributeFormatComboBox = new JComboBox<String>();
		l2.add(this.attributeFormatComboBox);
		c.add(l2);

		final LinePanel l3 = new LinePanel();
		l3.add(new JWidthLabel(Translator.swap("CustomAttributePanel.attributeRatio"), 100));
		this.attributeRatioTextField = new JTextField();
		l3.add(this.attributeRatioTextField);
		l3.setVisible(false);
		c.add(l3);
		this.attributeFormatComboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				// Index 4 shows the ratio row and preloads it with the selected type's current
				// ratio, casting that entry to AttributeTypeConvertable. For every other index the
				// field is disabled, which is what tells add and edit to skip the ratio.
				if (cb.getSelectedIndex() == 4) {
					l3.setVisible(true);
					GeometryAttributePanel.this.attributeRatioTextField.setEnabled(true);
					GeometryAttributePanel.this.attributeRatioTextField.setText("" + ((AttributeTypeConvertable) cb.getSelectedItem()).getRatio());
				} else {
					GeometryAttributePanel.this.attributeRatioTextField.setEnabled(false);
					l3.setVisible(false);
				}
			}
		});
		this.setLayout(new BorderLayout());
		this.add(c, BorderLayout.NORTH);
		this.attributeGeometryComboBox.setSelectedIndex(0);
	}

	@Override
	protected boolean isCorrect() {
		// Replaces the base check: it needs a selected entry and a non-empty name, and unlike the
		// base it shows no message.
		if (this.attributeGeometryComboBox.getSelectedIndex() >= 0 && !this.attributeName.getText().isEmpty()) {
			return true;
		} else
			return false;
	}

	private void fillAttributeFormatComboBox(AttributeType type) {
		// A type from the length list brings the whole length list; any other type is offered as
		// the only choice.
		if (Arrays.asList(NodeAttribute.lengthTypeList).contains(type))
			this.attributeFormatComboBox.setModel(new DefaultComboBoxModel<AttributeType>(NodeAttribute.lengthTypeList));
		else
			this.attributeFormatComboBox.setModel(new DefaultComboBoxModel<AttributeType>(new AttributeType[] { type }));
		// Example: in edit mode the stored format is reselected if the new list contains it,
		// otherwise the first entry is. Either selection fires the format listener, so the ratio
		// row follows each refill.
		if (this.geometryAttribute != null && ((DefaultComboBoxModel<?>) this.attributeFormatComboBox.getModel()).getIndexOf(model.getAttributeType(this.geometryAttribute.getName())) >= 0)
			this.attributeFormatComboBox.setSelectedItem(model.getAttributeType(this.geometryAttribute.getName()));
		else
			this.attributeFormatComboBox.setSelectedIndex(0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		GeometryAttributeType geomType = (GeometryAttributeType) this.attributeGeometryComboBox.getSelectedItem();
		// Choosing an entry replaces whatever name was typed with the entry's own name.
		this.attributeName.setText(geomType.getName());
		this.fillAttributeFormatComboBox(geomType.getType());
	}

	@Override
	protected String addAttributeToModel() {
		AttributeType at = (AttributeType) this.attributeFormatComboBox.getSelectedItem();
		// The ratio is applied only when the field is enabled and its text passes Check.isDouble;
		// otherwise the type keeps its previous ratio.
		if (this.attributeRatioTextField.isEnabled()) {
			String ratioText = this.attributeRatioTextField.getText();
			if (Check.isDouble(ratioText)) {
				((AttributeTypeConvertable) at).setRatio(Double.parseDouble(ratioText));
			}
		}
		GeometryAttributeType geomType = (GeometryAttributeType) this.attributeGeometryComboBox.getSelectedItem();
		// toArray copies references, so the entry taken from the model's list is renamed in place.
		geomType.setName(this.attributeName.getText());
		// The name is read before the base helper rebuilds the form through createUI, so the
		// returned name is the one just added.
		return this.addAttributeToModel(this.attributeName.getText(), at);
	}

	@Override
	protected String editAttributeToModel(String originalName) {
		AttributeType at = (AttributeType) this.attributeFormatComboBox.getSelectedItem();
		if (this.attributeRatioTextField.isEnabled()) {
			String ratioText = this.attributeRatioTextField.getText();
			if (Check.isDouble(ratioText)) {
				((AttributeTypeConvertable) at).setRatio(Double.parseDouble(ratioText));
			}
		}
		GeometryAttributeType geomType = (GeometryAttributeType) this.attributeGeometryComboBox.getSelectedItem();
		geomType.setName(this.attributeName.getText());
		this.editAttributeToModel(originalName, this.attributeName.getText(), at);

		try {
			// All nodes are updated with this panel as controller. A failure is only printed, and
			// the new name is still returned.
			this.model.updateNodes(this, this.model.getNodes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.attributeName.getText();
	}
}
