package jeeb.lib.util;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads icons by file name from the resource paths added with addPath (e.g.
 * "jeeb/scan/image"), after the library's own path "jeeb/lib/util/image". An icon found in none
 * of the paths is a blank icon of the usual size (16x16).
 */
public class IconLoader {

	private static final int BLANK_SIZE = 16;

	private static List<String> paths = new ArrayList<String>();
	static {
		paths.add("jeeb/lib/util/image");
	}
	private static Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

	/**
	 * Adds a resource path to search icons in, e.g. "jeeb/scan/image".
	 */
	public static synchronized void addPath(String path) {
		String p = path.replace('\\', '/');
		while (p.startsWith("/"))
			p = p.substring(1);
		while (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		if (!paths.contains(p))
			paths.add(p);
	}

	/**
	 * Returns the icon of the given file name, e.g. "stop.png", from the first path holding it.
	 */
	public static synchronized ImageIcon getIcon(String name) {
		ImageIcon icon = icons.get(name);
		if (icon != null)
			return icon;
		ClassLoader loader = IconLoader.class.getClassLoader();
		for (String p : paths) {
			URL url = loader.getResource(p + "/" + name);
			if (url != null) {
				icon = new ImageIcon(url);
				icons.put(name, icon);
				return icon;
			}
		}
		Log.println(Log.MISSING, "IconLoader.getIcon ()", "Could not find icon: " + name + " in: " + paths);
		return new ImageIcon(new BufferedImage(BLANK_SIZE, BLANK_SIZE, BufferedImage.TYPE_INT_ARGB));
	}

}
