/*
 * run always performs extraction, editing and write-back, in that order.
 */
package jeeb.xplo.gui.selectiveEditor;

public abstract class DynamEditorClass implements DynamEditor{
	
	
	public void run (){
		this.indexExtraction();
		this.edit();
		this.updateModifications();
	}

}
