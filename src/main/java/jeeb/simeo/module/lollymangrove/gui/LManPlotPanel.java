/*
 * A Swing form for the plot properties: name, origin X and Y, X and Y sizes, angle from Y to
 * north, date and comment. createUI builds every field and pre-fills most of them from
 * "lollymangrove.init.*" Settings properties. everythingAllright checks the fields in a fixed
 * order and stops at the first bad one, showing a translated dialog. copyPropertiesIntoInventory
 * then parses the fields and writes them into an LManDetailedInventory. The typed getters and
 * setters let callers read or load single fields.
 */
package jeeb.simeo.module.lollymangrove.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

/**
 * Plot input UI
 */
public class LManPlotPanel extends JPanel {

	static {
		// Registers the label bundle once, when the class loads, so that every Translator.swap key
		// used in createUI and in validation can be resolved.
		Translator.addBundle ("jeeb.simeo.module.lollymangrove.LManLabels");
	}
		
	private JTextField plotName;
	private JTextField plotOriginX, plotOriginY;
	private JTextField plotXSize, plotYSize;
	private JTextField plotAngleFromYToNorth_deg;
	private JTextField plotDate;
	private JTextField plotComment;

	/**
	 * Sits on the last row and starts empty. Only setMessage changes it; validation reports
	 * through dialogs instead.
	 */
	private JLabel message;

	/**
	 *	LManPlotPanel Constructor.
	 */
	public LManPlotPanel () {
		super ();
		// Every field is created here, and setEnabled, the getters and the setters all dereference
		// them, so this call must finish before any other method is used.
		createUI ();
	}

	
	
	/**
	 * Enabled (true or false) state of the inputs (this,true or false)
	 * Note: this works, but in practice, only the global state "true" or "false" is witty.
	 */
	public void setEnabled (boolean value) {
		// Disabling the JPanel alone does not disable its child components, so each field and the
		// message label are switched one by one.
		super.setEnabled (value);
		plotName.setEnabled (value);
		plotOriginX.setEnabled (value);
		plotOriginY.setEnabled (value);
		plotXSize.setEnabled (value);
		plotYSize.setEnabled (value);
		plotAngleFromYToNorth_deg.setEnabled (value);
		plotDate.setEnabled (value);
		plotComment.setEnabled (value);
		message.setEnabled (value);
	}
	
	
	
	/**
	 * Main method to save interface's values into the LManDetailedInventory instance
	 */
	public void copyPropertiesIntoInventory (LManDetailedInventory inventory) throws Exception {
		// The numeric getters throw on text that does not parse, so call this only after
		// everythingAllright returned true. If a parse fails part way, the fields already
		// assigned, such as plotName, stay changed.
		inventory.plotName = getPlotName ();
		// The form only has X and Y, so the origin's z is always 0.
		inventory.plotOrigin = new Vertex3d (getPlotOriginX (), getPlotOriginY (), 0);
		inventory.plotXSize = getPlotXSize ();
		inventory.plotYSize = getPlotYSize ();
		inventory.plotAngleFromYToNorth_deg = getPlotAngleFromYToNorth_deg ();
		inventory.plotDate = getPlotDate ();
		inventory.plotComment = getPlotComment ();
	}

	
	 
	/**
	 * Main validation method
	 */
	public boolean everythingAllright () {

		// Validate plotName
		if (plotName.getText ().trim ().length () == 0) {
			// Each check returns at its first failure, so the user sees one dialog per attempt.
			MessageDialog.print (this, Translator.swap ("LManPlotPanel.plotNameIsRequired"));
			return false;
		}

		// Validate plotOriginX
		try {
			// The parsed value is thrown away; only whether it parses matters. Empty text also
			// throws, and the origin starts empty unless a Settings property supplies it.
			getPlotOriginX ();
		} catch (Exception e) {
			MessageDialog.print (this, Translator.swap ("LManPlotPanel.plotOriginXMustBeANumber"));
			return false;
		}

		// Validate plotOriginY
		try {
			getPlotOriginY ();
		} catch (Exception e) {
			MessageDialog.print (this, Translator.swap ("LManPlotPanel.plotOriginYMustBeANumber"));
			return false;
		}

		// Validate plotXSize
		try {
			// Unparsable text and sizes of 0 or less end in the same catch and the same message.
			// For example "130" passes, while "0", "-5" and "abc" are all rejected.
			double value = getPlotXSize ();
			// Only strictly positive sizes pass; 0 and negative values are rejected.
			if (value <= 0) { // a zero size is rejected
				throw new Exception ();
			}
			
		} catch (Exception e) {
			MessageDialog.print (this, Translator.swap ("LManPlotPanel.plotXSizeMustBeANumberGreaterThanZero"));
			return false;
		}

		// Validate plotYSize
		try {
			double value = getPlotYSize ();
			if (value <= 0) { // a zero size is rejected
				throw new Exception ();
			}
			
		} catch (Exception e) {
			MessageDialog.print (this, Translator.swap ("LManPlotPanel.plotYSizeMustBeANumberGreaterThanZero"));
			return false;
		}

		// Validate plotAngleFromYToNorth_deg
		try {
			double value = getPlotAngleFromYToNorth_deg ();
			// Both bounds are inclusive: 0 and 360 pass, while 360.5 and -1 fail.
			if (value < 0 || value>360) {
				throw new Exception ();
			}
			
		} catch (Exception e) {
			MessageDialog.print (this, Translator.swap ("LManPlotPanel.plotAngleFromYToNorth_degShouldBeADoubleBetween0and360"));
			return false;
		}

		// Validate plotDate
		if (plotDate.getText ().trim ().length () == 0) {
			// The date is only checked for being non-blank, not for any format. plotComment is not
			// checked at all and may be empty.
			MessageDialog.print (this, Translator.swap ("LManPlotPanel.plotDateIsRequired"));
			return false;
		}

		return true;
	}

	
	
	/**
	 * UI creation method
	 */
	private void createUI () {
		// Each row is a LinePanel whose label has a fixed width of 210, so the input fields line
		// up in one column.
		ColumnPanel main = new ColumnPanel (Translator.swap ("LManPlotPanel.plot"));

		{	// plotName
			LinePanel l = new LinePanel ();
			l.add (new JWidthLabel (Translator.swap ("LManPlotPanel.plotName") + " : ", 210));
			plotName = new JTextField (5);
			l.add (plotName);
			l.addStrut0 ();
			main.add (l);
		}
		
		{	// plotOrigin
			LinePanel l = new LinePanel ();
			l.add (new JWidthLabel (Translator.swap ("LManPlotPanel.plotOriginX") + " : ", 210));
			plotOriginX = new JTextField (5);
			// When the property is absent the default is "", so the origin fields start blank and
			// must be filled in before validation passes.
			plotOriginX.setText ("" + Settings.getProperty ("lollymangrove.init.plotOriginX", ""));
			l.add (plotOriginX);
			l.add (new JLabel (Translator.swap ("LManPlotPanel.plotOriginY") + " : "));
			plotOriginY = new JTextField (5);
			plotOriginY.setText ("" + Settings.getProperty ("lollymangrove.init.plotOriginY", ""));
			l.add (plotOriginY);
			l.addStrut0 ();
			main.add (l);
		}
		
		{	// plotXSize
			LinePanel l = new LinePanel ();
			l.add (new JWidthLabel (Translator.swap ("LManPlotPanel.plotXSize") + " : ", 210));
			plotXSize = new JTextField (5);
			// Without a property the plot defaults to 130 by 130.
			plotXSize.setText ("" + Settings.getProperty ("lollymangrove.init.plotXSize", "130"));
			l.add (plotXSize);
			l.addStrut0 ();
			main.add (l);
		}
		
		{	// plotYSize
			LinePanel l = new LinePanel ();
			l.add (new JWidthLabel (Translator.swap ("LManPlotPanel.plotYSize") + " : ", 210));
			plotYSize = new JTextField (5);
			plotYSize.setText ("" + Settings.getProperty ("lollymangrove.init.plotYSize", "130"));
			l.add (plotYSize);
			l.addStrut0 ();
			main.add (l);
		}
		
		{	// plotAngleFromYToNorth_deg
			LinePanel l = new LinePanel ();
			l.add (new JWidthLabel (Translator.swap ("LManPlotPanel.plotAngleFromYToNorth_deg") + " : ", 210));
			plotAngleFromYToNorth_deg = new JTextField (5);
			plotAngleFromYToNorth_deg.setText ("" + Settings.getProperty ("lollymangrove.init.plotAngleFromYToNorth_deg", ""));
			l.add (plotAngleFromYToNorth_deg);
			l.addStrut0 ();
			main.add (l);
		}
		
		{	// plotDate
			LinePanel l = new LinePanel ();
			l.add (new JWidthLabel (Translator.swap ("LManPlotPanel.plotDate") + " : ", 210));
			plotDate = new JTextField (5);
			plotDate.setText ("" + Settings.getProperty ("lollymangrove.init.plotDate", ""));
			l.add (plotDate);
			l.addStrut0 ();
			main.add (l);
		}
		
		{	// plotComment
			LinePanel l = new LinePanel ();
			l.add (new JWidthLabel (Translator.swap ("LManPlotPanel.plotComment") + " : ", 210));
			plotComment = new JTextField (5);
			plotComment.setText ("" + Settings.getProperty ("lollymangrove.init.plotComment", ""));
			l.add (plotComment);
			l.addStrut0 ();
			main.add (l);
		}
		
		{ // Message
			LinePanel l = new LinePanel ();
			message = new JLabel ("");
			l.add (message);
			l.addGlue ();
			main.add (l);
		}
		
		// BorderLayout.CENTER lets the titled column take up the whole panel.
		this.setLayout (new BorderLayout ());
		this.add (main, BorderLayout.CENTER);
	}

	
	
	
	/**
	 * Getters and setters
	 */
	public String getPlotName () {
		// Surrounding whitespace is trimmed, so a blank field yields "".
		return plotName.getText ().trim ();
	}

	public void setPlotName (String value) {
		// A null becomes "", so the text field never receives null.
		if (value==null) {value="";}
		plotName.setText (value);
	}


		
	public double getPlotOriginX () throws Exception {
		// The text is trimmed before parsing, so " 12.5 " gives 12.5. Empty or non-numeric text
		// throws NumberFormatException.
		return Double.parseDouble (plotOriginX.getText ().trim ());
	}

	public void setPlotOriginX (double value) {
		// Java's double text form is written, so 12 shows as "12.0".
		plotOriginX.setText ("" + value);
	}

	public double getPlotOriginY () throws Exception {
		return Double.parseDouble (plotOriginY.getText ().trim ());
	}

	public void setPlotOriginY (double value) {
		plotOriginY.setText ("" + value);
	}


	public double getPlotXSize () throws Exception {
		return Double.parseDouble (plotXSize.getText ().trim ());
	}

	public void setPlotXSize (double value) {
		plotXSize.setText ("" + value);
	}

	
	public double getPlotYSize () throws Exception {
		return Double.parseDouble (plotYSize.getText ().trim ());
	}

	public void setPlotYSize (double value) {
		plotYSize.setText ("" + value);
	}

	public double getPlotAngleFromYToNorth_deg () throws Exception {
		return Double.parseDouble (plotAngleFromYToNorth_deg.getText ().trim ());
	}

	public void setPlotAngleFromYToNorth_deg (double value) {
		plotAngleFromYToNorth_deg.setText ("" + value);
	}



	public String getPlotDate () {
		return plotDate.getText ().trim ();
	}

	public void setPlotDate (String value) {
		if (value==null) {value="";}
		plotDate.setText ("" + value);
	}
	
	
	
	public String getPlotComment () {
		return plotComment.getText ().trim ();
	}

	public void setPlotComment (String value) {
		if (value==null) {value="";}
		plotComment.setText ("" + value);
	}




	
	/**
	 * Updates the bottom label, with null shown as an empty label.
	 */
	public void setMessage (String value) {
		if (value==null) {value="";}
		message.setText (value);
	}

	
	/**
	 * Each toggle changes one field and leaves the panel and the other fields as they are, unlike
	 * setEnabled.
	 */
	public void enable_plotName (boolean value) { this.plotName.setEnabled (value); }
	public void enable_plotOriginX (boolean value) { this.plotOriginX.setEnabled (value); }
	public void enable_plotOriginY (boolean value) { this.plotOriginY.setEnabled (value); }
	public void enable_plotXSize (boolean value) { this.plotXSize.setEnabled (value); }
	public void enable_plotYSize (boolean value) { this.plotYSize.setEnabled (value); }
	public void enable_plotAngleFromYToNorth_deg (boolean value) { this.plotAngleFromYToNorth_deg.setEnabled (value); }
	public void enable_plotDate (boolean value) { this.plotDate.setEnabled (value); }
	public void enable_plotComment (boolean value) { this.plotComment.setEnabled (value); }
	
	
	
}
