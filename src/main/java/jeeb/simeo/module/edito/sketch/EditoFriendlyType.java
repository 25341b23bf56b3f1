package jeeb.simeo.module.edito.sketch;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.ItemChooser;
import jeeb.lib.sketch.extension.sketcher.BoundingBoxSketcher;
import jeeb.lib.sketch.scene.extension.itemchooser.FileItemChooser;
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.sketch.scene.kernel.CustomType;
import jeeb.lib.util.Translator;
import jeeb.simeo.extension.sketcher.EditoGwaSketcher;
import jeeb.simeo.extension.sketcher.EditoOpfSketcher;
import jeeb.simeo.module.edito.model.EditoMockup;

/**
 * Type for mockups read from ".lig" or ".obj" files; the label and the sketcher both depend on the
 * extension of the file name given at construction.
 */
public class EditoFriendlyType extends CustomType {

	public EditoFriendlyType(String fileName) {
		// Both helpers are static because they must run before the superclass constructor, so they
		// can use only the file name.
		super(getTypeName(fileName), getPreferredSketcher(fileName));

	}

	/**
	 * Gives the text part of the 3D item type: the translated "friendly" label, the file extension (".lig" or ".obj") and the translated
	 * "for ops export only" note. If the extension is unknown, "? (fileName)" is used instead of the extension.
	 */
	private static String getTypeName(String fileName) {
		//default:
		String fileExtension = "? (" + fileName + ")";
		if (fileName.endsWith(".lig")) {
			fileExtension = ".lig";
		}
		else if (fileName.endsWith(".obj")) {
			fileExtension = ".obj";
		}
		return Translator.swap("EditoOtherType.Friendly") + " " + fileExtension + " (" + Translator.swap("EditoOtherType.forOpsExportOnly")
				+ ")";
	}

	/**
	 * Gives the sketcher class for the sketch view, chosen from the file extension.
	 */
	@SuppressWarnings("unchecked")
	private static Class getPreferredSketcher(String fileName) {
		//DEFAULT:
		Class preferredSketcher = BoundingBoxSketcher.class; //default, TODO a better default?
		if (fileName.endsWith(".lig")) {
			preferredSketcher = EditoOpfSketcher.class;
		}
		else if (fileName.endsWith(".obj")) {
			preferredSketcher = EditoGwaSketcher.class;
		}
		return preferredSketcher;
	}

	/**
	 * True only for names ending with ".lig" or ".obj". The match is case-sensitive, so "tree.OBJ"
	 * is not friendly.
	 */
	public static boolean isFriendly(String fileName) {
		//default: no
		if (fileName.endsWith(".lig") || fileName.endsWith(".obj")) {
			return true;
		}
		return false;
	}

	/**
	 * Gives the 3D item embedding the mockup read from the given file.
	 */
	public Item getItem(Object externalRef) throws Exception {
		// String concatenation turns a null reference into "null" instead of throwing.
		String externalFileName = externalRef + "";
		EditoMockup mockup = EditoMockup.createMockup(externalFileName);
		return new EmbeddingItem(mockup, this);
	}

	/**
	 * Limits the items that can be added to those coming from a file item chooser.
	 */
	@Override
	public boolean accepts(ItemChooser chooser) {
		return (chooser instanceof FileItemChooser);
	}
}
