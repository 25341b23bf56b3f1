package jeeb.lib.sketch.scene.kernel;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.ItemChooser;

/**
 * A type of items made from an external reference (e.g. a file) chosen by the user with an
 * ItemChooser the type accepts.
 */
public abstract class CustomType extends ItemType {

	public CustomType(String name, Class sketcherClass) {
		super(name, sketcherClass);
	}

	/** Makes a new item of this type for the external reference. */
	public abstract Item getItem(Object externalRef) throws Exception;

	/** True if the chooser can give external references for this type. */
	public abstract boolean accepts(ItemChooser chooser);

}
