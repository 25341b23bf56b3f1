/*
 * Pairs a string key with a value of any type, both fixed at construction; toString prints them as
 * key=value.
 */
package jeeb.workspace.archimede.util;

/**
 * A named value.
 */
public class Attribute<T> {

	private String key;
	private T value;

	public Attribute(String key, T value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public T getValue() {
		return value;
	}

	public String toString() {
		return key + "=" + value;
	}

}
