package jeeb.lib.dataseteditor.introspection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;

public class Utils {

	public static String getPackagePath(Class<?> cl) {

		String s = cl.getPackage().getName();
		// Example: package a.b.c gives "/a/b/c/".
		s = s.replaceAll("\\.", "/");
		return "/" + s + "/";

	}

	public static Object getObjectClone(Object obj) throws CloneNotSupportedException {
		if (obj == null) {
			return null;
		}
		try {
			// getMethod sees only public methods, so a class without a public clone falls into the
			// catch.
			final Method m = obj.getClass().getMethod("clone", (Class<?>[]) null);
			return m.invoke(obj, (Object[]) null);
		} catch (final Exception e) {
			// exceptions thrown by clone() itself arrive wrapped by the reflective call
			final Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			if (cause instanceof CloneNotSupportedException) {
				// Only the message is kept; the original stack trace is dropped.
				throw new CloneNotSupportedException(cause.getMessage());
			} else {
				// any other failure (no public clone method, access error...) yields no clone
				return null;

			}
		}
	}

	private Utils() throws InstantiationException {

		throw InstantiationExceptions.classCantBeInstantiated();

	}

}
