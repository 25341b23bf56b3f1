package jeeb.lib.util.serial;

/**
 * Reads an object back from where a writer stored it.
 */
public interface Reader {

	public Object readObject() throws Exception;

}
