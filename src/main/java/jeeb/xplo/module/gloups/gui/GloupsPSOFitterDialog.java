/*
 * Builds and runs a modal dialog that gathers the options for a particle-based fitting run and
 * hands them to shared fitting state. The inputs are a parameter file, a target file, iteration
 * and particle counts, three coefficients c1 to c3, start and end inertia weights, an experience
 * flag, and a min/max range plus a fit checkbox for each of 17 parameters. The constructor builds
 * the widgets, and the last step of createUI fills them from the saved Settings through synchro
 * and restore. When OK is pressed, okAction checks the particle count, persists the widgets with
 * store, then writes the GLPlantParameter singleton's flag array, GLPSOFitting's static range list
 * and coefficients, and the model's GLSettings. The flag indices and the order of the ranges must
 * follow the same 17-parameter order.
 */
package jeeb.xplo.module.gloups.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import jeeb.workspace.gloups.kernel.GLPSOFitting;
import jeeb.workspace.gloups.kernel.GLParameterParser;
import jeeb.workspace.gloups.kernel.GLPlantParameter;
import jeeb.workspace.gloups.kernel.GLValueLimitation;
import jeeb.xplo.module.gloups.model.GLModel;
import jeeb.xplo.module.gloups.model.GLSettings;

/**
 * Every button registers this dialog as its listener, so all clicks pass through actionPerformed,
 * which picks the handler by comparing the event source with the button fields.
 */
public class GloupsPSOFitterDialog
		extends AmapDialog
		implements ActionListener		
{
	/**
	 * Kept only so the constructor can read its settings object; the other methods work through
	 * the settings field instead.
	 */
	private GLModel model;
	/**
	 * Read once from the model in the constructor; browseTargetAction and okAction write the
	 * chosen options into this object, which the model keeps.
	 */
	private GLSettings settings;
	
	
    /**
     * Shows the path picked in browseParamAction; nothing in this dialog saves it to Settings or
     * loads it back.
     */
    private JTextField paramFileName;
    private JButton browseParam;
    /**
     * Its trimmed text is copied into the settings' target filename on OK, and browseTargetAction
     * copies the chosen path there immediately as well.
     */
    private JTextField targetFileName;
    private JButton browseTarget;
    /**
     * Only an integer entry is ever stored or applied; other text leaves the saved value and the
     * settings field unchanged.
     */
    private JTextField iterationNb;
    private JTextField particleNb;
    /**
     * Prefilled in createUI from GLPSOFitting's static getters and pushed back through its setters
     * on OK when they parse as doubles; these five fields are never saved to Settings.
     */
    private JTextField c1;
    private JTextField c2;
    private JTextField c3;
    private JTextField inertiaWeightStart;
    private JTextField inertiaWeightEnd;
    /**
     * Stored in Settings under the key GloupsFitter.takeExperience and copied to
     * settings.takeExperience on OK.
     */
    private JCheckBox takeExperience ;
    /**
     * Lower and upper bounds, one pair per parameter; okAction turns each pair into one
     * GLValueLimitation in the same order as the checkboxes below.
     */
    private JTextField minR1;
    private JTextField maxR1;
    private JTextField minSp;
    private JTextField maxSp;
    private JTextField minQo;
    private JTextField maxQo;
    private JTextField minBb;
    private JTextField maxBb;
    private JTextField minPp;
    private JTextField maxPp;
    private JTextField minBp;
    private JTextField maxBp;
    private JTextField minPi;
    private JTextField maxPi;
    private JTextField minBi;
    private JTextField maxBi;
    private JTextField minPf;
    private JTextField maxPf;
    private JTextField minBf;
    private JTextField maxBf;
    private JTextField minPm;
    private JTextField maxPm;
    private JTextField minBm;
    private JTextField maxBm;
    private JTextField minPc;
    private JTextField maxPc;
    private JTextField minPr;
    private JTextField maxPr;
    private JTextField minBr;
    private JTextField maxBr;
    private JTextField minAb;
    private JTextField maxAb;
    private JTextField minAi;
    private JTextField maxAi;
    
    /**
     * One checkbox per parameter; okAction copies them, in declaration order, into indices 0 to 16
     * of GLPlantParameter's paraFlag array.
     */
    private JCheckBox fitR;
    private JCheckBox fitSp;
    private JCheckBox fitQo;
    private JCheckBox fitBb;
    private JCheckBox fitPp;
    private JCheckBox fitBp;
    private JCheckBox fitpi;
    private JCheckBox fitBi;
    private JCheckBox fitpf;
    private JCheckBox fitBf;
    private JCheckBox fitpm;
    private JCheckBox fitBm;
    private JCheckBox fitpc;
    private JCheckBox fitpr;
    private JCheckBox fitBr;
    private JCheckBox fitAb;
    private JCheckBox fitAi;
 
    /**
     * Compared by identity with the event source in actionPerformed, so these fields must hold the
     * very buttons that createUI registered.
     */
    private JButton ok;
    private JButton cancel;
    private JButton help;
	
	
	/**
	 * Because the dialog is made modal before setVisible(true), standard Swing blocks this
	 * constructor until the dialog is hidden, so the caller can read the outcome as soon as
	 * construction returns.
	 */
	public GloupsPSOFitterDialog (JFrame frame, GLModel model)
	{
		super (frame);
		
		this.model = model;
		// Must run before createUI, since the browse and OK handlers it wires up write into this
		// settings object.
		this.settings = model.getSettings ();
		
		
		// createUI builds every widget and ends by restoring the saved values, so the fields
		// already hold them when pack() sizes the window.
		createUI ();
		
		setTitle (Translator.swap ("GloupsContext.PSOFittingtitle"));
	    setResizable (true);
	    pack ();
	    // setModal must come before setVisible; set afterwards it would not block the already-open
	    // dialog.
	    setModal (true);
	    setVisible (true);
	}

	
	/**
	 * Opens a file chooser, shows the chosen path in paramFileName and parses that file with
	 * GLParameterParser; cancelling leaves every field and property unchanged.
	 */
	private void browseParamAction ()
	{
		
		// The start folder comes from a JVM-wide system property; when the property is not set the
		// argument is null and JFileChooser opens in the user's default directory.
		JFileChooser chooser = new JFileChooser (
			System.getProperty ("gloups.paramfile.path"));
		int returnVal = chooser.showOpenDialog (this);

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			 // Saves the full path of the selected file, not only its folder, so the next chooser
			 // opened in this JVM starts from it.
			 System.setProperty ("gloups.paramfile.path", 
					chooser.getSelectedFile ().toString ());
		    paramFileName.setText (chooser.getSelectedFile ().toString ());

		    // Parsing happens as soon as a file is chosen rather than on OK; the parser object is
		    // not kept after load() returns.
		    GLParameterParser xmlParser = new GLParameterParser (paramFileName.getText ());
		    xmlParser.load ();
		}
	}


	/**
	 * Like browseParamAction, but it uses its own path property and also writes the chosen file
	 * into the settings right away, before OK or Cancel is pressed.
	 */
	private void browseTargetAction ()
	{
		
		JFileChooser chooser = new JFileChooser (System.getProperty ("gloups.target.path"));
		int returnVal = chooser.showOpenDialog (this);

		if (returnVal == JFileChooser.APPROVE_OPTION) 
		{
		    System.setProperty ("gloups.target.path", chooser.getSelectedFile ().toString ());
		    targetFileName.setText (chooser.getSelectedFile ().toString ());
		    // Written at once, so the settings keep this target even if the dialog is later
		    // cancelled; okAction writes it again from the trimmed field text.
		    settings.setTargetFilename (targetFileName.getText ());
		    
		    
		}
	}

	
	/**
	 * Loads the saved choices from Settings into the widgets, passing each widget's current value
	 * as the default, so a key that has never been stored leaves that widget as it is.
	 */
	public void restore ()
	{
		// Checkbox keys use the GloupsFitter prefix and range keys the GloupsPSOFitter prefix;
		// each key must match the one written in store or the value is lost between runs.
		fitR.setSelected (Settings.getProperty ("GloupsFitter.fitR", fitR.isSelected ()));
		fitSp.setSelected (Settings.getProperty ("GloupsFitter.fitSp", fitSp.isSelected ()));
		fitQo.setSelected (Settings.getProperty ("GloupsFitter.fitQo", fitQo.isSelected ()));
		fitBb.setSelected (Settings.getProperty ("GloupsFitter.fitBb", fitBb.isSelected ()));
		fitPp.setSelected (Settings.getProperty ("GloupsFitter.fitPp", fitPp.isSelected ()));
		fitBp.setSelected (Settings.getProperty ("GloupsFitter.fitBp", fitBp.isSelected ()));
		// The fitpi field is read under the capitalised key fitPi, the same spelling store uses;
		// the other lower-case fields do the same.
		fitpi.setSelected (Settings.getProperty ("GloupsFitter.fitPi", fitpi.isSelected ()));
		fitBi.setSelected (Settings.getProperty ("GloupsFitter.fitBi", fitBi.isSelected ()));
		fitpf.setSelected (Settings.getProperty ("GloupsFitter.fitPf", fitpf.isSelected ()));
		fitBf.setSelected (Settings.getProperty ("GloupsFitter.fitBf", fitBf.isSelected ()));
		fitpm.setSelected (Settings.getProperty ("GloupsFitter.fitPm", fitpm.isSelected ()));
		fitBm.setSelected (Settings.getProperty ("GloupsFitter.fitBm", fitBm.isSelected ()));
		fitpc.setSelected (Settings.getProperty ("GloupsFitter.fitPc", fitpc.isSelected ()));
		fitpr.setSelected (Settings.getProperty ("GloupsFitter.fitPr", fitpr.isSelected ()));
		fitBr.setSelected (Settings.getProperty ("GloupsFitter.fitBr", fitBr.isSelected ()));
		fitAb.setSelected (Settings.getProperty ("GloupsFitter.fitAb", fitAb.isSelected ()));
		fitAi.setSelected (Settings.getProperty ("GloupsFitter.fitAi", fitAi.isSelected ()));
		
		
		// Range texts are restored as raw strings with no parse check, so whatever text store
		// saved comes back into the field as it was typed.
		minR1.setText (Settings.getProperty ("GloupsPSOFitter.minR", minR1.getText ()));
		maxR1.setText (Settings.getProperty ("GloupsPSOFitter.maxR", maxR1.getText ()));
		minSp.setText (Settings.getProperty ("GloupsPSOFitter.minSp", minSp.getText ()));
		maxSp.setText (Settings.getProperty ("GloupsPSOFitter.maxSp", maxSp.getText ()));
		minQo.setText (Settings.getProperty ("GloupsPSOFitter.minQo", minQo.getText ()));
		maxQo.setText (Settings.getProperty ("GloupsPSOFitter.maxQo", maxQo.getText ()));
		minBb.setText (Settings.getProperty ("GloupsPSOFitter.minBb", minBb.getText ()));
		maxBb.setText (Settings.getProperty ("GloupsPSOFitter.maxBb", maxBb.getText ()));
		minPp.setText (Settings.getProperty ("GloupsPSOFitter.minPp", minPp.getText ()));
		maxPp.setText (Settings.getProperty ("GloupsPSOFitter.maxPp", maxPp.getText ()));
		minBp.setText (Settings.getProperty ("GloupsPSOFitter.minBp", minBp.getText ()));
		maxBp.setText (Settings.getProperty ("GloupsPSOFitter.maxBp", maxBp.getText ()));
		minPi.setText (Settings.getProperty ("GloupsPSOFitter.minPi", minPi.getText ()));
		maxPi.setText (Settings.getProperty ("GloupsPSOFitter.maxPi", maxPi.getText ()));
		minBi.setText (Settings.getProperty ("GloupsPSOFitter.minBi", minBi.getText ()));
		maxBi.setText (Settings.getProperty ("GloupsPSOFitter.maxBi", maxBi.getText ()));
		minPf.setText (Settings.getProperty ("GloupsPSOFitter.minPf", minPf.getText ()));
		maxPf.setText (Settings.getProperty ("GloupsPSOFitter.maxPf", maxPf.getText ()));
		minBf.setText (Settings.getProperty ("GloupsPSOFitter.minBf", minBf.getText ()));
		maxBf.setText (Settings.getProperty ("GloupsPSOFitter.maxBf", maxBf.getText ()));
		minPm.setText (Settings.getProperty ("GloupsPSOFitter.minPm", minPm.getText ()));
		maxPm.setText (Settings.getProperty ("GloupsPSOFitter.maxPm", maxPm.getText ()));
		minBm.setText (Settings.getProperty ("GloupsPSOFitter.minBm", minBm.getText ()));
		maxBm.setText (Settings.getProperty ("GloupsPSOFitter.maxBm", maxBm.getText ()));
		minPc.setText (Settings.getProperty ("GloupsPSOFitter.minPc", minPc.getText ()));
		maxPc.setText (Settings.getProperty ("GloupsPSOFitter.maxPc", maxPc.getText ()));
		minPr.setText (Settings.getProperty ("GloupsPSOFitter.minPr", minPr.getText ()));
		maxPr.setText (Settings.getProperty ("GloupsPSOFitter.maxPr", maxPr.getText ()));
		minBr.setText (Settings.getProperty ("GloupsPSOFitter.minBr", minBr.getText ()));
		maxBr.setText (Settings.getProperty ("GloupsPSOFitter.maxBr", maxBr.getText ()));
		minAb.setText (Settings.getProperty ("GloupsPSOFitter.minAb", minAb.getText ()));
		maxAb.setText (Settings.getProperty ("GloupsPSOFitter.maxAb", maxAb.getText ()));
		minAi.setText (Settings.getProperty ("GloupsPSOFitter.minAi", minAi.getText ()));
		maxAi.setText (Settings.getProperty ("GloupsPSOFitter.maxAi", maxAi.getText ()));
		
		takeExperience.setSelected (Settings.getProperty ("GloupsFitter.takeExperience", 
				takeExperience.isSelected () ));
		
		// The counts come back as text; they only reach the settings object when okAction parses
		// them.
		iterationNb.setText (Settings.getProperty ("GloupsFitter.iterationNb", iterationNb.getText ()));
		particleNb.setText (Settings.getProperty ("GloupsFitter.particleNb", particleNb.getText ()));
		

	}


	/**
	 * Writes the widgets to Settings under the same keys restore reads; okAction calls this before
	 * it touches any shared fitting state.
	 */
	public void store ()
	{
		
		// Booleans are stored as they stand; the same key spelling must be kept in restore.
		Settings.setProperty ("GloupsFitter.fitR", fitR.isSelected ());
		Settings.setProperty ("GloupsFitter.fitSp", fitSp.isSelected ());
		Settings.setProperty ("GloupsFitter.fitQo", fitQo.isSelected ());
		Settings.setProperty ("GloupsFitter.fitBb", fitBb.isSelected ());
		Settings.setProperty ("GloupsFitter.fitPp", fitPp.isSelected ());
		Settings.setProperty ("GloupsFitter.fitBp", fitBp.isSelected ());
		Settings.setProperty ("GloupsFitter.fitPi", fitpi.isSelected ());
		Settings.setProperty ("GloupsFitter.fitBi", fitBi.isSelected ());
		Settings.setProperty ("GloupsFitter.fitPf", fitpf.isSelected ());
		Settings.setProperty ("GloupsFitter.fitBf", fitBf.isSelected ());
		Settings.setProperty ("GloupsFitter.fitPm", fitpm.isSelected ());
		Settings.setProperty ("GloupsFitter.fitBm", fitBm.isSelected ());
		Settings.setProperty ("GloupsFitter.fitPc", fitpc.isSelected ());
		Settings.setProperty ("GloupsFitter.fitPr", fitpr.isSelected ());
		Settings.setProperty ("GloupsFitter.fitBr", fitBr.isSelected ());
		Settings.setProperty ("GloupsFitter.fitAb", fitAb.isSelected ());
		Settings.setProperty ("GloupsFitter.fitAi", fitAi.isSelected ());
		
		// Range texts are saved unchecked, even when blank or not numeric, so restore always gets
		// back exactly what was typed.
		Settings.setProperty ("GloupsPSOFitter.minR", minR1.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxR", maxR1.getText ());
		Settings.setProperty ("GloupsPSOFitter.minSp", minSp.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxSp", maxSp.getText ());
		Settings.setProperty ("GloupsPSOFitter.minQo", minQo.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxQo", maxQo.getText ());
		Settings.setProperty ("GloupsPSOFitter.minBb", minBb.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxBb", maxBb.getText ());
		Settings.setProperty ("GloupsPSOFitter.minPp", minPp.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxPp", maxPp.getText ());
		Settings.setProperty ("GloupsPSOFitter.minBp", minBp.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxBp", maxBp.getText ());
		Settings.setProperty ("GloupsPSOFitter.minPi", minPi.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxPi", maxPi.getText ());
		Settings.setProperty ("GloupsPSOFitter.minBi", minBi.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxBi", maxBi.getText ());
		Settings.setProperty ("GloupsPSOFitter.minPf", minPf.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxPf", maxPf.getText ());
		Settings.setProperty ("GloupsPSOFitter.minBf", minBf.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxBf", maxBf.getText ());
		Settings.setProperty ("GloupsPSOFitter.minPm", minPm.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxPm", maxPm.getText ());
		Settings.setProperty ("GloupsPSOFitter.minBm", minBm.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxBm", maxBm.getText ());
		Settings.setProperty ("GloupsPSOFitter.minPc", minPc.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxPc", maxPc.getText ());
		Settings.setProperty ("GloupsPSOFitter.minPr", minPr.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxPr", maxPr.getText ());
		Settings.setProperty ("GloupsPSOFitter.minBr", minBr.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxBr", maxBr.getText ());
		Settings.setProperty ("GloupsPSOFitter.minAb", minAb.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxAb", maxAb.getText ());
		Settings.setProperty ("GloupsPSOFitter.minAi", minAi.getText ());
		Settings.setProperty ("GloupsPSOFitter.maxAi", maxAi.getText ());
		
		Settings.setProperty ("GloupsFitter.takeExperience", takeExperience.isSelected ());
		
		// A count that is not an integer is skipped, not saved, so the last valid value stays in
		// Settings; for example, "abc" keeps a stored "50".
		if (Check.isInt (iterationNb.getText ()))
			Settings.setProperty ("GloupsFitter.iterationNb", iterationNb.getText ());
		if (Check.isInt (particleNb.getText ()))
			Settings.setProperty ("GloupsFitter.particleNb", particleNb.getText ());
		
	}

	
	
	/**
	 * Checks the particle count, saves the widgets, then pushes flags, ranges, coefficients and
	 * counts into shared fitting state and marks the dialog valid.
	 */
	private void okAction ()
	{
		
		// Rejects anything that is not a positive integer after trimming: "0", "-3" and "ten" all
		// show the message and return, leaving the dialog open with nothing stored or applied.
		if (!Check.isInt (particleNb.getText ().trim ()) || Check.intValue (particleNb.getText ().trim ()) <= 0)
		{
			MessageDialog.print (this, Translator.swap ("GloupsContext.particleNbShouldBeAPositiveInt"));
			return;
		}
		// Runs before the try block, so the choices are saved even if applying them below throws.
		store ();
		try
		{
			// The flag index is the parameter's position: 0 is R, 1 is Sp, up to 16 for Ai, in the
			// same order as the ranges added to GLPSOFitting.paramRange below.
			GLPlantParameter.getInstance ().paraFlag[0] = fitR.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[1] = fitSp.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[2] = fitQo.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[3] = fitBb.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[4] = fitPp.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[5] = fitBp.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[6] = fitpi.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[7] = fitBi.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[8] = fitpf.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[9] = fitBf.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[10] = fitpm.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[11] = fitBm.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[12] = fitpc.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[13] = fitpr.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[14] = fitBr.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[15] = fitAb.isSelected ();
			GLPlantParameter.getInstance ().paraFlag[16] = fitAi.isSelected ();
			
			Vector <GLValueLimitation> paramRanges = new Vector <GLValueLimitation> ();
			// The static list shared by every caller gets one range per parameter, and their order
			// fixes which parameter each range applies to. The local paramRanges above is not used.
			GLPSOFitting.paramRange.clear();
			// A bound that does not parse falls back to a fixed value: a blank min gives
			// Double.MIN_VALUE, the smallest positive double, and a blank max gives
			// Double.MAX_VALUE, so min "0.5" with max blank yields the range 0.5 to
			// Double.MAX_VALUE.
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minR1.getText ()) ? Double.parseDouble (minR1.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxR1.getText ()) ? Double.parseDouble (maxR1.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minSp.getText ()) ? Double.parseDouble (minSp.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxSp.getText ()) ? Double.parseDouble (maxSp.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minQo.getText ()) ? Double.parseDouble (minQo.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxQo.getText ()) ? Double.parseDouble (maxQo.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minBb.getText ()) ? Double.parseDouble (minBb.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxBb.getText ()) ? Double.parseDouble (maxBb.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minPp.getText ()) ? Double.parseDouble (minPp.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxPp.getText ()) ? Double.parseDouble (maxPp.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minBp.getText ()) ? Double.parseDouble (minBp.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxBp.getText ()) ? Double.parseDouble (maxBp.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minPi.getText ()) ? Double.parseDouble (minPi.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxPi.getText ()) ? Double.parseDouble (maxPi.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minBi.getText ()) ? Double.parseDouble (minBi.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxBi.getText ()) ? Double.parseDouble (maxBi.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minPf.getText ()) ? Double.parseDouble (minPf.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxPf.getText ()) ? Double.parseDouble (maxPf.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minBf.getText ()) ? Double.parseDouble (minBf.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxBf.getText ()) ? Double.parseDouble (maxBf.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minPm.getText ()) ? Double.parseDouble (minPm.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxPm.getText ()) ? Double.parseDouble (maxPm.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minBm.getText ()) ? Double.parseDouble (minBm.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxBm.getText ()) ? Double.parseDouble (maxBm.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minPc.getText ()) ? Double.parseDouble (minPc.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxPc.getText ()) ? Double.parseDouble (maxPc.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minPr.getText ()) ? Double.parseDouble (minPr.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxPr.getText ()) ? Double.parseDouble (maxPr.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minBr.getText ()) ? Double.parseDouble (minBr.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxBr.getText ()) ? Double.parseDouble (maxBr.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minAb.getText ()) ? Double.parseDouble (minAb.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxAb.getText ()) ? Double.parseDouble (maxAb.getText ()) : Double.MAX_VALUE));
			GLPSOFitting.paramRange.add (new GLValueLimitation (
					Check.isDouble(minAi.getText ()) ? Double.parseDouble (minAi.getText ()) : Double.MIN_VALUE, 
					Check.isDouble(maxAi.getText ()) ? Double.parseDouble (maxAi.getText ()) : Double.MAX_VALUE));
			
			// These settings fields are set directly; the target path is trimmed here, unlike the
			// raw path that browseTargetAction stores.
			settings.takeExperience = takeExperience.isSelected ();
			settings.setTargetFilename (targetFileName.getText ().trim ());
			
			// The iteration count is only updated when it parses, so bad text keeps the previous
			// settings value; the particle count always parses here, since the check at the top
			// already passed.
			if  (Check.isInt (iterationNb.getText ().trim ()))
				settings.iterationNumber = Integer.parseInt (iterationNb.getText ().trim ());
			if  (Check.isInt (particleNb.getText ().trim ()))
				settings.particalNb = Integer.parseInt (particleNb.getText ().trim ());
				
			// Each coefficient is applied only when its text parses as a double; otherwise
			// GLPSOFitting keeps its current value, which is what createUI showed in the field.
			if  (Check.isDouble (c1.getText ()))
				GLPSOFitting.setC1 (Double.parseDouble (c1.getText ()));
			if  (Check.isDouble (c2.getText ()))
				GLPSOFitting.setC2 (Double.parseDouble (c2.getText ()));
			if  (Check.isDouble (c3.getText ()))
				GLPSOFitting.setC3(Double.parseDouble (c3.getText ()));

			// Start and end inertia weights are applied in the same way, each one on its own, so
			// one bad entry does not block the other.
			if  (Check.isDouble (inertiaWeightStart.getText ()) )
				GLPSOFitting.setVelocityInertiaStart(Double.parseDouble (inertiaWeightStart.getText ()));
			if  (Check.isDouble (inertiaWeightEnd.getText ()) )
				GLPSOFitting.setVelocityInertiaEnd(Double.parseDouble (inertiaWeightEnd.getText ()));
			
			// These two flags set the settings to particle-based fitting and turn the
			// least-squares mode off.
			settings.leastSquare = false;
			settings.pso = true;

			
			
		}
		catch (Exception e) 
		{
			// The exception is only printed; the dialog is still marked valid below, with any
			// settings applied before the failure left in place.
			e.printStackTrace ();
		}
		
		// Marks the dialog as accepted and, through AmapDialog, ends the modal wait that began in
		// the constructor.
		setValidDialog (true);
	}
	

	/**
	 * Picks the handler by source: OK, the two browse buttons and Cancel each have their own
	 * branch, and a JRadioButton source reloads from Settings.
	 */
	public void actionPerformed (ActionEvent evt)
	{

		
		// The radio-button test comes first, and the later branches use equals on the stored
		// button references, so each branch needs its field to be set.
		if (evt.getSource () instanceof JRadioButton)
			synchro ();
		else if (evt.getSource ().equals (ok))
			okAction ();
		else if (evt.getSource ().equals (browseParam))
			browseParamAction ();
		else if (evt.getSource ().equals (browseTarget))
			browseTargetAction ();
		else if (evt.getSource ().equals (cancel))
			setValidDialog (false);
		else if (evt.getSource ().equals (help))
		{}
	}


	/**
	 * Only prints a trace line when the Ctrl+Z key binding from AmapDialog fires; no state
	 * changes.
	 */
	protected void ctrlZPressed ()
	{
		System.out.println ("GloupsInitialDialog.ctrlZPressed ()");
	}
	
	protected void ctrlYPressed ()
	{
		System.out.println ("GloupsInitialDialog.ctrlYPressed ()");
	}
	
	/**
	 * Acts like Cancel: the dialog closes unaccepted and nothing is stored or applied.
	 */
	protected void escapePressed ()
	{
		System.out.println ("escape was pressed");
		setValidDialog (false);
	}
	
    /**
     * Refreshes every widget from the saved Settings through restore.
     */
    private void synchro() {
        restore();
    }
    
	/**
	 * Lays out one column of rows: the title, the file rows, the counts, the coefficients, the
	 * inertia and experience row, the range grid, the fit checkboxes and finally the
	 * OK/Cancel/Help bar.
	 */
	private void createUI ()
	{

		// The main column goes into the North of the content pane, and the button bar goes South.
		ColumnPanel c = new ColumnPanel ();
		
		LinePanel l99 = new LinePanel ();
		l99.add (new JLabel (Translator.swap ("GloupsContext.psoInitialisation")));
		l99.addGlue ();
		c.add (l99);
		
	    LinePanel l2 = new LinePanel ();
	    l2.add (new JLabel (Translator.swap ("GloupsContext.paramFileName") + " : "));
	    // The width argument is a column count for the text field, not a length limit on its text.
	    paramFileName = new JTextField (5);
	    l2.add (paramFileName );
	    browseParam = new JButton (Translator.swap ("GloupsContext.browse"));
	    browseParam.addActionListener (this);
	    l2.add (browseParam);
	    l2.addStrut0 ();
		c.add (l2);
		
	    LinePanel l3 = new LinePanel ();
	    l3.add (new JLabel (Translator.swap ("GloupsContext.targetFileName") + " : "));
	    targetFileName = new JTextField (5);
	    l3.add (targetFileName);        
	    browseTarget = new JButton (Translator.swap ("GloupsContext.browse"));
	    browseTarget.addActionListener (this);
	    l3.add (browseTarget);
	    l3.addStrut0 ();
	    c.add (l3);
	    
	    LinePanel l4 = new LinePanel ();
	    l4.add (new JLabel (Translator.swap ("GloupsContext.iteration") + ":"));
	    iterationNb = new JTextField (5);
	    l4.add (iterationNb);
	    l4.addStrut0 ();
	    l4.add (new JLabel (Translator.swap ("GloupsContext.particleNb") + ":"));
	    particleNb = new JTextField (5);
	    l4.add (particleNb);
	    l4.addStrut0 ();
	    c.add (l4);
	    
	    LinePanel l5c = new LinePanel ();
	    l5c.add (new JLabel (Translator.swap ("GloupsContext.c1") + ":"));
	    // Prefilled with GLPSOFitting's current static values, so the coefficient fields show the
	    // values a run would use now.
	    c1 = new JTextField (String.valueOf (GLPSOFitting.getC1 ()));
	    l5c.add (c1);
	    l5c.addStrut0 ();
	    l5c.add (new JLabel (Translator.swap ("GloupsContext.c2") + ":"));
	    c2 = new JTextField (String.valueOf (GLPSOFitting.getC2 ()));
	    l5c.add (c2);
	    l5c.addStrut1 ();
	    l5c.add (new JLabel (Translator.swap ("GloupsContext.c3") + ":"));
	    c3 = new JTextField (String.valueOf (GLPSOFitting.getC3 ()));
	    l5c.add (c3);
	    l5c.addStrut0 ();
	    c.add (l5c);
	    
	    LinePanel l5inertia = new LinePanel ();
	    takeExperience = new JCheckBox (Translator.swap ("GloupsContext.takeExperience"));
	    // Both inertia fields start from GLPSOFitting's current static values, for the same reason
	    // as the coefficients above.
	    inertiaWeightStart = new JTextField (String.valueOf (GLPSOFitting.getVelocityInertiaStart ()));
	    inertiaWeightEnd = new JTextField (String.valueOf (GLPSOFitting.getVelocityInertiaEnd ()));
	    l5inertia.add (new JLabel (Translator.swap ("GloupsContext.inertiaStart")));
	    l5inertia.add (inertiaWeightStart);
	    l5inertia.addStrut0 ();
	    l5inertia.add (new JLabel (Translator.swap ("GloupsContext.inertiaEnd")));
	    l5inertia.add (inertiaWeightEnd);
	    l5inertia.addStrut1 ();
	    l5inertia.add (takeExperience);
	    l5inertia.addStrut0 ();
	    c.add (l5inertia);
	    
	    // A titled row that holds a column of four rows of min/max pairs; the pairs are grouped 5,
	    // 5, 5 and 2.
	    LinePanel l6 = new LinePanel (Translator.swap ("GloupsContext.parameterRange") + " : ");
	    
	    
	    
	    ColumnPanel col = new ColumnPanel ();
	    
	    LinePanel l61 = new LinePanel ();
	    LinePanel lR1 = new LinePanel (Translator.swap ("GloupsContext.fitR") + " :");
	    lR1.add (new JLabel ("("));
	    // The range fields get width 1 here and grow under the layout; only the Ab and Ai pairs
	    // below ask for width 5.
	    minR1 = new JTextField (1);
	    lR1.add (minR1);
	    lR1.add (new JLabel (","));
	    maxR1 = new JTextField (1);
	    lR1.add (maxR1);
	    lR1.add (new JLabel (")"));
	    lR1.addStrut0 ();
	    l61.add (lR1);
	    l61.addStrut0 ();
	    
	    LinePanel lSp =  new LinePanel (Translator.swap ("GloupsContext.fitSp") + " :");
	    lSp.add (new JLabel ("("));
	    minSp = new JTextField (1);
	    lSp.add (minSp);
	    lSp.add (new JLabel (","));
	    maxSp = new JTextField (1);
	    lSp.add (maxSp);
	    lSp.add (new JLabel (")"));
	    lSp.addStrut0 ();
	    l61.add (lSp);
	    l61.addStrut1 ();  
	    
	    LinePanel LQo =  new LinePanel (Translator.swap ("GloupsContext.fitQo") + " :");
	    LQo.add (new JLabel ("("));
	    minQo = new JTextField (1);
	    LQo.add (minQo);
	    LQo.add (new JLabel (","));
	    maxQo = new JTextField (1);
	    LQo.add (maxQo);
	    LQo.add (new JLabel (")"));
	    LQo.addStrut0 ();
	    l61.add (LQo);
	    l61.addStrut1 ();

	    LinePanel lBb =  new LinePanel (Translator.swap ("GloupsContext.fitBb") + " :");
	    lBb.add (new JLabel ("("));
	    minBb = new JTextField (1);
	    lBb.add (minBb);
	    lBb.add (new JLabel (","));
	    maxBb = new JTextField (1);
	    lBb.add (maxBb);
	    lBb.add (new JLabel (")"));
	    lBb.addStrut0 ();
	    l61.add (lBb);
	    l61.addStrut1 ();

	    LinePanel lPp =  new LinePanel (Translator.swap ("GloupsContext.fitPp") + " :");
	    lPp.add (new JLabel ("("));
	    minPp = new JTextField (1);
	    lPp.add (minPp);
	    lPp.add (new JLabel (","));
	    maxPp = new JTextField (1);
	    lPp.add (maxPp);
	    lPp.add (new JLabel (")"));
	    lPp.addStrut0 ();
	    l61.add (lPp);
	    l61.addStrut0 ();
	    
	    col.add (l61);
	    
	    
	    
	    LinePanel l62 = new LinePanel ();
	    LinePanel lBp =  new LinePanel (Translator.swap ("GloupsContext.fitBp") + " :");
	    lBp.add (new JLabel ("("));
	    minBp = new JTextField (1);
	    lBp.add (minBp);
	    lBp.add (new JLabel (","));
	    maxBp = new JTextField (1);
	    lBp.add (maxBp);
	    lBp.add (new JLabel (")"));
	    lBp.addStrut0 ();
	    l62.add (lBp);
	    l62.addStrut0 ();
	    
	    LinePanel lPi =  new LinePanel (Translator.swap ("GloupsContext.fitPi") + " :");
	    lPi.add (new JLabel ("("));
	    minPi = new JTextField (1);
	    lPi.add (minPi);
	    lPi.add (new JLabel (","));
	    maxPi = new JTextField (1);
	    lPi.add (maxPi);
	    lPi.add (new JLabel (")"));
	    lPi.addStrut0 ();
	    l62.add (lPi);
	    l62.addStrut1 ();

	    LinePanel lBi =  new LinePanel (Translator.swap ("GloupsContext.fitBi") + " :");
	    lBi.add (new JLabel ("("));
	    minBi = new JTextField (1);
	    lBi.add (minBi);
	    lBi.add (new JLabel (","));
	    maxBi = new JTextField (1);
	    lBi.add (maxBi);
	    lBi.add (new JLabel (")"));
	    lBi.addStrut0 ();
	    l62.add (lBi);
	    l62.addStrut1 ();

	    LinePanel lPf =  new LinePanel (Translator.swap ("GloupsContext.fitPf") + " :");
	    lPf.add (new JLabel ("("));
	    minPf = new JTextField (1);
	    lPf.add (minPf);
	    lPf.add (new JLabel (","));
	    maxPf = new JTextField (1);
	    lPf.add (maxPf);
	    lPf.add (new JLabel (")"));
	    lPf.addStrut0 ();
	    l62.add (lPf);
	    l62.addStrut1 ();

	    LinePanel lBf =  new LinePanel (Translator.swap ("GloupsContext.fitBf") + " :");
	    lBf.add (new JLabel ("("));
	    minBf = new JTextField (1);
	    lBf.add (minBf);
	    lBf.add (new JLabel (","));
	    maxBf = new JTextField (1);
	    lBf.add (maxBf);
	    lBf.add (new JLabel (")"));
	    lBf.addStrut0 ();
	    l62.add (lBf);
	    l62.addStrut0 ();
	    
	    col.add (l62);
	    
	    
	    LinePanel l63 = new LinePanel ();
	    LinePanel lPm =  new LinePanel (Translator.swap ("GloupsContext.fitPm") + " :");
	    lPm.add (new JLabel ("("));
	    minPm = new JTextField (1);
	    lPm.add (minPm);
	    lPm.add (new JLabel (","));
	    maxPm = new JTextField (1);
	    lPm.add (maxPm);
	    lPm.add (new JLabel (")"));
	    lPm.addStrut0 ();
	    l63.add (lPm);
	    l63.addStrut0 ();
	    
	    LinePanel lBm =  new LinePanel (Translator.swap ("GloupsContext.fitBm") + " :");
	    lBm.add (new JLabel ("("));
	    minBm = new JTextField (1);
	    lBm.add (minBm);
	    lBm.add (new JLabel (","));
	    maxBm = new JTextField (1);
	    lBm.add (maxBm);
	    lBm.add (new JLabel (")"));
	    lBm.addStrut0 ();
	    l63.add (lBm);
	    l63.addStrut1 ();

	    LinePanel lPc =  new LinePanel (Translator.swap ("GloupsContext.fitPc") + " :");
	    lPc.add (new JLabel ("("));
	    minPc = new JTextField (1);
	    lPc.add (minPc);
	    lPc.add (new JLabel (","));
	    maxPc = new JTextField (1);
	    lPc.add (maxPc);
	    lPc.add (new JLabel (")"));
	    lPc.addStrut0 ();
	    l63.add (lPc);
	    l63.addStrut1 ();

	    LinePanel lPr =  new LinePanel (Translator.swap ("GloupsContext.fitPr") + " :");
	    lPr.add (new JLabel ("("));
	    minPr = new JTextField (1);
	    lPr.add (minPr);
	    lPr.add (new JLabel (","));
	    maxPr = new JTextField (1);
	    lPr.add (maxPr);
	    lPr.add (new JLabel (")"));
	    lPr.addStrut0 ();
	    l63.add (lPr);
	    l63.addStrut1 ();

	    LinePanel lBr =  new LinePanel (Translator.swap ("GloupsContext.fitBr") + " :");
	    lBr.add (new JLabel ("("));
	    minBr = new JTextField (1);
	    lBr.add (minBr);
	    lBr.add (new JLabel (","));
	    maxBr = new JTextField (1);
	    lBr.add (maxBr);
	    lBr.add (new JLabel (")"));
	    lBr.addStrut0 ();
	    l63.add (lBr);
	    l63.addStrut0 ();
	    
	    col.add (l63);
	    
	    LinePanel l64 = new LinePanel ();
	    LinePanel lAb =  new LinePanel (Translator.swap ("GloupsContext.fitAb") + " :");
	    lAb.add (new JLabel ("("));
	    minAb = new JTextField (5);
	    lAb.add (minAb);
	    lAb.add (new JLabel (","));
	    maxAb = new JTextField (5);
	    lAb.add (maxAb);
	    lAb.add (new JLabel (")"));
	    lAb.addStrut0 ();
	    l64.add (lAb);
	    l64.addStrut0 ();
	    
	    LinePanel lAi =  new LinePanel (Translator.swap ("GloupsContext.fitAi") + " :");
	    lAi.add (new JLabel ("("));
	    minAi = new JTextField (5);
	    lAi.add (minAi);
	    lAi.add (new JLabel (","));
	    maxAi = new JTextField (5);
	    lAi.add (maxAi);
	    lAi.add (new JLabel (")"));
	    lAi.addStrut0 ();
	    l64.add (lAi);
	    
	    // Three empty LinePanels fill the last range row, which has only two pairs, up to the five
	    // slots of the rows above.
	    l64.add (new LinePanel ());
	    l64.add (new LinePanel ());
	    l64.add (new LinePanel ());
	    l64.addStrut0 ();
	    
	    col.add (l64);
	    
	    l6.add (col);
	    l6.addStrut0 ();
	    
	    c.add (l6);
	    

		// The checkbox labels reuse the translation keys of the range rows, so each checkbox
		// carries the same text as its range pair.
		LinePanel l7 = new LinePanel (Translator.swap ("GloupsContext.parameter"));

		fitR = new JCheckBox (Translator.swap ("GloupsContext.fitR"));
		fitSp = new JCheckBox (Translator.swap ("GloupsContext.fitSp"));
		fitQo = new JCheckBox (Translator.swap ("GloupsContext.fitQo"));
		fitBb = new JCheckBox (Translator.swap ("GloupsContext.fitBb"));
		fitPp = new JCheckBox (Translator.swap ("GloupsContext.fitPp"));
		fitBp = new JCheckBox (Translator.swap ("GloupsContext.fitBp"));
		fitpi = new JCheckBox (Translator.swap ("GloupsContext.fitPi"));
		fitBi = new JCheckBox (Translator.swap ("GloupsContext.fitBi"));
		fitpf = new JCheckBox (Translator.swap ("GloupsContext.fitPf"));
		fitBf = new JCheckBox (Translator.swap ("GloupsContext.fitBf"));
		fitpm = new JCheckBox (Translator.swap ("GloupsContext.fitPm"));
		fitBm = new JCheckBox (Translator.swap ("GloupsContext.fitBm"));
		fitpc = new JCheckBox (Translator.swap ("GloupsContext.fitPc"));
		fitpr = new JCheckBox (Translator.swap ("GloupsContext.fitPr"));
		fitBr = new JCheckBox (Translator.swap ("GloupsContext.fitBr"));
		fitAb = new JCheckBox (Translator.swap ("GloupsContext.fitAb"));
		fitAi = new JCheckBox (Translator.swap ("GloupsContext.fitAi"));
		
		l7.add (fitR);
		l7.add (fitSp);
		l7.add (fitQo);
		l7.add (fitBb);
		l7.add (fitPp);
		l7.add (fitPp);
		l7.add (fitBp);
		l7.add (fitpi);
		l7.add (fitBi);
		l7.add (fitpf);
		l7.add (fitBf);
		l7.add (fitpm);
		l7.add (fitBm);
		l7.add (fitpc);
		l7.add (fitpr);
		l7.add (fitBr);
		l7.add (fitAb);
		l7.add (fitAi);
		l7.addStrut0 ();
		c.add (l7);
		
		c.addStrut0 ();

		// Glue on the left pushes the three buttons to the right edge of the bar.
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
		// Registers OK as the dialog's default button, so the Enter key triggers okAction in the
		// way a click does.
		setDefaultButton (ok);

		getContentPane ().setLayout (new BorderLayout ());
		getContentPane ().add (c, "North");
		getContentPane ().add (controlPanel, "South");
		


		// Must stay last, since restore reads and sets every checkbox and text field, and any
		// widget created after this call would be missing when it runs.
		synchro ();

	}
}
