/*
 * Shows a modal Swing form for a simulation's start age, random seed and parameter file, checks
 * the entries and writes them into the model's GLSettings before asking those settings to build
 * the initial scene. The constructor lays out the form, then blocks in setVisible until the dialog
 * is closed, so a caller such as GLRelay reads isValidDialog right after construction. OK and the
 * two fitting buttons all end in okAction, which marks the dialog valid only once every check and
 * the scene build succeed. Start age and seed are remembered in Settings properties between
 * sessions, along with the last browsed file.
 */
package jeeb.xplo.module.gloups.gui;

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
import jeeb.xplo.module.gloups.model.GLModel;
import jeeb.xplo.module.gloups.model.GLScene;
import jeeb.xplo.module.gloups.model.GLSettings;

public class GLInitialDialog extends AmapDialog implements InitialParameters,ActionListener {
	
	private GLRelay relay;
	private GLModel model;
	/**
	 * Taken from the model rather than copied, so values written here are what GLRelay later
	 * returns as the InitialParameters.
	 */
	private GLSettings settings;
	
	private JTextField startAge;
	private JTextField randomSeed;
	
	private JTextField paramFileName;
	
	private JButton glsFitting;
	private JButton psoFitting;
	
	private JButton browse;
	
	private GLScene initialScene;
	
	private JButton ok,cancel,help;
	
	public GLInitialDialog (JFrame frame, GLRelay relay) {
		super (frame);
		
		this.relay = relay;
		this.model = relay.getModel();
		this.settings = model.getSettings();
		
		createUI ();
		
		setTitle (Translator.swap ("GLInitialDialog.title"));
		setResizable (true);
		pack ();
		// Modal must be set before setVisible, so that setVisible blocks and the constructor
		// returns only after the user has finished with the dialog.
		setModal (true);
		setVisible (true);

	}
	
	private void browseAction () {
		JFileChooser chooser = new JFileChooser (Settings.getProperty ("gloups.file.path", ""));
		int returnVal = chooser.showOpenDialog (this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The chosen path is saved so that the next browse opens from it; only the field's
			// text is set, and the file is checked in okAction.
			Settings.setProperty ("gloups.file.path", chooser.getSelectedFile ().toString ());
			paramFileName.setText (chooser.getSelectedFile ().toString ());
		}
	}
	
	/*
	 * ------------------------------------------------------------------------
	 * Checks the user entries and stores them in the settings
	 * ------------------------------------------------------------------------
	 */	
	private void okAction (){
		// Each failed check shows a message and returns before any setting is written, so settings
		// change only when all three fields pass; for example "0" or "-3" pass isInt but are
		// rejected by the i <= 0 test.
		if (!Check.isInt (startAge.getText ().trim ())) {
	  		MessageDialog.print (this, Translator.swap ("GLInitialDialog.startAgeShouldBeAPositiveInt"));
	  		return;
		}
		int i = Check.intValue (startAge.getText ().trim ());
		if (i <= 0) {
	  		MessageDialog.print (this, Translator.swap ("GLInitialDialog.startAgeShouldBeAPositiveInt"));
	  		return;
		}
		
		// Unlike the age, the seed may be zero or negative.
		if (!Check.isInt (randomSeed.getText ().trim ())) {
	  		MessageDialog.print (this, Translator.swap ("GLInitialDialog.randomSeedShouldBeAnInt"));
	  		return;
		}
		
		if (!Check.isFile (paramFileName.getText ().trim ())) {
	  		MessageDialog.print (this, Translator.swap("GLInitialDialog.wrongFileName"));
	  		return;
		}
		
		// The file name is not stored as a property, so the form shows an empty file field each
		// time it opens.
		settings.startAge = i;
		settings.randomSeed = Check.intValue (randomSeed.getText ().trim ());
		
		settings.paramFileName = paramFileName.getText ().trim ();
		
		Settings.setProperty ("gloups.init.startAge", settings.startAge);
		Settings.setProperty ("gloups.init.randomSeed", settings.randomSeed);
		
		try {
			// Must run after the assignments above because it works from the settings just
			// written; on failure the dialog stays open and not valid, though the settings already
			// hold the new values.
			settings.buildInitScene (model);
		} catch (Exception e) {
			e.printStackTrace ();
			MessageDialog.print (this, Translator.swap ("GLInitialDialog.couldNotBuildInitialScene") + " : " + e);
			return;
		}
		
		setValidDialog (true);
		
	}

	/**
	 * Implements the ActionListener interface
	 */
	public void actionPerformed (ActionEvent evt) {
		
		// A fitter dialog closed with Ok submits this form through the same checks as OK, so
		// its result still needs a valid age, seed and file.
		if (evt.getSource ().equals (glsFitting)) {
			GloupsGLSFitterDialog glsdFrame = new GloupsGLSFitterDialog(parentFrame, model);
			if(glsdFrame.isValidDialog()) {
				okAction ();
			}
		} else if (evt.getSource ().equals (psoFitting)) {
			GloupsPSOFitterDialog glsdFrame = new GloupsPSOFitterDialog(parentFrame, model);
			if(glsdFrame.isValidDialog()) {
				okAction ();
			}
		} else if (evt.getSource () instanceof JRadioButton) {
			// many ActionEvents from radioButtons!, are ok
			
		} else if (evt.getSource ().equals (ok)) {
			okAction ();
			
		} else if (evt.getSource ().equals (browse)) {
			browseAction ();
			
		} else if (evt.getSource ().equals (cancel)) {
			// GLRelay sees the invalid state, disposes the dialog and returns null, so no model is
			// initialised.
			setValidDialog (false);
			
		} else if (evt.getSource ().equals (help)) {
		}
		
	}

	/**
	 * escape pressed
	 */
	protected void escapePressed () {
		// Escape has the same effect as Cancel.
		setValidDialog (false);
	}

	/**
	 * 	------------------------------------------------------------------------
	 * 	Builds the UI interface...
	 * 	------------------------------------------------------------------------
	 */
	private void createUI () {
		
		ColumnPanel c = new ColumnPanel ();
		LinePanel l99 = new LinePanel ();
		l99.add (new JLabel (Translator.swap ("GLInitialDialog.simulation")));
		l99.addGlue ();
		c.add (l99);
		
		LinePanel l1 = new LinePanel ();
		l1.add (new JLabel (Translator.swap ("GLInitialDialog.startAge") + " : "));
		startAge = new JTextField (5);
		// Shows the last accepted start age, or 1 when none has been stored.
		startAge.setText (""+Settings.getProperty ("gloups.init.startAge", 1));
		l1.add (startAge);
		l1.addStrut0 ();
		c.add (l1);
		
		LinePanel l2 = new LinePanel ();
		l2.add (new JLabel (Translator.swap ("GLInitialDialog.randomSeed") + " : "));
		randomSeed = new JTextField (5);
		randomSeed.setText (""+Settings.getProperty ("gloups.init.randomSeed", 1));
		l2.add (randomSeed);
		l2.addStrut0 ();
		c.add (l2);
		
		LinePanel l3 = new LinePanel ();
		l3.add (new JLabel (Translator.swap ("GLInitialDialog.paramFileName") + " : "));
		paramFileName = new JTextField (5);
		
		l3.add(paramFileName);
		browse = new JButton (Translator.swap ("GLInitialDialog.browse"));
		browse.addActionListener (this);
		l3.add (browse);
		l3.addStrut0 ();
		c.add (l3);
		
		c.addStrut0 ();
		
		LinePanel l4 = new LinePanel ();
		l4.add (new JLabel (Translator.swap ("GLInitialDialog.fitting") + " : "));
		glsFitting = new JButton (Translator.swap ("GLInitialDialog.glsFitting"));
		glsFitting.addActionListener (this);
		l4.add (glsFitting);
		psoFitting = new JButton (Translator.swap ("GLInitialDialog.psoFitting"));
		psoFitting.addActionListener (this);
		l4.add (psoFitting);
		l4.addStrut0 ();
		c.add (l4);
		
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
		// Makes Enter run the same checks as clicking OK.
		setDefaultButton (ok);
		getContentPane ().setLayout (new BorderLayout ());
		getContentPane ().add (c, BorderLayout.NORTH);
		getContentPane ().add (controlPanel, BorderLayout.SOUTH);
		
	}
	
	/**
	 * InitialParameters implementation
	 */
	public GLScene getInitScene () {
		return initialScene;
	}
	
	/**
	 * InitialParameters implementation
	 */
	public void buildInitScene (GModel mod) throws Exception {
	}
	
}
