package jeeb.xplo.gui.view.browser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;

/**
 * Panel to add a topology attribute to the model which will display the node function in the tree table. By example :
 * relay or dead. From AttributePanel.
 * 
 * @see AttributePanel
 */
public class TopologyAttributePanel extends AttributePanel {

    private JComboBox attributeNameComboBox;

    /**
     * Constructor.
     * 
     * @param model
     *            the model.
     * @param originalName
     *            the attribute to add.
     */
    public TopologyAttributePanel(ArchiModel model, String originalName) {
        super(model);
        // attributeNameComboBox is assigned only in createUI, so this needs createUI to have run
        // inside super(model).
        attributeName.setText(originalName);
        if ((originalName == null) || originalName.isEmpty()) {
            // With no name given, relay is chosen. The combo's listener then copies it into
            // attributeName.
            attributeNameComboBox.setSelectedItem(ArchiNode.defaultRelayAttribute);
        }
    }

    /**
     * Override from AttributePanel.
     */
    @Override
    protected String addAttributeToModel() {
        // TODO must be corrected for the real entities
        if ((attributeNameComboBox.getSelectedItem() != ArchiNode.defaultRelayAttribute)
                && (attributeNameComboBox.getSelectedItem() != ArchiNode.defaultDeadAttribute)) {
            // Selected items are the constants added in createUI, so an identity check works. Any
            // other choice adds nothing and returns null.
            return null;
        }
        // Topology attributes are always added as BOOLEAN.
        return addAttributeToModel((String) attributeNameComboBox.getSelectedItem(), NodeAttribute.AttributeType.BOOLEAN);
    }

    /**
     * Override from AttributePanel. Support only for topology relative attributes: Dead and Relay.
     * 
     * @see AttributePanel#editAttributeToModel(String)
     */
    @Override
    protected String editAttributeToModel(String originalName) {
        // Editing is not supported; it always returns null.
        return null;
    }

    /**
     * Override from AttributePanel.
     */
    @Override
    protected void createUI() {
        // Drops whatever was built before so the panel holds only the combo line.
        removeAll();

        ColumnPanel c = new ColumnPanel();
        c.setMargin(5);
        LinePanel l0 = new LinePanel();
        l0.add(new JWidthLabel(Translator.swap("TopologyAttributePanel.attributeFunctionName"), 100)); //$NON-NLS-1$ TODO
        attributeNameComboBox = new JComboBox();
        attributeNameComboBox.addItem(ArchiNode.defaultRelayAttribute);
        // The first addItem already selects relay. The listener is not attached yet, so
        // attributeName stays unset until a selection event.
        attributeNameComboBox.addItem(ArchiNode.defaultDeadAttribute);
        l0.add(attributeNameComboBox);
        c.add(l0);
        // This field is never added to the panel; it only mirrors the combo choice for the
        // superclass.
        attributeName = new JTextField();
        attributeNameComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                attributeName.setText((String) attributeNameComboBox.getSelectedItem());
            }
        });

        setLayout(new BorderLayout());
        add(c, BorderLayout.NORTH);
    }

}
