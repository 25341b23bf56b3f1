// A small replacement of the platform's IdCard class, written for this project.
package capsis.kernel;

import java.io.Serializable;
import java.util.Properties;

/**
 * The identity card of a module: its properties Name, Prefix, Package, MainClass, Author,
 * Institute, Type, Version, BundleBaseName and Description.
 */
public class IdCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private Properties properties;

	public IdCard(Properties properties) {
		this.properties = properties;
	}

	public String getModelName() {
		return properties.getProperty("Name");
	}

	/** The prefix of the module's class names, e.g. "ABT" for ABTModel and ABTRelay. */
	public String getModelPrefix() {
		return properties.getProperty("Prefix");
	}

	public String getModelPackageName() {
		return properties.getProperty("Package");
	}

	public String getModelMainClassName() {
		return properties.getProperty("MainClass");
	}

	@Override
	public String toString() {
		return getModelName() + " (" + getModelPackageName() + ")";
	}

}
