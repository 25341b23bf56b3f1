/*
 * Modal dialog that adds a new attribute to an ArchiModel or edits an existing one, and records
 * which element types may edit it. A role combo picks one of three attribute forms. The form is
 * built only when the combo fires and is shown in a scroll pane, while one checkbox per used type
 * decides editability. Each action event first splits the checkboxes into selected and unselected
 * type sets. Apply then lets the current form change the model and writes the name it returns into
 * each type's not-editable list. An empty originalName means add mode, where the dialog stays open
 * for further attributes.
 */
package jeeb.xplo.gui.view.browser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.ArchiTypeProperties;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;

public class AttributeDialog extends AmapDialog implements ActionListener{
	private ArchiModel model;
	private JComboBox attributesRole;
	private AttributePanel attributePanel;
	/**
	 * LinkedHashMap keeps the order returned by getUsedTypes, so the checkboxes are laid out in
	 * that order and each box maps back to its type.
	 */
	private Map<JCheckBox, ArchiType> map;
	private JButton applyAttribute;
	private JButton cancelAttribute;
	private JScrollPane scrollAttributePanel;
	private String originalName;
	/**
	 * Both sets are rebuilt on every action event, so when apply is pressed they match the boxes
	 * at that moment.
	 */
	private HashSet<ArchiType>nonSelectedTypes;
	private HashSet<ArchiType>selectedTypes;
	
	public AttributeDialog(JDialog mother, ArchiModel sketchModel, String originalName){
		super(mother);
		this.originalName=originalName;
		this.model=sketchModel;
		this.createUI();
		// Selecting a role fires the combo's action event, which builds the matching form: a
		// geometrical name opens the geometry form and any other name opens the custom form.
		if(sketchModel.isGeometricalAttribute(originalName))
			this.attributesRole.setSelectedIndex(1);
		else{
			this.attributesRole.setSelectedIndex(0);
		}
		this.setModal(true);		
	}

	public AttributeDialog(JFrame mother, ArchiModel sketchModel, String originalName) {
		super(mother);
		this.originalName=originalName;
		this.model=sketchModel;
		// Only the frame-owned variant fixes a 600x400 preferred size, and it has to come before
		// createUI because createUI ends with pack().
		this.setPreferredSize(new Dimension(600,400));
		this.createUI();
		if(sketchModel.isGeometricalAttribute(originalName)){
			this.attributesRole.setSelectedIndex(1);
		}
		else{
			this.attributesRole.setSelectedIndex(0);
		}
		this.setModal(true);
	}
	
	/**
	 * Overrides the component name so it returns the translated dialog title.
	 */
	@Override
	public String getName() {
		return (Translator.swap("AddAttributePanel.title"));
	}

	private void createUI() {
		ColumnPanel c=new ColumnPanel();
		c.setMargin(5);
		c.add(LinePanel.getTitle1(Translator.swap("AddAttributePanel.title")));
		c.newLine();
		LinePanel l0=new LinePanel(Translator.swap("AddAttributePanel.attributeRole"));
		this.attributesRole=new JComboBox<String>();
		this.attributesRole.addItem(Translator.swap("AddAttributePanel.informationAttribute"));
		this.attributesRole.addItem(Translator.swap("AddAttributePanel.geometricalAttribute"));
		this.attributesRole.addItem(Translator.swap("AddAttributePanel.topologicalAttribute"));
		// The listener is registered after the items are added, so filling the combo builds no
		// form yet; the constructor's selection does that.
		this.attributesRole.addActionListener(this);
		l0.add(this.attributesRole);
		c.add(l0);
		
		ColumnPanel c2=new ColumnPanel(Translator.swap("AddAttributePanel.attributeValueSet"));
		LinePanel l3=new LinePanel();
		this.scrollAttributePanel=new JScrollPane();
		l3.add(this.scrollAttributePanel);
		c2.add(l3);
		
		LinePanel c3=new LinePanel(Translator.swap("AddAttributePanel.attributeTypeSet"));
		Collection<ArchiType> types=this.model.getUsedTypes();
		this.map=new LinkedHashMap<JCheckBox,ArchiType>();
		for(ArchiType t:types){
			JCheckBox cb=new JCheckBox(t.getTranslatedName());
			cb.setSelected(true);
			// A type starts checked unless its properties already list originalName as not
			// editable, so edit mode shows the current restriction.
			if(originalName!=null && t.getProperties()!=null){
				if(t.getProperties().isNotEditableAttribute(originalName))
					cb.setSelected(false);
			}
			this.map.put(cb, t);
		}
		for(JCheckBox cb:this.map.keySet()){
			LinePanel ltmp= new LinePanel();
			ltmp.add(cb);
			ltmp.addGlue();
			c3.add(ltmp);
		}
		JComponent aux=c3;
		// From eight types on, the checkbox column is wrapped in a 200x200 scroll pane so a long
		// type list does not stretch the dialog.
		if(this.map.size()>=8){
			aux=new JScrollPane(c3);
			aux.setPreferredSize(new Dimension(200,200));
		}
		c2.add(aux);
		LinePanel l4 = new LinePanel();
		// The button labels follow the mode: add mode shows Add and Close, edit mode shows Edit
		// and Cancel.
		if(this.originalName.isEmpty())
			this.cancelAttribute = new JButton(Translator.swap("Shared.close"));
		else
			this.cancelAttribute = new JButton(Translator.swap("Shared.cancel"));
			
		this.cancelAttribute.addActionListener(this);

		if (this.originalName.isEmpty())
			this.applyAttribute = new JButton(Translator.swap("Shared.add"));
		else
			this.applyAttribute = new JButton(Translator.swap("Shared.edit"));
		this.applyAttribute.addActionListener(this);

		l4.addGlue();
		l4.add(this.cancelAttribute);
		l4.add(this.applyAttribute);
		l4.addStrut0();
		
		this.setLayout(new BorderLayout());
		this.add(c,BorderLayout.NORTH);
		this.add(c2,BorderLayout.CENTER);
		this.add(l4,BorderLayout.SOUTH);
		this.pack();
		this.setLocationRelativeTo(this.getParent());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The snapshot is taken for every source, including role changes and cancel, before
		// dispatch; setTypeProperties reads these sets after apply.
		this.nonSelectedTypes=new HashSet<ArchiType>();
		this.selectedTypes=new HashSet<ArchiType>();
		for(JCheckBox cb:this.map.keySet()){
			if(!cb.isSelected()){
				ArchiType t=this.map.get(cb);
				this.nonSelectedTypes.add(t);
			}
			else{
				ArchiType t=this.map.get(cb);
				this.selectedTypes.add(t);
			}
		}
		// Add keeps the dialog open for further attributes; edit closes it once the values are correct.
		if (e.getSource().equals(this.applyAttribute)){
			if(this.originalName.isEmpty())
				this.addAttribute();
			else if(this.isCorrect()){
				this.editAttribute();
				this.dispose();
			}
		}
		else if (e.getSource().equals(this.attributesRole)) {
			this.updateAttributePanel(this.attributesRole.getSelectedIndex());	
		}
		else if (e.getSource().equals(this.cancelAttribute))
			this.dispose();
	}
	/**
	 * Each role change replaces the form with a new one, so anything typed in the previous form is
	 * lost; an index outside 0 to 2 keeps the old form.
	 */
	private void updateAttributePanel(int selectedIndex) {
		switch(selectedIndex){
		case 0:this.attributePanel=new CustomAttributePanel(this.model, this.originalName);break;
		case 1:this.attributePanel=new GeometryAttributePanel(this.model, this.originalName);break;
		case 2:this.attributePanel=new TopologyAttributePanel(this.model,this.originalName);break;
		}
		this.scrollAttributePanel.setViewportView(this.attributePanel);
	}

	private void addAttribute() {
		if(this.isCorrect()){
			// The name comes back from the form, because the form may rebuild its widgets after
			// adding.
			String attName=this.attributePanel.addAttributeToModel();
			this.setTypeProperties(attName);
			//MAJ de l'affichage
			for(JCheckBox cb:this.map.keySet()){
				if(cb.isSelected()){
					cb.setSelected(false);
				}
			}
		}
	}
	
	private void editAttribute() {
		if(this.isCorrect()){
			String attName=this.attributePanel.editAttributeToModel(this.originalName);
			this.setTypeProperties(attName);
		}
	}

	/**
	 * Example: with type A checked and type B unchecked, the key is added to B's not-editable list
	 * and removed from A's. Properties are created for a type that has none, so the rule can be
	 * stored.
	 */
	private void setTypeProperties(String attributeKey){
		//Ajout dans les types non concernés par l'attribut
		for(ArchiType t:this.nonSelectedTypes){
			ArchiTypeProperties prop=t.getProperties();
			if(prop==null)
				prop=new ArchiTypeProperties();
			prop.addNotEditableAttribute(attributeKey);
			t.setProperties(prop);
		}
		for(ArchiType t:this.selectedTypes){
			ArchiTypeProperties prop=t.getProperties();
			if(prop==null)
				prop=new ArchiTypeProperties();
			if(prop.isNotEditableAttribute(attributeKey))
				prop.removeNotEditableAttribute(attributeKey);
			t.setProperties(prop);
		}
	}

	/**
	 * Returns false until a role event has created a form; after that, the form's own validation
	 * decides.
	 */
	private boolean isCorrect() {
		if (this.attributePanel!=null && this.attributePanel.isCorrect())
			return true;
		else
			return false;
	}

}
