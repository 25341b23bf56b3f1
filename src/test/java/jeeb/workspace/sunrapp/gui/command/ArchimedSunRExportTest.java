package jeeb.workspace.sunrapp.gui.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;

import jeeb.lib.archimed1.light.Sun;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.workspace.sunrapp.geometry.elements.Panel;
import jeeb.workspace.sunrapp.geometry.elements.Structure;
import jeeb.workspace.sunrapp.gui.editor.electricaldesign.pvmodel.PVModel;
import jeeb.workspace.sunrapp.kernel.SunRAppFacade;
import jeeb.workspace.sunrapp.meteo.ExportData;
import jeeb.workspace.sunrapp.meteo.MeteoDataSunR;
import jeeb.workspace.sunrapp.photovoltaics.ElectricityProduction;
import jeeb.workspace.sunrapp.photovoltaics.GlassProperties;
import jeeb.workspace.sunrapp.photovoltaics.TrackerData;

/** With a meteo file: the simulation follows the records and the tracker modes of their hours. */
class ArchimedSunRExportTest {

	@Test
	void meteoFileRunTurnsThePanelsByTheHourOfEachRecord() throws Exception {
		// one row of two panels, no support frame (its structure is not set)
		Panel row = new Panel(1.983f, 1.001f, 6, 12, 0.156f, 0.156f, 0.15f, 1, "panel1", false,
				new Point3f(300, 600, 506), 50, 6.4f);
		row.createRowFromSinglePanel(2, row.getGwaPVUnit(), 0);
		row.setGwaDynamicRow(row.getGwaRow());
		row.setRotatingAngle(0);
		ArrayList<Panel> pvList = new ArrayList<Panel>();
		pvList.add(row);

		// two records of the same day, in the morning and in the afternoon
		ArrayList<MeteoDataSunR> records = new ArrayList<MeteoDataSunR>();
		records.add(new MeteoDataSunR(2012, 180, 9f, 600f, 150f, 25f, 2f));
		records.add(new MeteoDataSunR(2012, 180, 15f, 600f, 150f, 25f, 2f));
		ExportData meteo = new ExportData();
		meteo.setMeteoFileData(records, records.get(0).date, records.get(1).date, 0.5f, (float) Math.toRadians(43.7));

		// fixed angles: 30 degrees in the morning, -30 degrees in the afternoon
		TrackerData tracker = new TrackerData();
		tracker.clear();
		assertTrue(tracker.addMode(0, 12, 3, 30));
		assertTrue(tracker.addMode(12, 24, 3, -30));

		ArchimedSunRExport export = new ArchimedSunRExport(new Structure(), pvList,
				new SunRAppFacade(null).getSketchModel(), new ArrayList<ArchiTree>(), null);
		export.setIncidentRadiationFromMeteoData(meteo);
		export.setRotationMode(tracker);
		export.setProductionData(new ElectricityProduction(), new GlassProperties(0, 0, 0f, 0f, 0f));
		export.setMainParams(5000, true, false, 0, 0, true, false);
		export.setOutputOptions(false, false, null);

		assertTrue(export.meteoFile);
		assertEquals(0, export.executeMeteoFile());
		assertEquals(-30, row.getCurrentRotatedAngle(), 1e-6);
		double irradiance = 0;
		for (ArchiTree t : export.scene)
			for (ArchiNode n : t.getNodes())
				if ("cell".equals(n.getName()) && n.get("irradiance_MJ_m2") instanceof Number)
					irradiance += ((Number) n.get("irradiance_MJ_m2")).doubleValue();
		assertTrue(irradiance > 0);
	}

	@Test
	void cellsFaceUpTheTrackerFollowsTheSunAndAFlatPanelGetsTheGlobal() throws Exception {
		float lat = (float) Math.toRadians(43.7);

		// tracking the direct beam at 9 h: the cells turn to face the morning sun in the east
		Panel row = run(lat, 9f, 0, 0).get(0);
		Sun sun = new Sun();
		sun.position(lat, 180, 9f);
		assertTrue(row.getCurrentRotatedAngle() > 0);
		assertTrue(row.getNormalFromSlopeAndSun(row.getCurrentRotatedAngle(), sun.direction) < 10);

		// held flat at noon for one hour of 800 W/m2: each cell gets the global, 2.88 MJ/m2
		row = run(lat, 12f, 3, 0).get(0);
		assertEquals(0, row.getCurrentRotatedAngle(), 1e-6);
		int cells = 0;
		for (ArchiNode n : row.getGwaDynamicRow().getArchiTree().getNodes())
			if ("cell".equals(n.getName())) {
				assertEquals(800 * 3600e-6, ((Number) n.get("irradiance_MJ_m2")).doubleValue(), 0.05);
				cells++;
			}
		assertEquals(2 * 12 * 6, cells);
	}

	/**
	 * A flat panel of one big cell, for one hour of 800 W/m2 at noon, intercepts 2.88 MJ/m2
	 * over its 1.985 m2 and the Tarka 300 model makes about 215 Wh of it (15.2 % of it at 25 C,
	 * 0.409 % less of that per K of cell above 25 C, less its cable and converter losses); a second
	 * run gives the same, not the sum of both, with the row at the same place.
	 */
	@Test
	void oneBigCellPanelProducesItsHourInWh() throws Exception {
		Panel row = new Panel(1.983f, 1.001f, 1, 1, 1.983f, 1.001f, 0.15f, 1, "panel1", false,
				new Point3f(300, 600, 506), 50, 6.4f);
		ArchimedSunRExport export = export(row, (float) Math.toRadians(43.7), 12f, 3, 0);
		GlassProperties glass = new GlassProperties(0, 0, 1.47f, 4f, 3.2e-3f);
		glass.setEdit(true);
		export.setProductionData(new PVModel("Tarka 300").electricityProduction, glass);
		for (int run = 0; run < 2; run++) {
			assertEquals(0, export.executeMeteoFile());
			int cells = 0;
			for (ArchiNode n : row.getGwaDynamicRow().getArchiTree().getNodes())
				if ("cell".equals(n.getName())) {
					assertEquals(2.88 * 1.985, ((Number) n.get("interceptedLight_MJ")).doubleValue(), 0.1);
					assertEquals(215, ((Number) n.get("prod (Wh)")).doubleValue(), 5);
					// the row stays at its place
					assertEquals(300, n.computeBBox().getMin().x * 0.5 + n.computeBBox().getMax().x * 0.5, 1);
					cells++;
				}
			assertEquals(2, cells);
		}
	}

	/** A sensor in the scene with its report off: the run goes on. */
	@Test
	void aSensorWithoutItsReportDoesNotStopTheRun() throws Exception {
		Panel row = new Panel(1.983f, 1.001f, 1, 1, 1.983f, 1.001f, 0.15f, 1, "panel1", false,
				new Point3f(300, 600, 506), 50, 6.4f);
		GeometryWithAttribute sensor = new GeometryWithAttribute();
		sensor.addNode(1, "sensorNode", new Mesh(new Point3f[] { new Point3f(0, 0, 0), new Point3f(50, 0, 0),
				new Point3f(50, 50, 0), new Point3f(0, 50, 0) }, new int[][] { { 0, 1, 2 }, { 0, 2, 3 } }));
		sensor.setAttribute(1, "SensorIndex", 0);
		ArrayList<ArchiTree> objects = new ArrayList<ArchiTree>();
		objects.add(sensor.getArchiTree());
		assertEquals(0, export(row, (float) Math.toRadians(43.7), 12f, 3, 0, objects).executeMeteoFile());
	}

	/**
	 * A row of two of the editor's panels (12 x 6 cells), run on one record of one hour (800 W/m2
	 * global, 150 diffuse) on day 180 in one tracker mode.
	 */
	private static ArrayList<Panel> run(float lat, float hour, int mode, float value) throws Exception {
		Panel row = new Panel(1.983f, 1.001f, 12, 6, 0.156f, 0.156f, 0.15f, 1, "panel1", false,
				new Point3f(300, 600, 506), 50, 6.4f);
		assertEquals(0, export(row, lat, hour, mode, value).executeMeteoFile());
		ArrayList<Panel> pvList = new ArrayList<Panel>();
		pvList.add(row);
		return pvList;
	}

	/** The export of a row of two such panels on that record. */
	private static ArchimedSunRExport export(Panel row, float lat, float hour, int mode, float value) throws Exception {
		return export(row, lat, hour, mode, value, new ArrayList<ArchiTree>());
	}

	/** The same, with these objects in the scene. */
	private static ArchimedSunRExport export(Panel row, float lat, float hour, int mode, float value,
			ArrayList<ArchiTree> objects) throws Exception {
		row.createRowFromSinglePanel(2, row.getGwaPVUnit(), 0);
		row.setGwaDynamicRow(row.getGwaRow());
		row.setRotatingAngle(0);
		ArrayList<Panel> pvList = new ArrayList<Panel>();
		pvList.add(row);
		ArrayList<MeteoDataSunR> records = new ArrayList<MeteoDataSunR>();
		records.add(new MeteoDataSunR(2012, 180, hour, 800f, 150f, 25f, 2f));
		ExportData meteo = new ExportData();
		meteo.setMeteoFileData(records, records.get(0).date, records.get(0).date, 1f, lat);
		TrackerData tracker = new TrackerData();
		tracker.clear();
		assertTrue(tracker.addMode(0, 24, mode, value));
		ArchimedSunRExport export = new ArchimedSunRExport(new Structure(), pvList,
				new SunRAppFacade(null).getSketchModel(), objects, null);
		export.setIncidentRadiationFromMeteoData(meteo);
		export.setRotationMode(tracker);
		export.setProductionData(new ElectricityProduction(), new GlassProperties(0, 0, 0f, 0f, 0f));
		export.setMainParams(5000, true, false, 0, 0, true, false);
		export.setOutputOptions(false, false, null);
		return export;
	}
}
