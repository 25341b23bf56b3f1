package jeeb.lib.util;

/**
 * An object with a name.
 */
public interface Namable {

	public String getName();

}
