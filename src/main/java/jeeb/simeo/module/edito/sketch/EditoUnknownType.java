/*
 * Fallback sketch item type for files whose suffix no other Edito type recognizes; its label joins
 * the translated "unknown" text with the "for ops export only" note, and drawing uses
 * EditoGwaSketcher.
 */
package jeeb.simeo.module.edito.sketch;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.ItemChooser;
import jeeb.lib.sketch.scene.extension.itemchooser.FileItemChooser;
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.sketch.scene.kernel.CustomType;
import jeeb.lib.util.Translator;
import jeeb.simeo.extension.sketcher.EditoGwaSketcher;
import jeeb.simeo.module.edito.model.EditoMockup;

public class EditoUnknownType extends CustomType {

	public EditoUnknownType() {
		super(Translator.swap("EditoOtherType.Unknown") + " (" + Translator.swap("EditoOtherType.forOpsExportOnly") + ")",
				EditoGwaSketcher.class);
	}

	public Item getItem(Object externalRef) throws Exception {
		String externalFileName = externalRef + "";
		// No extension check is made: any name, such as "scene.xyz", goes straight to
		// EditoMockup.createMockup.
		EditoMockup mockup = EditoMockup.createMockup(externalFileName);
		return new EmbeddingItem(mockup, this);
	}

	public boolean accepts(ItemChooser chooser) {
		return (chooser instanceof FileItemChooser);
	}
}
