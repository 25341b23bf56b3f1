/*
 * Builds the display text for an ArchiNode from parts that can each be switched on or off. The
 * switches live in one lazily created shared instance, so every caller of getInstance sees the
 * same settings.
 */
package jeeb.xplo.gui.view.browser;

import jeeb.lib.structure.ArchiNode;

public class ArchiNodeNameBuilder {

	private static ArchiNodeNameBuilder instance = null;

	private boolean displayId = false;
	private boolean displayTypeName = false;
	private boolean displayIndex = true;
	/**
	 * When empty, no attribute value is added to labels. Otherwise it names the attribute whose
	 * string value ends each label.
	 */
	private String attributeName = "";
	private boolean displayNodeName = true;

	private ArchiNodeNameBuilder(){
	}

	public static ArchiNodeNameBuilder getInstance(){
		if(instance==null){
			instance = new ArchiNodeNameBuilder();
		}
		return instance;
	}

	public void setDisplayId(boolean displayId){
		this.displayId = displayId;
	}

	public void setDisplayIndex(boolean displayIndex){
		this.displayIndex = displayIndex;
	}

	public void setDisplayTypeName(boolean displayTypeName){
		this.displayTypeName = displayTypeName;
	}

	public void setDisplayNodeName(boolean displayNodeName){
		this.displayNodeName = displayNodeName;
	}

	public void setAttributeName(String attributeName){
		this.attributeName = attributeName;
	}

	/**
	 * Parts are joined in a fixed order: id in parentheses, type name, node name, index, then the
	 * attribute value. Each part except the attribute value is followed by a space. With the
	 * defaults, a node named "A" at index 3 gives "A 3 ". A null node gives "".
	 */
	public String getLabel(ArchiNode node){
		if(node==null){
			return "";
		}
		String label = "";


		if (displayId) {
			label += "(" + node.getId() + ") ";
		}

		if (displayTypeName) {
			label += node.getType().getTranslatedName() + " ";
		}

		if (displayNodeName) {
			label += node.getName() + " ";
		}

		if (displayIndex){
			label += node.getIndex() + " ";
		}

		if(!attributeName.isEmpty()){
			String a = node.getString(attributeName);
			if(a!=null){
				label += node.getString(attributeName);
			}
		}

		return label;
	}

	public boolean getDisplayId(){
		return displayId;
	}

	public boolean getDisplayNodeName(){
		return displayNodeName;
	}

	public boolean getDisplayTypeName(){
		return displayTypeName;
	}

	public boolean getDisplayIndex(){
		return displayIndex;
	}

	public String getAttributeName(){
		return attributeName;
	}
}
