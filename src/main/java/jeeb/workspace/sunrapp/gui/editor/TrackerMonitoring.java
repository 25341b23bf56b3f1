/*
 * A Swing panel that plots the tilt angle of the first panel in pvList through one day, from the
 * day, latitude, facade orientation, clearness and rotation settings typed into the form. Pressing
 * Enter in a field, leaving a field, or changing the mode combo redraws the curve along one of two
 * paths. When the advanced checkbox is clear, getData validates the form and computeAngle uses the
 * combo's single mode all day. When it is ticked, traceAdvancedMode validates the form and
 * computeAngleAdvanced picks a mode for each hour from the ranges held in trackerData.
 * getTrackerData writes the form's choice back into trackerData, or asks the advanced dialog to
 * validate its own entries.
 */
package jeeb.workspace.sunrapp.gui.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point2f;
import javax.vecmath.Tuple3f;

import jeeb.lib.archimed1.util.Time;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.workspace.sunrapp.geometry.elements.Panel;
import jeeb.workspace.sunrapp.gui.MainFrame;
import jeeb.workspace.sunrapp.gui.viewer.CurveViewer;
import jeeb.lib.archimed1.light.IncidentRadiation;
import jeeb.workspace.sunrapp.light.IncidentRadiationFactory;
import jeeb.lib.archimed1.light.Sun;
import jeeb.lib.archimed1.light.Turtle;
import jeeb.workspace.sunrapp.photovoltaics.TrackerData;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/** 
 * Checks value in tracker mode.
 */
public class TrackerMonitoring extends JPanel implements ActionListener, FocusListener 
{
	/**
	 * When ticked, edits and combo changes redraw through traceAdvancedMode instead of getData,
	 * and getTrackerData defers to the advanced dialog instead of writing the combo mode.
	 */
	private JCheckBox advancedRotationMode;
	
	/** Rotation mode selector */
	private JComboBox<String> pvComboBox;

	/** Advanced rotation */
	private JButton advancedRotation;

	/** Tracker scroll panel */
	private JScrollPane trackerScrollPanel;
	
	/** Tracker viewer */
	private CurveViewer curveViewer;

	/** Day in the year between 1 an 365*/
	private JTextField day;

	/** Latitude of the observation */
	private JTextField latitude_deg;

	/** facade orientation from the north in the clockwise direction */ 
	private JTextField yToNorthAngle_CW_deg;
	
	/** Atmosphere transparency */
	private JTextField clearness;

	/** The panels of the active tracker */
	private ArrayList<Panel> pvList;
	
	/** Percentage of interception, fixed angle value */
	private JTextField percentageOrFixedAngleValue;
	
	/** Trackers data*/
	private TrackerData trackerData;

	/** Dialog to edit advanced rotation parameters*/
	private AdvancedRotationDialog advancedRotationDialog;


	/////////////////////////////
	// Constructor
	/**
	 *  Constructor.
	 */
	public TrackerMonitoring(MainFrame frame, ArrayList<Panel> pvList, TrackerData trackerData)
	{
		super();
		// Only references are stored, so later changes the caller makes to this list or this
		// TrackerData are seen here. Only element 0 of pvList is ever used in the angle
		// computations.
		this.trackerData = trackerData;
		this.pvList = pvList;
		// All widget fields are null until this runs, and the listeners it registers are what
		// start any computation. The constructor itself draws nothing, so the curve stays empty
		// until the first event.
		createOptionsUI();
	}
	
	/////////////////////////////
	// Creates the UI form the options panel
	private void createOptionsUI()
	{
		
		// The curve viewer and its input column fill the centre, and the scrollable options block
		// sits along the bottom.
		setLayout(new BorderLayout());
		JPanel trackerOptions = new JPanel();
		trackerOptions.setLayout(new BorderLayout());
		
		// Angle viewer
		curveViewer = new CurveViewer();

		// Fill jpan2
		JPanel graphiViewer = new JPanel();
		graphiViewer.setLayout(new BorderLayout());
		ColumnPanel jpan2 = new ColumnPanel("Angle viewer");
		graphiViewer.add(curveViewer, BorderLayout.CENTER);
		
		LinePanel l0 = new LinePanel();
		l0.add(new JWidthLabel("Day : ", 150));
		// Default inputs: day 180, latitude 43.7 degrees, orientation 10.3 degrees and clearness
		// 0.65.
		day = new JTextField("180");
		l0.add(day);
		// Each input field gets both listeners, so pressing Enter and moving focus away both
		// trigger a redraw.
		day.addActionListener(this);
		day.addFocusListener(this);
		l0.addGlue();
		jpan2.add(l0);
		
		LinePanel l0b = new LinePanel();
		l0b.add(new JWidthLabel("Latitude in degrees : ", 150));
		latitude_deg = new JTextField("43.7");
		l0b.add(latitude_deg);
		latitude_deg.addActionListener(this);
		latitude_deg.addFocusListener(this);
		l0b.addGlue();
		jpan2.add(l0b);
		
		LinePanel l0c = new LinePanel();
		l0c.add(new JWidthLabel("YtoTheNorth: ", 150));
		yToNorthAngle_CW_deg = new JTextField("10.3");
		l0c.add(yToNorthAngle_CW_deg);
		yToNorthAngle_CW_deg.addActionListener(this);
		yToNorthAngle_CW_deg.addFocusListener(this);
		l0c.addGlue();
		jpan2.add(l0c);
		
		LinePanel l0d = new LinePanel();
		l0d.add(new JWidthLabel("Clearness: ", 150));
		clearness = new JTextField("0.65");
		l0d.add(clearness);
		clearness.addActionListener(this);
		clearness.addFocusListener(this);
		l0d.addGlue();
		jpan2.add(l0d);
		
		JPanel panR = new JPanel();
		panR.setLayout(new BorderLayout());
		panR.add(jpan2, BorderLayout.NORTH);
		graphiViewer.add(panR, BorderLayout.EAST);
		
		// Fill jpan
		ColumnPanel jpan = new ColumnPanel("Options");
		// The index of each item is the mode number used by the switch statements and stored by
		// getTrackerData. Inserting or reordering items would shift those numbers.
		pvComboBox = new JComboBox<String>();
		pvComboBox.addItem("Tracking sun direction");
		pvComboBox.addItem("Tracking sun direction/backtracking");
		pvComboBox.addItem("Minimize sun direction");
		pvComboBox.addItem("Fixed Angle");
		pvComboBox.addItem("Percentage of interception");
		pvComboBox.addItem("Percentage of interception with backTracking");
		pvComboBox.addItem("Better choice");
		pvComboBox.addItem("Crop interception");
		pvComboBox.setSelectedIndex(0);
		pvComboBox.addActionListener(this);
		LinePanel l3 = new LinePanel();
		l3.add(pvComboBox);
		jpan.add(l3);
		
		LinePanel l4 = new LinePanel();
		l4.add(new JWidthLabel("Rate interception / fixed angle (deg) : ", 150));
		// What this value means depends on the mode. It is an angle in degrees for Fixed Angle
		// (index 3), and a percentage for indexes 4, 5 and 7, scaled by 0.01 before use.
		percentageOrFixedAngleValue  = new JTextField("0");
		percentageOrFixedAngleValue.addActionListener(this);
		percentageOrFixedAngleValue.addFocusListener(this);
		l4.add(percentageOrFixedAngleValue);
		l4.addGlue();
		jpan.add(l4);

		LinePanel l5 = new LinePanel();
		advancedRotationMode = new JCheckBox();
		advancedRotationMode.addActionListener(this);
		l5.add(advancedRotationMode);
		l5.add(new JWidthLabel("Advanced mode : ", 150));
		// Pressing this button opens the advanced rotation dialog and ticks the checkbox.
		advancedRotation  = new JButton("Define");
		l5.add(advancedRotation );
		advancedRotation.addActionListener(this);
		l5.addGlue();
		jpan.add(l5);
		
		
		
		
		trackerOptions.add(jpan, BorderLayout.NORTH);
		
		// Scrolls vertically only when the options do not fit.
		trackerScrollPanel = new JScrollPane(trackerOptions);
		trackerScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	
		add(graphiViewer, BorderLayout.CENTER);
		add(trackerScrollPanel, BorderLayout.SOUTH);
	}
	
	/////////////////////////////
	// Implements ActionListener event
	public void actionPerformed(ActionEvent e)
	{
		

		// Each press builds a new dialog and replaces the stored reference, so getTrackerData
		// validates only the most recently opened dialog. setSelected does not fire the checkbox's
		// action listener, so pressing the button alone does not redraw the curve.
		if (e.getSource().equals(advancedRotation))
		{
			advancedRotationMode.setSelected(true);
			advancedRotationDialog = new AdvancedRotationDialog(this, trackerData);
		}
		
		// Ticking the checkbox redraws in advanced mode. Unticking it redraws nothing until the
		// next field or combo event.
		if (e.getSource().equals(advancedRotationMode) && advancedRotationMode.isSelected())
		{	
			traceAdvancedMode();
		}
		
		// The mode combo and every input field share this dispatch, so the curve always follows
		// the checkbox state current at the time of the event.
		if (	(e.getSource().equals(pvComboBox)) || 
				(e.getSource().equals(day)) || 
				(e.getSource().equals(latitude_deg)) || 
				(e.getSource().equals(yToNorthAngle_CW_deg)) || 
				(e.getSource().equals(clearness)) ||
				(e.getSource().equals(percentageOrFixedAngleValue))	) 
		{
			if (advancedRotationMode.isSelected())
			{
				traceAdvancedMode();
			}
			else
			{
				getData();
			}
		}
	}
	/////////////////////////////
	// FocusListener implementation
	public void focusGained(FocusEvent e) 
	{
		
	}		
	/////////////////////////////
	// FocusListener implementation
	public void focusLost(FocusEvent e)
	{
		// Leaving a field redraws the curve for the mode the advanced checkbox selects.
		// pvComboBox is not listed because it has no focus listener.
		if (	(e.getSource().equals(day)) || 
				(e.getSource().equals(latitude_deg)) || 
				(e.getSource().equals(yToNorthAngle_CW_deg)) || 
				(e.getSource().equals(clearness)) ||
				(e.getSource().equals(percentageOrFixedAngleValue))	) 
		{
			if (advancedRotationMode.isSelected())
			{
				traceAdvancedMode();
			}
			else
			{
				getData();
			}
		}
	}
	/////////////////////////////
	// Check values
	private void getData()
	{
		int v_day; 
		float v_latitude_rad;
		float v_yToNorthAngle_CW_rad;
		int pvRotationMode;
		float v_percentageOrFixedAngleValue;
		float v_clearness;

		// Day
		if (!Check.isInt(day.getText().trim()))
		{
			MessageDialog.print(this, "day must be an integer");
			return;
		}
		v_day = Check.intValue(day.getText().trim());

		// Latiture
		if (!Check.isDouble(latitude_deg.getText().trim()))
		{
			MessageDialog.print(this, "latitude_deg must be an integer");
			return;
		}
		// Latitude is typed in degrees but passed on in radians. For example, 43.7 becomes about
		// 0.763.
		v_latitude_rad = (float) Math.toRadians(Check.doubleValue(latitude_deg.getText().trim()));

		// yToNorthAngle_CW_deg
		if (!Check.isDouble(yToNorthAngle_CW_deg.getText().trim()))
		{
			MessageDialog.print(this, "yToNorthAngle_CW_deg must be a double value ");
			return;
		}

		v_yToNorthAngle_CW_rad = (float) Math.toRadians(Check.doubleValue(yToNorthAngle_CW_deg.getText().trim()));
		// The range test runs on the degree text, after the radian conversion, and both bounds are
		// inclusive. For example, 180 passes and 180.5 is rejected.
		if ((Check.doubleValue(yToNorthAngle_CW_deg.getText().trim()) < -180) || (Check.doubleValue(yToNorthAngle_CW_deg.getText().trim())) > 180)
		{
			MessageDialog.print(this, "yToNorthAngle_CW_deg must be between 180 and -180 degrees");
			return;
		}

		
		// Check the mode
		pvRotationMode = pvComboBox.getSelectedIndex();
		
		// Check the value
		if (!Check.isDouble(percentageOrFixedAngleValue.getText().trim()))
		{
			MessageDialog.print(this, "percentageOrFixedAngleValue must be a double");
			return;
		}
		// The value is kept as typed. Percentages are scaled by 0.01 only inside the mode cases
		// that use them.
		v_percentageOrFixedAngleValue = (float) Check.doubleValue(percentageOrFixedAngleValue.getText().trim());

		// Clearness
		if (!Check.isDouble(clearness.getText().trim()))
		{
			MessageDialog.print(this, "clearness must be a double");
			return;
		}
		v_clearness = (float) Check.doubleValue(clearness.getText().trim());
		
		// Computes and traces data
		computeAngle(v_day, v_latitude_rad, v_yToNorthAngle_CW_rad, pvRotationMode, v_percentageOrFixedAngleValue, v_clearness);
	}
	
	/** 
	 * Shows tracker information  in the Advanced mode
	 */
	public void traceAdvancedMode() 
	{
		// Day
		int v_day;
		// The same checks and messages as in getData. Here the mode and rotation value for each
		// hour come from trackerData, so only day, latitude, orientation and clearness reach
		// computeAngleAdvanced.
		if (!Check.isInt(day.getText().trim()))
		{
			MessageDialog.print(this, "day must be an integer");
			return;
		}
		v_day = Check.intValue(day.getText().trim());

		// Latiture
		float v_latitude_rad;
		if (!Check.isDouble(latitude_deg.getText().trim()))
		{
			MessageDialog.print(this, "latitude_deg must be an integer");
			return;
		}
		v_latitude_rad = (float) Math.toRadians(Check.doubleValue(latitude_deg.getText().trim()));

		// yToNorthAngle_CW_deg
		float v_yToNorthAngle_CW_rad;
		if (!Check.isDouble(yToNorthAngle_CW_deg.getText().trim()))
		{
			MessageDialog.print(this, "yToNorthAngle_CW_deg must be a double value ");
			return;
		}
		v_yToNorthAngle_CW_rad = (float) Math.toRadians(Check.doubleValue(yToNorthAngle_CW_deg.getText().trim()));
		if ((Check.doubleValue(yToNorthAngle_CW_deg.getText().trim()) < -180) || (Check.doubleValue(yToNorthAngle_CW_deg.getText().trim())) > 180)
		{
			MessageDialog.print(this, "yToNorthAngle_CW_deg must be between 180 and -180 degrees");
			return;
		}

		int pvRotationMode;
		pvRotationMode = pvComboBox.getSelectedIndex();
		
		// Check the value
		float v_percentageOrFixedAngleValue;
		if (!Check.isDouble(percentageOrFixedAngleValue.getText().trim()))
		{
			MessageDialog.print(this, "percentageOrFixedAngleValue must be a double");
			return;
		}
		v_percentageOrFixedAngleValue = (float) Check.doubleValue(percentageOrFixedAngleValue.getText().trim());

		// Clearness
		float v_clearness;
		if (!Check.isDouble(clearness.getText().trim()))
		{
			MessageDialog.print(this, "clearness must be a double");
			return;
		}
		v_clearness = (float) Check.doubleValue(clearness.getText().trim());
		
		// Computes and traces data
		computeAngleAdvanced(v_day, v_latitude_rad, v_yToNorthAngle_CW_rad, v_clearness);
	}
	

	/** 
	 * Computes the PV angle and trace results 
	 */
	private void computeAngle(int day, float latitude_rad, float yToNorthAngle_CW_rad, int pvRotationMode, float percentageOrFixedAngleValue, float clearness)
	{
		float angle;
		Sun sun = new Sun();
		// A single turtle is built per call and reused for every radiation computation in the loop
		// below.
		Turtle turtle = new Turtle(2, true); // Compute in cache
		
		Point2f lsk;
		XYSeriesCollection seriesCollection = new XYSeriesCollection();
		// With no panels, the method returns before setValues, so the viewer keeps whatever curve
		// it showed before.
		if (pvList.size() == 0) return;
		XYSeries series = new XYSeries("Angle tracker 1");
		// Hours before lsk.x or after lsk.y are plotted as angle 0 below, so these two bounds
		// decide where the nonzero part of the curve lies.
		lsk = Sun.sunriseSunsetHours(latitude_rad, day);
		// Samples run every 0.1 h from 0 to 24, about 241 points. The hour is accumulated in
		// float, so its values carry rounding.
		for (float i = 0f; i <= 24f; i += 0.1)
		{
			// sun.position fills sun.direction for this hour. aroundZ then rotates that same
			// vector in place, because Matrix3f.transform overwrites its argument, by minus the
			// orientation angle. Every case below reads the rotated vector.
			sun.position(latitude_rad, day, i);
			aroundZ(sun.direction, -yToNorthAngle_CW_rad);
	
			angle = 0;
			if ((i<lsk.x) || (i > lsk.y))
			{
				// Sun below the horizon: zero angle
				series.add(i, angle);
			}
			else
			{
				// The case numbers match the combo item order, from 0 for Tracking sun direction
				// to 7 for Crop interception.
				switch (pvRotationMode)
				{
					case 0 : 	// Tracking sun direction
						angle = pvList.get(0).trackingDirectBeam(sun.direction);
					break;
		
					case 1 : 	// Tracking sun direction / backTracking
						angle = pvList.get(0).trackingDirectBeamWithBackTracking(sun.direction);
					break;
		
					case 2 : 	// Minimize sun direction
						angle = pvList.get(0).minimizeDirectBeam(sun.direction);
					break;
		
					case 3 :	// Fixed angle
						// The fixed value is plotted exactly as typed, with no radian conversion.
						angle = percentageOrFixedAngleValue;
					break;
		
					case 4 :	// Percentage of interception
					{
						// Radiation is computed over a 0.2 h window centred on the current hour,
						// with a 0.1 step and year 2005. A typed value of 30 reaches the panel as
						// 0.3. If ir.global is 0, the angle stays 0.
						IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i-0.1f), new Time(2005, day, i+0.1f), 0.1f , turtle);
						if (ir.global != 0)
						{
							angle = pvList.get(0).getAngleAccordingInstructions(
																					ir, 
																					percentageOrFixedAngleValue*0.01f, 
																					sun.direction, 
																					yToNorthAngle_CW_rad);
						}
					}
					break;
		
					case 5 :	// Percentage of interception with back-tracking
					{
						// The same radiation window as case 4, but the panel's backtracking
						// variant chooses the angle.
						IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i-0.1f), new Time(2005, day, i+0.1f), 0.1f , turtle);
						if (ir.global != 0)
						{
							angle = pvList.get(0).getAngleAccordingInstructionsBacktracking(
																							ir, 
																							percentageOrFixedAngleValue*0.01f, 
																							sun.direction, 
																							yToNorthAngle_CW_rad);
						}
		
					}
					break;
		
					case 6 :	// Better choice
					{
						IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i-0.1f), new Time(2005, day, i+0.1f), 0.1f , turtle);
						if (ir.global != 0)
						{
							// This mode uses the radiation and orientation only. The typed
							// percentage is ignored.
							angle = pvList.get(0).getBetterChoiceInTurtle(ir, yToNorthAngle_CW_rad);
						}
					}
					break;
		
					case 7 :	// Crop interception
					{
						IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i-0.1f), new Time(2005, day, i+0.1f), 0.1f , turtle);
						if (ir.global != 0)
						{
							// This is the same call, with the same arguments, as case 5, so modes
							// 5 and 7 give the same curve.
							angle = pvList.get(0).getAngleAccordingInstructionsBacktracking(
																							ir, 
																							percentageOrFixedAngleValue*0.01f, 
																							sun.direction, 
																							yToNorthAngle_CW_rad);
						}
					}
					break;
		
					default :
						// Reached only for a mode outside 0 to 7, which can come from trackerData
						// in the advanced variant. It falls back to plain sun tracking.
						angle = pvList.get(0).trackingDirectBeam(sun.direction);
					break;
				}
				// Adds the computed angle
				series.add(i, angle);
			}
		}
		// setValues receives a single series, labelled with the axis titles, and revalidate
		// refreshes this panel's layout.
		seriesCollection.addSeries(series);
		curveViewer.setValues(seriesCollection, "Tracker", "hour", "angle");
		revalidate();
	}

	/** 
	 * Computes the PV angle and trace results  in ADVANCED MODE
	 */
	private void computeAngleAdvanced(int day, float latitude_rad, float yToNorthAngle_CW_rad, float clearness)
	{
		int pvRotationMode;
		float angle;
		float percentageOrFixedAngleValue;
		Sun sun = new Sun();
		Turtle turtle = new Turtle(2, true); // Compute in cache
		
		Point2f lsk;
		XYSeriesCollection seriesCollection = new XYSeriesCollection();
		if (pvList.size() == 0) return;
		XYSeries series = new XYSeries("Angle tracker 1");
		lsk = Sun.sunriseSunsetHours(latitude_rad, day);
		for (float i = 0f; i <= 24f; i += 0.1)
		{
			// Reset for each sample, so an hour that no stored range covers falls back to mode 0
			// (sun tracking) with value 0.
			pvRotationMode = 0;
			percentageOrFixedAngleValue = 0; 
			
			// The last mode whose hour range contains i wins
			for (int j = 0; j < trackerData.listMode.size(); j++)
			{
				// Both bounds are inclusive. For example, with ranges 0–12 in mode 3 and 12–24 in
				// mode 0, hour 12 matches both and gets mode 0 because it comes later in the list.
				if ((i>=trackerData.listMode.get(j).h1) && (i<= trackerData.listMode.get(j).h2))
				{
					pvRotationMode = trackerData.listMode.get(j).mode;
					percentageOrFixedAngleValue = trackerData.listMode.get(j).angleOrPercent;
				}
			}
			
			sun.position(latitude_rad, day, i);
			aroundZ(sun.direction, -yToNorthAngle_CW_rad);
		

			angle = 0;
			if ((i<lsk.x) || (i > lsk.y))
			{
				// Sun below the horizon: zero angle
				series.add(i, angle);
			}
			else
			{
				// The same case handling as computeAngle, with the mode and value chosen for this
				// hour instead of taken from the form.
				switch (pvRotationMode)
				{
					case 0 : 	// Tracking sun direction
						angle = pvList.get(0).trackingDirectBeam(sun.direction);
					break;
		
					case 1 : 	// Tracking sun direction / backTracking
						angle = pvList.get(0).trackingDirectBeamWithBackTracking(sun.direction);
					break;
		
					case 2 : 	// Minimize sun direction
						angle = pvList.get(0).minimizeDirectBeam(sun.direction);
					break;
		
					case 3 :	// Fixed angle
						angle = percentageOrFixedAngleValue;
					break;
		
					case 4 :	// Percentage of interception
					{
						IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i-0.1f), new Time(2005, day, i+0.1f), 0.1f , turtle);
						if (ir.global != 0)
						{
							angle = pvList.get(0).getAngleAccordingInstructions(
																					ir, 
																					percentageOrFixedAngleValue*0.01f, 
																					sun.direction, 
																					yToNorthAngle_CW_rad);
						}
					}
					break;
		
					case 5 :	// Percentage of interception with back-tracking
					{
						IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i-0.1f), new Time(2005, day, i+0.1f), 0.1f , turtle);
						if (ir.global != 0)
						{
							angle = pvList.get(0).getAngleAccordingInstructionsBacktracking(
																							ir, 
																							percentageOrFixedAngleValue*0.01f, 
																							sun.direction, 
																							yToNorthAngle_CW_rad);
						}
		
					}
					break;
		
					case 6 :	// Better choice
					{
						IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i-0.1f), new Time(2005, day, i+0.1f), 0.1f , turtle);
						if (ir.global != 0)
						{
							angle = pvList.get(0).getBetterChoiceInTurtle(ir, yToNorthAngle_CW_rad);
						}
					}
					break;
		
					case 7 :	// Crop interception
					{
						IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i-0.1f), new Time(2005, day, i+0.1f), 0.1f , turtle);
						if (ir.global != 0)
						{
							angle = pvList.get(0).getAngleAccordingInstructionsBacktracking(
																							ir, 
																							percentageOrFixedAngleValue*0.01f, 
																							sun.direction, 
																							yToNorthAngle_CW_rad);
						}
					}
					break;
		
					default :
						angle = pvList.get(0).trackingDirectBeam(sun.direction);
					break;
				}
				// Adds the computed angle
				series.add(i, angle);
			}
		}
		seriesCollection.addSeries(series);
		curveViewer.setValues(seriesCollection, "Tracker", "hour", "angle");
		revalidate();
	}
	
	/////////////////////////////
	// 3D transformation methods
	/**
	 * Rotation about the axis Z.
	 * @param tuple Point to transform
	 * @param angle_rad double Rotation angle in radian.
     */
	public Tuple3f aroundZ(Tuple3f tuple, double angle_rad)
	{
		// The tuple passed in is modified and returned, not copied. rotZ builds the rotation about
		// the Z axis, so a positive angle turns X toward Y.
		Matrix3f mat = new Matrix3f();
		mat.setIdentity();
		mat.rotZ((float)angle_rad);
		mat.transform(tuple);
		return(tuple);
	}
	
	/**
	 * Updates TrackerData
	 */
	public void getTrackerData()
	{
		// In advanced mode, trackerData is changed only through the dialog. If Define was never
		// pressed, the dialog is null and nothing is written.
		if  (advancedRotationMode.isSelected())
		{
			if (advancedRotationDialog != null)
			{
				advancedRotationDialog.checkAndValidate();
			}
		}
		else
		{
			// trackerData is cleared before validation, so a non-numeric rotation value leaves it
			// empty with no message.
			trackerData.clear();
			float v_percentageOrFixedAngleValue;
			if (!Check.isDouble(percentageOrFixedAngleValue.getText().trim()))
			{
				return;
			}
			v_percentageOrFixedAngleValue = (float) Check.doubleValue(percentageOrFixedAngleValue.getText().trim());
			// Stores one mode spanning hours 0 to 24, with the combo index and the unscaled value.
			// This gives the same curve in advanced mode as the simple settings.
			trackerData.addMode(0, 24, pvComboBox.getSelectedIndex(), v_percentageOrFixedAngleValue);
			
		}
	}
}
