package jeeb.xplo.module.sunflower.gui;

import capsis.kernel.AbstractSettings;
import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.Relay;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

/**
* A dialog for the capture of user parameters for evolution 
* inside the sunflower module.
* <p>
*
*/
public class SFEvolutionDialog extends AmapDialog implements EvolutionParameters, ActionListener {
    
  private Relay relay;
  private GModel model;
  private AbstractSettings settings;
  
  private JTextField numberOfSteps;

  private JButton ok;
  private JButton cancel;
  private JButton help;
  
  /**
   * The dialog is modal and shown from the constructor, so construction blocks until the user
   * closes it. The entered value is read afterwards through getNumberOfSteps.
   */
  public SFEvolutionDialog (MainFrame frame, Relay relay) {
		super (frame);  // will have a parent frame on its top
		this.relay = relay;  // Relay that proposes this dialog
		
		model = relay.getModel ();
		settings = model.getSettings ();
		
		createUI ();    
    
		setTitle (Translator.swap ("GLEvolutionDialog.title"));
		setResizable (true);
		pack ();
		setModal (true);
			
		setVisible (true);  // make this dialog visible on screen
  }
  
  
  /**
  * User has clicked "ok" button. Check entry and set valid dialog.
  */
  private void okAction () {
     
    // Only the integer form is checked here, so zero or negative step counts pass.
    if (!Check.isInt (numberOfSteps.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap("GLEvolutionDialog.numberOfStepsShouldBeAnInt"));
			return;
		}
    
		setValidDialog (true);
  }
  
  
  /**
  * Implementation of ActionListener.
  */
  @Override
  public void actionPerformed (ActionEvent evt) {
    if (evt.getSource ().equals (ok)) {
			okAction ();
		} else if (evt.getSource ().equals (cancel)) {
			setValidDialog (false);
		} else if (evt.getSource ().equals (help)) {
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

    LinePanel l1 = new LinePanel ();
		l1.add (new JLabel (Translator.swap("SFEvolutionDialog.numberOfSteps") + " : "));
		numberOfSteps = new JTextField (5);
		// Prefilled from the stored property, or 5 when none is stored.
		numberOfSteps.setText ("" + Settings.getProperty ("sunflower.evolution.numberOfSteps", 5));
		l1.add (numberOfSteps);
		l1.addStrut0 ();
		c.add (l1);
		c.addStrut0 ();
		
		// Control buttons
		LinePanel controlPanel = new LinePanel ();
		controlPanel.addGlue ();
		ok = new JButton (Translator.swap("Shared.ok"));
		ok.addActionListener (this);
		controlPanel.add (ok);
		cancel = new JButton (Translator.swap("Shared.cancel"));
		cancel.addActionListener (this);
		controlPanel.add (cancel);
		help = new JButton (Translator.swap("Shared.help"));
		help.addActionListener (this);
		controlPanel.add (help);
		
		// Enter triggers ok, so the same integer check runs for it.
		setDefaultButton (ok);
		
		// Dialog content pane
		this.getContentPane ().setLayout (new BorderLayout ());
		this.getContentPane ().add (c, BorderLayout.NORTH);
		this.getContentPane ().add (controlPanel, BorderLayout.SOUTH);
  }
  
  
  /**
	 * Returns the number of steps entered by the user.
	 */
	public int getNumberOfSteps () {
		// Meaningful only after a valid ok, when the text has passed Check.isInt.
		return Check.intValue (numberOfSteps.getText ().trim ());
	}


  
}
