/*
 * A modal dialog that lets the user pick one radiative model and assigns it to every line it was
 * given. The caller passes the lines in and reads the chosen model back from their radiativeModel
 * field after the constructor returns. The editor is built in volumic mode only when every line is
 * volumic. Pressing ok is accepted only when the editor reports all its entries correct.
 */
package jeeb.simeo.extension.export.archimed2;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import jeeb.lib.archimed2.editor.RadiativeModelEditor;
import jeeb.workspace.archimedes.raytracing.RadiativeModel;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;

public class RadiativeModelDialog extends AmapDialog implements ActionListener {
  private List<RadiativeModelLine> lines;
  
  private RadiativeModelEditor editor;
  
  private JLabel status;
  private JButton ok, cancel;
  
  /**
   * setModal(true) runs before setVisible(true), so the constructor blocks until the dialog is
   * dismissed. createUI must run first, because it creates the editor, status label and buttons
   * that actionPerformed uses.
   */
  public RadiativeModelDialog (Window owner, List<RadiativeModelLine> lines) {
    super (owner);
    this.lines = lines;
    
    createUI ();
    pack ();
    setModal (true);
    setVisible (true);
  }
  
  /**
   * The same model object is written into each line, replacing any earlier value; a null model
   * shows "-" in the status label.
   */
  private void setThisModel (RadiativeModel m) {
    for (RadiativeModelLine line : lines) {
      line.radiativeModel = m;
    }
    
    status.setText (Translator.swap ("RadiativeModelDialog.chosenModel") + " : " + (m == null ? "-" : m));
  }
  
  public void actionPerformed (ActionEvent e) {
    if (e.getSource ().equals (cancel)) {
      setValidDialog (false);
      
    } else if (e.getSource ().equals (ok)) {
      // If an editor entry is invalid, this returns without touching the lines or the validity
      // flag, so the user can correct the entry.
      if (!editor.allCorrect ())
        return;
      setThisModel (editor.getModel ());
      setValidDialog (true);
    }
  }
  
  private void createUI () {
    setLayout (new BorderLayout ());
    
    ColumnPanel top = new ColumnPanel ();
    StringBuffer b = new StringBuffer ("<html>");
    b.append (Translator.swap ("RadiativeModelDialog.setTheInterceptionModelForTheFollowingTypes") + " : <BR>");
    for (RadiativeModelLine line : lines) {
      b.append ("    " + line.type.toString ());
      b.append ("<BR>");
    }
    b.append ("</html>");
    LinePanel l0 = new LinePanel ();
    l0.add (new JLabel (b.toString ()));
    l0.addGlue ();
    top.add (l0);
    
    // is all this volumic ?
    boolean volumicMode = true;
    // volumicMode stays true only if every line is volumic, and an empty list also leaves it true.
    // For example, if any line has nodes of the first kind, the editor is built in non-volumic
    // mode.
    for (RadiativeModelLine line : lines) {
      if (!line.isVolumicLine ()) {
        volumicMode = false;
        break;
      }
    }
    
    editor = new RadiativeModelEditor (this, volumicMode);
    top.add (editor);
    top.addStrut0 ();
    add (top, BorderLayout.NORTH);
    
    LinePanel l9 = new LinePanel ();
    status = new JLabel ();
    l9.add (status);
    l9.addGlue ();
    ok = new JButton (Translator.swap ("Shared.ok"));
    ok.addActionListener (this);
    l9.add (ok);
    cancel = new JButton (Translator.swap ("Shared.cancel"));
    cancel.addActionListener (this);
    l9.add (cancel);
    add (l9, BorderLayout.SOUTH);
    
    setDefaultButton (ok);
    
    setTitle (Translator.swap ("RadiativeModelDialog.title"));
  }
}
