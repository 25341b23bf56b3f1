/*
 * Exercises AutoPanel and SimpleAutoDialog on a Params class whose @Editor fields cover numbers
 * with bounds, text, an enum, a boolean, an ordered list of Couples and a piecewise function.
 * Values are put into the editors by field name, as a user would type them. check reports errors
 * without touching the object, and only apply, or OK in the dialog, writes the values. The dialog
 * can export the object as XML that XStreamReader reads back. The same reader refuses classes
 * outside the project and keeps the points of meshes.
 */
package jeeb.lib.util.autoui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.ListElementComparable;
import jeeb.lib.util.autoui.editors.ValueEditor;
import jeeb.lib.util.serial.XStreamReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.thoughtworks.xstream.security.ForbiddenClassException;

class SimpleAutoDialogTest {

	/**
	 * Enum field, so that an editor chooses among SLOW and FAST.
	 */
	public enum Mode {
		SLOW, FAST
	}

	@AutoUI(title = "couple")
	public static class Couple extends ListElementComparable {
		@Editor
		public double position;
		@Editor
		public double val;

		/**
		 * Public no-argument constructor, kept alongside the two-argument one the tests use.
		 */
		public Couple() {
		}

		Couple(double p, double v) {
			position = p;
			val = v;
		}

		public Object getIndex() {
			return position;
		}

		public Object getValue() {
			return val;
		}

		public void setIndex(Object o) {
			// The cast expects a Double; any other index type throws a ClassCastException.
			position = (Double) o;
		}

		public void setElement(Object o) {
			val = (Double) o;
		}
	}

	@AutoUI(title = "Test parameters")
	public static class Params {
		/**
		 * The bounds make 31 an error and 30 accepted. The groups split the fields into
		 * "1-General" and subgroups of "2-Other".
		 */
		@Editor(group = "1-General", min = 1, max = 30)
		public int age = 10;
		@Editor(group = "1-General")
		public double seed = 0.5;
		@Editor(group = "1-General")
		public String name = "plant";
		@Editor(group = "2-Other.mode")
		public Mode mode = Mode.SLOW;
		@Editor(group = "2-Other.mode")
		public boolean verbose;
		/**
		 * minListSize = 1 makes an empty list an error; ordered = true sorts the elements on
		 * apply.
		 */
		@Editor(group = "2-Other.lists", elementClass = Couple.class, minListSize = 1, ordered = true)
		public ArrayList<Couple> couples = new ArrayList<Couple>(List.of(new Couple(0, 1)));
		@Editor(group = "2-Other.lists")
		public PiecewiseFunction f = new PiecewiseFunction(0, 1);
		public int notEdited = 3;
	}

	@SuppressWarnings("unchecked")
	private static void set(AutoPanel<?> panel, String field, Object value) {
		// Looks up the editor of the named field in the panel's mapping and sets its shown value.
		// A name with no editor gives null and a NullPointerException.
		panel.fieldEditorMapping.get(field).setValue(value);
	}

	@Test
	void wrongValuesAreReportedAndLeaveTheObjectUnchanged() throws Exception {
		Params p = new Params();
		AutoPanel<Params> panel = new AutoPanel<Params>(p);
		// A fresh panel shows the object's own values, which all pass the checks.
		assertTrue(panel.check().isEmpty());

		set(panel, "age", "31"); // above max
		set(panel, "seed", "abc"); // not a number
		set(panel, "couples", new ArrayList<Couple>()); // under minListSize
		List<String> errors = panel.check();
		// One error for each bad value. The message lists them if the count is wrong.
		assertEquals(3, errors.size(), errors.toString());
		// check only reads the editors, so the object still holds its starting values.
		assertEquals(10, p.age);
		assertEquals(0.5, p.seed);
		assertEquals(1, p.couples.size());
	}

	@Test
	void correctValuesAreWrittenIntoTheObject() throws Exception {
		Params p = new Params();
		AutoPanel<Params> panel = new AutoPanel<Params>(p);
		set(panel, "age", "30");
		set(panel, "seed", " 2.5 ");
		set(panel, "name", "palm");
		set(panel, "mode", Mode.FAST);
		set(panel, "verbose", true);
		set(panel, "couples", List.of(new Couple(5, 2), new Couple(1, 3)));
		PiecewiseFunction f = new PiecewiseFunction(true);
		f.addControlPoint(0, 1);
		f.addControlPoint(10, 3);
		set(panel, "f", f);

		// The padded " 2.5 " is accepted, so blanks around a number are allowed.
		assertTrue(panel.check().isEmpty(), panel.check().toString());
		// apply is the step that copies the editor values into the object.
		panel.apply();

		assertEquals(30, p.age);
		assertEquals(2.5, p.seed);
		assertEquals("palm", p.name);
		assertEquals(Mode.FAST, p.mode);
		assertTrue(p.verbose);
		// The couples were given with positions 5 then 1 and come back sorted as 1 then 5.
		assertEquals(List.of(1.0, 5.0), List.of(p.couples.get(0).position, p.couples.get(1).position)); // ordered
		assertEquals(2.0, p.f.evaluate(5), 1e-9);
		assertEquals(3, p.notEdited);
	}

	@Test
	void okClosesAsValidAndExportedValuesReadBackWithXStreamReader(@TempDir Path dir) throws Exception {
		// The dialog needs a screen, so the test is skipped in a headless run.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		Params p = new Params();
		File file = dir.resolve("params.xml").toFile();
		// A one-element array takes the dialog out of the lambda for the asserts made after the
		// Swing thread returns.
		final SimpleAutoDialog<?>[] holder = new SimpleAutoDialog<?>[1];
		// The dialog is built and clicked on the Swing event thread; invokeAndWait blocks until
		// that is done.
		SwingUtilities.invokeAndWait(() -> {
			try {
				SimpleAutoDialog<Params> dlg = new SimpleAutoDialog<Params>(p, true);
				holder[0] = dlg;
				set(dlg.panel, "age", "12");
				// Pressing OK checks and applies the values, which sets age to 12 and marks the
				// dialog valid.
				dlg.ok.doClick();
				dlg.exportTo(file);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(holder[0].isValidDialog());
		assertSame(p, holder[0].getEditedObjec());
		assertEquals(12, p.age);

		Params read = (Params) new XStreamReader(file.getPath()).readObject();
		assertEquals(12, read.age);
		// Fields not touched in the dialog are written with their starting values.
		assertEquals("plant", read.name);
		assertFalse(read.verbose);
	}

	@Test
	void aFileNamingAClassOutsideTheProjectIsNotRead(@TempDir Path dir) throws Exception {
		File file = dir.resolve("params.xml").toFile();
		// XML that names a class from another library.
		Files.write(file.toPath(), "<org.jfree.data.Range><lower>1.0</lower><upper>2.0</upper></org.jfree.data.Range>".getBytes("UTF-8"));
		// The reader refuses this class with XStream's ForbiddenClassException rather than
		// building the object.
		assertThrows(ForbiddenClassException.class, () -> new XStreamReader(file.getPath()).readObject());

		// the meshes of the parameters keep their vecmath points
		Mesh m = (Mesh) XStreamReader.createXStream().fromXML(XStreamReader.createXStream().toXML(Mesh.makeCube()));
		assertEquals(8, m.getPoints().length);
	}
}
