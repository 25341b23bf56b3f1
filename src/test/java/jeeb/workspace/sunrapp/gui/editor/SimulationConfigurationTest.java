/*
 * Tests that build a SimulationConfiguration on the Swing event thread, type into its private
 * meteo and tracker fields through reflection, and then trigger the dialog actions. Each test
 * checks what reached the ExportData or TrackerData object it passed to the constructor, because
 * those objects are shared with the dialogs. field reads private state, edt runs a task on the
 * event thread and waits for it, and showing polls for a window that was opened with invokeLater.
 * Opening the rotation dialog with invokeLater keeps the test thread free to find it and drive it.
 */
package jeeb.workspace.sunrapp.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.Predicate;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeeb.workspace.sunrapp.geometry.elements.Panel;
import jeeb.workspace.sunrapp.gui.editor.simulationPanel.AdvancedRotationDialog;
import jeeb.workspace.sunrapp.gui.viewer.CurveViewer;
import jeeb.workspace.sunrapp.meteo.ExportData;
import jeeb.workspace.sunrapp.meteo.MeteoDataSunR;
import jeeb.workspace.sunrapp.meteo.MeteoParserSunR;
import jeeb.workspace.sunrapp.photovoltaics.TrackerData;

/** The meteo and tracker settings that the simulation command gathers. */
class SimulationConfigurationTest {

	/**
	 * Looks the field up on the object's own runtime class only, so an inherited field is not
	 * found and getDeclaredField throws NoSuchFieldException; setAccessible lets private fields be
	 * read.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * invokeAndWait blocks until r has run on the event thread and rethrows a failure of r wrapped
	 * in InvocationTargetException; it must not be called from the event thread itself.
	 */
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** The generated meteo of the settings, here for a site of the southern hemisphere. */
	@Test
	void generatorSettingsGoToTheExportData() throws Exception {
		ExportData data = new ExportData();
		// A one-element array lets the lambda store the instance, since a lambda can only capture
		// effectively final locals.
		SimulationConfiguration[] c = new SimulationConfiguration[1];
		edt(() -> c[0] = new SimulationConfiguration(null, new ArrayList<Panel>(), new TrackerData(), data));
		// Read directly because the test shares the package of SimulationConfiguration; the
		// generator text fields below are typed from the test thread before automaticSet runs.
		Object meteo = c[0].meteoDialog;
		((JTextField) field(meteo, "latitude_deg_generator")).setText("-33.9");
		((JTextField) field(meteo, "time1_generator")).setText("2012/010/6.00");
		((JTextField) field(meteo, "time2_generator")).setText("2012/012/18.30");
		// automaticSet copies the generator fields into data; the test expects "18.30" to become
		// 18.5 h, so the part after the dot is read as minutes.
		edt(() -> c[0].meteoDialog.automaticSet());

		// Clearness and time step are not typed by the test, so their expected values come from
		// the dialog's initial fields; the latitude is stored in radians.
		assertFalse(data.meteoFile);
		assertEquals(Math.toRadians(-33.9), data.latitude_rad, 1e-6);
		assertEquals(0.65f, data.clearness, 1e-6);
		assertEquals(10, data.timeStart.doy);
		assertEquals(12, data.timeStop.doy);
		assertEquals(18.5f, data.timeStop.hourDecimal, 1e-4);
		assertEquals(0.5f, data.timeStep, 1e-6);
	}

	/** A meteo file: tab-separated records, header lines skipped, kept within the chosen bounds. */
	@Test
	void meteoFileRecordsAreRead(@TempDir Path dir) throws Exception {
		File f = dir.resolve("meteo.txt").toFile();
		// One header line and three records of eight tab-separated columns; the second record
		// carries rGh 800 in column 4 and T 26 in column 6.
		Files.write(f.toPath(), ("Date\tdoy\thour\trGh\trDh\tT\twind\tx\n"
				+ "2012\t180\t11.0\t700\t150\t25\t2\t0\n"
				+ "2012\t180\t12.0\t800\t140\t26\t2\t0\n"
				+ "2012\t181\t12.0\t300\t250\t20\t3\t0\n").getBytes("UTF-8"));
		MeteoParserSunR parser = new MeteoParserSunR(f.getAbsolutePath());
		// run is called directly, so parsing finishes on this thread before getMeteo is read.
		parser.run();
		ArrayList<MeteoDataSunR> all = parser.getMeteo();
		assertEquals(3, all.size());
		assertEquals(800f, all.get(1).rGh, 1e-6);
		assertEquals(26f, all.get(1).temperature, 1e-6);
		// Bounds are the dates of the first two records, and both are kept, so the selection is
		// inclusive at each end; the day-181 record falls outside.
		ArrayList<MeteoDataSunR> day = parser.boundsTimeSelection(all.get(0).date, all.get(1).date);
		assertEquals(2, day.size());
	}

	/** The tracker settings, and the one-day curve of the chosen mode: the fixed angle from sunrise to sunset. */
	@Test
	void trackerSettingsAndDayCurve() throws Exception {
		Panel row = new Panel(1.983f, 1.001f, 6, 12, 0.156f, 0.156f, 0.15f, 1, "panel1", false,
				new Point3f(300, 600, 506), 50, 6.4f);
		row.createRowFromSinglePanel(2, row.getGwaPVUnit(), 0);
		row.setGwaDynamicRow(row.getGwaRow());
		ArrayList<Panel> pvList = new ArrayList<Panel>();
		pvList.add(row);
		TrackerData tracker = new TrackerData();
		SimulationConfiguration[] c = new SimulationConfiguration[1];
		// The tracker object is shared: getTrackerData writes its modes into it, which the
		// assertions then read.
		edt(() -> c[0] = new SimulationConfiguration(null, pvList, tracker, new ExportData()));
		Object tm = c[0].trackerMonitoring;
		((JTextField) field(tm, "percentageOrFixedAngleValue")).setText("20");
		// Selecting the mode and reading the tracker data in one event-thread task means the combo
		// box's listeners have run before getTrackerData.
		edt(() -> {
			try {
				// "Fixed angle"
				((JComboBox<?>) field(tm, "pvComboBox")).setSelectedIndex(3);
			} catch (Exception e) {
				// field throws a checked exception that Runnable cannot; wrapped, it reaches the
				// test through invokeAndWait.
				throw new RuntimeException(e);
			}
			c[0].trackerMonitoring.getTrackerData();
		});
		// One mode spanning the whole day, 0 to 24 h, with the selected index and the typed value.
		assertEquals(1, tracker.listMode.size());
		assertEquals(3, tracker.listMode.get(0).mode);
		assertEquals(0f, tracker.listMode.get(0).h1, 0);
		assertEquals(24f, tracker.listMode.get(0).h2, 0);
		assertEquals(20f, tracker.listMode.get(0).angleOrPercent, 0);

		// day 180 at 43.7 degrees: the sun is up from about 4.4 h to 19.6 h
		XYSeries curve = ((XYSeriesCollection) field((CurveViewer) field(tm, "curveViewer"), "xySeries1")).getSeries(0);
		for (int i = 0; i < curve.getItemCount(); i++) {
			double h = curve.getX(i).doubleValue();
			double a = curve.getY(i).doubleValue();
			// Only points clearly inside daylight or clearly outside it are checked, leaving about
			// half an hour around each sunrise and sunset estimate where a point may be either
			// value.
			if (h > 5 && h < 19)
				assertEquals(20, a, 0, "at " + h);
			if (h < 4 || h > 20)
				assertEquals(0, a, 0, "at " + h);
		}
	}

	/** Validate in the advanced rotation dialog takes the value still being typed in a cell. */
	@Test
	void advancedRotationTakesTheCellBeingEdited() throws Exception {
		TrackerData tracker = new TrackerData();
		SimulationConfiguration[] c = new SimulationConfiguration[1];
		edt(() -> c[0] = new SimulationConfiguration(null, new ArrayList<Panel>(), tracker, new ExportData()));
		// invokeLater keeps the test thread free while the dialog is built and shown; showing then
		// finds it.
		SwingUtilities.invokeLater(() -> new AdvancedRotationDialog(c[0].trackerMonitoring, tracker));
		// showing returns null after its wait, and the following field call then fails the test.
		Window d = showing(w -> w instanceof AdvancedRotationDialog);
		JTable table = (JTable) field(d, "table");
		JButton validate = (JButton) field(d, "validate");
		edt(() -> {
			// The cell editor is left open with its new text, so Validate itself must commit the
			// edit for 35 to reach the tracker; column 3 is the angle or percent.
			table.editCellAt(0, 3);
			((JTextField) table.getEditorComponent()).setText("35");
			validate.doClick();
		});
		assertEquals(1, tracker.listMode.size());
		assertEquals(35f, tracker.listMode.get(0).angleOrPercent, 0);
	}

	/** Validate on a bad cell in a later row, then closing the dialog, leaves the tracker modes as they were. */
	@Test
	void advancedRotationKeepsTheModesWhenARowIsBad() throws Exception {
		TrackerData tracker = new TrackerData();
		// After the checks below, the arguments read as start hour, end hour, mode and angle.
		tracker.addMode(0, 24, 3, 20);
		SimulationConfiguration[] c = new SimulationConfiguration[1];
		edt(() -> c[0] = new SimulationConfiguration(null, new ArrayList<Panel>(), tracker, new ExportData()));
		SwingUtilities.invokeLater(() -> new AdvancedRotationDialog(c[0].trackerMonitoring, tracker));
		Window d = showing(w -> w instanceof AdvancedRotationDialog);
		JTable table = (JTable) field(d, "table");
		JButton add = (JButton) field(d, "add");
		JButton validate = (JButton) field(d, "validate");
		edt(() -> {
			// Add makes a second row; the first row is set to end at 12 and the second to start at
			// 12, and its angle cell gets a non-number.
			add.doClick();
			table.setValueAt("12", 0, 1);
			table.setValueAt("12", 1, 0);
			table.setValueAt("x", 1, 3);
		});
		// A modal message dialog opened by Validate would hold doClick until closed, so the click
		// runs later and the test thread finds and disposes of that dialog.
		SwingUtilities.invokeLater(validate::doClick);
		Window message = showing(w -> w instanceof JDialog && !(w instanceof AdvancedRotationDialog));
		edt(message::dispose);
		edt(d::dispose);
		// The rejected Validate and the close leave the one mode added above unchanged.
		assertEquals(1, tracker.listMode.size());
		assertEquals(24f, tracker.listMode.get(0).h2, 0);
		assertEquals(3, tracker.listMode.get(0).mode);
		assertEquals(20f, tracker.listMode.get(0).angleOrPercent, 0);
	}

	/** The first showing window that passes the test, waited for up to 10 s. */
	static Window showing(Predicate<Window> p) throws Exception {
		// The first scan runs at once, then one scan every 100 ms, 100 scans in all; on timeout
		// null is returned rather than an exception.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w))
					return w;
		return null;
	}
}
