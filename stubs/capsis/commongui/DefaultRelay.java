// A small replacement of the platform's DefaultRelay class, written for this project.
package capsis.commongui;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.IdCard;
import capsis.kernel.InitialParameters;
import capsis.kernel.Relay;
import capsis.kernel.Step;

import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.sketch.kernel.SketchLinker;

/**
 * The relay of a module that has none of its own: it asks the parameters with the module's
 * dialogs, pkg.gui.&lt;Prefix&gt;InitialDialog (built with the model) and
 * pkg.gui.&lt;Prefix&gt;EvolutionDialog (built with the step). A module without such a dialog
 * starts and evolves with its settings, when they are initial or evolution parameters.
 */
public class DefaultRelay extends Relay implements SketchLinkable {

	private static final long serialVersionUID = 1L;

	public DefaultRelay(GModel model) {
		super(model);
	}

	@Override
	public InitialParameters getInitialParameters() throws Exception {
		Class<?> dialogClass = findClass("InitialDialog");
		if (dialogClass != null) {
			InitialDialog dlg = (InitialDialog) dialogClass.getConstructor(GModel.class).newInstance(model);
			InitialParameters p = dlg.isValidDialog() ? dlg.getInitialParameters() : null;
			dlg.dispose();
			return p;
		}
		if (model.getSettings() instanceof InitialParameters) {
			InitialParameters p = (InitialParameters) model.getSettings();
			p.buildInitScene(model);
			return p;
		}
		throw new Exception("No initial dialog and no initial parameters for model " + model.getClass().getName());
	}

	@Override
	public EvolutionParameters getEvolutionParameters(Step stp) throws Exception {
		Class<?> dialogClass = findClass("EvolutionDialog");
		if (dialogClass != null) {
			EvolutionDialog dlg = (EvolutionDialog) dialogClass.getConstructor(Step.class).newInstance(stp);
			EvolutionParameters p = dlg.isValidDialog() ? dlg.getEvolutionParameters() : null;
			dlg.dispose();
			return p;
		}
		if (model.getSettings() instanceof EvolutionParameters) {
			return (EvolutionParameters) model.getSettings();
		}
		throw new Exception("No evolution dialog and no evolution parameters for model " + model.getClass().getName());
	}

	/** The class pkg.gui.&lt;Prefix&gt;suffix of the model's module, null if there is none. */
	private Class<?> findClass(String suffix) {
		String name = getModulePackage(model) + ".gui." + getModulePrefix(model) + suffix;
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The package of the model's module: from its IdCard, else the package above the model class. */
	public static String getModulePackage(GModel model) {
		IdCard c = model.getIdCard();
		if (c != null && c.getModelPackageName() != null) {
			return c.getModelPackageName();
		}
		String p = model.getClass().getPackage().getName();
		return p.substring(0, Math.max(0, p.lastIndexOf('.')));
	}

	/** The prefix of the model's module: from its IdCard, else the model class name less "Model". */
	public static String getModulePrefix(GModel model) {
		IdCard c = model.getIdCard();
		if (c != null && c.getModelPrefix() != null) {
			return c.getModelPrefix();
		}
		return model.getClass().getSimpleName().replaceFirst("Model$", "");
	}

	private transient SketchLinker sketchLinker;

	/**
	 * SketchLinkable: the linker pkg.sketch.&lt;Prefix&gt;SketchLinker of the model's module (built
	 * with the model), null if the module has none.
	 */
	@Override
	public SketchLinker getSketchLinker() {
		if (sketchLinker == null) {
			String name = getModulePackage(model) + ".sketch." + getModulePrefix(model) + "SketchLinker";
			try {
				sketchLinker = (SketchLinker) Class.forName(name).getConstructor(GModel.class).newInstance(model);
			} catch (ClassNotFoundException e) {
				return null;
			} catch (Exception e) {
				throw new RuntimeException("Could not create " + name, e);
			}
		}
		return sketchLinker;
	}

}
