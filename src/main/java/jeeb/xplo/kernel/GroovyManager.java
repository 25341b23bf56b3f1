package jeeb.xplo.kernel;

import groovy.lang.GroovyObject;
import groovy.lang.GroovyShell;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.PathManager;

import org.codehaus.groovy.runtime.MethodClosure;

/**
 * Loads the Groovy scripts run on the nodes of an ArchiModel (one manager per model). A loaded
 * script is a shell whose properties are "run" (the parsed script), "AbsolutePath", "FileName",
 * the functions of etc/xplo.groovy and one closure per attribute key of the model; the node to
 * work on is given in its "node" property, and a closure called without argument reads it.
 */
public class GroovyManager {

	private static Map<ArchiModel, GroovyManager> instances = new HashMap<ArchiModel, GroovyManager>();

	private ArchiModel model;

	public static synchronized GroovyManager getInstance(ArchiModel model) {
		GroovyManager m = instances.get(model);
		if (m == null) {
			m = new GroovyManager(model);
			instances.put(model, m);
		}
		return m;
	}

	private GroovyManager(ArchiModel model) {
		this.model = model;
	}

	/** Loads the script file at path. */
	public GroovyObject loadScript2(String path) throws IOException {
		final GroovyShell shell = new GroovyShell();
		File xploGroovy = new File(PathManager.getDir("etc"), "xplo.groovy");
		if (xploGroovy.exists()) {
			shell.evaluate(xploGroovy);
		}
		for (final String key : model.getAttributeKeys()) {
			shell.setProperty(key, new MethodClosure(shell, key) {
				@Override
				public Object doCall(Object argument) {
					ArchiNode node = (ArchiNode) (argument != null ? argument : shell.getProperty("node"));
					return node.get(key);
				}
			});
		}
		File file = new File(path);
		shell.setProperty("AbsolutePath", file.getAbsolutePath());
		shell.setProperty("FileName", file.getName());
		shell.setProperty("run", shell.parse(file));
		return shell;
	}

}
