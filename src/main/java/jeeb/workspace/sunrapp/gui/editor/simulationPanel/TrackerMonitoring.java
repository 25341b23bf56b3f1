/*
 * A Swing panel that plots a tracker panel's rotation angle through one day, using the first panel
 * in pvList. Editing any parameter field, pressing Enter in it, or leaving it revalidates every
 * field and redraws the curve. In simple mode getData feeds computeAngle, which applies the combo
 * box's mode to every hour. In advanced mode traceAdvancedMode feeds computeAngleAdvanced, which
 * picks a mode for each hour from the shared trackerData. getTrackerData writes the simple-mode
 * choice back into that same trackerData, so the panel and the AdvancedRotationDialog both act on
 * one object.
 */
package jeeb.workspace.sunrapp.gui.editor.simulationPanel;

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
 * TODO the view and the model is not separated
 */
public class TrackerMonitoring extends JPanel implements ActionListener, FocusListener
{
    /**
     * When ticked, the curve uses the per-hour modes held in trackerData instead of the combo box.
     * actionPerformed, focusLost and getTrackerData all branch on this state.
     */
    private JCheckBox advancedRotationMode;

    /**
     * The selected index is used directly as the rotation mode number. Item order must match
     * switch cases 0 to 7 in both compute methods and the mode stored by getTrackerData, so
     * reordering or inserting items changes which computation runs.
     */
    private JComboBox<String> pvComboBox;
    /**
     * Pressing it opens the dialog and also ticks advancedRotationMode.
     */
    private JButton advancedRotation;
    private JScrollPane trackerScrollPanel;

    /**
     * Receives the series built by computeAngle or computeAngleAdvanced, which replaces whatever
     * it showed before.
     */
    private CurveViewer curveViewer;

    /**
     * Parsed as an integer day number and passed to Sun; defaults to 180.
     */
    private JTextField day;
    /**
     * Entered in degrees and converted to radians before any computation.
     */
    private JTextField latitude_deg;
    /**
     * Clockwise angle in degrees; getData and traceAdvancedMode reject values outside [-180, 180].
     */
    private JTextField yToNorthAngle_CW_deg;
    private JTextField clearness;

    /**
     * Only element 0 is ever used for angles. An empty list makes both compute methods return
     * without drawing.
     */
    private ArrayList<Panel> pvList;
    
    /**
     * Its meaning depends on the mode: mode 3 plots it as a fixed angle, while modes 4, 5 and 7
     * read it as a percentage and scale it by 0.01.
     */
    private JTextField percentageOrFixedAngleValue;

    /**
     * Shared with the dialog. Simple mode overwrites it in getTrackerData, and
     * computeAngleAdvanced reads its listMode.
     */
    private TrackerData trackerData;

    /**
     * Stays null until Define is pressed, which is why getTrackerData tests it before use.
     */
    private AdvancedRotationDialog advancedRotationDialog;
    
    /**
     * Stores the panel list and tracker data, then builds the widgets. Nothing is plotted until
     * the first action or focus-loss event.
     */
    public TrackerMonitoring(MainFrame guiEngine, ArrayList<Panel> pvList, TrackerData trackerData)
    {
        this.trackerData = trackerData;
        this.pvList = pvList;

        createOptionsUI();
    }

    /**
     * The chart sits in the centre with the parameter column to its east, and the options go in a
     * scroll pane to the south. Each text field gets both an action and a focus listener, so
     * pressing Enter and tabbing away both trigger a redraw.
     */
    private void createOptionsUI()
    {
        setLayout(new BorderLayout());
        JPanel trackerOptions = new JPanel();
        trackerOptions.setLayout(new BorderLayout());

        curveViewer = new CurveViewer();

        final JPanel graphiViewer = new JPanel();
        graphiViewer.setLayout(new BorderLayout());
        ColumnPanel jpan2 = new ColumnPanel("Angle viewer");

        graphiViewer.add(curveViewer, BorderLayout.CENTER);
        LinePanel l0 = new LinePanel();
        l0.add(new JWidthLabel("Day : ", 150));
        day = new JTextField("180");
        l0.add(day);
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

        ColumnPanel jpan = new ColumnPanel("Options");

        pvComboBox = new JComboBox<String>();
        pvComboBox.addItem("Tracking sun direction");
        pvComboBox.addItem("Tracking sun direction/backtracking");
        pvComboBox.addItem("Minimize sun direction");
        pvComboBox.addItem("Fixed Angle");
        pvComboBox.addItem("Percentage of interception");
        pvComboBox.addItem("Percentage of interception with backTracking");
        pvComboBox.addItem("Better choice");
        pvComboBox.addItem("Crop interception");

        // Selecting index 0 before registering the listener keeps this initial selection from
        // firing a plot.
        pvComboBox.setSelectedIndex(0);
        pvComboBox.addActionListener(this);

        LinePanel l3 = new LinePanel();
        l3.add(pvComboBox);
        jpan.add(l3);

        LinePanel l4 = new LinePanel();
        l4.add(new JWidthLabel("Rate interception / fixed angle (deg) : ", 150));
        percentageOrFixedAngleValue = new JTextField("0");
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
        advancedRotation = new JButton("Define");
        l5.add(advancedRotation);
        advancedRotation.addActionListener(this);
        l5.addGlue();
        jpan.add(l5);

        trackerOptions.add(jpan, BorderLayout.NORTH);

        trackerScrollPanel = new JScrollPane(trackerOptions);
        trackerScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        add(graphiViewer, BorderLayout.CENTER);
        add(trackerScrollPanel, BorderLayout.SOUTH);
    }

    /**
     * Handles events from the button, the checkbox, the combo box and the text fields. Unticking
     * the checkbox matches no branch, so the last curve stays until another edit.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource().equals(advancedRotation))
        {
            // setSelected called from code fires no ActionEvent, so ticking here does not plot by
            // itself.
            advancedRotationMode.setSelected(true);
            advancedRotationDialog = new AdvancedRotationDialog(this, trackerData);
        }

        if((e.getSource().equals(advancedRotationMode)) && (advancedRotationMode.isSelected()))
        {
            traceAdvancedMode();
        }

        // A change of mode or parameter is plotted with whichever mode is active, so advanced mode
        // ignores the combo selection for the curve.
        if((e.getSource().equals(pvComboBox)) || (e.getSource().equals(day)) || (e.getSource().equals(latitude_deg)) || (e.getSource().equals(yToNorthAngle_CW_deg)) || (e.getSource().equals(clearness)) || (e.getSource().equals(percentageOrFixedAngleValue)))
        {
            if(advancedRotationMode.isSelected())
            {
                traceAdvancedMode();
            } else
            {
                getData();
            }
        }
    }

    public void focusGained(FocusEvent e)
    { }

    /**
     * Handles the same sources as actionPerformed except the combo box, which takes no focus
     * listener.
     */
    public void focusLost(FocusEvent e)
    {
        if((e.getSource().equals(day)) || (e.getSource().equals(latitude_deg)) || (e.getSource().equals(yToNorthAngle_CW_deg)) || (e.getSource().equals(clearness)) || (e.getSource().equals(percentageOrFixedAngleValue)))
        {
            if(advancedRotationMode.isSelected())
            {
                traceAdvancedMode();
            } else
            {
                getData();
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first bad one with a message, leaving the
     * previous curve on screen. Example: latitude "43.7" becomes about 0.763 rad.
     */
    private void getData()
    {
        if(!Check.isInt(day.getText().trim()))
        {
            MessageDialog.print(this, "day must be an integer");
            return;
        }

        int v_day = Check.intValue(day.getText().trim());

        if(!Check.isDouble(latitude_deg.getText().trim()))
        {
            MessageDialog.print(this, "latitude_deg must be an integer");
            return;
        }

        float v_latitude_rad = (float)Math.toRadians(Check.doubleValue(latitude_deg.getText().trim()));

        if(!Check.isDouble(yToNorthAngle_CW_deg.getText().trim()))
        {
            MessageDialog.print(this, "yToNorthAngle_CW_deg must be a double value ");
            return;
        }

        float v_yToNorthAngle_CW_rad = (float)Math.toRadians(Check.doubleValue(yToNorthAngle_CW_deg.getText().trim()));

        // The range test uses the parsed degrees, so 190 is rejected while -180 and 180 are
        // accepted.
        if(Check.doubleValue(yToNorthAngle_CW_deg.getText().trim()) < -180 || Check.doubleValue(yToNorthAngle_CW_deg.getText().trim()) > 180)
        {
            MessageDialog.print(this, "yToNorthAngle_CW_deg must be between 180 and -180 degrees");
            return;
        }

        int pvRotationMode = pvComboBox.getSelectedIndex();
        
        if(!Check.isDouble(percentageOrFixedAngleValue.getText().trim()))
        {
            MessageDialog.print(this, "percentageOrFixedAngleValue must be a double");
            return;
        }

        // No range check is made here; the compute methods decide what the value means for the
        // chosen mode.
        float v_percentageOrFixedAngleValue = (float)Check.doubleValue(percentageOrFixedAngleValue.getText().trim());
        
        if(!Check.isDouble(clearness.getText().trim()))
        {
            MessageDialog.print(this, "clearness must be a double");
            return;
        }

        float v_clearness = (float)Check.doubleValue(clearness.getText().trim());
        
        computeAngle(v_day, v_latitude_rad, v_yToNorthAngle_CW_rad, pvRotationMode, v_percentageOrFixedAngleValue, v_clearness);
    }

    /**
     * Runs the same validation as getData. The combo index and percentage are still checked, so a
     * bad entry there blocks the advanced plot too, but the plotted modes and values come from
     * trackerData.
     */
    public void traceAdvancedMode()
    {
        if(!Check.isInt(day.getText().trim()))
        {
            MessageDialog.print(this, "day must be an integer");
            return;
        }

        int v_day = Check.intValue(day.getText().trim());

        if(!Check.isDouble(latitude_deg.getText().trim()))
        {
            MessageDialog.print(this, "latitude_deg must be an integer");
            return;
        }

        float v_latitude_rad = (float)Math.toRadians(Check.doubleValue(latitude_deg.getText().trim()));
        
        if(!Check.isDouble(yToNorthAngle_CW_deg.getText().trim()))
        {
            MessageDialog.print(this, "yToNorthAngle_CW_deg must be a double value ");
            return;
        }

        float v_yToNorthAngle_CW_rad = (float)Math.toRadians(Check.doubleValue(yToNorthAngle_CW_deg.getText().trim()));

        if(Check.doubleValue(yToNorthAngle_CW_deg.getText().trim()) < -180 || Check.doubleValue(yToNorthAngle_CW_deg.getText().trim()) > 180)
        {
            MessageDialog.print(this, "yToNorthAngle_CW_deg must be between 180 and -180 degrees");
            return;
        }

        int pvRotationMode = pvComboBox.getSelectedIndex();
        
        if(!Check.isDouble(percentageOrFixedAngleValue.getText().trim()))
        {
            MessageDialog.print(this, "percentageOrFixedAngleValue must be a double");
            return;
        }

        float v_percentageOrFixedAngleValue = (float)Check.doubleValue(percentageOrFixedAngleValue.getText().trim());
        
        if(!Check.isDouble(clearness.getText().trim()))
        {
            MessageDialog.print(this, "clearness must be a double");
            return;
        }

        float v_clearness = (float)Check.doubleValue(clearness.getText().trim());
        
        computeAngleAdvanced(v_day, v_latitude_rad, v_yToNorthAngle_CW_rad, v_clearness);
    }

    /**
     * Samples the day every tenth of an hour from 0 to 24 and adds one point for each hour i. Each
     * point is the angle that the selected mode returns for the first panel.
     */
    private void computeAngle(int day, float latitude_rad, float yToNorthAngle_CW_rad, int pvRotationMode, float percentageOrFixedAngleValue, float clearness)
    {
        float angle;
        Sun sun = new Sun();
        // One Turtle is built per call and reused for every hour that needs radiation.
        Turtle turtle = new Turtle(2, true);

        XYSeriesCollection xySeries1 = new XYSeriesCollection();

        // Returning here leaves the chart showing its previous series.
        if(pvList.size() == 0)
            return;

        XYSeries series1 = new XYSeries("Angle tracker 1");

        // p.x is the sunrise hour and p.y the sunset hour; outside them the sun is not used.
        Point2f p = Sun.sunriseSunsetHours(latitude_rad, day);

        for(float i = 0; i <= 24; i += 0.1)
        {
            sun.position(latitude_rad, day, i);
            // Rotates sun.direction in place about Z by minus the north angle. For example, with
            // 10.3 degrees entered the vector turns 10.3 degrees in the opposite sense.
            aroundZ(sun.direction, -yToNorthAngle_CW_rad);

            angle = 0f;
            // Hours before sunrise or after sunset are plotted as angle 0.
            if((i < p.x) || (i > p.y))
            {
                series1.add(i, angle);
                continue;
            }
            switch(pvRotationMode)
            {
                case 0:
                    angle = pvList.get(0).trackingDirectBeam(sun.direction);
                    break;
                case 1:
                    angle = pvList.get(0).trackingDirectBeamWithBackTracking(sun.direction);
                    break;
                case 2:
                    angle = pvList.get(0).minimizeDirectBeam(sun.direction);
                    break;
                case 3:
                    angle = percentageOrFixedAngleValue;
                    break;
                case 4:
                    // Radiation is integrated over a window of i minus 0.1 to i plus 0.1 hour in
                    // steps of 0.1. When global is zero, break leaves the angle at 0.
                    IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i - 0.1f), new Time(2005, day, i + 0.1f), 0.1f, turtle);
                    if(ir.global == 0)
                        break;
                    // The field holds a percentage, so 65 becomes 0.65.
                    angle = pvList.get(0).getAngleAccordingInstructions(ir, percentageOrFixedAngleValue * 0.01f, sun.direction, yToNorthAngle_CW_rad);
                    break;
                case 5:
                    IncidentRadiation ir2 = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i - 0.1f), new Time(2005, day, i + 0.1f), 0.1f, turtle);
                    if(ir2.global == 0)
                        break;
                    angle = pvList.get(0).getAngleAccordingInstructionsBacktracking(ir2, percentageOrFixedAngleValue * 0.01f, sun.direction, yToNorthAngle_CW_rad);
                    break;
                case 6:
                    IncidentRadiation ir3 = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i - 0.1f), new Time(2005, day, i + 0.1f), 0.1f, turtle);
                    if(ir3.global == 0)
                        break;

                    angle = pvList.get(0).getBetterChoiceInTurtle(ir3, yToNorthAngle_CW_rad);
                    break;
                case 7:
                    IncidentRadiation ir4 = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i - 0.1f), new Time(2005, day, i + 0.1f), 0.1f, turtle);
                    if(ir4.global == 0)
                        break;
                    angle = pvList.get(0).getAngleAccordingInstructionsBacktracking(ir4, percentageOrFixedAngleValue * 0.01f, sun.direction, yToNorthAngle_CW_rad);
                    break;
                // No combo index reaches this case, but it covers any other mode number.
                default:
                    angle = pvList.get(0).trackingDirectBeam(sun.direction);
            }
            series1.add(i, angle);
        }

        xySeries1.addSeries(series1);

        // The chart's title is "Tracker" and its axes are hour and angle.
        curveViewer.setValues(xySeries1, "Tracker", "hour", "angle");

        revalidate();
    }

    /**
     * Uses the same loop as computeAngle, but the mode and value are looked up for each hour from
     * trackerData.listMode instead of the combo box.
     */
    private void computeAngleAdvanced(int day, float latitude_rad, float yToNorthAngle_CW_rad, float clearness)
    {
        float angle;
        Sun sun = new Sun();
        Turtle turtle = new Turtle(2, true);

        XYSeriesCollection xySeries1 = new XYSeriesCollection();

        if(pvList.size() == 0)
            return;

        XYSeries series1 = new XYSeries("Angle tracker 1");

        Point2f p = Sun.sunriseSunsetHours(latitude_rad, day);

        for(float i = 0; i <= 24; i += 0.1)
        {
            // If no range covers hour i, these defaults give mode 0 with value 0.
            int pvRotationMode = 0;
            float percentageOrFixedAngleValue = 0;

            // The last mode whose hour range contains i wins
            for(int j = 0;j < trackerData.listMode.size();j++)
            {
                // Both bounds are inclusive. Example: with ranges 0–12 in mode 1 and 12–24 in mode
                // 3, hour 12 matches both and gets mode 3.
                if((i >= trackerData.listMode.get(j).h1) && (i <= trackerData.listMode.get(j).h2))
                {
                    pvRotationMode = trackerData.listMode.get(j).mode;
                    percentageOrFixedAngleValue = trackerData.listMode.get(j).angleOrPercent;
                }
            }

            sun.position(latitude_rad, day, i);
            aroundZ(sun.direction, -yToNorthAngle_CW_rad);

            angle = 0f;
            if((i < p.x) || (i > p.y))
            {
                series1.add(i, angle);
                continue;
            }
            switch(pvRotationMode)
            {
                case 0:
                    angle = pvList.get(0).trackingDirectBeam(sun.direction);
                    break;
                case 1:
                    angle = pvList.get(0).trackingDirectBeamWithBackTracking(sun.direction);
                    break;
                case 2:
                    angle = pvList.get(0).minimizeDirectBeam(sun.direction);
                    break;
                case 3:
                    angle = percentageOrFixedAngleValue;
                    break;
                case 4:
                    IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i - 0.1f), new Time(2005, day, i + 0.1f), 0.1f, turtle);
                    if(ir.global == 0)
                        break;
                    angle = pvList.get(0).getAngleAccordingInstructions(ir, percentageOrFixedAngleValue * 0.01f, sun.direction, yToNorthAngle_CW_rad);
                    break;
                case 5:
                    IncidentRadiation ir2 = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i - 0.1f), new Time(2005, day, i + 0.1f), 0.1f, turtle);
                    if(ir2.global == 0)
                        break;
                    angle = pvList.get(0).getAngleAccordingInstructionsBacktracking(ir2, percentageOrFixedAngleValue * 0.01f, sun.direction, yToNorthAngle_CW_rad);
                    break;
                case 6:
                    IncidentRadiation ir3 = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i - 0.1f), new Time(2005, day, i + 0.1f), 0.1f, turtle);
                    if(ir3.global == 0)
                        break;

                    angle = pvList.get(0).getBetterChoiceInTurtle(ir3, yToNorthAngle_CW_rad);
                    break;
                case 7:
                    IncidentRadiation ir4 = IncidentRadiationFactory.createTurtleAndDirect(latitude_rad, clearness, new Time(2005, day, i - 0.1f), new Time(2005, day, i + 0.1f), 0.1f, turtle);
                    if(ir4.global == 0)
                        break;
                    angle = pvList.get(0).getAngleAccordingInstructionsBacktracking(ir4, percentageOrFixedAngleValue * 0.01f, sun.direction, yToNorthAngle_CW_rad);
                    break;
                // Mode numbers in trackerData outside 0 to 7 fall back to direct-beam tracking.
                default:
                    angle = pvList.get(0).trackingDirectBeam(sun.direction);
            }
            series1.add(i, angle);
        }

        xySeries1.addSeries(series1);

        curveViewer.setValues(xySeries1, "Tracker", "hour", "angle");

        revalidate();
    }

    /**
     * Rotates the given tuple in place about Z and returns that same object, so the caller's
     * vector changes. Example: (0,1,0) rotated by +90 degrees becomes (-1,0,0).
     */
    public Tuple3f aroundZ(Tuple3f tuple, double angle_rad)
    {
        Matrix3f mat = new Matrix3f();
        mat.setIdentity();

        mat.rotZ((float)angle_rad);
        mat.transform(tuple);

        return tuple;
    }

    /**
     * Writes the current UI choice into trackerData and returns nothing.
     */
    public void getTrackerData()
    {
        if(advancedRotationMode.isSelected())
        {
            // In advanced mode the dialog, when one was opened, is responsible for filling trackerData.
            if(advancedRotationDialog != null)
            {
                // Validating the dialog is left to it; if the dialog was never opened, trackerData
                // is left unchanged.
                advancedRotationDialog.checkAndValidate();
            }
        } else
        {
            // Clearing comes before validation, so an unparsable value leaves trackerData empty.
            trackerData.clear();

            if(!Check.isDouble(percentageOrFixedAngleValue.getText().trim()))
            {
                return;
            }
    
            float v_percentageOrFixedAngleValue = (float)Check.doubleValue(percentageOrFixedAngleValue.getText().trim());
            // A single mode covers the whole day, 0 to 24 hours, so an advanced plot of this data
            // matches the simple plot.
            trackerData.addMode(0f, 24f, pvComboBox.getSelectedIndex(), v_percentageOrFixedAngleValue);
        }
    }
}
