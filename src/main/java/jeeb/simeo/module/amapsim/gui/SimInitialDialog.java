/*
 * Modal dialog that fills the model's SimInitialParameters and builds the initial scene from them.
 * The user picks bare soil with an X by Y extension, or a scene file through a file chooser; the
 * radio buttons drive synchro, which enables only the fields of the chosen option. OK validates
 * the fields of that option, copies them and the three gaspp output options into the settings
 * object, persists them as Settings properties and calls buildInitScene. Only if that succeeds
 * does it register the settings with setInitialParameters and mark the dialog valid; any exception
 * keeps the dialog open with an error message.
 */
package jeeb.simeo.module.amapsim.gui;

import capsis.commongui.InitialDialog;
import capsis.kernel.GModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.amapsim.model.SimInitialParameters;
import jeeb.simeo.module.amapsim.model.SimModel;

/**
 * The dialog box to set the initial state
 */
public class SimInitialDialog extends InitialDialog implements ActionListener {

  // Model and settings
  private SimModel model;
  /**
   * Taken from the model in the constructor and modified in place by okAction.
   */
  private SimInitialParameters settings;

  // Gui components
  private JRadioButton bareSoil;
  private JRadioButton loadFile;
  private ButtonGroup group1;
  private ButtonGroup group2;
  /**
   * Parsed as doubles only when bare soil is selected.
   */
  private JTextField xExtension;
  private JTextField yExtension;
  private JTextField fileName;
  private JButton browse;

	/**
	 * Each state is saved both into settings and into a persisted gaspp.creates.* property.
	 */
	private JCheckBox gasppCreatesLig;
	private JCheckBox gasppCreatesOpf;
	private JCheckBox gasppCreatesMtg;

  private JButton ok;
  private JButton cancel;
  private JButton help;

  /**
   * Constructor.
   */
  public SimInitialDialog (GModel model) {
    // The cast throws ClassCastException for any model that is not a SimModel.
    this.model = (SimModel) model;
    settings = this.model.getSettings ();
    createUI ();
    setTitle (Translator.swap ("SimInitialDialog.title"));
    setResizable (true);
    pack ();
    setModal (true);
    // Comes last because a modal dialog blocks here until it is hidden.
    setVisible (true);
  }
  
  /**
   * Empty body: the initial scene is built in okAction through buildInitScene, not here.
   */
  public void loadInitScene (GModel model) {
  }  

  /**
   * The browse button was activated for the external GScene selection
   */
  private void browseAction () {
    // Starts in the path held by the system property amapscene.file.path; while it is unset the
    // chooser opens in its default directory.
    JFileChooser chooser = new JFileChooser (System.getProperty ("amapscene.file.path"));
    int returnVal = chooser.showOpenDialog (this);
    // Only an approved selection changes anything: the chosen path becomes the next starting point
    // through the same system property and is copied into the file name field; cancelling leaves
    // both untouched.
    if (returnVal==JFileChooser.APPROVE_OPTION) {
      // settings
      System.setProperty ("amapscene.file.path", chooser.getSelectedFile ().toString ());
      // gui
	    fileName.setText (chooser.getSelectedFile ().toString ());
    }
  }

  /**
   * OK button has been pressed : check if fields are right, remember the choice, close dialog.
   */
  private void okAction () {
    // Checks run in the order x, y, file, and the first failure shows its message and returns
    // before settings are touched; x and y are checked only for bare soil, the file only for the
    // other option.
    if (bareSoil.isSelected () && !Check.isDouble (xExtension.getText ().trim ())) {
      MessageDialog.print (this, Translator.swap ("SimInitialDialog.xExtensionShouldBeADouble"));
      return;
    }
    if (bareSoil.isSelected () && !Check.isDouble (yExtension.getText ().trim ())) {
      MessageDialog.print (this, Translator.swap ("SimInitialDialog.yExtensionShouldBeADouble"));
      return;
    }
    if (!bareSoil.isSelected () && !Check.isFile (fileName.getText ().trim ())) {
      MessageDialog.print (this, Translator.swap ("SimInitialDialog.wrongFileName"));
      return;
    }

    try {
    	// Transfer choice to settings
    	settings.initBareSoil = bareSoil.isSelected ();

    	// Only the fields of the chosen option are overwritten, so the other option's fields keep
    	// whatever settings already held.
    	if (settings.initBareSoil) {
    		settings.initXExtension = Check.doubleValue (xExtension.getText ().trim ());
    		settings.initYExtension = Check.doubleValue (yExtension.getText ().trim ());
    	} else {
    		settings.initFileName  = fileName.getText ().trim ();
    	}

    	// Gaspp options
    	settings.gasppCreatesLig = gasppCreatesLig.isSelected ();
    	settings.gasppCreatesOpf = gasppCreatesOpf.isSelected ();
    	settings.gasppCreatesMtg = gasppCreatesMtg.isSelected ();
    	// Memorize in Settings
    	Settings.setProperty ("gaspp.creates.lig.files", settings.gasppCreatesLig);
    	// These properties are written before the scene is built, so they persist even if
    	// buildInitScene then fails; createUI reads them back as checkbox defaults next time.
    	Settings.setProperty ("gaspp.creates.opf.files", settings.gasppCreatesOpf);
    	Settings.setProperty ("gaspp.creates.mtg.files", settings.gasppCreatesMtg);

    	// Build the scene
    	settings.buildInitScene (model);

    	// Save settings to model
    	setInitialParameters (settings);

    	// Memorize properties as next time defaults
    	Settings.setProperty ("amapscene.init.xExtension", settings.initXExtension);
    	// Extensions are remembered only after the build and setInitialParameters succeed, and
    	// createUI reads them back as field defaults; in file mode this stores the values settings
    	// already held.
    	Settings.setProperty ("amapscene.init.yExtension", settings.initYExtension);


    } catch (Exception e) {
    	// A failed build leaves the dialog invalid and open, although settings and the gaspp
    	// properties have already been updated.
    	Log.println (Log.ERROR, "SimInitialDialog.okAction ()", "Could not build initial scene", e);
    	MessageDialog.print (this, Translator.swap ("SimInitialDialog.couldNotBuildInitialSceneSeeLog"), e);
    	return;
    }

    // Reached only after validation and the scene build succeed.
    setValidDialog (true);
  }

  /**
   * Handle actionPerformed events
   */
  public void actionPerformed (ActionEvent evt) {
    // Radio buttons are tested first, so a click on either one only resynchronises which fields
    // are enabled.
    if (evt.getSource () instanceof JRadioButton) {
      synchro ();
    } else if (evt.getSource ().equals (ok)) {
      okAction ();
    } else if (evt.getSource ().equals (browse)) {
      browseAction ();
    } else if (evt.getSource ().equals (cancel)) {
      setValidDialog (false);
    } else if (evt.getSource ().equals (help)) {
      // no help available
    }

  }
  
  /**
   * Cancel
   */
  protected void escapePressed() {
    setValidDialog (false);
  }
  
  /**
   * Enables the component group matching the selected radio button
   */
  private void synchro () {
  	// Initialization panel, Lines 1 and 3
  	xExtension.setEnabled (bareSoil.isSelected ());  	
  	yExtension.setEnabled (bareSoil.isSelected ());  	
  	// Enabling follows the selection state directly, so the result is the same whichever button
  	// fired the event.
  	fileName.setEnabled (loadFile.isSelected ());
  	browse.setEnabled (loadFile.isSelected ());
  }
  
  // -------------------------------------------------------------------------------
  // Private : User interface
  // -------------------------------------------------------------------------------

  /**
   * UI creation
   */
  private void createUI () {
    
    ColumnPanel c = new ColumnPanel ();
    
    // Initialisation panel
    // 
    ColumnPanel pI = new ColumnPanel (Translator.swap ("SimInitialDialog.initialisation"));
    c.add (pI);
    {
      // Line 0
      // 
      LinePanel l0 = new LinePanel ();
      bareSoil = new JRadioButton (Translator.swap ("SimInitialDialog.bareSoil"));
      bareSoil.addActionListener (this);
      loadFile = new JRadioButton (Translator.swap ("SimInitialDialog.loadFile"));
      loadFile.addActionListener (this);
      // The group makes the two radio buttons exclusive, with bare soil starting selected.
      group1 = new ButtonGroup ();
      group1.add (bareSoil);
      group1.add (loadFile);
      bareSoil.setSelected (true);
      l0.add (bareSoil);
      l0.addGlue ();
      pI.add (l0);
      
      // Line 1
      // 
      LinePanel l1 = new LinePanel ();
      l1.add (new JLabel (Translator.swap ("SimInitialDialog.Extension") + " : "));
      xExtension = new JTextField (5);
      // Prefilled from the stored extension properties, 100.0 each when none exist; the
      // empty-string concatenation turns the double into text such as "100.0".
      xExtension.setText (""+Settings.getProperty ("amapscene.init.xExtension", 100.0));
      l1.add (xExtension);
      l1.add (new JLabel (" x "));
      yExtension = new JTextField (5);
      yExtension.setText (""+Settings.getProperty ("amapscene.init.yExtension", 100.0));
      l1.add (yExtension);
      l1.addStrut0 ();	// will hold lines aligned left if too big
      pI.add (l1);

      // Line 2
      // 
      LinePanel l2 = new LinePanel ();
      l2.add (loadFile);
      l2.addGlue ();	// will push the button to the left
      pI.add (l2);

      
      // Line 3
      // 
      LinePanel l3 = new LinePanel ();
      l3.add (new JLabel (Translator.swap ("SimInitialDialog.fileName") + " : "));
      fileName = new JTextField (5);
      l3.add (fileName);
      browse = new JButton (Translator.swap ("SimInitialDialog.browse"));
      browse.addActionListener (this);
      l3.add (browse);
      l3.addStrut0 ();	// will hold lines aligned left if too big
      pI.add (l3);
      // The file option is disabled, so from this dialog only bare soil can be chosen and okAction
      // always takes the bare soil branch.
      loadFile.setEnabled (false);
      bareSoil.setSelected (true);
      
      // Force some left space (newline)
      //
      pI.addStrut0 ();
    }

    // Gaspp options panel
    //
    ColumnPanel pG = new ColumnPanel (Translator.swap ("SimInitialDialog.gasppOptions"));
    {
    	// Line 0
    	{
    		LinePanel l0 = new LinePanel ();
    		gasppCreatesLig = new JCheckBox (Translator.swap ("SimInitialDialog.gasppCreatesLig"));
    		// Lig and mtg boxes start checked when no stored property exists.
    		gasppCreatesLig.setSelected (Settings.getProperty ("gaspp.creates.lig.files", true));
    		l0.add (gasppCreatesLig);
    		l0.addGlue ();
    		pG.add (l0);
    	}
    	// Line 1
    	{
    		LinePanel l1 = new LinePanel ();
    		gasppCreatesMtg = new JCheckBox (Translator.swap ("SimInitialDialog.gasppCreatesMtg"));
    		gasppCreatesMtg.setSelected (Settings.getProperty ("gaspp.creates.mtg.files", true));
    		l1.add (gasppCreatesMtg);
    		l1.addGlue ();
    		pG.add (l1);
    	}    
    	c.add (pG);
    	// Line 2
    	{
    		LinePanel l2 = new LinePanel ();
    		gasppCreatesOpf = new JCheckBox (Translator.swap ("SimInitialDialog.gasppCreatesOpf"));
    		// Fixed as checked and disabled, so okAction always stores true for the opf option.
    		gasppCreatesOpf.setSelected (true);	
    		gasppCreatesOpf.setEnabled (false);	// grayed, always true
    		l2.add (gasppCreatesOpf);
    		l2.addGlue ();
    		pG.add (l2);
    	}
    }
    
    

    // Dialog control panel (ok - cancel - help)
    //
    LinePanel p = new LinePanel ();
    p.addGlue ();
    
    ok = new JButton (Translator.swap ("SimInitialDialog.ok"));
    ok.addActionListener (this);
    p.add (ok);
    
    cancel = new JButton (Translator.swap ("SimInitialDialog.cancel"));
    cancel.addActionListener (this);
    p.add (cancel);

    help = new JButton (Translator.swap ("SimInitialDialog.help"));
    help.addActionListener (this);
    p.add (help);

    setDefaultButton (ok);

    
    // Main panel : c and p
    //
    getContentPane ().setLayout (new BorderLayout ());
    getContentPane ().add (c, BorderLayout.NORTH);
    getContentPane ().add (p, BorderLayout.SOUTH);
    
    // Called only after every component exists, because synchro touches the extension, file and
    // browse components; with bare soil selected it enables the extensions and disables the file
    // field and browse button.
    synchro ();
  }  
  
  

}
