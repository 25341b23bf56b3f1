// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.reflect;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

/** A Type over a loaded Java class, its declared methods through Java reflection. */
public class ClassAdapter implements Type {

	/** The class loader of the compiled classes. */
	public static class URLClassLoaderWithPool extends URLClassLoader {

		public URLClassLoaderWithPool(URL[] urls, ClassLoader parent) {
			super(urls, parent);
		}

	}

	private Class<?> type;
	private java.lang.reflect.Method[] methods;

	private ClassAdapter(Class<?> type) {
		this.type = type;
		methods = type.getDeclaredMethods();
	}

	public static ClassAdapter wrap(Class<?> type) {
		return new ClassAdapter(type);
	}

	public String getBinaryName() {
		return type.getName();
	}

	public int getDeclaredMethodCount() {
		return methods.length;
	}

	public Method getDeclaredMethod(int index) {
		final java.lang.reflect.Method m = methods[index];
		m.setAccessible(true);
		return new Method() {

			public String getName() {
				return m.getName();
			}

			public Object invoke(Object instance, Object[] args) throws IllegalAccessException,
					InvocationTargetException {
				return m.invoke(instance, args);
			}
		};
	}

	public Object newInstance() throws Exception {
		java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

}
