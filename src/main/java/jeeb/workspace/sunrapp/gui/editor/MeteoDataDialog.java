/*
 * A Swing panel that collects meteo input settings in one of three modes, chosen in a combo box,
 * and passes the selected mode's validated values to a shared ExportData. Choosing a mode swaps
 * which sub-panel sits in the BorderLayout centre, and three booleans record which one is
 * currently added. In file mode, the Load file button runs a MeteoParserSunR, copies its time
 * bounds and step into the fields and enables them. Leaving the step field then runs a background
 * task that resamples the parsed records over daylight hours into meteoFile. The owner calls
 * automaticSet to read the current mode's fields and push them into ExportData.
 */
package jeeb.workspace.sunrapp.gui.editor;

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
import java.util.SortedSet;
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
 * Acts as its own listener: actionPerformed handles the Load file button and the mode combo box,
 * and focusLost handles the file-mode time and step fields.
 */
public class MeteoDataDialog extends JPanel implements ActionListener, FocusListener {

    private JButton loadFile;
    private JTextField time1_file;
    /**
     * Earliest time found by the parser, set on each file load; focusLost resets the start field
     * to it when the typed start is earlier. The time fields stay disabled until a load succeeds,
     * so they cannot take focus while this is still null.
     */
    private Time timeStartMin;
    /**
     * Latest time found by the parser; focusLost resets the stop field to it when the typed stop
     * is later.
     */
    private Time timeStopMax;
    /**
     * General step reported by the parser, shown in the step field after loading.
     */
    private float timeStepToInterpolate;
    private JTextField time2_file;
    private JTextField timeStep_meteoFile;
    private JTextField clearnessIndexDefaultValue;
    /**
     * Created anew by loadData on each load; interpolateMeteoValues reads its records through
     * getMeteo.
     */
    private MeteoParserSunR meteoParser;
    private JTextField latitude_deg_file;
    private JComboBox<String> meteoModel;
    private JPanel meteoGeneratorPanel;
    private JPanel meteoFilePanel;
    private JPanel fieldMesurmentsPanel;
    private JTextField latitude_deg_generator;
    private JTextField clearness_generator;
    private JTextField time1_generator;
    private JTextField time2_generator;
    private JTextField timeStep_generator;
    
    /**
     * These flags record which sub-panel is currently added to Center, so the load methods remove
     * only a panel that is present and add a panel at most once.
     */
    private boolean generatorBoolVisible;
	private boolean meteoFileDataBoolVisible;
	private boolean fieldMesurementsBoolVisible;

    /**
     * Resampled records from the last successful interpolation. It is null until one succeeds and
     * is cleared on each file load; automaticSet uses file export only when it is non-null.
     */
    private ArrayList<MeteoDataSunR> meteoFile;
    /**
     * Receives the settings through setGeneratorData or setMeteoFileData; the caller supplies it.
     */
    private ExportData meteoData;

    public MeteoDataDialog ( final MainFrame mainFrame, ExportData meteoData ) {
    	super();
    	
    	this.meteoData = meteoData;
    	// Builds all three sub-panels first, because the load methods below add and remove those
    	// panel objects.
    	createUI();
    	
    	// All three flags start false, so the first loadMeteoGeneratorPanel call removes nothing
    	// and adds the generator panel.
    	this.fieldMesurementsBoolVisible = false;
    	this.meteoFileDataBoolVisible = false;
    	this.generatorBoolVisible = false;

    	loadMeteoGeneratorPanel();
    }

    private void createUI() {
        setLayout( new BorderLayout() );

        // Item order matters: indices 0, 1 and 2 are what the switches in actionPerformed and
        // automaticSet match on.
        meteoModel = new JComboBox<String>();
        meteoModel.addItem( "Generator" );
        meteoModel.addItem( "Meteo File" );
        meteoModel.addItem( "Field mesurements" );
        meteoModel.setSelectedIndex( 0 );
        // The listener is attached after setSelectedIndex, so selecting the initial item fires no
        // mode change during construction.
        meteoModel.addActionListener( this );
        add( meteoModel, "North" );
        
        createMeteoGeneratorUI();
        createMeteoDataFileUI();
        createMeteoFieldMesurments();
        
    }
    
/// ############################################# Load Panel #################################################    
    private void loadMeteoGeneratorPanel() {
    	// Removes whichever other sub-panel is present, then adds the generator panel to Center if
    	// it is not already there.
    	if ( this.fieldMesurementsBoolVisible ){
			remove( this.fieldMesurmentsPanel );
			this.fieldMesurementsBoolVisible = false;
		}

    	if ( this.meteoFileDataBoolVisible ){
			remove( this.meteoFilePanel );
			this.meteoFileDataBoolVisible = false;
		}
		
		if ( ! this.generatorBoolVisible ){
	        add( this.meteoGeneratorPanel, "Center" );
			this.generatorBoolVisible = true;
		}
    	// After an add or remove the container must be redrawn and laid out again, or the previous
    	// child stays on screen.
    	repaint();
    	updateUI();
    }

    /**
     * Same swap as the generator case: removes the field and generator panels, then adds the file
     * panel once.
     */
    private void loadMeteoDataFilePanel() {
    	if ( this.fieldMesurementsBoolVisible ){
			remove( this.fieldMesurmentsPanel );
			this.fieldMesurementsBoolVisible = false;
		}
    	
		if ( this.generatorBoolVisible ){
			remove( this.meteoGeneratorPanel );
			this.generatorBoolVisible = false;
		}
		
		if ( ! this.meteoFileDataBoolVisible ){
	        add( this.meteoFilePanel, "Center" );
			this.meteoFileDataBoolVisible = true;
		}
    	repaint();
    	updateUI();
    }
    
    /**
     * Removes the file and generator panels and marks field mode as shown.
     */
    private void loadMeteoFieldPanel() {
    	if ( this.meteoFileDataBoolVisible ){
			remove( this.meteoFilePanel );
			this.meteoFileDataBoolVisible = false;
		}
		
		if ( this.generatorBoolVisible ){
			remove( this.meteoGeneratorPanel );
			this.generatorBoolVisible = false;
		}
		
		if ( ! this.fieldMesurementsBoolVisible ){
			this.fieldMesurementsBoolVisible = true;
		}
    	repaint();
    	updateUI();
    }
/// ############################################# Panels #################################################    
    private void createMeteoFieldMesurments() {
		// A plain BorderLayout panel with no child components.
		this.fieldMesurmentsPanel = new JPanel();
		this.fieldMesurmentsPanel.setLayout( new BorderLayout() );
    	
	}

	private void createMeteoDataFileUI() {
        
        // Builds the file-mode panel as a column of rows. The time, step and clearness fields
        // start disabled, and the Load file handler enables the time and step fields.
        this.meteoFilePanel = new JPanel();
        this.meteoFilePanel.setLayout( new BorderLayout() );
        
        final LinePanel l0 = new LinePanel();
        // States the column order the parser is expected to read from the file.
        l0.add( new JLabel( "Format : year, day, hour, rGh (W.m-2), rDh (W.m-2), T(°C), WindSpeed(m.s-1)" ));
        
        final LinePanel l1 = new LinePanel();
        this.loadFile = new JButton( "Load file" );
        this.loadFile.addActionListener( this );
        l1.add( this.loadFile );
        
        final LinePanel l2 = new LinePanel();
        l2.add(new JWidthLabel( "Latitude (Degrees) : ", 190 ) );
        this.latitude_deg_file = new JTextField( 10 );
        this.latitude_deg_file.setText( "43.7" );
        // actionPerformed reacts only to loadFile and meteoModel, so pressing Enter in this or the
        // other text fields changes nothing.
        this.latitude_deg_file.addActionListener( this );
        l2.add( this.latitude_deg_file );
        l2.addStrut0();
        
        final LinePanel l3 = new LinePanel();
        l3.add(new JWidthLabel( "Time Start : ", 190 ) );
        this.time1_file = new JTextField( 10 );
        // Same year/day-of-year/hour form that the Time string constructor parses elsewhere in
        // this class.
        this.time1_file.setText( "2012/180/0" );
        this.time1_file.addActionListener( this );
        this.time1_file.setEnabled( false );
        // focusLost checks this field against timeStartMin.
        this.time1_file.addFocusListener( this );
        l3.add( this.time1_file );
        
        final LinePanel l4 = new LinePanel();
        l4.add( new JWidthLabel( "Time Stop : ", 190 ) );
        this.time2_file = new JTextField( 10 );
        this.time2_file.setText( "2012/180/24" );
        this.time2_file.addActionListener( this );
        this.time2_file.setEnabled( false );
        this.time2_file.addFocusListener( this );
        l4.add( this.time2_file );
        
        final LinePanel l5 = new LinePanel();
        l5.add(new JWidthLabel( "Time Step ", 190 ) );
        this.timeStep_meteoFile = new JTextField( 10 );
        this.timeStep_meteoFile.setText( "0.5" );
        this.timeStep_meteoFile.setEnabled( false );
        this.timeStep_meteoFile.addActionListener( this );
        // focusLost on this field validates the step and launches interpolation.
        this.timeStep_meteoFile.addFocusListener( this );
        l5.add( this.timeStep_meteoFile );
        
        final LinePanel l7 = new LinePanel();
        l7.add( new JWidthLabel( "Default clearness ", 190 ) );
        this.clearnessIndexDefaultValue = new JTextField( 10 );
        this.clearnessIndexDefaultValue.setText( "0.65" );
        this.clearnessIndexDefaultValue.addActionListener( this );
        // No code in this class enables this field, so initializeMeteoFileExport reads its 0.65
        // text unless it is changed some other way.
        this.clearnessIndexDefaultValue.setEnabled( false );
        l7.add( this.clearnessIndexDefaultValue );
        
        
        ColumnPanel timeSelection = new ColumnPanel();
        timeSelection.add(l0);
        timeSelection.add(l1);
        timeSelection.add(l2);
        timeSelection.add(l3);
        timeSelection.add(l4);
        timeSelection.add(l5);
        timeSelection.add(l7);
        
        this.meteoFilePanel.add(timeSelection, "North" );
		
	}

	private void createMeteoGeneratorUI() {
        // Generator fields are editable from the start and are read only by
        // initializeGeneratorExport.
        this.meteoGeneratorPanel = new JPanel();
        this.meteoGeneratorPanel.setLayout( new BorderLayout() );

        final ColumnPanel incidentRadiationPanel = new ColumnPanel( "Incident Radiation" );

        final LinePanel l5 = new LinePanel();
        l5.add(new JWidthLabel( "Latitude (Degrees) : ", 190 ) );
        this.latitude_deg_generator = new JTextField( 10 );
        this.latitude_deg_generator.setText( "43.7" );
        this.latitude_deg_generator.addActionListener( this );
        l5.add( this.latitude_deg_generator );
        l5.addStrut0();
        incidentRadiationPanel.add( l5 );
        
        final LinePanel l51 = new LinePanel();
        // The clearness label text comes from the Translator key rather than a literal.
        l51.add(new JWidthLabel( Translator.swap( "MeteoDataDialog.clearness" ) + " : ", 190 ) );
        this.clearness_generator = new JTextField( 10 );
        this.clearness_generator.setText( "0.65" );
        this.clearness_generator.addActionListener( this );
        l51.add( this.clearness_generator );
        l51.addStrut0();
        incidentRadiationPanel.add( l51 );

        final LinePanel l52 = new LinePanel();
        l52.add(new JWidthLabel( "Time Start : ", 190 ) );
        this.time1_generator = new JTextField( 10 );
        this.time1_generator.setText( "2012/180/0" );
        this.time1_generator.addActionListener( this );
        l52.add( this.time1_generator );
        l52.addStrut0();
        incidentRadiationPanel.add( l52 );

        final LinePanel l53 = new LinePanel();
        l53.add( new JWidthLabel( "Time Stop : ", 190 ) );
        this.time2_generator = new JTextField( 10 );
        this.time2_generator.setText( "2012/180/24" );
        this.time2_generator.addActionListener( this );
        l53.add( this.time2_generator );
        l53.addStrut0();
        incidentRadiationPanel.add( l53 );

        final LinePanel l54 = new LinePanel();
        l54.add( new JWidthLabel( "Time Step : ", 190 ) );
        this.timeStep_generator = new JTextField( 10 );
        this.timeStep_generator.setText( "0.5" );
        l54.add( this.timeStep_generator );
        l54.addStrut0();
        incidentRadiationPanel.add( l54 );

        this.meteoGeneratorPanel.add(incidentRadiationPanel, "North" );
		
	}
/// ############################################# UI functions #################################################
	@Override
    public void actionPerformed( final ActionEvent e ) {
        // Load file: loadData asks for a file, parses it and computes its bounds. The steps below
        // then run in order, so an exception stops at the failing step and shows one message.
        // Fields set before the failure keep their new values.
        if ( e.getSource().equals( this.loadFile ) ) {
            try {
				loadData();
				// Clears the previous resampling, so file export needs a new interpolation on this
				// file first.
				this.meteoFile = null;
				
				this.timeStartMin = this.meteoParser.getTimeStartMin();
				// Written back as year/doy/hourDecimal, for example 2012/180/5.5.
				this.time1_file.setText( this.timeStartMin.year + "/" + this.timeStartMin.doy+ "/" + this.timeStartMin.hourDecimal);
				this.time1_file.setEnabled( true );

				this.timeStopMax = this.meteoParser.getTimeStopMax();
				this.time2_file.setText(  this.timeStopMax.year + "/" + this.timeStopMax.doy + "/" + this.timeStopMax.hourDecimal);
				this.time2_file.setEnabled( true );

				// The parser's step goes into the step field; the interpolation that uses it runs
				// only when focus leaves that field.
				this.timeStepToInterpolate = this.meteoParser.getTimeStepGeneral();
				this.timeStep_meteoFile.setText( this.timeStepToInterpolate + "" );
				this.timeStep_meteoFile.setEnabled( true );
				
			} catch (Exception e1) {
				MessageDialog.print( this , "No valide data");
			}
        }
        // The selected index picks the sub-panel; any unexpected index falls back to the
        // generator.
        if ( e.getSource().equals( this.meteoModel ) ) {
            switch ( this.meteoModel.getSelectedIndex() ) {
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

	private void interpolateData() {
    	// Runs interpolateMeteoValues on a worker thread through the task framework, then reports
    	// on the event thread.
    	final Task< Object , Void > task1 = new Task< Object , Void >( "InterpolateData" ) {
            // Return code of interpolateMeteoValues, where 0 means success; it is read again on
            // the event thread.
            int rc ;

            @Override
            protected Object doInWorker() throws InterruptedException {
            	try {
            		this.rc = 0 ;
                    this.rc = interpolateMeteoValues() ;
                    if ( this.rc != 0 ) {
                        throw new Exception( "Interpolate data wrong returned" ) ;
                    }
                } catch ( final Throwable t ) {
                    Log.println( Log.ERROR , "MeteoDataDialog.interpolateData ()" , "Error during interpolateData (doInWorker)", t ) ;
                    return t ;
                }
                return this.rc ;
            }

            @Override
            protected void doInEDTafterWorker() {
                try {
                    // get() yields what doInWorker returned. A Throwable is rethrown into the
                    // catch below, which logs it and shows an error dialog; otherwise success is
                    // printed and sent to the status bar.
                    if ( get() instanceof Throwable ) {
                        throw ( Throwable )get() ;
                    }
                    if ( this.rc == 0 ) {
                    	System.out.println( "Interpolate has succeeded" );
                    }else {
                    	System.out.println( "Interpolate has failed" );
                    }
                    ConsoleArea.getConsoleText() ;
                    ConsoleArea.dispose() ;

                    StatusDispatcher.print( SunRAppExtensionManager.getName( "" ) + " " + Translator.swap( "MeteoDataDialog.interpolationSucceed" ) ) ;
                } catch ( final Throwable t ) {
                    Log.println( Log.ERROR , "MeteoDataDialog.launchInterpolateDataTask ()" , "Error during Interpolate (doInEDTafterWorker)" , t ) ;
                    System.out.println( Translator.swap( "MeteoDataDialog.anErrorOccuredDuringInterpolate" ) ) ;

                    MessageDialog.print( this , Translator.swap( "MeteoDataDialog.anErrorOccuredDuringInterpolate" ) , t ) ;
                }
            }
        } ;
        // No progress is reported while the work runs, so the progress bar is set to
        // indeterminate.
        task1.setIndeterminate() ;

        // The task manager takes ownership of the task and runs it.
        TaskManager.getInstance().add( task1 ) ;
	}
	
	public void automaticSet() {
        // Public entry that pushes the current mode's values into meteoData. Field mode, index 2,
        // sets nothing.
        switch ( this.meteoModel.getSelectedIndex() ) {
        case 0:
        	initializeGeneratorExport();
            break;
        case 1:
        	// File mode without resampled data falls back to the generator fields.
        	if ( this.meteoFile != null )
        		initializeMeteoFileExport();
        	else 
        		initializeGeneratorExport();
        	break;
        case 2:
            break;
        default:
        	initializeGeneratorExport();
            break;
        }
	}
/// ############################################# Organize function #################################################
	private int interpolateMeteoValues() {
    	
    	// Returns 1 after showing a message when an input is invalid, and 0 after replacing
    	// meteoFile. An early return leaves meteoFile as it was.
    	if ( ! Check.isDouble( this.timeStep_meteoFile.getText().trim() ) ) {
            MessageDialog.print( this , "timeStep must be a double value" );
            return 1;
        }
    	// focusLost has already refused a step of zero or less before this runs.
    	float v_timeStep = ( float ) Check.doubleValue( this.timeStep_meteoFile.getText().trim() );
    	
    	Time timeStart;
    	Time timeStop;
    	float hd1;
    	float hd2;
    	Point2f sunriseSunset;
    	try {
    		// Both times come from the file-mode fields, which focusLost keeps within the parsed
    		// bounds.
    		timeStart = new Time( this.time1_file.getText().trim() );
    		timeStop = new Time( this.time2_file.getText().trim() );
    	} catch ( final Exception e ) {
    		MessageDialog.print( this , Translator.swap( "Archimed1ExportDialog.time2FormatIsYYYY/jjj/hh.mm" ) );
    		return 1;
    	}
    	
        if ( ! Check.isDouble( this.latitude_deg_file.getText().trim() ) ) {
            MessageDialog.print( this , "latitude_deg must be a double value" );
            return 1;
        }

        // Converted to radians for Sun.sunriseSunsetHours.
        final float v_latitude_rad = ( float ) Math.toRadians( Check.doubleValue( this.latitude_deg_file.getText().trim() ) );
        // Source records from the last parse; the nearest-two search below needs at least two of
        // them.
        ArrayList<MeteoDataSunR> dataFile = this.meteoParser.getMeteo();
        ArrayList<MeteoDataSunR> interpolateData = new ArrayList<MeteoDataSunR>(); 
        
        
        // Middle years cover days 0 to 365, the first year begins at the start day and the last
        // year ends at the stop day. For example, 2012/180 to 2013/10 covers 2012 days 180–365 and
        // then 2013 days 0–10.
        for(int year = timeStart.year ; year <= timeStop.year ; year ++){
        	int doy1 = 0;
        	int doy2 = 365;
        	
        	if ( year == timeStart.year ) {
        		doy1 = timeStart.doy;
			}
        	if ( year == timeStop.year ) {
        		doy2 = timeStop.doy;
			}
        	for(int doy = doy1 ; doy <= doy2 ; doy ++){
        		// x is the sunrise hour and y the sunset hour for that day at this latitude.
        		sunriseSunset = Sun.sunriseSunsetHours( v_latitude_rad, doy );
        		
        		// On the first day, sampling starts at the later of the start hour and sunrise;
        		// for example, start 8.0 with sunrise 5.5 gives hd1 = 8.0. Every other day starts
        		// at sunrise.
        		if ( ( year == timeStart.year ) && ( doy == doy1 ) && (timeStart.hourDecimal > sunriseSunset.x) ) {
        			hd1 = timeStart.hourDecimal;
				}else {
					hd1 = sunriseSunset.x; 
				}
        		
        		// On the last day, sampling ends at the earlier of the stop hour and sunset; every
        		// other day ends at sunset.
        		if ( ( year == timeStop.year ) && ( doy == doy2 ) && (timeStop.hourDecimal < sunriseSunset.y) ) {
        			hd2 = timeStop.hourDecimal;
				}else {
					hd2 = sunriseSunset.y; 
				}
        		
        		// The hour loop accumulates a float step. With hd1=5.5, hd2=19.0 and a step of 0.5
        		// it yields 5.5, 6.0 … 19.0, which is 28 samples. focusLost lets only a positive
        		// step through, as a step of zero or less would never advance h.
        		for(float h = hd1 ; h <= hd2 ; h += v_timeStep ){
        			Time currentTime = new Time( year, doy , h);
        			
        			
        			// ### recherche db la plus proche
        			Map<Integer, Float> table = new HashMap<Integer, Float>();
        			// Distance in hours from each record to the sample: |Δyear|·8760 + |Δday·24 +
        			// Δhour|. Against 2012/180/5.5, a record at 2012/180/6.0 scores 0.5 and one at
        			// 2012/179/23.0 scores 6.5.
        			for ( int i = 0 ; i < dataFile.size() ; i ++ ) {
        				float value = (float) ( Math.abs( dataFile.get(i).year - currentTime.year ) * 365 * 24 
        						+ Math.abs( ( dataFile.get(i).day - currentTime.doy ) * 24.0 
        								+ ( dataFile.get(i).hour - currentTime.hourDecimal ) ) );
        				table.put(i, value);
					}
        			
        			SortedSet<Float> keys = new TreeSet<Float>(table.values());
        			
        			List<Map.Entry<Integer, Float>> entries = new ArrayList<Map.Entry<Integer, Float>>(table.entrySet());

        			// Sorts by distance, ascending. The sort is stable, so ties keep the HashMap
        			// iteration order.
        			Collections.sort(entries, new Comparator<Map.Entry<Integer, Float>>() {
        			  public int compare(Map.Entry<Integer, Float> o1, Map.Entry<Integer, Float> o2) {
        			    return o1.getValue().compareTo(o2.getValue());
        			  }
        			});
        			
        			// The two closest records serve as interpolation end points A and B.
        			int indexProxi = entries.get(0).getKey();
        			int indexProxi2 = entries.get(1).getKey();
        			
        			// Only the hour-of-day fields of A and B are used as the time axis.
        			float ta = dataFile.get(indexProxi).hour;
        			float tb = dataFile.get(indexProxi2).hour;
        			
        			// When A and B share the same hour, no sample is produced for this step. This
        			// avoids a division by zero, so the output can hold fewer samples than hour
        			// steps.
        			if ( ( tb - ta ) != 0 ) {
        				float rGhA = dataFile.get(indexProxi).rGh;
        				float rDhA = dataFile.get(indexProxi).rDh;
        				float temperatureA = dataFile.get(indexProxi).temperature;
        				float windSpeedA = dataFile.get(indexProxi).windSpeed;
        				float windDirectionA = dataFile.get(indexProxi).temperature;

        				float rGhB = dataFile.get(indexProxi2).rGh;
        				float rDhB = dataFile.get(indexProxi2).rDh;
        				float temperatureB = dataFile.get(indexProxi2).temperature;
        				float windSpeedB = dataFile.get(indexProxi2).windSpeed;

        				// Linear interpolation: A + (B − A)/(tb − ta)·(h − ta). With ta = 5, tb =
        				// 6, rGhA = 100, rGhB = 200 and h = 5.5, it gives 150. An h outside [ta,
        				// tb] extrapolates.
        				float rGh = ( ( rGhB - rGhA ) / ( tb - ta ) ) * (currentTime.hourDecimal - ta) + rGhA;
        				float rDh = ( ( rDhB - rDhA ) / ( tb - ta ) ) * (currentTime.hourDecimal - ta) + rDhA;
        				float temperature = ( ( temperatureB - temperatureA ) / ( tb - ta ) ) * (currentTime.hourDecimal - ta) + temperatureA;
        				float windSpeed = ( ( windSpeedB - windSpeedA ) / ( tb - ta ) ) * (currentTime.hourDecimal - ta) + windSpeedA;
 
        				// Each sample carries the loop's year, day and hour with the interpolated
        				// global, diffuse, temperature and wind values.
        				interpolateData.add( new MeteoDataSunR( currentTime.year, currentTime.doy, currentTime.hourDecimal, rGh, rDh, temperature, windSpeed ) );
					}
        		}
        	}
        }
        
        // Assigned only after every day has been processed.
        this.meteoFile = interpolateData;
        
        
        return 0;
	}

	private Time convertGMTHourIntoGMTLocal ( Time t1, float longitudeDeg){
		
		// Splits t1's day of year into a month and a day of month, builds a Date from them and
		// prints local and UTC forms to standard output.
		Time legalTime = new Time();
		
		// The leading 0 lets the loop below treat day numbers before the end of the first month as
		// month index 0.
		ArrayList<Integer> monthDays = new ArrayList<Integer>();
		monthDays.add( 0 );
		
		int month = 0;
		// GregorianCalendar months are zero-based, and getActualMaximum gives each month's length
		// for t1's year, so February follows leap years.
		Calendar mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 31
		
		month = 1;
		mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 29 ou 28
		
		month = 2;
		mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 31
		
		month = 3;
		mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 30
		
		month = 4;
		mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 31
		
		month = 5;
		mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 30
		
		month = 6;
		mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 31
		
		month = 7;
		mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 31
		
		month = 8;
		mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 30
		
		month = 9;
		mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 31
		
		month = 10;
		mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 30
		
		month = 11;
		mycal = new GregorianCalendar( t1.year, month, 1 );
		monthDays.add( mycal.getActualMaximum( Calendar.DAY_OF_MONTH ) ); // 31
		
		
		int doyInMonth = t1.doy;
		int monthIndex = 0;
		int sum = 0;
		// Walks the cumulative month lengths while the day number stays at or past the running
		// sum. In 2012, doy 40 gives monthIndex 1 and doyInMonth 9, because 40 − 31 = 9 and then
		// 40 − 60 < 0 stops the loop.
		for( int i = 0 ; i < monthDays.size() ; i ++ ){
			sum += monthDays.get( i );
			if( ( t1.doy - sum ) < 0 )
				break;
			else{
				monthIndex = i;
				doyInMonth = t1.doy - sum;
			}
		}
		
		
		System.out.println("Day : " + doyInMonth );
		System.out.println( "Month : " + monthIndex );
		
		long currentTimePrevious = System.currentTimeMillis();
		
		@SuppressWarnings( "deprecation" )
		Date localTime = new Date( t1.year , monthIndex , doyInMonth , t1.hour , t1.minutes );
		
	    String format = "yyyy/MM/dd HH:mm:ss";
	    SimpleDateFormat sdf = new SimpleDateFormat(format);
	    // Formatting in UTC and reading the text back with the deprecated Date(String), which uses
	    // the default zone, shifts the instant by the zone offset; the two printouts show both
	    // directions.
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    Date gmtTime = new Date(sdf.format(localTime));
		System.out.println("Local:"+localTime.toString()+","+localTime.getTime() +" --> UTC time:"+gmtTime.toString()+","+gmtTime.getTime());
		// Local to GMT
		
	    Date fromGmt = new Date(gmtTime.getTime() + TimeZone.getDefault().getOffset(localTime.getTime()));
	    System.out.println("UTC time:"+gmtTime.toString()+","+gmtTime.getTime() + " --> Local:"+fromGmt.toString()+"-"+fromGmt.getTime());
		//UTC to local
	    
		return legalTime;
	}
	
	/**
	 * Opens a modal chooser that blocks until it is closed, and returns the selected path or null
	 * when no file was chosen.
	 */
	private String selectFile () {
		String path = "" ;
		File file = new File( path ) ;
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setAcceptAllFileFilterUsed( false );
		chooser.showDialog(this, "select meteo tsv file" );
		chooser.setCurrentDirectory( file );
		chooser.setEnabled( false );
		if ( chooser.getSelectedFile() == null ) {
			return null;
		} else {
			return chooser.getSelectedFile().toString();
		}
	}
	/**
	 * Order matters: run parses the file before searchBoundsTime, and actionPerformed reads the
	 * bounds only after both calls.
	 */
	private void loadData (  ) {
		String path ;
		path = selectFile();
		this.meteoParser = new MeteoParserSunR ( path ) ;
		this.meteoParser.run();
		this.meteoParser.searchBoundsTime();
	}

	/**
	 * Nothing to do when focus arrives; all checks happen on focus loss.
	 */
	@Override
	public void focusGained( FocusEvent e ) {
	}

	@Override
	public void focusLost( FocusEvent e ) {
		// Leaving the step field starts a new background interpolation each time, even if the text
		// did not change. This happens only when the text is a positive double.
		if ( e.getSource().equals( this.timeStep_meteoFile ) ) {
			if ( ! Check.isDouble( this.timeStep_meteoFile.getText().trim() ) ) {
	            MessageDialog.print( this , "timeStep must be a double value" );
	            return;
	        }
			if ( Check.doubleValue( this.timeStep_meteoFile.getText().trim() ) <= 0 ) {
	            MessageDialog.print( this , "timeStep must be a positive value" );
	            return;
	        }
	        interpolateData();
		}
		// The start field is compared with timeStartMin by year, then day, then hour. For example,
		// with a minimum of 2012/180/0, typing 2012/179/12 shows a message and resets the text to
		// the minimum. Only this lower bound is checked here.
		if ( e.getSource().equals( this.time1_file ) ) {
			Time v_time1 = null;
	    	try {
	    		v_time1 = new Time( this.time1_file.getText().trim() );
	    		if ( v_time1.year < timeStartMin.year ) {
	    			MessageDialog.print( this , "Time Start has to be bigger than " + this.timeStartMin.year+"/"+this.timeStartMin.doy +"/"+this.timeStartMin.hourDecimal );
	    			this.time1_file.setText( this.timeStartMin.year + "/" + this.timeStartMin.doy+ "/" + this.timeStartMin.hourDecimal);
				}else if( v_time1.year == timeStartMin.year ) {
					if ( v_time1.doy < timeStartMin.doy ) {
						MessageDialog.print( this , "Time Start has to be bigger than " + this.timeStartMin.year+"/"+this.timeStartMin.doy +"/"+this.timeStartMin.hourDecimal );
						this.time1_file.setText( this.timeStartMin.year + "/" + this.timeStartMin.doy+ "/" + this.timeStartMin.hourDecimal);
					}else if ( ( v_time1.doy == timeStartMin.doy ) && ( v_time1.hourDecimal < timeStartMin.hourDecimal ) ) {
						MessageDialog.print( this , "Time Start has to be bigger than " + this.timeStartMin.year+"/"+this.timeStartMin.doy +"/"+this.timeStartMin.hourDecimal );
						this.time1_file.setText( this.timeStartMin.year + "/" + this.timeStartMin.doy+ "/" + this.timeStartMin.hourDecimal);
					}
				}
	    	} catch ( final Exception e1 ) {
	            // Unparsable text shows the expected format and returns focus to the field.
	            MessageDialog.print( this , "time1 format is YYYY/jjj/hh.mm" );
	            this.time1_file.requestFocus();
	            return;
	        }
	    	
		}
		// Mirror of the start check: the stop field is compared with timeStopMax, and a later
		// value is reset to that maximum.
		if ( e.getSource().equals( this.time2_file ) ) {
			Time v_time1 = null;
	    	try {
	    		v_time1 = new Time( this.time2_file.getText().trim() );
	    		if ( v_time1.year > timeStopMax.year ) {
	    			MessageDialog.print( this , "Time stop has to be smaller than " + this.timeStopMax.year+"/"+this.timeStopMax.doy +"/"+this.timeStopMax.hourDecimal );
	    			this.time2_file.setText( this.timeStopMax.year + "/" + this.timeStopMax.doy+ "/" + this.timeStopMax.hourDecimal);
				}else if( v_time1.year == timeStopMax.year ) {
					if ( v_time1.doy > timeStopMax.doy ) {
		    			MessageDialog.print( this , "Time stop has to be smaller than " + this.timeStopMax.year+"/"+this.timeStopMax.doy +"/"+this.timeStopMax.hourDecimal );
		    			this.time2_file.setText( this.timeStopMax.year + "/" + this.timeStopMax.doy+ "/" + this.timeStopMax.hourDecimal);
					}else if(  ( v_time1.doy == timeStopMax.doy  ) && ( v_time1.hourDecimal > timeStopMax.hourDecimal ) ) {
						MessageDialog.print( this , "Time stop has to be smaller than " + this.timeStopMax.year+"/"+this.timeStopMax.doy +"/"+this.timeStopMax.hourDecimal );
		    			this.time2_file.setText( this.timeStopMax.year + "/" + this.timeStopMax.doy+ "/" + this.timeStopMax.hourDecimal);
					}
				}
	    	} catch ( final Exception e1 ) {
	    		MessageDialog.print( this , "time2 format is YYYY/jjj/hh.mm" );
	    		this.time2_file.requestFocus();
	    		return;
	    	}
	    	
		}
	}
/// ############################################# Interface Extension with data#################################################
	private void initializeGeneratorExport() {
		// Checks the generator fields in turn: step, clearness, latitude, start time, stop time.
		// The first failure shows a message and returns without touching meteoData. The step is
		// only checked to be a number.
		float v_timeStep = 0 ;
		float v_clearness = 0 ;
		float v_latitude_rad = 0;
		Time v_time1;
		Time v_time2;
		
		if ( ! Check.isDouble( this.timeStep_generator.getText().trim() ) ){
			MessageDialog.print( this , "timeStep must be a double value" );
			return;
		}
		v_timeStep = ( float ) Check.doubleValue( this.timeStep_generator.getText().trim() );
		
		if ( ! Check.isDouble( this.clearness_generator.getText().trim() ) ){
			MessageDialog.print( this , "clearness must be a double value" );
			return;
		}
		v_clearness = (float) Check.doubleValue( this.clearness_generator.getText().trim() );
		
		if ( ! Check.isDouble( this.latitude_deg_generator.getText().trim() ) ){
			MessageDialog.print( this , "latitude_deg must be a double value" );
			return;
		}
		v_latitude_rad = (float)  Math.toRadians( Check.doubleValue( this.latitude_deg_generator.getText().trim() ) );
		
		// The range check uses the degree value, inclusive of −90 and 90, even though the radian
		// value was computed just before.
		if ( ( Check.doubleValue( this.latitude_deg_generator.getText().trim() ) < -90 )
				|| ( Check.doubleValue( this.latitude_deg_generator.getText().trim() ) > 90 ) ){
			MessageDialog.print( this , "Latitude must be between -90 and 90 degrees" );
			return;
		}
		
		try {
			v_time1 = new Time( this.time1_generator.getText().trim() );
		} catch ( final Exception e ) {
			MessageDialog.print( this , Translator.swap( "Archimed1ExportDialog.time2FormatIsYYYY/jjj/hh.mm" ) );
			return;
		}
		
		try {
			v_time2 = new Time( this.time2_generator.getText().trim() );
		} catch ( final Exception e ) {
			MessageDialog.print( this , Translator.swap( "Archimed1ExportDialog.time2FormatIsYYYY/jjj/hh.mm" ) );
			return;
		}
		
		// Latitude goes in radians; the step is in the same units as typed.
		this.meteoData.setGeneratorData( v_latitude_rad, v_clearness, v_time1, v_time2, v_timeStep );
	}
	
	private void initializeMeteoFileExport() {
		// Same checks as the generator path, but reads the file-mode fields and takes clearness
		// from the default clearness field.
		float v_timeStep = 0 ;
		float v_clearness = 0 ;
		float v_latitude_rad = 0;
		Time v_time1;
		Time v_time2;
		
		if ( ! Check.isDouble( this.timeStep_meteoFile.getText().trim() ) ){
			MessageDialog.print( this , "timeStep must be a double value" );
			return;
		}
		v_timeStep = ( float ) Check.doubleValue( this.timeStep_meteoFile.getText().trim() );
		
		if ( ! Check.isDouble( this.clearnessIndexDefaultValue.getText().trim() ) ){
			MessageDialog.print( this , "clearnessIndexDefaultValue must be a double value" );
			return;
		}
		v_clearness = (float) Check.doubleValue( this.clearnessIndexDefaultValue.getText().trim() );
		
		if ( ! Check.isDouble( this.latitude_deg_file.getText().trim() ) ){
			MessageDialog.print( this , "latitude_deg must be a double value" );
			return;
		}
		v_latitude_rad = (float)  Math.toRadians( Check.doubleValue( this.latitude_deg_file.getText().trim() ) );
		
		if ( ( Check.doubleValue( this.latitude_deg_file.getText().trim() ) < -90 )
				|| ( Check.doubleValue( this.latitude_deg_file.getText().trim() ) > 90 ) ){
			MessageDialog.print( this , "Latitude must be between -90 and 90 degrees" );
			return;
		}
		
		try {
			v_time1 = new Time( this.time1_file.getText().trim() );
		} catch ( final Exception e ) {
			MessageDialog.print( this , Translator.swap( "Archimed1ExportDialog.time2FormatIsYYYY/jjj/hh.mm" ) );
			return;
		}
		
		try {
			v_time2 = new Time( this.time2_file.getText().trim() );
		} catch ( final Exception e ) {
			MessageDialog.print( this , Translator.swap( "Archimed1ExportDialog.time2FormatIsYYYY/jjj/hh.mm" ) );
			return;
		}
		
		// Argument order differs from setGeneratorData: the records come first and latitude comes
		// last. automaticSet calls this only when meteoFile is non-null.
		this.meteoData.setMeteoFileData( this.meteoFile, v_time1, v_time2, v_timeStep, v_latitude_rad );
	}
}
