package jeeb.lib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copy of a Serializable object graph, by serialization: the copy shares no object with
 * the original.
 */
public class DeepCopy {

	/**
	 * Returns a deep copy of the given object, or null if it could not be copied (the reason is
	 * written in the log).
	 */
	public static Object copy(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return in.readObject();
		} catch (Exception e) {
			Log.println(Log.ERROR, "DeepCopy.copy ()", "Could not copy: " + o, e);
			return null;
		}
	}

}
