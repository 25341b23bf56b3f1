package jeeb.lib.sketch.extension;

/**
 * An extension letting the user choose the external reference (e.g. a file) of new items of a
 * CustomType; the type tells which choosers it accepts (CustomType.accepts ()).
 */
public interface ItemChooser {

	/** The chosen external reference, null if none. */
	public Object getExternalRef();

}
