/*
 * Modal Swing dialog that collects a latitude, a clearness index and a start and end time (year,
 * day of year, hour, minute), checks them, runs an IncidentLight computation and shows its
 * cumulated radiation as text. The fields are filled either from a given IncidentLight or from
 * saved Settings properties. check turns the text into a new IncidentLight, stores the accepted
 * text back into Settings and replaces incLight. Compute must succeed before the sky map and
 * Validate buttons are enabled, and the sky map is drawn from that same incLight. A static main
 * builds a small launcher frame whose Listener opens the dialog and saves the properties once it
 * has been validated.
 */
package jeeb.workspace.archimede.light;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Settings;
import jeeb.workspace.archimede.util.ImageTabbedView;

/**
 * Every constructor ends in init, which shows the dialog modally, so a constructor returns only
 * once the dialog is closed; callers read getLight and isValidDialog afterwards.
 */
public class IncidentLightDialog extends AmapDialog
        implements ActionListener 
{ 

     /**
      * Current light parameters: created empty when no light is passed in, replaced by each
      * successful check, and read by compute, the sky map action and getLight.
      */
     IncidentLight incLight;
    public Float[] globalTurtle;
    final Turtle turtle = new Turtle();
    
    /**
     * Formatter for the two decimal fields; intF below shows whole numbers for the date and time
     * fields. Both take the default locale at the moment the dialog is constructed.
     */
    DecimalFormat df = new DecimalFormat("0.00#");
    DecimalFormat intF = new DecimalFormat("0");

    private JTextArea outputText = new JTextArea();
    private StringBuilder text = new StringBuilder();

    private JFormattedTextField latitude = new JFormattedTextField(df);
    private JFormattedTextField clearness = new JFormattedTextField(df);;
    private JFormattedTextField year1     = new JFormattedTextField(intF);
    private JFormattedTextField doy1      = new JFormattedTextField(intF);
    private JFormattedTextField hour1     = new JFormattedTextField(intF);
    private JFormattedTextField min1      = new JFormattedTextField(intF);
    private JFormattedTextField year2     = new JFormattedTextField(intF);
    private JFormattedTextField doy2      = new JFormattedTextField(intF);
    private JFormattedTextField hour2     = new JFormattedTextField(intF);
    private JFormattedTextField min2      = new JFormattedTextField(intF);
    private JButton skyMap = new JButton("View sky map");
    private JButton compute  = new JButton("Compute");
    private JButton validate;
    private JButton cancel = new JButton("Cancel");
    /**
     * True only after check accepts the inputs and the following run has not thrown; it drives the
     * enabled state of Validate and the sky map button.
     */
    private boolean isValid = false;
    private static final long serialVersionUID = 1L;


    public IncidentLightDialog(JFrame f){
        super(f);
        init();
    }
    public IncidentLightDialog(JDialog d){
        super(d);
        init();
    }
    /**
     * The light is stored before init, so createUI fills the fields from it instead of from
     * Settings.
     */
    public IncidentLightDialog(JFrame f,IncidentLight light){
        super(f);
        this.incLight = light;
        init();
    }
    public IncidentLightDialog(JDialog d,IncidentLight light){
        super(d);
        this.incLight = light;
        init();
    }
    
    /**
     * Build, size, then show. Because setModal(true) comes before setVisible, the setVisible call
     * blocks until the dialog is closed.
     */
    private void init(){
        setTitle("Incident radiation");
        createUI();
        pack();
        setModal(true);
        setVisible(true);
    }
    
    private void createUI(){
        ColumnPanel parameters = new ColumnPanel("Parameters");
        
        Panel p = new Panel();
        p.setLayout(new BorderLayout());
        
        JLabel label = new JLabel("Latitude  [-90\u00ef\u00bf\u00bd to +90\u00ef\u00bf\u00bd]");
        label.setPreferredSize(new Dimension(150,20)); 
        LinePanel lp = new LinePanel();
        lp.add(label);

        latitude.setMaximumSize(new Dimension(50,20));
        latitude.setPreferredSize(new Dimension(50,20));
        lp.add(latitude);
        lp.addGlue();
        parameters.add(lp);
        lp = new LinePanel();
        label = new JLabel("Clearness index [0 to 1]");
        label.setPreferredSize(new Dimension(150,20));
        lp.add(label);
        clearness.setMaximumSize(new Dimension(50,20));
        clearness.setPreferredSize(new Dimension(50,20));
        lp.add(clearness);
        lp.addGlue();

        parameters.add(lp);
        
        ColumnPanel periodPane = new ColumnPanel("Period:");
        lp = new LinePanel();
        lp.add(new JLabel("from  year"));
        Dimension preferredDim = new Dimension(50,20);
        
        year1.setPreferredSize(preferredDim);
        lp.add(year1);
        lp.add(new JLabel("doy"));
        doy1.setPreferredSize(preferredDim);
        lp.add(doy1);
        lp.add(new JLabel("hour"));
        hour1.setPreferredSize(preferredDim);
        lp.add(hour1);
        lp.add(new JLabel("min"));
        min1.setPreferredSize(preferredDim);
        lp.add(min1);
        
        periodPane.add(lp);

        lp = new LinePanel();
        lp.add(new JLabel("... to   year"));
        year2.setPreferredSize(preferredDim);
        lp.add(year2);
        lp.add(new JLabel("doy"));
        doy2.setPreferredSize(preferredDim);
        lp.add(doy2);
        lp.add(new JLabel("hour"));
        hour2.setPreferredSize(preferredDim);
        lp.add(hour2);
        lp.add(new JLabel("min"));
        min2.setPreferredSize(preferredDim);
        lp.add(min2);

        periodPane.add(lp);
        parameters.add(periodPane);
        
        parameters.add(new JSeparator());
        compute.addActionListener(this);
        lp = new LinePanel();
        lp.add(compute);
        parameters.add(lp);
        
        ColumnPanel outputPanel = new ColumnPanel();
        lp = new LinePanel();

        // Disabled until a compute run succeeds, since the sky map needs a computed light.
        skyMap.setEnabled(false);
        skyMap.addActionListener(this);
        lp.add(skyMap);
        lp.addGlue();
        outputPanel.add(lp);
        //-----------Output text area------------------------------
        lp = new LinePanel();
        lp.setPreferredSize(new Dimension(180,100));
        JScrollPane scrollPane = new JScrollPane(outputText);
        lp.add(scrollPane);
        outputText.setEditable(false);
        
        outputPanel.add(lp);
        
        LinePanel controlPanel = new LinePanel();
        controlPanel.addGlue();
        //----------Validate button---------------------------------
        validate = new JButton("Validate");
        validate.addActionListener(this);
        // isValid is still false here, so Validate starts disabled.
        validate.setEnabled(isValid);
        controlPanel.add(validate);

        
        //------------Cancel button---------------------------------
        cancel.addActionListener(this);
        controlPanel.add(cancel);
        
        parameters.add(controlPanel);
        
        setLayout(new BorderLayout());
        add(parameters,BorderLayout.NORTH);
        add(outputPanel,BorderLayout.CENTER);
        add(controlPanel,BorderLayout.SOUTH);
        
        // With a given light, its values are shown. Otherwise a blank IncidentLight is created and
        // the last accepted inputs are restored from Settings; an absent key gives an empty field,
        // which check then rejects.
        if(incLight != null){
            latitude.setText(String.valueOf(incLight.getLatitude()));
            clearness.setText(String.valueOf(incLight.getClearness()));
            year1.setText(String.valueOf(incLight.getTime1().year));
            doy1.setText(String.valueOf(incLight.getTime1().doy));
            hour1.setText(String.valueOf(incLight.getTime1().hour));
            min1.setText(String.valueOf(incLight.getTime1().minutes));

            year2.setText(String.valueOf(incLight.getTime2().year));
            doy2.setText(String.valueOf(incLight.getTime2().doy));
            hour2.setText(String.valueOf(incLight.getTime2().hour));
            min2.setText(String.valueOf(incLight.getTime2().minutes));            
        }else{
            incLight = new IncidentLight();
            latitude.setText(Settings.getProperty("latitude",""));
            clearness.setText(Settings.getProperty("clearness",""));
            year1.setText(Settings.getProperty("year1",""));
            doy1.setText(Settings.getProperty("doy1",""));
            hour1.setText(Settings.getProperty("hour1",""));
            min1.setText(Settings.getProperty("min1",""));
            year2.setText(Settings.getProperty("year2",""));
            doy2.setText(Settings.getProperty("doy2",""));
            hour2.setText(Settings.getProperty("hour2",""));
            min2.setText(Settings.getProperty("min2",""));
        }
    }
    

    /**
     * Validates the ten fields in a fixed order and stops at the first failure, writing the reason
     * to the output area and returning false. It resets isValid and disables Validate first, so
     * rejected input never leaves the dialog validated. Text that is not a number makes
     * Float.valueOf or Integer.valueOf throw NumberFormatException, which propagates out of check.
     */
    public boolean check(){
        isValid = false;
        validate.setEnabled(false);
        if(latitude.getText().length() == 0 || 
           clearness.getText().length() == 0 ||
           year1.getText().length() == 0||
           doy1.getText().length() == 0||
           hour1.getText().length() == 0||
           min1.getText().length() == 0||
           year2.getText().length() == 0||
           doy2.getText().length() == 0||
           hour2.getText().length() == 0||
           min2.getText().length() == 0){
           
           outputText.setText("All fields must be edited");
           return(false);
        }
        // The values go into a fresh light, so incLight is left unchanged when any check fails.
        IncidentLight light = new IncidentLight();
        light.latitude    = Float.valueOf(latitude.getText());
        if(light.latitude < -90 || light.latitude > 90){
           outputText.setText("Latitude should be in range [-90,+90]");
           return(false);
        }
        light.clearness = Float.valueOf(clearness.getText());
        if(light.clearness < 0 || light.clearness > 1){
           outputText.setText("Clearness should be in the range [0-1]");
           return(false);
        }

        light.time1.year  = Integer.valueOf(year1.getText());
        light.time1.doy   = Integer.valueOf(doy1.getText());
        light.time1.hour  = Integer.valueOf(hour1.getText());
        light.time1.setMinutes(Integer.valueOf(min1.getText()));

        light.time2.year  = Integer.valueOf(year2.getText());
        light.time2.doy   = Integer.valueOf(doy2.getText());
        light.time2.hour  = Integer.valueOf(hour2.getText());
        light.time2.setMinutes(Integer.valueOf(min2.getText()));
        
        // The range test is on hourDecimal, not on the hour and minute fields separately.
        if(light.time1.hourDecimal < 0 || light.time1.hourDecimal > 24||
           light.time2.hourDecimal < 0 || light.time2.hourDecimal > 24){
           outputText.setText("Decimal hour must be in the range [0, 24]");
           return(false);
        }
        // Years are compared first; when year1 is below year2, the day and hour are not compared
        // at all.
        if(light.time1.year > light.time2.year){
           outputText.setText("Time 2 must be greater than Time 1");
           return(false);
        }
        if(light.time1.year == light.time2.year){
            // In the same year, both times are reduced to hours counted from day zero. For
            // example, doy 10 at 12.0 h gives 252 and doy 10 at 8.0 h gives 248, so time 2 is
            // earlier and is rejected; equal times are rejected too.
            float h1 = light.time1.hourDecimal + light.time1.doy*24;
            float h2 = light.time2.hourDecimal + light.time2.doy*24;
            if(h1 >= h2){
               outputText.setText("Time 2 must be greater than Time 1");
               return(false);
            }
        }
        outputText.setText("");
        // Inputs are persisted only after every check has passed, under the same keys createUI
        // reads.
        Settings.setProperty("latitude",latitude.getText());
        Settings.setProperty("clearness",clearness.getText());
        Settings.setProperty("year1",year1.getText());
        Settings.setProperty("doy1",doy1.getText());
        Settings.setProperty("hour1",hour1.getText());
        Settings.setProperty("min1",min1.getText());
        Settings.setProperty("year2",year2.getText());
        Settings.setProperty("doy2",doy2.getText());
        Settings.setProperty("hour2",hour2.getText());
        Settings.setProperty("min2",min2.getText());
        System.out.println("light:\n"+light);
        System.out.println("latitude " + light.latitude);
        System.out.println("clearness " + light.clearness);
        // The accepted light becomes the one run by compute and returned by getLight.
        incLight = light;
        isValid = true;
        return(true);
    } 

    @Override
    public void actionPerformed(ActionEvent evt){
        if( evt.getSource().equals(compute)){
            // When check fails, the buttons keep the disabled state that check set.
            if( check()){
               System.out.println("incident light");
               try { 
                    System.out.println("latittttt" + incLight.latitude);
                     System.out.println("clearnessss" + incLight.clearness);
                    // Runs on the event thread, so the dialog does not respond until the
                    // computation returns.
                    incLight.run();
                    System.out.println(incLight.cumulatedRadiation.toString());
                    this.outputText.setText(incLight.cumulatedRadiation.toString());
               } catch (IOException e) {
                   e.printStackTrace();
                   isValid = false;
               }
               // Executed even after an IOException, which has then cleared isValid.
               skyMap.setEnabled(isValid);
               validate.setEnabled(isValid);
            }
        }else if( evt.getSource().equals(skyMap)){
            try {
                // Uses the light from the last compute, since the button is only enabled after
                // that run succeeded. An IOException is only printed.
                BufferedImage img = getLight().getSkyMap();
                ImageTabbedView view = new ImageTabbedView(this);
                view.addImage(img,"sky map");
                view.pack();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        }else if(evt.getSource().equals(validate)){
            setValidDialog(true);
        }else if(evt.getSource().equals(cancel)){
           setValidDialog(false);
        }
    }
    
    
    
    /**
     * Replaces the light without refreshing the fields.
     */
    public void setLight(IncidentLight light){
        this.incLight = light;
    }

    public IncidentLight getLight(){
        return(incLight);
    }


    /**
     * Standalone launcher: loads the saved properties, then builds a frame with Run and Quit
     * buttons on the event thread.
     */
    public static void main(String[] args) {
        final JFrame frame = new JFrame("Sky map");
        final JButton quit = new JButton("Quit");
        final JButton run  = new JButton("Run");
        
        // Set before any dialog is built, so the DecimalFormat fields use '.' as the decimal
        // separator, the same one Float.valueOf parses.
        Locale.setDefault(Locale.US);
        Settings.loadPropertyFile("D:\\Mes Donnees\\Simuls\\temp\\IncidentLight.properties");
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() { 
                // Each button gets its own Listener holding the same three references; each
                // instance dispatches on the event source.
                quit.addActionListener(new Listener(quit, frame,run));
                run.addActionListener(new Listener(quit, frame,run));

                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                ColumnPanel panel = new ColumnPanel();
                panel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
                JMenuItem mmrUI = (new JMenuItem(new ImageIcon("D:/Mes Donnees/Simuls/icons/turtle.gif")));
                panel.add(mmrUI);
                panel.add(new JSeparator());
                LinePanel lp = new LinePanel();
                lp.add(run);
                lp.add(quit);
                panel.add(lp);
                frame.add(panel);
                JFrame.setDefaultLookAndFeelDecorated(true);
                frame.pack();
                frame.setVisible(true);
            }  
        });
  
    }
   /**
    * Handles the launcher buttons: Quit disposes the frame, and Run opens a dialog and saves the
    * property file only when that dialog was validated.
    */
   static class Listener implements ActionListener {
       
       private final JButton quit;
       private final JFrame frame;
       private final JButton run;
       
       /**
        * Constructs the listener instance.
        * @param quit Quits the parent frame
        * 
        * @param jFrame the parent frame
        * @param run runs the dialog box
        */
       Listener(final JButton quit, final JFrame jFrame, final JButton run) {
           this.quit = quit;
           this.frame = jFrame;
           this.run  = run;
       }
      @Override
       public void actionPerformed(final ActionEvent ae) {
           if (ae.getSource().equals(this.quit)) {
               this.frame.dispose();
           }else if (ae.getSource().equals(this.run)) {
               // The dialog is built without a light, so its fields come from the loaded
               // properties. Because it is modal, the constructor returns only after it closes, so
               // isValidDialog reflects the final choice.
               IncidentLightDialog dial = new IncidentLightDialog(frame);
               if(dial.isValidDialog()){
                   Settings.savePropertyFile("D:\\Mes Donnees\\Simuls\\temp\\IncidentLight.properties");
               }
           }    
       }
   } 
}
