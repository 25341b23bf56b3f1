/*
 * Sketch item type for .gwa mockup files: getItem checks the extension, builds an EditoMockup from
 * the file and wraps it in an EmbeddingItem tagged with this type, drawn by EditoGwaSketcher.
 */
package jeeb.simeo.module.edito.sketch;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.ItemChooser;
import jeeb.lib.sketch.scene.extension.itemchooser.FileItemChooser;
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.sketch.scene.kernel.CustomType;
import jeeb.simeo.extension.sketcher.EditoGwaSketcher;
import jeeb.simeo.module.edito.model.EditoMockup;

public class EditoGwaType extends CustomType {

	public EditoGwaType() {
		super("EditoType.GwaType", EditoGwaSketcher.class);
	}

	public Item getItem(Object externalRef) throws Exception {
		String fileName = externalRef + "";
		// The check runs on the reference's string form and is case-sensitive, so "tree.GWA" is
		// refused before any file reading.
		if (fileName.endsWith(".gwa") == false) {
			throw new Exception("Wrong file name, only .gwa can be read: " + fileName);
		}
		EditoMockup mockup = EditoMockup.createMockup(fileName);
		return new EmbeddingItem(mockup, this);
	}

	public boolean accepts(ItemChooser chooser) {
		return (chooser instanceof FileItemChooser);
	}
}
