/*
 * Checks ExtensionManager in four steps. Types are declared by name with an interface, and a list
 * file maps class names to those types. The settings file can disable a class. The enabled
 * extensions are the listed classes of declared types that are not disabled. Extensions of a type
 * are filtered by their matchWith: an instance method, a static method for a class with no
 * no-argument constructor, or a match with anything when the method is absent. findNewExtensions
 * scans packages for classes to write to a list file that another manager can read back.
 */
package jeeb.lib.util.extensionmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.TableModel;

import jeeb.lib.util.inspector2.objectpanel.map.MapModel;
import jeeb.lib.util.inspector2.objectpanel.standard.StandardModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtensionManagerTest {

	/**
	 * Marker interface declared as the type "Tool".
	 */
	public interface Tool {
	}

	/**
	 * Marker interface declared as the type "Exporter".
	 */
	public interface Exporter {
	}

	/** Matches a non-empty collection of strings. */
	public static class StringTool implements Tool {
		/**
		 * Only the first element is tested: a list that begins with a String matches even if later
		 * elements are not strings.
		 */
		public boolean matchWith(Object referent) {
			return referent instanceof Collection && !((Collection<?>) referent).isEmpty()
					&& ((Collection<?>) referent).iterator().next() instanceof String;
		}
	}

	/** Has no matchWith: matches any referent. */
	public static class AnyTool implements Tool {
	}

	/**
	 * Enabled by the list file but turned off by the settings in the first test.
	 */
	public static class DisabledTool implements Tool {
	}

	/** Has no no-argument constructor: its matchWith is static. */
	public static class CsvExporter implements Exporter {
		/**
		 * Taking a String and offering no no-argument constructor, this class leaves its static
		 * matchWith as the only check.
		 */
		public CsvExporter(String fileName) {
		}

		/**
		 * Any String referent matches; the text of the string does not matter.
		 */
		public static boolean matchWith(Object referent) {
			return referent instanceof String;
		}
	}

	/**
	 * The binary name, with $ before nested class names, as it must appear in the list file.
	 */
	private static String name(Class<?> c) {
		return c.getName();
	}

	/**
	 * Builds a manager on the given settings and list text; null skips writing that file. The
	 * settings path is passed even when no file was written there.
	 */
	private ExtensionManager manager(Path dir, String settings, String list) throws Exception {
		File settingsFile = dir.resolve("extension.settings").toFile();
		if (settings != null) Files.writeString(settingsFile.toPath(), settings);
		ExtensionManager em = new ExtensionManager(settingsFile.getPath());
		// Types are declared before the list is read, because list lines of an undeclared type are
		// dropped.
		em.declareType("Tool", Tool.class);
		em.declareType("Exporter", Exporter.class);
		if (list != null) {
			Path listFile = dir.resolve("extension.list");
			Files.writeString(listFile, list);
			em.readExtensionListFile(listFile.toString());
		}
		return em;
	}

	@Test
	void enabledExtensionsAreTheListedOnesOfDeclaredTypesNotDisabledInTheSettings(@TempDir Path dir) throws Exception {
		String list = "# extensions\n" + name(StringTool.class) + "=Tool\n" + name(AnyTool.class) + "=Tool\n"
				+ name(DisabledTool.class) + "=Tool\n" + name(CsvExporter.class) + "=Exporter\n"
				+ "some.Unknown=UndeclaredType\n";
		// The settings mark DisabledTool false, which keeps it out of the result.
		ExtensionManager em = manager(dir, name(DisabledTool.class) + "=false\n", list);

		assertEquals(Set.of(name(StringTool.class), name(AnyTool.class), name(CsvExporter.class)),
				em.getEnabledExtensions());
	}

	@Test
	void extensionsOfATypeMatchTheReferentThroughMatchWith(@TempDir Path dir) throws Exception {
		String list = name(StringTool.class) + "=Tool\n" + name(AnyTool.class) + "=Tool\n" + name(CsvExporter.class)
				+ "=Exporter\n";
		ExtensionManager em = manager(dir, null, list);

		// The result is not in list order: AnyTool, listed second, comes first. Both match, since
		// the referent is a list of strings.
		assertEquals(List.of(name(AnyTool.class), name(StringTool.class)),
				em.getExtensionClassNames("Tool", List.of("a", "b")));
		// A list of numbers fails StringTool's check, leaving only AnyTool, which has no
		// matchWith.
		assertEquals(List.of(name(AnyTool.class)), em.getExtensionClassNames("Tool", List.of(1, 2)));
		assertEquals(List.of(name(CsvExporter.class)), em.getExtensionClassNames("Exporter", "anything"));
		// 3 is not a String, so the static matchWith of CsvExporter rejects it and no exporter
		// matches.
		assertEquals(List.of(), em.getExtensionClassNames("Exporter", 3));
	}

	@Test
	void theSearchWritesTheConcreteClassesOfDeclaredTypesToTheListFile(@TempDir Path dir) throws Exception {
		ExtensionManager em = new ExtensionManager(dir.resolve("none.settings").toString());
		em.declareType("Table", TableModel.class);
		String listFile = dir.resolve("found.list").toString();

		// Scans the named package for classes of the declared types, writes them to the list file
		// and returns how many it found.
		int n = em.findNewExtensions(List.of("jeeb.lib.util.inspector2"), listFile);

		// InspectorTableModel is abstract and ArrayPanel.ElementsModel is nested: neither is listed
		Set<String> expected = new TreeSet<String>(List.of(name(MapModel.class), name(StandardModel.class)));
		assertEquals(2, n);
		assertEquals(expected, em.getEnabledExtensions());

		// A second manager with the same type declared reads the written file and finds the same
		// enabled set.
		ExtensionManager again = new ExtensionManager(dir.resolve("none.settings").toString());
		again.declareType("Table", TableModel.class);
		again.readExtensionListFile(listFile);
		assertEquals(expected, again.getEnabledExtensions());
	}

	@Test
	void theNameOfAnExtensionIsItsGetNameElseItsShortClassName() {
		// An empty name gives back an empty name.
		assertEquals("", ExtensionManager.getName(""));
		// For a class name, the package is dropped and the nested name with its $ is kept.
		assertEquals("ExtensionManagerTest$AnyTool", ExtensionManager.getName(name(AnyTool.class)));
		// An object with a public getName is named by what that method returns.
		assertEquals("Named", ExtensionManager.getName(new Object() {
			public String getName() {
				return "Named";
			}
		}));
	}
}
