package jeeb.workspace.archimede.util;

import java.util.Map;

/**
 * An object holding named values (attributes).
 */
public interface Attributable {

	public Attribute<?> getAttribute(String key);

	public <T> void setAttribute(String key, T attribute);

	public <T> T getValue(String key);

	/** The keys with the class of their value. */
	@SuppressWarnings("rawtypes")
	public Map<String, Class> getAttributeKeys();

	public void removeAttribute(String key);

}
