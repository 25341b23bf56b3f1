package jeeb.lib.sketch.kernel;

import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.lib.util.Log;

/**
 * The accessories a user may insert in a scene (e.g. a marker, a light sensor). They are listed
 * in a classpath resource <baseName>.properties, one line each: name=itemClassName, the class
 * being a SceneItem with a public constructor without arguments.
 */
public class AccessoryManager {

	private Map<String, SceneItem> accessories;

	public AccessoryManager(String baseName) {
		accessories = new LinkedHashMap<String, SceneItem>();
		String resource = baseName + ".properties";
		try {
			InputStream in = AccessoryManager.class.getClassLoader().getResourceAsStream(resource);
			if (in == null) {
				Log.println(Log.WARNING, "AccessoryManager.c ()", "Could not find " + resource);
				return;
			}
			Properties p = new Properties();
			try {
				p.load(in);
			} finally {
				in.close();
			}
			for (Map.Entry<Object, Object> e : new TreeMap<Object, Object>(p).entrySet()) {
				String name = (String) e.getKey();
				try {
					Class<?> c = Class.forName(((String) e.getValue()).trim());
					accessories.put(name, (SceneItem) c.getDeclaredConstructor().newInstance());
				} catch (Exception ex) {
					Log.println(Log.ERROR, "AccessoryManager.c ()", "Could not load accessory " + name, ex);
				}
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "AccessoryManager.c ()", "Could not read " + resource, e);
		}
	}

	public Collection<String> getAccessoryNames() {
		return accessories.keySet();
	}

	public SceneItem getAccessory(String name) {
		return accessories.get(name);
	}

}
