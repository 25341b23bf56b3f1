/*
 * Sketch item type for .opf mockup files: getItem checks the extension, builds an EditoMockup from
 * the file and wraps it in an EmbeddingItem tagged with this type, drawn by EditoOpfSketcher.
 */
package jeeb.simeo.module.edito.sketch;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.ItemChooser;
import jeeb.lib.sketch.scene.extension.itemchooser.FileItemChooser;
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.sketch.scene.kernel.CustomType;
import jeeb.simeo.extension.sketcher.EditoOpfSketcher;
import jeeb.simeo.module.edito.model.EditoMockup;

public class EditoOpfType extends CustomType {

	public EditoOpfType() {
		super("EditoType.OpfType", EditoOpfSketcher.class);
	}

	public Item getItem(Object externalRef) throws Exception {
		String fileName = externalRef + "";
		// The check runs on the reference's string form and is case-sensitive, so "plant.OPF" is
		// refused before any file reading.
		if (fileName.endsWith(".opf") == false) {
			throw new Exception("Wrong file name, only .opf can be read: " + fileName);
		}
		EditoMockup mockup = EditoMockup.createMockup(fileName);
		return new EmbeddingItem(mockup, this);
	}

	public boolean accepts(ItemChooser chooser) {
		return (chooser instanceof FileItemChooser);
	}
}
