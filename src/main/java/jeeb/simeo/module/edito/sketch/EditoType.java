/*
 * Generic entry type for mockup files: it picks a concrete type from the file name suffix and
 * hands item creation to it. Suffixes are tested in order (.opf, .gwa, then the friendly .lig/.obj
 * set), and EditoUnknownType takes any other name, so every name gets a type.
 */
package jeeb.simeo.module.edito.sketch;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.ItemChooser;
import jeeb.lib.sketch.scene.extension.itemchooser.FileItemChooser;
import jeeb.lib.sketch.scene.kernel.CustomType;
import jeeb.lib.util.Log;
import jeeb.simeo.extension.sketcher.EditoOpfSketcher;

public class EditoType extends CustomType {

	public EditoType() {
		super("EditoType", EditoOpfSketcher.class);
	}

	/**
	 * Gives the type matching the file name: <code>EditoOpfType, EditoGwaType, EditoFriendlyType or EditoUnknownType</code>, before
	 * creating the corresponding Item.
	 */
	public static CustomType getEditoType(String fileName) {
		if (fileName.endsWith(".opf")) {
			return new EditoOpfType();
		}
		else if (fileName.endsWith(".gwa")) {
			return new EditoGwaType();
		}
		else if (EditoFriendlyType.isFriendly(fileName)) {
			return new EditoFriendlyType(fileName);
		}
		else {
			return new EditoUnknownType();
		}
	}

	public Item getItem(Object externalRef) throws Exception {
		try {

			String fileName = externalRef + "";
			CustomType type = EditoType.getEditoType(fileName);
			// The item is tagged with the chosen type, not with EditoType; for example "a.obj"
			// gives an item of EditoFriendlyType.
			return type.getItem(fileName);
		}
		catch (Exception e) {
			// Logged and rethrown, so the caller still sees the failure.
			Log.println(Log.ERROR, "EditoType.getItem ()", "Exception during item construction", e);
			throw e;
		}
	}

	public boolean accepts(ItemChooser chooser) {
		return (chooser instanceof FileItemChooser);
	}
}
