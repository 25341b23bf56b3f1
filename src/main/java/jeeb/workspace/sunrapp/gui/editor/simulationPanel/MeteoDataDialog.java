/*
 * Lets the user choose a meteo data source in a combo box and swaps the matching input panel into
 * the centre of the layout, with three flags tracking which panel is shown. For the file source,
 * loading a tabulated file parses it, puts the file's start, stop and step into their fields and
 * enables them. When the step field loses focus, a background task linearly interpolates the file
 * rows onto the daylight hours of every day in the range. The public automaticSet then checks the
 * selected panel's fields and passes them, or the interpolated series, to the shared ExportData
 * object. The file source falls back to the generator settings until an interpolation has finished
 * after the latest load.
 */
package jeeb.workspace.sunrapp.gui.editor.simulationPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.vecmath.Point2f;

import jeeb.lib.archimed1.util.Time;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.ConsoleArea;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.task.Task;
import jeeb.lib.util.task.TaskManager;
import jeeb.workspace.sunrapp.gui.MainFrame;
import jeeb.workspace.sunrapp.kernel.SunRAppExtensionManager;
import jeeb.lib.archimed1.light.Sun;
import jeeb.workspace.sunrapp.meteo.ExportData;
import jeeb.workspace.sunrapp.meteo.MeteoDataSunR;
import jeeb.workspace.sunrapp.meteo.MeteoParserSunR;

/**
 * This dialog is used to manage the different ways to import the meteo datas :
 * Generator, Meteo File, Field Radiation Mesurments
 * 
 */
public class MeteoDataDialog extends JPanel
implements ActionListener, FocusListener {

	/**
	 * Only this button and the source combo box start work in actionPerformed; every text field
	 * also registers this panel as its action listener, but pressing Enter in one matches neither
	 * source and does nothing.
	 */
	private JButton loadFile;
	
	/**
	 * Start of the range to interpolate; disabled until a file loads, and its focus-lost check
	 * keeps it no earlier than timeStartMin.
	 */
	private JTextField time1_file;
	/**
	 * Earliest time in the loaded file, as reported by the parser; the lower bound checked when
	 * the start field loses focus, and null until the first successful load.
	 */
	private Time timeStartMin;
	/**
	 * Latest time in the loaded file; the upper bound checked when the stop field loses focus.
	 */
	private Time timeStopMax;
	/**
	 * The parser's general step for the loaded file, read only to fill the step field with its
	 * first value.
	 */
	private float timeStepToInterpolate;
	
	/**
	 * End of the range to interpolate; disabled until a file loads, and its focus-lost check keeps
	 * it no later than timeStopMax.
	 */
	private JTextField time2_file;
	/**
	 * Step in decimal hours between interpolated samples; when this field loses focus with a
	 * numeric value, interpolation starts.
	 */
	private JTextField timeStep_meteoFile;
	/**
	 * Default clearness sent with the file export; it is not enabled anywhere in this class, so it
	 * keeps its initial text.
	 */
	private JTextField clearnessIndexDefaultValue;
	/**
	 * Rebuilt on each file load; interpolateMeteoValues reads its rows, which is safe only because
	 * the step field that triggers interpolation stays disabled until a load succeeds.
	 */
	private MeteoParserSunR meteoParser;
	/**
	 * Latitude for the file source, used for the sunrise and sunset hours during interpolation and
	 * again in the export.
	 */
	private JTextField latitude_deg_file;
	
	/**
	 * Source selector; index 0, 1 or 2 chooses the panel in actionPerformed and the export path in
	 * automaticSet.
	 */
	private JComboBox<String> meteoModel;
	/**
	 * The three source panels are built once in createUI and then swapped in and out of CENTER.
	 */
	private JPanel meteoGeneratorPanel;
	private JPanel meteoFilePanel;
	private JPanel fieldMesurmentsPanel;

	/**
	 * Generator inputs, read only by initializeGeneratorExport when automaticSet runs with index 0
	 * or falls back to it.
	 */
	private JTextField latitude_deg_generator;
	private JTextField clearness_generator;
	private JTextField time1_generator;
	private JTextField time2_generator;
	private JTextField timeStep_generator;

	/**
	 * Each flag records whether its panel is currently a child in CENTER, so the load methods
	 * remove only what was added and never add a panel twice.
	 */
	private boolean generatorBoolVisible;
	private boolean meteoFileDataBoolVisible;
	private boolean fieldMesurementsBoolVisible;
	
	/**
	 * Interpolated series written by interpolateMeteoValues; reset to null on each file load so
	 * rows interpolated from an earlier file are not exported.
	 */
	private ArrayList<MeteoDataSunR> meteoFile;
	
	/**
	 * Export target supplied by the caller; the two initialize methods write the chosen settings
	 * into it.
	 */
	private ExportData meteoData;

	/**
	 * Panel creator
	 */
	public MeteoDataDialog(MainFrame mainFrame, ExportData meteoData) {
		this.meteoData = meteoData;
		// All panels must exist before any is shown; the flags then start false, so
		// loadMeteoGeneratorPanel adds the generator panel, matching the combo box's default index
		// 0.
		createUI();
		fieldMesurementsBoolVisible = false;
		meteoFileDataBoolVisible = false;
		generatorBoolVisible = false;
		loadMeteoGeneratorPanel();
	}

	/**
	 * Create the UI
	 */
	private void createUI() {
		// NORTH holds the selector and CENTER holds whichever source panel is active.
		this.setLayout(new BorderLayout());
		// selector of the meteo data source
		meteoModel = new JComboBox<String>();
		meteoModel.addItem("Generator");
		meteoModel.addItem("Meteo File");
		meteoModel.addItem("Field mesurements");
		meteoModel.setSelectedIndex(0);
		// The listener is registered after setSelectedIndex, so the initial selection does not
		// call actionPerformed before the panels below are created.
		meteoModel.addActionListener(this);
		add(meteoModel,BorderLayout.NORTH);

		createMeteoGeneratorUI();
		createMeteoDataFileUI();
		createMeteoFieldMesurments();
	}
	
	/**
	 * Shows the generator panel. It removes whichever other panel is flagged, adds the generator
	 * panel if it is absent, then refreshes. The removal is needed because adding a new component
	 * to CENTER does not take the previous one out of the container.
	 */
	private void loadMeteoGeneratorPanel() {
		if (fieldMesurementsBoolVisible) {
			this.remove(fieldMesurmentsPanel);
			fieldMesurementsBoolVisible = false;
		}
		if (meteoFileDataBoolVisible) {
			this.remove(meteoFilePanel);
			meteoFileDataBoolVisible = false;
		}
		if (!generatorBoolVisible) {
			this.add(meteoGeneratorPanel,BorderLayout.CENTER);
			generatorBoolVisible = true;
		}
		// Refreshes the display after the child list changed.
		this.repaint();
		this.updateUI();
	}
	/**
	 * Shows the file panel by the same remove-then-add steps, keyed on the flags.
	 */
	private void loadMeteoDataFilePanel() {
		if (fieldMesurementsBoolVisible) {
			this.remove(fieldMesurmentsPanel);
			fieldMesurementsBoolVisible = false;
		}
		if (generatorBoolVisible) {
			this.remove(meteoGeneratorPanel);
			generatorBoolVisible = false;
		}
		if (!meteoFileDataBoolVisible) {
			this.add(meteoFilePanel,BorderLayout.CENTER);
			meteoFileDataBoolVisible = true;
		}
		this.repaint();
		this.updateUI();
	}
	/**
	 * Removes the file and generator panels and sets the field-measurement flag, then refreshes.
	 */
	private void loadMeteoFieldPanel() {
		if (meteoFileDataBoolVisible) {
			this.remove(meteoFilePanel);
			meteoFileDataBoolVisible = false;
		}
		if (generatorBoolVisible) {
			this.remove(meteoGeneratorPanel);
			generatorBoolVisible = false;
		}
		if (!fieldMesurementsBoolVisible) {
			fieldMesurementsBoolVisible = true;
		}
		this.repaint();
		this.updateUI();
	}
	
	/**
	 * Add the UI panel for the field measurements
	 */
	private void createMeteoFieldMesurments() {
		// Empty panel with a BorderLayout; no inputs are placed in it.
		fieldMesurmentsPanel = new JPanel();
		fieldMesurmentsPanel.setLayout(new BorderLayout());
	}
	
	/**
	 * Add the UI panel for Meteo Data :
	 * import the file to calculate the light density 
	 */
	private void createMeteoDataFileUI() {
		// The rows go into one column placed at NORTH, so they keep their preferred height instead
		// of stretching.
		meteoFilePanel = new JPanel();
		meteoFilePanel.setLayout(new BorderLayout());
		// Import file (tabulated) of meteo datas
		// for calculation of diffuse and direct light irradiation
		JPanel timeSelection;
		LinePanel l0 = new LinePanel();
		// Column order of the expected file; interpolateMeteoValues reads year, day, hour, rGh,
		// rDh, temperature and windSpeed from the parsed records.
		l0.add(new JLabel("Format : year, day, hour, rGh (W.m-2), rDh (W.m-2), T(°C), WindSpeed(m.s-1)"));
		
		LinePanel l1 = new LinePanel();
		loadFile = new JButton("Load file");
		loadFile.addActionListener(this);
		l1.add(loadFile);

		LinePanel l2 = new LinePanel();
		l2.add(new JWidthLabel("Latitude (Degrees) : "
				,190));
		latitude_deg_file = new JTextField(10);
		latitude_deg_file.setText("43.7");
		latitude_deg_file.addActionListener(this);
		l2.add(latitude_deg_file);
		l2.addStrut0();

		LinePanel l3 = new LinePanel();
		l3.add(new JWidthLabel("Time Start : "
				,190));
		// Start, stop and step stay disabled until a successful load enables them, so their focus
		// checks never run while timeStartMin and timeStopMax are null.
		time1_file= new JTextField(10);
		// Text in the year/day-of-year/hour form that the Time constructor parses.
		time1_file.setText("2012/180/0");
		time1_file.addActionListener(this);
		time1_file.setEnabled(false);
		// The focus listener adds the bound check in focusLost.
		time1_file.addFocusListener(this);
		l3.add(time1_file);
		
		LinePanel l4 = new LinePanel();
		l4.add(new JWidthLabel("Time Stop : "
				,190));
		time2_file = new JTextField(10);
		time2_file.setText("2012/180/24");
		time2_file.addActionListener(this);
		time2_file.setEnabled(false);
		time2_file.addFocusListener(this);
		l4.add(time2_file);

		LinePanel l5 = new LinePanel();
		l5.add(new JWidthLabel("Time Step "
				,190));
		timeStep_meteoFile = new JTextField(10);
		timeStep_meteoFile.setText("0.5");
		timeStep_meteoFile.setEnabled(false);
		timeStep_meteoFile.addActionListener(this);
		timeStep_meteoFile.addFocusListener(this);
		l5.add(timeStep_meteoFile);
		
		LinePanel l7 = new LinePanel();
		l7.add(new JWidthLabel("Default clearness "
				,190));
		clearnessIndexDefaultValue = new JTextField(10);
		clearnessIndexDefaultValue.setText("0.65");
		clearnessIndexDefaultValue.addActionListener(this);
		clearnessIndexDefaultValue.setEnabled(false);
		l7.add(clearnessIndexDefaultValue);

		// ColumnPanel stacks the rows vertically in the order they are added.
		timeSelection = new ColumnPanel();
		timeSelection.add(l0);
		timeSelection.add(l1);
		timeSelection.add(l2);
		timeSelection.add(l3);
		timeSelection.add(l4);
		timeSelection.add(l5);
		timeSelection.add(l7);

		meteoFilePanel.add(timeSelection,BorderLayout.NORTH);
	}

	/**
	 * Add the UI panel for Meteo Data :
	 * the generator used to calculate the light density 
	 */
	private void createMeteoGeneratorUI() {
		// Unlike the file fields, these are enabled from the start and have no focus checks; they
		// are validated only when automaticSet reaches initializeGeneratorExport.
		meteoGeneratorPanel = new JPanel();
		meteoGeneratorPanel.setLayout(new BorderLayout());
		ColumnPanel incidentRadiationPanel;

		incidentRadiationPanel = new ColumnPanel("Incident Radiation");
		LinePanel l5 = new LinePanel();
		l5.add(new JWidthLabel("Latitude (Degrees) : "
				,190));
		latitude_deg_generator = new JTextField(10);
		latitude_deg_generator.setText("43.7");
		latitude_deg_generator.addActionListener(this);
		l5.add(latitude_deg_generator);
		l5.addStrut0();
		incidentRadiationPanel.add(l5);

		LinePanel l51 = new LinePanel();
		// Label text comes from the translator key.
		l51.add(new JWidthLabel(Translator.swap("MeteoDataDialog.clearness") + " : "
				,190));
		clearness_generator = new JTextField(10);
		clearness_generator.setText("0.65");
		clearness_generator.addActionListener(this);
		l51.add(clearness_generator);
		l51.addStrut0();
		incidentRadiationPanel.add(l51);

		LinePanel l52 = new LinePanel();
		l52.add(new JWidthLabel("Time Start : "
				,190));
		time1_generator= new JTextField(10);
		time1_generator.setText("2012/180/0");
		time1_generator.addActionListener(this);
		l52.add(time1_generator);
		l52.addStrut0();
		incidentRadiationPanel.add(l52);

		LinePanel l53 = new LinePanel();
		l53.add(new JWidthLabel("Time Stop : "
				,190));
		time2_generator = new JTextField(10);
		time2_generator.setText("2012/180/24");
		time2_generator.addActionListener(this);
		l53.add(time2_generator);
		l53.addStrut0();
		incidentRadiationPanel.add(l53);

		LinePanel l54 = new LinePanel();
		l54.add(new JWidthLabel("Time Step : "
				,190));
		timeStep_generator = new JTextField(10);
		timeStep_generator.setText("0.5");
		l54.add(timeStep_generator);
		l54.addStrut0();
		incidentRadiationPanel.add(l54);

		meteoGeneratorPanel.add(incidentRadiationPanel,BorderLayout.NORTH);
	}

	/**
	 * Handles the load button and the source selector in two independent checks.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(loadFile)) {
			// extract the time range from the file
			try {
				// If parsing or reading the bounds throws, one message is shown; fields updated
				// before the exception keep their new text.
				loadData();
				// Drops the previous interpolation, so automaticSet uses the generator settings
				// until the step field triggers a new interpolation over this file.
				meteoFile = null;
				timeStartMin = meteoParser.getTimeStartMin();
				// The bound is shown as year/doy/hourDecimal text, the same form the focus checks
				// later parse back into a Time.
				time1_file.setText(timeStartMin.year+"/"+timeStartMin.doy+"/"+timeStartMin.hourDecimal);
				time1_file.setEnabled(true);
				timeStopMax = meteoParser.getTimeStopMax();
				time2_file.setText(timeStopMax.year+"/"+timeStopMax.doy+"/"+timeStopMax.hourDecimal);
				time2_file.setEnabled(true);
				timeStepToInterpolate = meteoParser.getTimeStepGeneral();
				timeStep_meteoFile.setText(timeStepToInterpolate+"");
				timeStep_meteoFile.setEnabled(true);
			}catch (Exception e1) {
				MessageDialog.print(this, "No valide data");
			}
			
		}
		if (e.getSource().equals(meteoModel)) {
			// Index 2 only hides the other panels; any unexpected index falls back to the
			// generator.
			switch (meteoModel.getSelectedIndex()) {
			case 0:
				loadMeteoGeneratorPanel();
				break;
			case 1:
				loadMeteoDataFilePanel();
				break;
			case 2:
				loadMeteoFieldPanel();
				break;
			default:
				loadMeteoGeneratorPanel();
				break;
			}
		}
	}
	
	/**
	 * Runs interpolateMeteoValues off the event thread through TaskManager, because for each time
	 * step it scans and sorts every file row.
	 */
	private void interpolateData() {
		Task<Object, Void> task1 = new Task<Object, Void>("InterpolateData") {
			int rc;

			@Override
			protected Object doInWorker() throws InterruptedException {
				// The worker returns either the int result or the caught Throwable, so a failure
				// reaches the EDT step as the task's result rather than as a thrown exception.
				try {
					rc = 0;
					rc = interpolateMeteoValues();
					// A nonzero code means a check already showed its message; it is turned into
					// an exception here so it is logged and returned like any other failure.
					if (rc != 0) {
						throw new Exception
						("Interpolate data wrong returned");
					}
				} catch (Throwable t) {
					Log.println(Log.ERROR, "MeteoDataDialog.interpolateData ()",
							"Error during interpolateData (doInWorker)", t);
					return t;
				}
				return rc;
			}// doInWorker

			@Override
			protected void doInEDTafterWorker() {
				try {
					// handle the end of task
					if ((get() instanceof Throwable)) {
						// A Throwable result is rethrown so the single catch below logs it and
						// shows it.
						throw ((Throwable) get());
					} else {
						// rc is the field the worker set; a nonzero rc was already returned as a
						// Throwable, so in practice this branch sees 0.
						if (rc == 0) {
							System.out.println("Interpolate has succeeded");
						} else {
							System.out.println("Interpolate has failed");
						}
					}
					ConsoleArea.getConsoleText();
					ConsoleArea.dispose();
					// Reached only when the worker returned 0, since every failure arrives as a
					// Throwable and jumps to the catch.
					StatusDispatcher.print(SunRAppExtensionManager.getName("")
							+ " " + Translator.swap("MeteoDataDialog.interpolationSucceed"));
				} catch (Throwable t) {
					Log.println(Log.ERROR, "MeteoDataDialog.launchInterpolateDataTask ()",
							"Error during Interpolate (doInEDTafterWorker)", t);
					System.out.println(Translator
						.swap("MeteoDataDialog.anErrorOccuredDuringInterpolate"));
					// Inside the anonymous class this refers to the Task object, which is what
					// MessageDialog receives as its first argument.
					MessageDialog.print(this ,Translator
							.swap("MeteoDataDialog.anErrorOccuredDuringInterpolate") ,t);
				}
			}// doInEDTafterWorker
		};
		// Indeterminate, because the worker reports no progress.
		task1.setIndeterminate();
		TaskManager.getInstance().add(task1);
	}

	/**
	 * Pushes the selected source's settings into meteoData. Each initialize method stops after its
	 * message at the first invalid field and then leaves meteoData unchanged.
	 */
	public void automaticSet() {
		switch (meteoModel.getSelectedIndex()) {
		case 0:
			initializeGeneratorExport();
			break;
		case 1:
			// Null means no interpolation has finished since the last load, or no file was ever
			// loaded.
			if (meteoFile != null) {
				initializeMeteoFileExport();
			} else {
				initializeGeneratorExport();
			}
			break;
		// The field-measurement source exports nothing.
		case 2:
			break;
		default:
			initializeGeneratorExport();
			break;
		}
	}

	/**
	 * Returns 0 after storing a new series in meteoFile, or 1 after showing a message for a bad
	 * step, time or latitude, in which case meteoFile keeps its old value. It needs at least two
	 * parsed rows; with fewer, entries.get(1) throws and the worker reports the exception.
	 */
	private int interpolateMeteoValues() {
		// check the time step
		if (!Check.isDouble(timeStep_meteoFile.getText().trim())) {
			// show the error message on screen
			MessageDialog.print(this,
					"timeStep must be a double value");
			// don't let the user continue
			return 1;
		}
		float v_timeStep = (float) 
				Check.doubleValue(
						timeStep_meteoFile.getText().trim());
		// Zero or negative steps are rejected because h would never pass hd2 and the hour loop
		// would not end.
		if (v_timeStep <= 0) {
			// show the error message on screen
			MessageDialog.print(this,
					"timeStep must be a positive value");
			// don't let the user continue
			return 1;
		}
		
		Time timeStart;
		Time timeStop;
		try {
			timeStart = new Time(
					time1_file.getText().trim());
			timeStop = new Time(
					time2_file.getText().trim());
		} catch (Exception e) {
			// show the error message on screen
			MessageDialog.print(
					this,
					Translator
					.swap("Archimed1ExportDialog.time2FormatIsYYYY/jjj/hh.mm"));
			// don't let the user continue
			return 1;
		}

		// Here the latitude is checked only for being a number; the -90 to 90 range is checked
		// later, in the export methods.
		if (!Check.isDouble(latitude_deg_file.getText().trim())) {
			// show the error message on screen
			MessageDialog.print(this,
					"latitude_deg must be a double value");
			// don't let the user continue
			return 1;
		}
		// sunriseSunsetHours takes radians; for example 43.7 degrees becomes about 0.7627.
		float v_latitude_rad = (float) Math.toRadians(
				Check.doubleValue(
						latitude_deg_file.getText().trim()));
		
		ArrayList<MeteoDataSunR> dataFile = meteoParser.getMeteo();
		ArrayList<MeteoDataSunR> interpolateData = 
				new ArrayList<MeteoDataSunR>();
		
		float hd1, hd2; // starting and finishing hourDecimal
		Point2f sunriseSunset;
		int doy1, doy2;
		int indexProxi;
		int indexProxi2;
		float rGhA, rGhB;
		float rDhA, rDhB;
		float temperatureA, temperatureB;
		float windSpeedA, windSpeedB, windDirectionA;
		float rGh, rDh, temperature, windSpeed;
		float ta, tb;
		// The first year starts at timeStart.doy and later years at 0; the last year ends at
		// timeStop.doy and earlier years run to 365. For example 2012/360 to 2013/5 covers days
		// 360 to 365 and then 0 to 5.
		for (int year = timeStart.year; year <= timeStop.year; year++) {
			if (year == timeStart.year) {
				doy1 = timeStart.doy;
			} else {
				doy1 = 0;
			}
			if (year == timeStop.year) {
				doy2 = timeStop.doy;
			} else {
				doy2 = 365;
			}
			for (int doy = doy1; doy <= doy2; doy++) {
				sunriseSunset = Sun.sunriseSunsetHours(
						v_latitude_rad, doy);
				// The start hour replaces sunrise only on the first day and only when it is later;
				// a start hour of 0 with sunrise at 5.2 still begins at 5.2.
				if (year == timeStart.year && doy == doy1 && timeStart.hourDecimal > sunriseSunset.x) {
					hd1 = timeStart.hourDecimal; // between
				} else {
					hd1 = sunriseSunset.x; // sunrise
				}
				// Likewise the stop hour replaces sunset only on the last day and only when it is
				// earlier, so each day's samples cover daylight only.
				if (year == timeStop.year && doy == doy2 && timeStop.hourDecimal < sunriseSunset.y) {
					hd2 = timeStop.hourDecimal; // between
				} else {
					hd2 = sunriseSunset.y; // sunset
				}
				// Inclusive bound with an accumulated float: sunrise 5.2, sunset 19.0 and step 0.5
				// give 5.2, 5.7 and so on up to about 18.7, and rounding can move the last value.
				for (float h = hd1; h <= hd2; h += v_timeStep) {
					Time currentTime = new Time(year, doy, h);
					
					// trouve l'hour index le plus proxi
					Map<Integer, Float> table = new HashMap<Integer,Float>();
					
					// Distance in hours from each row to the current step: a year gap counts as
					// 365*24 hours and is added to the absolute day-plus-hour difference. Against
					// step 2012/180/10.25, rows 180/10, 180/10.5 and 180/11 score 0.25, 0.25 and
					// 0.75.
					for (int i=0; i < dataFile.size(); i++) {
						
						float value = (float) (Math.abs(dataFile.get(i).year - currentTime.year)*365*24
								+ Math.abs((dataFile.get(i).day - currentTime.doy)*24.0
								+ (dataFile.get(i).hour - currentTime.hourDecimal)));
						
						// Keys are row indexes, so rows at equal distance keep separate entries.
						table.put(i,value);
					}
					
					TreeSet ts = new TreeSet( table.values() );
					
					List<Map.Entry> entries = new ArrayList<Map.Entry>( table.entrySet() );
					
					// Sorted by ascending distance, so the first two entries are the two nearest
					// rows.
					Collections.sort(entries, new Comparator<Map.Entry>(){

						public int compare(Map.Entry o1, Map.Entry o2) {
							return ((Float) o1.getValue()).compareTo( (Float) o2.getValue());
						}
						
					});
					
					indexProxi = (Integer) entries.get(0).getKey();
					indexProxi2 = (Integer) entries.get(1).getKey();
					
					// interpolation lineaire
					ta = dataFile.get(indexProxi).hour;
					// Interpolation uses only the hour of day of the two rows; their day and year
					// are not part of the formula.
					tb = dataFile.get(indexProxi2).hour;
					
					// When the two nearest rows share an hour, for instance the same hour on
					// adjacent days, the slope would divide by zero, so no record is produced for
					// that step.
					if (tb-ta != 0) {
					
						rGhA=dataFile.get(indexProxi).rGh;
						rDhA=dataFile.get(indexProxi).rDh;
						temperatureA=dataFile.get(indexProxi).temperature;
						windSpeedA=dataFile.get(indexProxi).windSpeed;
						windDirectionA=dataFile.get(indexProxi).temperature;
						
						rGhB=dataFile.get(indexProxi2).rGh;
						rDhB=dataFile.get(indexProxi2).rDh;
						temperatureB=dataFile.get(indexProxi2).temperature;
						windSpeedB=dataFile.get(indexProxi2).windSpeed;
						
						// Linear in hour: with ta 10, tb 10.5, rGhA 400, rGhB 500 and step hour
						// 10.25, rGh = 100/0.5*0.25+400 = 450. The same formula holds when tb is
						// below ta.
						rGh= (rGhB-rGhA)/(tb-ta)*(currentTime.hourDecimal-ta)+rGhA;
						rDh= (rDhB-rDhA)/(tb-ta)*(currentTime.hourDecimal-ta)+rDhA;
						temperature= (temperatureB-temperatureA)/(tb-ta)*(currentTime.hourDecimal-ta)+temperatureA;
						windSpeed= (windSpeedB-windSpeedA)/(tb-ta)*(currentTime.hourDecimal-ta)+windSpeedA;
						// Each record takes the time of the step together with the interpolated
						// values.
						interpolateData.add(
								new MeteoDataSunR(currentTime.year,currentTime.doy,currentTime.hourDecimal,rGh,rDh,
										temperature,windSpeed));
					}
				}
			}
		}
		// store the interpolated data
		meteoFile = interpolateData;

		return 0;
	}

	/**
	 * Works with gregorian calendar.
	 * Only prints the converted dates, the returned time is not filled.
	 * 
	 * @param t1
	 * @param longitudeDeg
	 * @return an empty Time
	 */
	private Time convertGMTHourIntoGMTLocal(Time t1, float longitudeDeg) {
		// Builds the day count of each month of t1.year, with a leading 0 so the running sum
		// starts at the year's start. From that it finds the month and day of t1.doy, formats the
		// date in UTC, adds the default zone offset and prints each stage. It returns a newly
		// created Time that it never fills.
		int month;
		Calendar mycal;
		ArrayList<Integer> monthDays = new ArrayList<Integer>();
		monthDays.add(0);
		month = 0;
		// GregorianCalendar months run from 0 to 11, and getActualMaximum gives 29 for February in
		// a leap year.
		mycal = new GregorianCalendar(t1.year, month, 1);
		// Get the number of days in that month
		int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);
		month = 1;
		mycal = new GregorianCalendar(t1.year, month, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);
		month = 2;
		mycal = new GregorianCalendar(t1.year, month, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);
		month = 3;
		mycal = new GregorianCalendar(t1.year, month, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);
		month = 4;
		mycal = new GregorianCalendar(t1.year, month, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);
		month = 5;
		mycal = new GregorianCalendar(t1.year, month, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);
		month = 6;
		mycal = new GregorianCalendar(t1.year, month, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);
		month = 7;
		mycal = new GregorianCalendar(t1.year, month, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);
		month = 8;
		mycal = new GregorianCalendar(t1.year, month, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);
		month = 9;
		mycal = new GregorianCalendar(t1.year, month, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);
		month = 10;
		mycal = new GregorianCalendar(t1.year, month, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);
		month = 11;
		mycal = new GregorianCalendar(t1.year, month, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDays.add(daysInMonth);

		int day = t1.doy;
		int monthIndex = 0;
		int tempDay = 0;

		// The running sum keeps the last month whose start is not after doy. For doy 40 in a
		// non-leap year, the sums 0 and 31 pass and 59 stops the loop, giving monthIndex 1 and day
		// 9.
		for (int i = 0; i < monthDays.size(); i++) {
			tempDay += (int) monthDays.get(i);
			if ((t1.doy - tempDay) < 0) {
				break;
			} else {
				monthIndex = i;
				day = t1.doy - tempDay;
			}
		}

		System.out.println("Day : " + day);
		System.out.println("Month : " + monthIndex);

		Time legalTime = new Time();
		
		System.currentTimeMillis();
		// Uses the deprecated Date constructor with year, zero-based month, day, hour and minutes
		// taken from t1.
		Date localTime = new Date(t1.year, monthIndex, day, t1.hour, t1.minutes);
		
		// convert in gmt time
		String format = "yyyy/MM/dd HH:mm:ss";
		// The date is formatted as UTC text and then read back with Date(String) to give gmtTime.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String dateAsString = sdf.format(localTime);
		Date gmtTime = new Date(dateAsString);

		System.out.println("Local:"+localTime.toString() +","+localTime.getTime()+" --> UTC time:"+gmtTime.toString()+","+gmtTime.getTime());
		
		// convert in local time
		Date fromGmt = new Date(gmtTime.getTime() + (TimeZone.getDefault().getOffset(localTime.getTime())));
		System.out.println("UTC time:"+gmtTime.toString() +","+gmtTime.getTime()+" --> Local:"+fromGmt.toString()+"-"+fromGmt.getTime());

		// Always the empty Time created above.
		return legalTime;
	}

	/**
	 * Opens a chooser with the accept-all filter turned off and returns the chosen path, or null
	 * when no file was selected.
	 */
	private String selectFile() {
		// Call of the dialog box
		String path = "";
		File file = new File(path);
		JFileChooser chooser = new JFileChooser();

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// disable all files filter
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.showDialog(this, "select meteo tsv file");
		chooser.setCurrentDirectory(file);
		chooser.setEnabled(false);

		if (chooser.getSelectedFile() == null) {
			return null;
		}
		return chooser.getSelectedFile().toString();
	}

	/**
	 * Parses the selected meteo file and searches its time bounds
	 */
	private void loadData() {
		// run parses the rows before searchBoundsTime looks for the bounds, which actionPerformed
		// then reads through getTimeStartMin and getTimeStopMax.
		String path = selectFile();
		meteoParser = new MeteoParserSunR(path);
		meteoParser.run();
		meteoParser.searchBoundsTime();
		
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	/**
	 * The step field restarts interpolation when it loses focus; the start and stop fields are
	 * clamped to the loaded file's bounds.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		// Only a non-numeric step is caught here; zero or negative steps are rejected later inside
		// interpolateMeteoValues.
		if (e.getSource().equals(timeStep_meteoFile)) {
			// check the time step
			if (!Check.isDouble(timeStep_meteoFile.getText().trim())) {
				// show the error message on screen
				MessageDialog.print(this,
						"timeStep must be a double value");
			// don't let the user continue
				return;
			}else {
				// Every focus loss with a numeric step reruns the full interpolation, even when
				// the value is unchanged.
				interpolateData();
			}
		}
		
		// Compares year, then day, then hour against the bound: with bound 2012/180/6.0, the entry
		// 2012/180/5.5 is reset to the bound and 2012/181/0 is accepted. Editing start or stop
		// does not rerun interpolation; only the step field does.
		if (e.getSource().equals(time1_file)) { 
			Time v_time1 = null;
			try {
				// parse the time and check it against the file bounds
				v_time1 = 
					new Time(time1_file.getText().trim());
				if (v_time1.year < timeStartMin.year) {
					MessageDialog.print(this,"Time Start has to be bigger than "
							+timeStartMin.year+"/"+timeStartMin.doy+"/"+timeStartMin.hourDecimal);
					time1_file.setText(timeStartMin.year+"/"+timeStartMin.doy+"/"+timeStartMin.hourDecimal);
				}else {
					if (v_time1.year == timeStartMin.year) {
						if (v_time1.doy < timeStartMin.doy) {
							MessageDialog.print(this,"Time Start has to be bigger than "
									+timeStartMin.year+"/"+timeStartMin.doy+"/"+timeStartMin.hourDecimal);
							time1_file.setText(timeStartMin.year+"/"+timeStartMin.doy+"/"+timeStartMin.hourDecimal);
						}else {
							if (v_time1.doy == timeStartMin.doy) {
								if (v_time1.hourDecimal < timeStartMin.hourDecimal) {
									MessageDialog.print(this,"Time Start has to be bigger than "
											+timeStartMin.year+"/"+timeStartMin.doy+"/"+timeStartMin.hourDecimal);
									time1_file.setText(timeStartMin.year+"/"+timeStartMin.doy+"/"+timeStartMin.hourDecimal);
								}
							}
						}
					}
				}
			} catch (Exception e1) {
				// Unparseable text brings focus back to the field, so the user has to correct it
				// before moving on.
				MessageDialog.print(this,"time1 format is YYYY/jjj/hh.mm");
				time1_file.requestFocus();
				return;
			}
		}
		
		if (e.getSource().equals(time2_file)) { 
			Time v_time1 = null;
			try {
				// parse the time and check it against the file bounds
				v_time1 = 
					new Time(time2_file.getText().trim());
				// Mirror of the start check: a later year, or a later day or hour in the same
				// year, is reset to timeStopMax.
				if (v_time1.year > timeStopMax.year) {
					MessageDialog.print(this,"Time stop has to be smaller than "
							+timeStopMax.year+"/"+timeStopMax.doy+"/"+timeStopMax.hourDecimal);
					time2_file.setText(timeStopMax.year+"/"+timeStopMax.doy+"/"+timeStopMax.hourDecimal);
				}else {
					if (v_time1.year == timeStopMax.year) {
						if (v_time1.doy > timeStopMax.doy) {
							MessageDialog.print(this,"Time stop has to be smaller than "
									+timeStopMax.year+"/"+timeStopMax.doy+"/"+timeStopMax.hourDecimal);
							time2_file.setText(timeStopMax.year+"/"+timeStopMax.doy+"/"+timeStopMax.hourDecimal);
						}else {
							if (v_time1.doy == timeStopMax.doy) {
								if (v_time1.hourDecimal > timeStopMax.hourDecimal) {
									MessageDialog.print(this,"Time stop has to be smaller than "
											+timeStopMax.year+"/"+timeStopMax.doy+"/"+timeStopMax.hourDecimal);
									time2_file.setText(timeStopMax.year+"/"+timeStopMax.doy+"/"+timeStopMax.hourDecimal);
								}
							}
						}
					}
				}
			} catch (Exception e1) {
				MessageDialog.print(this,"time2 format is YYYY/jjj/hh.mm");
				time2_file.requestFocus();
				return;
			}
		}



	}

	/**
	 * Checks fields in this order: step, clearness, latitude as a number and then its range,
	 * start, stop. Any failure shows a message and returns before setGeneratorData.
	 */
	private void initializeGeneratorExport() {
		// check the time step
		if (!Check.isDouble(timeStep_generator.getText().trim())) {
			// show the error message on screen
			MessageDialog.print(this,
					"timeStep must be a double value");
			// don't let the user continue
			return;
		}
		float v_timeStep = (float) 
				Check.doubleValue(
						timeStep_generator.getText().trim());
		
		if (!Check.isDouble(clearness_generator.getText().trim())) {
			// show the error message on screen
			MessageDialog.print(this,
					"clearness must be a double value");
			// don't let the user continue
			return;
		}
		float v_clearness = (float) 
				Check.doubleValue(
						clearness_generator.getText().trim());

		if (!Check.isDouble(latitude_deg_generator.getText().trim())) {
			// show the error message on screen
			MessageDialog.print(this,
					"latitude_deg must be a double value");
			// don't let the user continue
			return;
		}
		// Converted before the range check, but the radian value is used only once that check
		// passes.
		float v_latitude_rad = (float) Math.toRadians(
				Check.doubleValue(
						latitude_deg_generator.getText().trim()));
		// The range is checked in degrees and includes its ends, so -90 and 90 are accepted.
		if (Check.doubleValue(latitude_deg_generator.getText().trim()) < -90 ||
		Check.doubleValue(latitude_deg_generator.getText().trim()) > 90) {
			// show the error message on screen
			MessageDialog.print(this,
					"Latitude must be between -90 and 90 degrees");
			// don't let the user continue
			return;
		}

		// Start and stop are parsed but not compared with each other.
		Time v_time1;
		try {
			v_time1 = new Time(
					time1_generator.getText().trim());
		} catch (Exception e) {
			// show the error message on screen
			MessageDialog.print(
					this,
					Translator
					.swap("Archimed1ExportDialog.time2FormatIsYYYY/jjj/hh.mm"));
			// don't let the user continue
			return;
		}

		Time v_time2;
		try {
			v_time2 = new Time(
					time2_generator.getText().trim());
		} catch (Exception e) {
			// show the error message on screen
			MessageDialog.print(
					this,
					Translator
					.swap("Archimed1ExportDialog.time2FormatIsYYYY/jjj/hh.mm"));
			// don't let the user continue
			return;
		}	
		// Latitude goes in radians and the step in decimal hours.
		meteoData.setGeneratorData(v_latitude_rad, v_clearness, v_time1, 
				v_time2, v_timeStep);
	}
	
	/**
	 * Same checks as the generator export, but it passes the interpolated series; automaticSet
	 * calls it only when meteoFile is not null.
	 */
	private void initializeMeteoFileExport() {
		// check the time step
		if (!Check.isDouble(timeStep_meteoFile.getText().trim())) {
			// show the error message on screen
			MessageDialog.print(this,
					"timeStep must be a double value");
			// don't let the user continue
			return;
		}
		float v_timeStep = (float) 
				Check.doubleValue(
						timeStep_meteoFile.getText().trim());
		
		if (!Check.isDouble(clearnessIndexDefaultValue.getText().trim())) {
			// show the error message on screen
			MessageDialog.print(this,
					"clearnessIndexDefaultValue must be a double value");
			// don't let the user continue
			return;
		}
		float v_clearness = (float) 
				Check.doubleValue(
						clearnessIndexDefaultValue.getText().trim());

		if (!Check.isDouble(latitude_deg_file.getText().trim())) {
			// show the error message on screen
			MessageDialog.print(this,
					"latitude_deg must be a double value");
			// don't let the user continue
			return;
		}
		float v_latitude_rad = (float) Math.toRadians(
				Check.doubleValue(
						latitude_deg_file.getText().trim()));
		if (Check.doubleValue(latitude_deg_file.getText().trim()) < -90 ||
		Check.doubleValue(latitude_deg_file.getText().trim()) > 90) {
			// show the error message on screen
			MessageDialog.print(this,
					"Latitude must be between -90 and 90 degrees");
			// don't let the user continue
			return;
		}

		Time v_time1;
		try {
			v_time1 = new Time(
					time1_file.getText().trim());
		} catch (Exception e) {
			// show the error message on screen
			MessageDialog.print(
					this,
					Translator
					.swap("Archimed1ExportDialog.time2FormatIsYYYY/jjj/hh.mm"));
			// don't let the user continue
			return;
		}

		Time v_time2;
		try {
			v_time2 = new Time(
					time2_file.getText().trim());
		} catch (Exception e) {
			// show the error message on screen
			MessageDialog.print(
					this,
					Translator
					.swap("Archimed1ExportDialog.time2FormatIsYYYY/jjj/hh.mm"));
			// don't let the user continue
			return;
		}

		// The times come from the fields' current text, which may differ from the range meteoFile
		// was built over if the fields were edited after the last interpolation.
		meteoData.setMeteoFileData(meteoFile, v_time1, v_time2, 
				v_timeStep, v_latitude_rad);
		
	}
	

}
