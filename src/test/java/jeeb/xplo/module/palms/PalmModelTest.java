/*
 * Loads the palms module, initializes a project from its default CoconutParameters and checks the
 * single step that results. Its scene must hold the model's own plant object, more than ten nodes
 * must carry a geometry, and the plant must have a builder. The test then asks the
 * SelectiveEditorsRegistry for the editor of one frond node over the same settings. It checks that
 * this editor selects a frond field and not a trunk field.
 */
package jeeb.xplo.module.palms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.workspace.palms.CoconutParameters;
import jeeb.xplo.gui.selectiveEditor.DynamEditorClassWithTestFunctions;
import jeeb.xplo.gui.selectiveEditor.SelectiveEditorsRegistry;
import jeeb.xplo.module.palms.model.PalmModel;
import jeeb.xplo.module.palms.model.PalmScene;

import org.junit.jupiter.api.Test;

class PalmModelTest {

	/** A project holds the coconut of the default parameters, with its geometry. */
	@Test
	void buildsTheCoconut() throws Exception {
		// CommandManager is a singleton that is made only when none exists yet, so this test runs
		// the same alone or after another test in the same JVM.
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");

		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.palms");
		model.setRelay(NewProject.createRelay(model));
		CoconutParameters p = (CoconutParameters) model.getSettings();
		// initializeProject builds the scene from the settings and returns the last step of the
		// new project. With these settings that step is also the root, as the next check shows.
		Step last = InitializeTask.initializeProject("Palm-1", p, model);

		assertEquals(1, last.getProject().getStepsFromRoot(last).size());
		PalmScene scene = (PalmScene) last.getScene();
		// This is a reference comparison: the scene must hold the very plant object stored on the
		// model, not a copy of it.
		assertTrue(scene.getPlant(0) == ((PalmModel) model).plant);
		int placed = 0;
		for (ArchiNode n : scene.getScene().getNodes()) {
			if (n.getGeometry() != null) placed++;
		}
		assertTrue(placed > 10, "nodes with a geometry: " + placed);
		assertNotNull(((PalmModel) model).plant.builder);

		// the selective editor of the settings for a frond shows the frond parameters
		ArchiNode frond = scene.getScene().getNodes().stream().filter(n -> n.getName().equals("frond3")).findFirst().get();
		// frond3 is picked from the scene nodes by its name, and get() throws when no node has
		// that name. The registry returns the editor for that node and the settings, cast to the
		// subclass that has the selection checks.
		DynamEditorClassWithTestFunctions editor = (DynamEditorClassWithTestFunctions) SelectiveEditorsRegistry.getInstance()
				.getEditor(frond, p);
		// indexExtraction is called before the two field checks below, which ask whether the
		// Editor annotation of a field is selected.
		editor.indexExtraction();
		// A frond parameter is selected for a frond node and a trunk parameter is not. Both fields
		// are looked up by reflection, so renaming either one makes getField throw
		// NoSuchFieldException.
		assertTrue(editor.elementSelectionTest(CoconutParameters.class.getField("frondLength_M").getAnnotation(Editor.class)));
		assertFalse(editor.elementSelectionTest(CoconutParameters.class.getField("trunkHeight_M").getAnnotation(Editor.class)));
	}
}
