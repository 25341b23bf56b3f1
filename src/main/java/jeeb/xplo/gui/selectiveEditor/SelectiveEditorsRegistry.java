/*
 * A singleton that maps a settings class to the editor class handling it. getEditor looks up the
 * exact runtime class of the settings and builds the editor by reflection. It uses the editor's
 * public (AbstractSettings, ArchiNode) constructor, so each registered editor must declare one.
 */
package jeeb.xplo.gui.selectiveEditor;

import capsis.kernel.AbstractSettings;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import jeeb.lib.structure.ArchiNode;
import jeeb.workspace.palms.CoconutParameters;
import jeeb.xplo.module.digr.model.DRInitialParameters;

public class SelectiveEditorsRegistry {

	private static SelectiveEditorsRegistry ourInstance = new SelectiveEditorsRegistry();

	public static SelectiveEditorsRegistry getInstance() {
		return ourInstance;
	}

	@SuppressWarnings("rawtypes")
	private HashMap<Class<?>, Class> editorsMap = new HashMap<Class<?>, Class>();

	@SuppressWarnings("rawtypes")
	private SelectiveEditorsRegistry() {
		editorsMap = new HashMap<Class<?>, Class>();
		
		this.editorsMap.put(DRInitialParameters.class, DigRDynamEditorWithParametersClasses.class);
		this.editorsMap.put(CoconutParameters.class, PalmsDynamEditorWithTestFunctions.class);
		// add classes
	}

	public DynamEditorClass getEditor(ArchiNode node, AbstractSettings set) throws Exception {
		System.out.println("appel de getEditor du registry");
		@SuppressWarnings("rawtypes")
		Class cls = set.getClass();

		// get the model editor
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Class editorClass = this.editorsMap.get(cls);

		if (editorClass != null) {

			Constructor<?> constructeur = editorClass.getConstructor(AbstractSettings.class, ArchiNode.class);
			return (DynamEditorClass) constructeur.newInstance(set, node);
			
			
		}
		return null;
	}
}
