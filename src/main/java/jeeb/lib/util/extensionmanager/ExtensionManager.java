package jeeb.lib.util.extensionmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jeeb.lib.util.Log;

/**
 * Knows the extensions of an application. Extension types are declared by name with the class
 * (or interface) an extension of that type extends. The extension list file holds one line per
 * extension, "className=TypeName" ('#' starts a comment); it is written by findNewExtensions,
 * which searches the class path for the classes of the declared types. The settings file (a
 * property file, optional) can disable an extension with the line "className=false". An enabled
 * extension is listed and not disabled; it matches a referent when its matchWith(Object) method
 * says so.
 */
public class ExtensionManager {

	/** The application's manager, set by the subclasses' getInstance (). */
	protected static ExtensionManager instance;

	private Properties settings;
	/** type name -> type class */
	private Map<String, Class<?>> types;
	/** extension class name -> type name */
	private Map<String, String> extensions;

	public ExtensionManager(String settingsFileName) {
		types = new LinkedHashMap<String, Class<?>>();
		extensions = new TreeMap<String, String>();
		settings = new Properties();
		File f = new File(settingsFileName);
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				settings.load(in);
			} catch (IOException e) {
				Log.println(Log.ERROR, "ExtensionManager.c ()", "Could not read extension settings file " + settingsFileName, e);
			}
		}
	}

	/** Declares an extension type: the extensions of this type extend or implement typeClass. */
	public void declareType(String typeName, Class<?> typeClass) {
		types.put(typeName, typeClass);
	}

	/** Reads the extension list file; lines naming an undeclared type are skipped. */
	public void readExtensionListFile(String fileName) throws Exception {
		Properties list = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			list.load(in);
		}
		for (String className : list.stringPropertyNames()) {
			String type = list.getProperty(className).trim();
			if (!types.containsKey(type)) {
				Log.println(Log.WARNING, "ExtensionManager.readExtensionListFile ()", "Unknown extension type " + type + " for " + className
						+ " in " + fileName);
				continue;
			}
			extensions.put(className.trim(), type);
		}
	}

	/** True unless the settings file says "className=false". */
	private boolean isEnabled(String className) {
		return !"false".equalsIgnoreCase(settings.getProperty(className, "true").trim());
	}

	/** Class names of the listed extensions that are enabled. */
	public Set<String> getEnabledExtensions() {
		Set<String> set = new TreeSet<String>();
		for (String className : extensions.keySet()) {
			if (isEnabled(className)) set.add(className);
		}
		return set;
	}

	/**
	 * Class names of the enabled extensions of the given type that match the referent: their
	 * matchWith (referent) answers, static or called on an instance made with the no-argument
	 * constructor; an extension without matchWith matches any referent.
	 */
	public List<String> getExtensionClassNames(String typeName, Object referent) {
		List<String> result = new ArrayList<String>();
		for (String className : getEnabledExtensions()) {
			if (!typeName.equals(extensions.get(className))) continue;
			try {
				Class<?> c = Class.forName(className);
				Method m;
				try {
					m = c.getMethod("matchWith", Object.class);
				} catch (NoSuchMethodException e) {
					m = null;
				}
				boolean match = true;
				if (m != null && Modifier.isStatic(m.getModifiers())) {
					match = (Boolean) m.invoke(null, referent);
				} else if (m != null) {
					match = (Boolean) m.invoke(c.getDeclaredConstructor().newInstance(), referent);
				}
				if (match) result.add(className);
			} catch (Throwable t) {
				Log.println(Log.WARNING, "ExtensionManager.getExtensionClassNames ()", "Could not check extension " + className + ": " + t);
			}
		}
		return result;
	}

	/**
	 * Searches the class path (through the class loader) for the concrete public classes of the
	 * given packages (and their sub-packages) that are of a declared type, writes them to the
	 * extension list file and adds them to the known extensions. Returns the number found.
	 */
	public int findNewExtensions(List<String> packages, String listFileName) throws Exception {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) loader = ExtensionManager.class.getClassLoader();
		Set<String> classNames = new TreeSet<String>();
		for (String p : packages) {
			String path = p.replace('.', '/');
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					collectClasses(new File(url.toURI()), p + ".", classNames);
				} else if ("jar".equals(url.getProtocol())) {
					JarURLConnection c = (JarURLConnection) url.openConnection();
					c.setUseCaches(false);
					try (JarFile jar = c.getJarFile()) {
						Enumeration<JarEntry> e = jar.entries();
						while (e.hasMoreElements()) {
							String name = e.nextElement().getName();
							if (name.startsWith(path + "/") && name.endsWith(".class"))
								classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
						}
					}
				}
			}
		}
		Map<String, String> found = new TreeMap<String, String>();
		for (String className : classNames) {
			if (className.contains("$") || !inPackages(className, packages)) continue;
			try {
				Class<?> c = Class.forName(className, false, loader);
				int mod = c.getModifiers();
				if (c.isInterface() || Modifier.isAbstract(mod) || !Modifier.isPublic(mod)) continue;
				for (Map.Entry<String, Class<?>> t : types.entrySet()) {
					if (t.getValue().isAssignableFrom(c)) {
						found.put(className, t.getKey());
						break;
					}
				}
			} catch (Throwable t) {
				// a class that can not be loaded is no extension
			}
		}
		try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(listFileName), "UTF-8"))) {
			w.println("# Extension list: className=TypeName (written by the extension search)");
			for (Map.Entry<String, String> e : found.entrySet()) {
				w.println(e.getKey() + "=" + e.getValue());
			}
		}
		extensions.putAll(found);
		Log.println("ExtensionManager: " + found.size() + " extensions written to " + listFileName);
		return found.size();
	}

	private static boolean inPackages(String className, List<String> packages) {
		for (String p : packages) {
			if (className.startsWith(p + ".")) return true;
		}
		return false;
	}

	private static void collectClasses(File dir, String prefix, Set<String> classNames) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) {
				collectClasses(f, prefix + f.getName() + ".", classNames);
			} else if (f.getName().endsWith(".class")) {
				String n = f.getName();
				classNames.add(prefix + n.substring(0, n.length() - 6));
			}
		}
	}

	/**
	 * The name of an extension, given as an object or a class name: its getName () if it has
	 * one, else the short class name.
	 */
	public static String getName(Object extension) {
		if (extension == null) return "";
		try {
			Object ext = extension;
			if (extension instanceof String) {
				String className = (String) extension;
				if (className.length() == 0) return "";
				ext = Class.forName(className).getDeclaredConstructor().newInstance();
			}
			Object name = ext.getClass().getMethod("getName").invoke(ext);
			if (name != null) return name.toString();
		} catch (Throwable t) {
			// no getName (): short class name below
		}
		String className = extension instanceof String ? (String) extension : extension.getClass().getName();
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
