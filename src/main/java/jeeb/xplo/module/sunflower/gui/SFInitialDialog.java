/*
 * Dialog that collects the sunflower module's starting thermal time and parameter file. The
 * constructor builds the widgets with createUI, then shows the dialog modally, so it returns only
 * after the user closes it. Ok runs okAction, which checks both entries and only then writes them
 * into the model's SFSettings and records the thermal time for next time. The browse button both
 * opens a file chooser and holds the chosen path as its own label, which okAction reads back.
 */
package jeeb.xplo.module.sunflower.gui;

import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.xplo.module.sunflower.model.SFModel;
import jeeb.xplo.module.sunflower.model.SFScene;
import jeeb.xplo.module.sunflower.model.SFSettings;

/**
* A dialog for the capture of initial interactive parameters for the sunflower module.
* <p>
*
*/
public class SFInitialDialog extends AmapDialog implements InitialParameters, ActionListener {
  
  private SFRelay relay;
  private SFModel model;
  /**
   * Settings object taken from the model; okAction writes the accepted entries into it, so the
   * model sees them without any copy step.
   */
  private SFSettings settings;
  
  private JTextField thermicalTime;
  private SFScene initialScene;
  
  /**
   * After a file is chosen, this button's label is the full path, and okAction uses that label as
   * the parameter file name.
   */
  private JButton browse;
  private JButton ok;
  private JButton cancel;
  private JButton help;
  
  
  /**
   * createUI must run before pack so the sizes come from real widgets; with setModal(true),
   * setVisible blocks until ok, cancel or escape closes the dialog.
   */
  public SFInitialDialog (JFrame frame, SFRelay relay) {
    super (frame);  // will have a parent frame on its top
		this.relay = relay;  // Relay that proposes this dialog
		
		model = relay.getModel ();
		settings = model.getSettings ();
    
		createUI ();    
    
		setTitle (Translator.swap ("SFInitialDialog.title"));
		setResizable (true);
		pack ();
		setModal (true);
			
		setVisible (true);  // make this dialog visible on screen
  }
  
  
  /**
  * User has clicked "ok" button. Check entries and set valid dialog.
	*
  */
  private void okAction () {
	
		// thermicalTime : check it's an integer more than zero
		if (!Check.isInt (thermicalTime.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("SFInitialDialog.thermicalTimeShouldBeAPositiveInt"));
			return;
		}
		// Reached only when the text parses as an int, but "0" or "-3" pass that test and are
		// refused just below.
		int i = Check.intValue (thermicalTime.getText ().trim ());
		if (i <= 0) {
			MessageDialog.print (this, Translator.swap ("SFInitialDialog.thermicalTimeShouldBeAPositiveInt"));
			return;
		}
		// A parameter file must have been chosen with browse
		if (browse.getText ().equals (Translator.swap ("SFInitialDialog.browse"))) {
			// The label still equals its initial translated text only if browse was never
			// approved, so this catches a missing file choice.
			MessageDialog.print (this, Translator.swap ("SFInitialDialog.chooseParameterFile"));
			return;
		}
    // settings is changed only after all checks pass, so a rejected entry leaves it untouched.
    settings.thermicalTime = i;
		
		
    // Path comes from the button label that the browse branch of actionPerformed set.
    settings.paramFileName = browse.getText().trim();

    // Remember the thermicalTime
    Settings.setProperty ("sunflower.init.thermicalTime", settings.thermicalTime);

    // Set last, after settings and the stored property are updated, so a valid dialog always
    // carries accepted values.
    setValidDialog (true);
  }
  
  
  /**
  * Implementation of ActionListener.
  */
	@Override
	public void actionPerformed (ActionEvent evt) {
		if (evt.getSource () instanceof JRadioButton) {
		} else if (evt.getSource ().equals (ok)) {
			okAction ();
		} else if (evt.getSource ().equals (cancel)) {
			setValidDialog (false);
		} else if (evt.getSource ().equals (help)) {
		} else if (evt.getSource ().equals (browse)) {
			// The chooser opens in the folder of the last chosen file, or the default location
			// when no path was saved yet.
			JFileChooser chooser = new JFileChooser (Settings.getProperty ("sunflower.file.path", ""));

			int returnVal = chooser.showOpenDialog (this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Done only on approve; a cancelled chooser leaves the label unchanged, so ok
				// still asks for a file.
				Settings.setProperty ("sunflower.file.path", "" + chooser.getSelectedFile ().toString ());
				browse.setText ("" + chooser.getSelectedFile ().toString ());
			}
		}
	}
  
  
  /**
  * Escape closes the dialog as canceled.
  */
  @Override
  protected void escapePressed () {
    setValidDialog (false);
  }
  
  
  private void createUI () {    
    ColumnPanel c = new ColumnPanel ();
    
		LinePanel l99 = new LinePanel ();
    l99.add (new JLabel (Translator.swap ("SFInitialDialog.simulation")));
    l99.addGlue ();
    c.add (l99);
    
    LinePanel l1 = new LinePanel ();
    l1.add (new JLabel (Translator.swap ("SFInitialDialog.thermicalTime") + " : "));
    thermicalTime = new JTextField (5);
    // Shows the value okAction last saved, or 1 when none was saved.
    thermicalTime.setText ("" + Settings.getProperty ("sunflower.init.thermicalTime", 1));
    l1.add (thermicalTime);
    l1.addStrut0 ();
    c.add (l1);
    
    LinePanel l2 = new LinePanel (); 
		l2.add (new JLabel (Translator.swap ("SFInitialDialog.chooseParameterFile") + " : "));
		browse = new JButton (Translator.swap ("SFInitialDialog.browse"));
		browse.addActionListener (this);
		l2.add (browse);
		l2.addStrut0 ();
		c.add (l2);
    
		c.addStrut0 ();
		
		// Control buttons
		LinePanel controlPanel = new LinePanel ();
		controlPanel.addGlue ();
		ok = new JButton (Translator.swap ("Shared.ok"));
		ok.addActionListener (this);
		controlPanel.add (ok);
		cancel = new JButton (Translator.swap ("Shared.cancel"));
		cancel.addActionListener (this);
		controlPanel.add (cancel);
		help = new JButton (Translator.swap ("Shared.help"));
		help.addActionListener (this);
		controlPanel.add (help);
		
		// Pressing Enter triggers ok and therefore the same checks.
		setDefaultButton (ok);
		
		// Dialog content pane
		this.getContentPane ().setLayout (new BorderLayout ());
		this.getContentPane ().add (c, BorderLayout.NORTH);
		this.getContentPane ().add (controlPanel, BorderLayout.SOUTH);
  }
  
  
  /**
  * Part of the InitialParameters interface.
  */
  @Override
  public SFScene getInitScene () {
    return initialScene;
  }


	@Override
	public void buildInitScene (GModel mod) throws Exception {}
}
