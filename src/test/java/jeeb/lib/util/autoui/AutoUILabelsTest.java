/*
 * Builds an AutoPanel for one object of several parameter classes of the program and checks their
 * labels. The translation bundle named in each @AutoUI must load. A title that contains a dot is
 * taken as a label key and must be shown translated, both for the class and for its nested classes
 * that carry @AutoUI.
 */
package jeeb.lib.util.autoui;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.workspace.doubleDraft.DoubleDraftParam;
import jeeb.workspace.draft.DRAFtParam;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.palms.CoconutParameters;
import jeeb.workspace.palms.DateParameters;
import jeeb.workspace.principes.principes2014.PTParameter;
import jeeb.workspace.simulenam.SimulEnamParam;
import jeeb.xplo.module.sunflower.model.SFSettings;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoUILabelsTest {

	/**
	 * JUnit fills this field with a new temporary directory for each test.
	 */
	@TempDir
	Path dir;

	/**
	 * The label bundle that each @AutoUI names is found, and the dialog titles that are keys
	 * (those of the edited classes and of their nested classes) are shown translated.
	 */
	@Test
	void bundlesAreFoundAndTitleKeysTranslated() throws Exception {
		Path csv = dir.resolve("palm.csv");
		// The CSV is copied from the classpath into a real file, because PTParameter is given a
		// file path.
		try (InputStream in = getClass().getResourceAsStream("/jeeb/xplo/module/principes/palm.csv")) {
			Files.copy(in, csv);
		}
		Object[] edited = { new GLSettingsAuto(), new SFSettings(), new CoconutParameters(), new DateParameters(),
				new SimulEnamParam(), new PTParameter(csv.toString()), new DRAFtParam(), new DoubleDraftParam() };
		for (Object o : edited) {
			// The panel is built before the checks, and for the class itself the title it shows is
			// what is compared.
			AutoPanel<Object> panel = new AutoPanel<Object>(o);
			AutoUI a = o.getClass().getAnnotation(AutoUI.class);
			// The bundle name is passed as the message, so a failure names the bundle that could
			// not be found.
			assertDoesNotThrow(() -> ResourceBundle.getBundle(a.translation()), a.translation());
			// A translated key differs from the key itself, because an untranslated key is
			// returned unchanged.
			if (a.title().contains(".")) assertNotEquals(a.title(), panel.getTitle());
			// Nested classes get no panel here, so their title keys are checked directly with
			// Translator.swap.
			for (Class<?> c : o.getClass().getDeclaredClasses()) {
				AutoUI n = c.getAnnotation(AutoUI.class);
				if (n != null && n.title().contains(".")) assertNotEquals(n.title(), Translator.swap(n.title()));
			}
		}
	}
}
