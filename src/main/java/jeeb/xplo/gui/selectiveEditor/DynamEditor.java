/*
 * A four-step contract for editors driven by an architecture node.
 */
package jeeb.xplo.gui.selectiveEditor;

public interface DynamEditor {

	public void indexExtraction () ;
	public void edit ();
	public void updateModifications ();
	public void run();
}
