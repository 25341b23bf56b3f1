/*
 * Collects the settings of a sun-radiation export in a modal dialog, writes them into an
 * ArchimedSunRExport and runs that export as a background task. The constructors store the export
 * and, when the parent is an ExportDialog, route the export's progress to that dialog's progress
 * window; init then builds the form and blocks on the modal display. Pressing Ok calls
 * initializeExport, which validates the text fields and copies the options into the export. It
 * then queues a Task whose worker runs the export and whose EDT step reports success or shows the
 * error. When both export times are set, a polar sun-path chart drawn by sunPathImage sits above
 * the form.
 */
package jeeb.workspace.sunrapp.gui.command;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.archimed1.util.Time;
import jeeb.lib.util.AmapDialog;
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
import jeeb.workspace.sunrapp.kernel.SunRAppExtensionManager;
import jeeb.lib.archimed1.light.Sun;
import jeeb.workspace.sunrapp.util.ImageView;

public class ArchimedSunRExportDialog extends AmapDialog implements ActionListener {
//*****************************************************************************************************
// Fields
//*****************************************************************************************************

  private ArchimedSunRExport export;

  /**
   * Parent dialog, set only when the JDialog constructor receives an ExportDialog; null otherwise.
   */
  private ExportDialog exportDialog;

  /**
   * Taken from the parent ExportDialog and installed as the export's exportReporter before init,
   * so the background run reports into that window.
   */
  private ExportProgressDialog progressDialog;

  // incident Radiation
  private JTextField            yToNorthAngle_CW_deg;
  /**
   * Shows the export's latitude in degrees when the form is built; initializeExport converts the
   * edited value back to radians into export.latitude_rad.
   */
  private JTextField            latitude_deg;
  private JTextField            time1;
  private JTextField            time2;
  private ColumnPanel           incidentRadiationPanel;
  /**
   * Offers 6, 16, 46, 136 or 406 directions; initializeExport hands the selected index (0 to 4),
   * not the displayed count, to setMainParams.
   */
  private JComboBox<String>           turtleScale;

  // output scene
  private JCheckBox             upperHitOption;
  private ColumnPanel           outputScenePanel;
  private JTextField            numberOfPixels;
  private JCheckBox             toricity;

  // report file options
  private ColumnPanel           reportFilePanel;

  // Panels & buttons
  private ImageView             view;
  private JPanel                graph;
  private JPanel                option;
  private JButton               ok;
  private JButton               cancel;
  /**
   * Passed without trimming to setOutputOptions as the report directory.
   */
  private JTextField            directory ;
  private JCheckBox             soilReport ;
  private JCheckBox             sensorReport ;
  private JCheckBox             animateScene;

//*****************************************************************************************************
// Constructors
//*****************************************************************************************************

  public ArchimedSunRExportDialog(JFrame frame, ArchimedSunRExport export) {
    super(frame);
    init(export);
  }

  public ArchimedSunRExportDialog(JDialog frame, ArchimedSunRExport archimedExport) {
    super(frame);

    StatusDispatcher.print(Translator.swap("Archimed2ExportDialog.preparingArchimed2Configuration") + "...");

    // Only an ExportDialog parent supplies a progress dialog; any other JDialog leaves
    // exportDialog and progressDialog null and the export's reporter untouched.
    if (frame instanceof ExportDialog) {
      exportDialog = (ExportDialog) frame;
      progressDialog = exportDialog.getProgressDialog();
      // Done before init, because init shows the modal dialog from which the export can be
      // started.
      archimedExport.exportReporter = this.progressDialog;
    }

    init(archimedExport);
  }

  /**
   * Stores the export before createUI, which reads its latitude and times. Because setModal(true)
   * precedes setVisible(true), the calling constructor blocks until the dialog is disposed after
   * Ok or otherwise closed.
   */
  private void init(ArchimedSunRExport export) {
    this.export = export;
    setTitle(ArchimedSunRExport.NAME);
    createUI();
    setModal(true);
    pack();
    setVisible(true);
  }

//*****************************************************************************************************
// UI configuration
//*****************************************************************************************************

  private void createUI() {
    setLayout(new BorderLayout());

    int position_check_button = 400;

    // incidentRadiationPanel
    incidentRadiationPanel = new ColumnPanel("Incident Radiation");
    
    
    
    LinePanel l1 = new LinePanel();
    l1.add(new JWidthLabel("Latitude (Degrees) : ",190));
    latitude_deg = new JTextField(10);
    // Radians are shown as float degrees, so a stored 0.7854 appears as about 45.0.
    latitude_deg.setText(String.valueOf((float) Math.toDegrees(export.latitude_rad)));
    latitude_deg.addActionListener(this);
    l1.add(latitude_deg);
    l1.addStrut0();
    incidentRadiationPanel.add(l1);

    LinePanel l2 = new LinePanel();
    l2.add(new JWidthLabel("yToNorthAngle_CW_deg",190));
    yToNorthAngle_CW_deg = new JTextField(10);
    yToNorthAngle_CW_deg.setText("10.3");
    yToNorthAngle_CW_deg.addActionListener(this);
    l2.add(yToNorthAngle_CW_deg);
    l2.addStrut0();
    incidentRadiationPanel.add(l2);

    LinePanel l3 = new LinePanel();
    l3.add(new JWidthLabel("Number of directions in Turtle : ",190));
    turtleScale = new JComboBox<String>();
    turtleScale.addItem("6");
    turtleScale.addItem("16");
    turtleScale.addItem("46");
    turtleScale.addItem("136");
    turtleScale.addItem("406");

    // Index 2 preselects the 46-direction entry.
    turtleScale.setSelectedIndex(2);
    l3.add(turtleScale);
    l3.addStrut0();
    incidentRadiationPanel.add(l3);

    // outputScene
    outputScenePanel = new ColumnPanel("Scene options : ");
    
    LinePanel l4 = new LinePanel();
    l4.add(new JWidthLabel("Number of pixels :",190));
    numberOfPixels = new JTextField("1000000");
    numberOfPixels.addActionListener(this);
    l4.add(numberOfPixels);
    l4.addStrut0();
    outputScenePanel.add(l4);

    LinePanel l5 = new LinePanel();
    l5.add(new JWidthLabel("Upper Hit Option :",190));
    l5.addGlue();
    upperHitOption = new JCheckBox();
    upperHitOption.setSelected(true);
    l5.add(upperHitOption);
    l5.addStrut0();
    outputScenePanel.add(l5);

    LinePanel l6 = new LinePanel();
    l6.add(new JWidthLabel("Toricity : ",190));
    l6.addGlue();
    toricity = new JCheckBox();
    toricity.setSelected(true);
    l6.add(toricity);
    l6.addStrut0();
    outputScenePanel.add(l6);

    LinePanel l6bis = new LinePanel();
    l6bis.add(new JWidthLabel("Animate scene? ",190));
    l6bis.addGlue();
    animateScene = new JCheckBox();
    l6bis.add(animateScene);
    l6bis.addStrut0();
    outputScenePanel.add(l6bis);

    
    // reportFiles
    reportFilePanel = new ColumnPanel("Report");
    LinePanel l7 = new LinePanel();
    l7.add(new JWidthLabel("Directory : ",190));
    directory = new JTextField("C:/TESTS/archimedExport1");
    l7.add(directory);
    l7.addStrut0();
    reportFilePanel.add(l7);
    
   LinePanel l8 = new LinePanel();
    l8.add(new JWidthLabel("Soil report : ",190));
    l8.addGlue();
    soilReport = new JCheckBox();
    soilReport.setSelected(false);
    l8.add(soilReport);
    l8.addStrut0();
    reportFilePanel.add(l8);
    
    LinePanel l9 = new LinePanel();
    l9.add(new JWidthLabel("Sensor report : ",190));
    l9.addGlue();
    sensorReport = new JCheckBox();
    sensorReport.setSelected(false);
    l9.add(sensorReport);
    l9.addStrut0();
    reportFilePanel.add(l9);

    // optionPanel
    option = new JPanel();
    ok = new JButton("Ok");
    ok.addActionListener(this);
    cancel = new JButton("Cancel");
    cancel.addActionListener(this);
    option.add(ok);
    option.add(cancel);

    // edit panel
    ColumnPanel edit = new ColumnPanel();
    edit.add(incidentRadiationPanel);
    edit.add(outputScenePanel);
    edit.add(reportFilePanel);
    edit.add(option);

    // create a view
    graph = new JPanel();

    // create graph
    if (export.timeStart != null && export.timeStop != null) {
      view = sunPathImage(export.timeStart, export.timeStop, (float) Math.toDegrees(export.latitude_rad));
      graph.add(view);
    }

    // Form goes to the south and chart to the north of the BorderLayout.
    add(edit, BorderLayout.SOUTH);
    add(graph, BorderLayout.NORTH);

  }

//*****************************************************************************************************
// ActionEvent Management (click on button OK, and so on)
//*****************************************************************************************************

  /*
   * (non-Javadoc)
   * 
   * @see
   * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
   * )
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource().equals(ok)) {
      // Without both times the export has no period, so Ok returns silently and leaves the dialog
      // open.
      if (export.timeStart == null || export.timeStop == null)
        return;

      // A failed check has already shown its own message; the dialog stays open so the field can
      // be corrected.
      if (!initializeExport())
        return;

      Task<Object, Void> task = new Task<Object, Void>(SunRAppExtensionManager.getName(export)) {
        /*
         * (non-Javadoc)
         * 
         * @see jeeb.lib.util.task.Task#doInWorker()
         */
        protected Object doInWorker() throws InterruptedException {
          // Runs off the EDT. The meteoFile flag chooses between execute and executeMeteoFile, and
          // a non-zero return code is turned into an exception. Any Throwable is logged and
          // returned as the task result instead of thrown, so doInEDTafterWorker can detect it
          // through get().
          try {

            int rc = 0;
            if(!ArchimedSunRExportDialog.this.export.meteoFile)
              rc = ArchimedSunRExportDialog.this.export.execute();
            else
              rc = ArchimedSunRExportDialog.this.export.executeMeteoFile();
            
            if (rc != 0)
              throw new Exception("Export returned an error return code");
          } catch (Throwable t) {
            Log.println(Log.ERROR, "ExportDialog.launchExportTask ()", "Error during Export (doInWorker)", t);
            return t;
          }
          return ArchimedSunRExportDialog.this.export;
        }//doInWorker

        /*
         * (non-Javadoc)
         * 
         * @see jeeb.lib.util.task.Task#doInEDTafterWorker()
         */
        protected void doInEDTafterWorker() {
          try {
            // A Throwable result from the worker is rethrown here so the catch below logs it and
            // shows the error dialog; otherwise the result is the export itself.
            if (get() instanceof Throwable)
              throw (Throwable) get();
            File exportFile = ArchimedSunRExportDialog.this.export.getExportFile();
            if (exportFile == null) {
              System.out.println("Export was completed");
            } else {
              System.out.println("Export was completed" + " in: " + ArchimedSunRExportDialog.this.export.getExportFile());
            }
            ConsoleArea.getConsoleText();
            ConsoleArea.dispose();
            StatusDispatcher.print(SunRAppExtensionManager.getName(ArchimedSunRExportDialog.this.export) + " " + Translator.swap("ExportDialog.wasCompleted"));
          } catch (Throwable t) {
            Log.println(Log.ERROR, "ExportDialog.launchExportTask ()", "Error during Export (doInEDTafterWorker)", t);
            System.out.println(Translator.swap("ExportDialog.anErrorOccuredDuringExport"));
            MessageDialog.print(this, Translator.swap("ExportDialog.anErrorOccuredDuringExport"), t);
          }
        }// doInEDTafterWorker
      };
      task.setIndeterminate();
      // The dialog is disposed right after the task is queued, so it closes before the export
      // finishes and the outcome is reported only by doInEDTafterWorker.
      TaskManager.getInstance().add(task);

      // Export is launched, we destroy the dialog
      dispose();
    } // if ok

    if (e.getSource().equals(time1))// is not used
    {
      Time v_time1 = null, v_time2 = null;
      try {
        v_time1 = new Time(time1.getText().trim());
        v_time2 = new Time(time2.getText().trim());
      } catch (Exception e1) {
        MessageDialog.print(this, "time1 format is YYYY/jjj/hh.mm");
        return;
      }
      
      if (v_time1 != null && v_time2 != null) {
        float v_latitude = Float.valueOf(latitude_deg.getText());
        graph.remove(view);
        view = sunPathImage(v_time1, v_time2, v_latitude);
        graph.add(view);
        graph.updateUI();
      } // if v_time1!=null
    } // if time1

    if (e.getSource().equals(time2))// is not used
    {
      Time v_time2 = null, v_time1 = null;
      try {
        v_time1 = new Time(time1.getText().trim());
        v_time2 = new Time(time2.getText().trim());
      } catch (Exception e1) {
        MessageDialog.print(this, "time2 format is YYYY/jjj/hh.mm");
        return;
      }//try
      if (v_time2 != null && v_time1 != null) {
        float v_latitude = Float.valueOf(latitude_deg.getText());
        graph.remove(view);
        view = sunPathImage(v_time1, v_time2, v_latitude);
        graph.add(view);
        graph.updateUI();
      } // if v_time2!=null
    } // if time2

    // Cancel goes through the AmapDialog escape handling and writes nothing into the export.
    if (e.getSource().equals(cancel)) {
      escapePressed();
    }
  }

//*****************************************************************************************************
// sun path image management
//*****************************************************************************************************

  public static ImageView sunPathImage(int doy, float latitudeDeg) {
    // Draws a 400 by 400 polar sky chart for one day of year at the given latitude: the zenith at
    // the centre, the horizon as a circle of radius 170, six zenith rings and six diameters. The
    // sun is sampled every half hour from 0h to 23.5h (48 samples); only samples flagged by
    // Sun.position are printed and drawn.
    float latitudeRad = (float) Math.toRadians(latitudeDeg);

    int nbPixels = 400;
    int border = 30;
    // center = 200 and radius = 170, leaving a 30-pixel border for the N, S, E and W letters.
    float center = nbPixels / 2;
    float radius = center - border;

    // create the image
    BufferedImage bimg = new BufferedImage(nbPixels, nbPixels, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = bimg.createGraphics();

    // background
    g.setColor(new Color(0, 0, 0));
    g.fillRect(0, 0, nbPixels, nbPixels);

    // Ciel hemi-spherique
    g.setColor(new Color(150, 220, 255));
    g.fillOval((int) (center - radius), (int) (center - radius), (int) (2 * radius), (int) (2 * radius));

    g.setColor(new Color(220, 240, 255));
    // Rings are 170 / 6 ≈ 28.3 pixels apart, so with the linear zenith scale used below ring i
    // marks a zenith angle of 15·i degrees.
    float rad = radius / 6;
    for (int i = 1; i <= 6; i++) {
      g.drawOval((int) (center - rad * i), (int) (center - rad * i), (int) (2 * rad * i), (int) (2 * rad * i));
    }
    for (int i = 1; i <= 6; i++) {
      // Diameters every 30 degrees; i = 3 draws the horizontal axis and i = 6 the vertical one.
      double azimuth = i * (Math.PI / 6);
      double x = radius * Math.sin(azimuth);
      double y = radius * Math.cos(azimuth);
      g.drawLine((int) (center - x), (int) (center - y), (int) (center + x), (int) (center + y));
    }

    // Use Upper case letters
    g.drawString("N",(int) center, border / 2);
    g.drawString("S",(int) center, nbPixels - border / 2);
    g.drawString("E",nbPixels - border / 2, center);
    g.drawString("W",border / 2, center);

    // create a sun
    Sun sun = new Sun();

    // plot the sun positions for each half hour of the day
    int sunRadius = nbPixels / 100;
    System.out.println("--------\tSun position\t--------");
    System.out.println("hour\televationAngle\tazimuthAngle");

    for (float h = 0; h < 24; h += 0.5) {
      // Sun.position fills elevation, azimuth and zenith on the shared Sun object, so each
      // iteration must read those fields before the next call overwrites them.
      boolean vis = sun.position(latitudeRad, doy, h);

      // debug
      if (vis) {
        int hour = (int) h;
        int minutes = (int) (60 * (h - hour));
        System.out.println(hour + "h" + minutes + "m\t" + (float) Math.toDegrees(sun.elevation) + "\t" + (float) Math.toDegrees(sun.azimuth));
      }

      // distance from the center proportional to the zenith angle
      double z = radius * sun.zenith / (Math.PI / 2);
      // Negating the sine puts positive azimuths on the left half of the image, where W is
      // labelled.
      double x = -Math.sin(sun.azimuth) * z;
      double y = Math.cos(sun.azimuth) * z;
      x += center;
      y += center;

      // sun
      if (vis) {
        g.setColor(new Color(255, 225, 100));
        // The image row axis points down, so y is flipped. In the example, row = 400 - (285 + 4) -
        // 1 = 110, above the centre at 200, on the side labelled N.
        g.fillOval((int) (x - sunRadius), (int) (nbPixels - (y + sunRadius) - 1), 2 * sunRadius, 2 * sunRadius);

        // Only whole hours get a text label, drawn at the marker's corner.
        if (h % 1 == 0) {
          g.setColor(new Color(0, 0, 0));
          g.drawString(String.valueOf((int) h) + "h", (int) (x - sunRadius), (int) (nbPixels - (y + sunRadius) - 1));
        }
      }
    } // for h

    // Name combines latitude and day, e.g. 45.0_172.bmp for latitude 45 and day 172.
    String fileName = latitudeDeg + "_" + doy + ".bmp";
    return new ImageView(bimg, fileName);
  }

  public static ImageView sunPathImage(Time time1, Time time2, float latitudeDeg) {
    // Same chart for a period. If both times fall on the same day, only hours from time1.hour up
    // to but excluding time2.hour are plotted; otherwise both days are plotted over 0 to 24, the
    // first in yellow and the second in orange, and days in between are not drawn. Minutes of
    // either time are ignored.
    int doy1 = time1.doy, doy2 = time2.doy, h1 = 0, h2 = 24;
    if (doy1 == doy2) {
      h1 = time1.hour;
      h2 = time2.hour;
    }

    float latitudeRad = (float) Math.toRadians(latitudeDeg);

    int nbPixels = 400;
    int border = 30;
    float center = nbPixels / 2;
    float radius = center - border;

    // create the image
    BufferedImage bimg = new BufferedImage(nbPixels, nbPixels, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = bimg.createGraphics();

    // background
    g.setColor(new Color(0, 0, 0));
    g.fillRect(0, 0, nbPixels, nbPixels);

    // Ciel hemi-spherique
    g.setColor(new Color(150, 220, 255));
    g.fillOval((int) (center - radius), (int) (center - radius), (int) (2 * radius), (int) (2 * radius));

    g.setColor(new Color(220, 240, 255));
    float rad = radius / 6;
    for (int i = 1; i <= 6; i++) {
      g.drawOval((int) (center - rad * i), (int) (center - rad * i), (int) (2 * rad * i), (int) (2 * rad * i));
    }
    for (int i = 1; i <= 6; i++) {
      double azimuth = i * (Math.PI / 6);
      double x = radius * Math.sin(azimuth);
      double y = radius * Math.cos(azimuth);
      g.drawLine((int) (center - x), (int) (center - y), (int) (center + x), (int) (center + y));
    }

    // Use Upper case letters
    g.drawString("N",(int) center, border / 2);
    g.drawString("S",(int) center, nbPixels - border / 2);
    g.drawString("E",nbPixels - border / 2, center);
    g.drawString("W",border / 2, center);

    // create a sun
    Sun sun = new Sun();

    // plot the sun positions for each half hour of the day
    int sunRadius = nbPixels / 100;
    System.out.println("--------\tSun position\t--------");
    System.out.println("hour\televationAngle\tazimuthAngle");

    // Same-day example: hours 8 and 12 give samples 8, 8.5 … 11.5, eight in all; if h1 is not
    // below h2 no sun is drawn.
    for (float h = h1; h < h2; h += 0.5) {
      boolean vis = sun.position(latitudeRad, doy1, h);

      // debug
      if (vis) {
        int hour = (int) h;
        int minutes = (int) (60 * (h - hour));
        System.out.println(hour + "h" + minutes + "m\t" + (float) Math.toDegrees(sun.elevation) + "\t" + (float) Math.toDegrees(sun.azimuth));
      }

      // distance from the center proportional to the zenith angle
      double z = radius * sun.zenith / (Math.PI / 2);
      double x = -Math.sin(sun.azimuth) * z;
      double y = Math.cos(sun.azimuth) * z;
      x += center;
      y += center;

      // sun
      if (vis) {
        g.setColor(new Color(255, 225, 100));
        g.fillOval((int) (x - sunRadius), (int) (nbPixels - (y + sunRadius) - 1), 2 * sunRadius, 2 * sunRadius);

        if (h % 1 == 0) {
          g.setColor(new Color(0, 0, 0));
          g.drawString(String.valueOf((int) h) + "h", (int) (x - sunRadius), (int) (nbPixels - (y + sunRadius) - 1));
        }
      }
    } // for h
    
    // Reached only for distinct days, where h1 and h2 are still 0 and 24 because they are narrowed
    // only when the days match.
    if (doy2 != doy1) {
      for (float h = h1; h < h2; h += 0.5) {
        boolean vis = sun.position(latitudeRad, doy2, h);
  
        // debug
        if (vis) {
          int hour = (int) h;
          int minutes = (int) (60 * (h - hour));
          System.out.println(hour + "h" + minutes + "m\t" + (float) Math.toDegrees(sun.elevation) + "\t" + (float) Math.toDegrees(sun.azimuth));
        }
  
        // distance from the center proportional to the zenith angle
        double z = radius * sun.zenith / (Math.PI / 2);
        double x = -Math.sin(sun.azimuth) * z;
        double y = Math.cos(sun.azimuth) * z;
        x += center;
        y += center;
  
        // sun
        if (vis) {
          g.setColor(new Color(255, 102, 0));
          g.fillOval((int) (x - sunRadius), (int) (nbPixels - (y + sunRadius) - 1), 2 * sunRadius, 2 * sunRadius);
  
          if (h % 1 == 0) {
            g.setColor(new Color(0, 0, 0));
            g.drawString(String.valueOf((int) h) + "h", (int) (x - sunRadius), (int) (nbPixels - (y + sunRadius) - 1));
          }
        }
      } // for h
    }
     
    // Name holds only the latitude, e.g. 45.0.bmp.
    String fileName = latitudeDeg + ".bmp";
    return new ImageView(bimg, fileName);
  }

//*****************************************************************************************************
// Process consisting to initialize the export
//*****************************************************************************************************

  /** Returns false (after a message) when a field is not valid. */
  private boolean initializeExport() {

    // Every check returns before any write, so a rejected form leaves the export untouched; only
    // after all checks pass are latitude_rad, setMainParams and setOutputOptions applied.
    boolean v_toricity          = true;
    // The central flag has no control on the form and is always sent as false.
    boolean v_central           = false;
    boolean v_animate = animateScene.isSelected();
    
    v_toricity = toricity.isSelected();
    boolean v_upperHitOption = upperHitOption.isSelected();
    
   if(!Check.isDouble(yToNorthAngle_CW_deg.getText().trim())){
  	  MessageDialog.print(ArchimedSunRExportDialog.this, "yToNorthAngle_CW_deg must be a double value ");
      return false;
  	}

    // Converted to radians here, while the range below is checked in degrees: 190 is rejected,
    // while -180 and 180 pass.
    double v_yToNorthAngle_CW_rad = Math.toRadians(Check.doubleValue(yToNorthAngle_CW_deg.getText().trim()));
    
    if(Check.doubleValue(yToNorthAngle_CW_deg.getText().trim())<-180 || Check.doubleValue(yToNorthAngle_CW_deg.getText().trim())>180 ){
      MessageDialog.print(ArchimedSunRExportDialog.this, "yToNorthAngle_CW_deg must be between 180 and -180 degrees");
    return false;
    } 
  
    // Latitude is accepted from -90 to 90 inclusive.
    if(Check.doubleValue(latitude_deg.getText().trim())<-90 || Check.doubleValue(latitude_deg.getText().trim())>90 ){
	      MessageDialog.print(ArchimedSunRExportDialog.this, "Latitude must be between -90 and 90 degrees");
	    return false;
	    }

  	if(!Check.isDouble(numberOfPixels.getText().trim())){
  	  MessageDialog.print(ArchimedSunRExportDialog.this, "numberOfPixels must be a int value");
      return false;
  	}

  	int v_numberOfPixels = Check.intValue(numberOfPixels.getText().trim());
  	
  	if(!Check.isInt(String.valueOf(turtleScale.getSelectedIndex()))){
  		MessageDialog.print(ArchimedSunRExportDialog.this, "Turtle scale must be an integer value ");
        return false;
  	}
     
    int v_turtleScale = 0;
    	
    // The selected index, 0 to 4, is what reaches setMainParams; with the default selection it is
    // 2.
    v_turtleScale = Integer.valueOf(turtleScale.getSelectedIndex());

    export.latitude_rad = (float) Math.toRadians(Check.doubleValue(latitude_deg.getText().trim()));

    String v_directory = directory.getText();
    boolean v_soilReport = soilReport.isSelected();
    boolean v_sensorReport = sensorReport.isSelected();

    // Arguments are positional and must stay in this order: pixels, toricity, central, north angle
    // in radians, turtle index, upper-hit option, animate.
    export.setMainParams(v_numberOfPixels, v_toricity, v_central, v_yToNorthAngle_CW_rad, v_turtleScale, v_upperHitOption,v_animate);
    export.setOutputOptions(v_sensorReport, v_soilReport, v_directory);
    return true;

  }//initializeExport
}//ArchimedSunRExportDialog
