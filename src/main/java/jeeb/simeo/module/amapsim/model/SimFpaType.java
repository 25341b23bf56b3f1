package jeeb.simeo.module.amapsim.model;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.ItemChooser;
import jeeb.lib.sketch.scene.extension.sketcher.TreeSketcher;
import jeeb.lib.sketch.scene.kernel.CustomType;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.amapsim.extension.itemchooser.FpaFileChooser;

/**
 * Item type for items referencing FPA files.
 * Such items are of class SimItem created on the fly by the SimFpaType.getItem method.
 */
public class SimFpaType extends CustomType {

	/**
	 * Constructor
	 */
	public SimFpaType () {
		// Call super constructor with name and sketcher
		super (Translator.swap ("SimFpaType"), TreeSketcher.class);
	}

	/**
	 * Returns a new SimItem, the externalRef parameter is a FpaExternalRef.
	 */
	public Item getItem (Object externalRef) throws Exception {
		// A non-FpaExternalRef argument fails this cast before the try block, so it is not logged.
		return getItem ((FpaExternalRef) externalRef);
	}

	/**
	 * Returns a new SimItem built from the FPA file path, age and seed of the given reference.
	 */
	public Item getItem (FpaExternalRef externalRef) throws Exception {
		// fpaName is not used; only the path, age and seed reach SimItem.
		try {
			return new SimItem (externalRef.fpaFilePath, externalRef.age, externalRef.seed);
			
		} catch (Exception e) {
			Log.println (Log.ERROR, "SimFpaType.getItem ()", "Exception during item construction", e);
			// The rethrown exception carries only the cause's text, not the cause itself.
			throw new Exception ("SimFpaType, exception: "+e);
		}

	}

	/**
	 * Only FpaFileChooser choosers can supply items of this type.
	 */
	public boolean accepts (ItemChooser chooser) {
		return chooser instanceof FpaFileChooser;
	}

}
