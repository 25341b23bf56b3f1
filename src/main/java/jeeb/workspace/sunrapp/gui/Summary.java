/*
 * Shows a "Summary" column of three rows (scene, electrical installation, PV operating system),
 * each with a caption on the left and a status label pushed right by glue. The status labels are
 * kept in fields but are only set to "Defined" at construction; nothing shown here updates them,
 * and actionPerformed ignores events. The frame reference is stored but not read in the shown
 * code.
 */
package jeeb.workspace.sunrapp.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;

/**
 * A summary of the informations for the simulation.
 * 
 * Variables presented:
 * - state of the scene,
 * - state of the electrical installation,
 * - state of the PV operating system
 * 
 *
 */
public class Summary extends JPanel implements ActionListener {
	
	private JLabel pvName;
	private JLabel pvType;
	private JLabel meteoType;

	private MainFrame frame;

	public Summary(MainFrame frame) {
		this.frame = frame;
		createUI ();
	}

	public void createUI () {
		this.setLayout (new BorderLayout ());

		JPanel jPanel = new JPanel ();
		jPanel.setLayout (new BorderLayout ());

		ColumnPanel col1 = new ColumnPanel ("Summary");
		LinePanel l01 = new LinePanel ();
		l01.add (new JLabel ("Algrivoltaic scene :"));
		l01.addStrut0 ();
		LinePanel l02 = new LinePanel ();
		l02.add (new JLabel ("Electrical installation : "));
		l02.addStrut0 ();
		LinePanel l03 = new LinePanel ();
		l03.add (new JLabel ("PV operating system : "));
		l03.addStrut0 ();
		pvName = new JLabel ("Defined");
		l01.addGlue ();
		l01.add (pvName);
		// meteoType sits in the electrical installation row and pvType in the PV operating system
		// row.
		meteoType = new JLabel ("Defined");
		l02.addGlue ();
		l02.add (meteoType);
		pvType = new JLabel ("Defined");
		l03.addGlue ();
		l03.add (pvType);
		
		col1.add (l01);
		col1.add (l02);
		col1.add (l03);
		
		this.setLayout (new BorderLayout ());
		this.add (col1, BorderLayout.CENTER);
	}

	public void actionPerformed (ActionEvent e) {}
}
