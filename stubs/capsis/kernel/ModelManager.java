// A small replacement of the platform's ModelManager class, written for this project.
package capsis.kernel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Knows the modules of the application and loads their models.
 * <p>
 * The models file lists the modules, one package a line ('#' starts a comment). Each module
 * has an identity card, the resource idcard.properties in its package (keys Name, Prefix,
 * Package, MainClass, ...), whose MainClass is the model class, built with no arguments.
 */
public class ModelManager {

	private static ModelManager instance;

	private List<String> packageNames = new ArrayList<String>();

	/** Reads the models file; no file (null) means no module listed. */
	public ModelManager(String modelsFileName) throws Exception {
		instance = this;
		if (modelsFileName == null) {
			return;
		}
		try (BufferedReader in = new BufferedReader(new FileReader(modelsFileName))) {
			String line;
			while ((line = in.readLine()) != null) {
				int comment = line.indexOf('#');
				if (comment >= 0) {
					line = line.substring(0, comment);
				}
				line = line.trim();
				if (line.length() > 0) {
					packageNames.add(line.split("\\s+")[0]);
				}
			}
		}
	}

	/** The ModelManager built by the Engine, or one that lists no module if there is no Engine. */
	public static synchronized ModelManager getInstance() {
		if (instance == null) {
			try {
				instance = new ModelManager(null);
			} catch (Exception e) {
				// not thrown without a file
			}
		}
		return instance;
	}

	/** The packages of the modules listed in the models file. */
	public List<String> getPackageNames() {
		return packageNames;
	}

	/** The identity card of the module in the given package. */
	public IdCard getIdCard(String packageName) throws Exception {
		String resource = packageName.replace('.', '/') + "/idcard.properties";
		try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new Exception("Missing identity card of module " + packageName + ": " + resource);
			}
			Properties p = new Properties();
			p.load(in);
			if (p.getProperty("Package") == null) {
				p.setProperty("Package", packageName);
			}
			return new IdCard(p);
		}
	}

	/** Builds the model of the module in the given package. */
	public GModel loadModel(String packageName) throws Exception {
		IdCard idCard = getIdCard(packageName);
		GModel model = (GModel) Class.forName(idCard.getModelMainClassName()).getDeclaredConstructor()
				.newInstance();
		if (model.getIdCard() == null) {
			model.init(idCard);
		}
		return model;
	}

}
