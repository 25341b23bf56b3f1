/*
 * Modal Swing dialog that asks for one integer, the target age, prefilled from the stored property
 * amapscene.evolution.targetAge. Pressing OK parses the trimmed field, wraps it in a new
 * SimEvolutionParameters, hands it to the EvolutionDialog base with setEvolutionParameters and
 * then marks the dialog valid. Cancel and Escape mark it invalid instead. The constructor builds
 * the components before showing the dialog, so createUI must run first.
 */
package jeeb.simeo.module.amapsim.gui;

import capsis.commongui.EvolutionDialog;
import capsis.kernel.Step;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.amapsim.model.SimEvolutionParameters;

/**
 * Evolution dialog: consists in a label and a text field for the target age.
 */
public class SimEvolutionDialog extends EvolutionDialog implements ActionListener  {

  /**
   * Only input of the dialog; okAction and getTargetAge both read it.
   */
  private JTextField targetAge;

  private JButton ok;
  private JButton cancel;
  private JButton help;

  /**
   * Constructor.
   */
  public SimEvolutionDialog (Step step) {
    // The Step argument is not used. Components are built before pack so the window is sized to
    // them, and setVisible comes last because on a modal dialog it blocks until the dialog is
    // hidden.
    createUI ();
    setTitle (Translator.swap ("SimEvolutionDialog.title"));
    setResizable (true);
    pack ();
    setModal (true);
    setVisible (true);
  }

  /**
   * OK button has been pressed : check the target age, store it in the evolution parameters, close dialog.
   */
  private void okAction () {
    // A non-integer entry shows a message and returns without setting parameters or validity, so
    // the dialog stays open for correction; trimming means " 12 " is accepted as 12.
    if (!Check.isInt (targetAge.getText ().trim ())) {
      MessageDialog.print (this, Translator.swap ("SimEvolutionDialog.targetAgeShouldBeAnInt"));
      return;
    }
    
    SimEvolutionParameters ep = new SimEvolutionParameters ();
    ep.targetAge = Check.intValue (targetAge.getText ().trim ());
    
    this.setEvolutionParameters (ep);
    setValidDialog (true);
  }

  /**
   * Handle actionPerformed events
   */
  public void actionPerformed (ActionEvent evt) {
    
    if (evt.getSource ().equals (ok)) {
      okAction ();
      
    } else if (evt.getSource ().equals (cancel)) {
      // Cancel, like Escape, ends with an invalid dialog and leaves the evolution parameters
      // unset.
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

  // -------------------------------------------------------------------------------
  // Private : User interface
  // -------------------------------------------------------------------------------

  /**
   * UI creation
   */
  private void createUI () {
    
    ColumnPanel c = new ColumnPanel ();
    
    LinePanel l1 = new LinePanel ();
    l1.add (new JLabel (Translator.swap ("SimEvolutionDialog.targetAge") + " : "));
    targetAge = new JTextField (5);
    // Prefilled from the stored setting, or 5 when none exists; this dialog never writes the value
    // back, so the default changes only if the property is set elsewhere.
    targetAge.setText (""+Settings.getProperty ("amapscene.evolution.targetAge", 5));
    l1.add (targetAge);
    l1.addStrut0 ();
    c.add (l1);
    
    c.addStrut0 ();
    
    // Dialog control panel (ok - cancel - help)
    //
    LinePanel p = new LinePanel ();
    p.addGlue ();
    
    ok = new JButton (Translator.swap ("Shared.ok"));
    ok.addActionListener (this);
    p.add (ok);

    cancel = new JButton (Translator.swap ("Shared.cancel"));
    cancel.addActionListener (this);
    p.add (cancel);

    help = new JButton (Translator.swap ("Shared.help"));
    help.addActionListener (this);
    p.add (help);

    setDefaultButton (ok);

    // Main panel : c and p
    //
    getContentPane ().setLayout (new BorderLayout ());
    getContentPane ().add (c, BorderLayout.NORTH);
    getContentPane ().add (p, BorderLayout.SOUTH);
  }
  
  /**
   * Parses the current field text again on each call, independently of the SimEvolutionParameters
   * built in okAction.
   */
  public int getTargetAge () {
    return Check.intValue (targetAge.getText ().trim ());
  }

  
}
