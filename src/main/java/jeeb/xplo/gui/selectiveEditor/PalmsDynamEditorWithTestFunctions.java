/*
 * Edits coconut parameters, limited to the group that matches a chosen node. indexExtraction
 * derives elementType from the node's scale and name. The dialog opened by edit then calls
 * elementSelectionTest for each annotated field, keeping a field only when its paramGroup equals
 * elementType. When elementType is palms_all, every field is kept.
 */
package jeeb.xplo.gui.selectiveEditor;

import capsis.kernel.AbstractSettings;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.workspace.palms.CoconutParameters;

public class PalmsDynamEditorWithTestFunctions extends DynamEditorClassWithTestFunctions {

	public CoconutParameters cocoparam;
	
	public ArchiNode node;
	
	protected String elementType;
	
	public PalmsDynamEditorWithTestFunctions(CoconutParameters param, ArchiNode node){
		this.cocoparam=param;
		this.node=node;

	}
	
	public PalmsDynamEditorWithTestFunctions(AbstractSettings set,ArchiNode node){
		this.node=node;
		this.cocoparam=(CoconutParameters) set;
	}
	
	
	@Override
	public void indexExtraction() {
		
		try {
			System.out.println("node == null : "+(node==null));
			ArchiNode complexe = node.getComplex();
			System.out.println("complexe == null : "+(complexe==null));
			// Scale 1 selects every field. Scale 2, or a node with no complex, is named by itself;
			// otherwise the complex's name is used. For example, a node in a complex named frond3
			// gives palms_frond, and one in stem gives palms_stem.
			if (node.getType().getScale()==1) {
				elementType = "palms_all";
				return;}
			if ( (complexe == null)||node.getType().getScale()==2){
				String type = node.getName();
				if (type.startsWith("frond"))  elementType= "palms_frond";
				
				else elementType = "palms_"+type; 
			}
			else {
				String type = complexe.getName();
				if (type.startsWith("frond"))  elementType= "palms_frond";
				else elementType = "palms_"+type; 
			}
		} catch (Exception e) {
			e.printStackTrace();
			}
		
			
	}

	
	
	@Override
	public boolean elementSelectionTest(Editor e) {
		System.out.println("elementType : "+elementType);
		// indexExtraction must have run first so that elementType is set.
		if (elementType.equals("palms_all")) return true;
		// else compare the elementType and the attribute paramgroup of the editor e (the function will be called only for editors)
		System.out.println("e.paramGroup().equals(elementType) : "+e.paramGroup().equals(elementType));
		return e.paramGroup().equals(elementType);
	}
	
	
	@Override
	public void edit(){
		try {
			SimpleAutoDialoForEditorWithTestFunctions<CoconutParameters> f = new SimpleAutoDialoForEditorWithTestFunctions<CoconutParameters>(cocoparam, true,this );
		    f.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void updateModifications() {
		
		
	}
	

}
