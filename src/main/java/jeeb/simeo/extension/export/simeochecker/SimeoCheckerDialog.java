/*
 * Shows a modal dialog for a SimeoChecker export that lists each mockup of the export's scene,
 * whether it is loaded in memory, and the loaded count and percentage. createUI builds the panels,
 * opens a log console and runs updateAction once, so the report is filled before the dialog
 * appears. Buttons are routed through actionPerformed. Reload tries to load each unloaded mockup
 * and prints the counts to standard output. Ok copies the report area's text into the export's
 * report field, which SimeoChecker.execute later writes to its file.
 */
package jeeb.simeo.extension.export.simeochecker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ConsoleDialog;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.simeo.app.SimeoExtensionManager;
import jeeb.simeo.module.edito.model.EditoCopyCache;
import jeeb.simeo.module.edito.model.EditoMockup;

public class SimeoCheckerDialog extends AmapDialog implements ActionListener {
	private SimeoChecker export;

	private JButton update;
	private JTextArea reportArea; 
	private JTextField fileName; 
	/**
	 * Keyed by mockup id; a TreeMap, so the report lists mockups in ascending id order. It stays
	 * null until updateAction first runs.
	 */
	private Map<Integer, EditoMockup> mockupMap;

	// Buttons
	private JButton reloadMockups;
	private JButton checkMemory;
	private JButton ok;
	private JButton cancel;
	private JButton help;

	/**	Constructor with a JFrame, to be called from the extension.
	*/
	public SimeoCheckerDialog (JFrame frame, SimeoChecker export) {
		super (frame);
		this.init (export);
	}

	/**	Constructor with a JDialog, to be called from the extension.
	*/
	public SimeoCheckerDialog (JDialog dialog, SimeoChecker export) {
		super (dialog);
		this.init (export);
	}


	/**	Custom init.
	*/
	private void init (SimeoChecker export) {
		// Must be set before createUI, which reads export.editoScene through updateAction and
		// passes export to the console dialog.
		this.export = export;

		setTitle (SimeoChecker.NAME);

		createUI ();
		StatusDispatcher.print (Translator.swap ("SimeoChecker.ready"));
		setModal (true);
		setSize (new Dimension (500, 500));	// initial size
		
		// The dialog is modal, so this call blocks until the dialog is closed; the constructors
		// return only after that.
		setVisible (true);	// Blocking
	}

	private void checkMemoryAction () {
		String memory = EditoCopyCache.printMemoryReport ();
		System.out.println (memory);
	}
	
	private void updateAction () {
		StringBuffer b = new StringBuffer (Translator.swap ("SimeoChecker"));
		
		// Fill the id map
		List<EditoMockup> mockups = new ArrayList (export.editoScene.getElements ());	// step mockups
		// Rebuilt on each update, so mockups added or removed since the last update are reflected.
		// If two mockups share an id, only the last one is kept.
		this.mockupMap = new TreeMap ();
		for (EditoMockup m : mockups) {
			mockupMap.put (m.getId (), m);
		}
		
		// Count loaded
		int nMockup = 0;
		int nLoaded = 0;
		for (EditoMockup m : mockupMap.values ()) {
			nMockup ++;
			if (m.isLoadedInMemory ()) nLoaded++;
			b.append ("\n");
			b.append ("Mockup "+m.getId ()+" isLoadedInMemory (): "+m.isLoadedInMemory ());
		}
		b.append ("\n");
		b.append ("Number of mockups: "+nMockup);
		b.append ("\n");
		b.append ("Number of loaded mockups: "+nLoaded);
		// With 3 loaded out of 4 mockups this gives 75.0. With no mockups, 0.0 / 0 gives NaN,
		// which is printed as "NaN".
		double percentage = (double) nLoaded / nMockup * 100d;
		b.append ("\n");
		b.append ("% load: "+percentage);
		
		reportArea.setText (b.toString ());
		
	}

	
	/**	Tries to reload all Mockups if not loaded
	*/
	private void reloadMockupsAction () {
		// Otherwise the map from the last update is reused, so this action sees the scene as it
		// was at that update.
		if (mockupMap == null) {
			updateAction ();	// fills the mockup map
		}
		
		int cptLoaded = 0;
		int cptReloaded = 0;
		int cptError = 0;
		
		// For all mockups
		//
		for (EditoMockup m : mockupMap.values ()) {
			if (m.isLoadedInMemory ()) {
				cptLoaded++;
			} else {
				// Reload the mockup in memory
				try {
					System.out.print ("\nReloading ArchiTree for mockup "+m.getId ()+"...");
					// Loading the read-only tree is what brings an unloaded mockup back into
					// memory. A null result is counted as an error, just like an exception.
					ArchiTree archiTree = m.getReadOnlyArchiTree ();
					if (archiTree == null) throw new Exception ("getReadOnlyArchiTree() returned null");
					System.out.println (" OK");
					cptReloaded++;
					
				} catch (Exception e) {
					cptError++;
    				System.out.println (" "+e.getMessage ()+" -> Check Log");
				}
				
			}

		}
		
		// Report
		//
		System.out.println ("Edito memory cache report:");
		System.out.println ("  were already loaded       : "+cptLoaded);
		System.out.println ("  were reloaded successfully: "+cptReloaded);
		System.out.println ("  could not be reloaded     : "+cptError);
		
	}
	
	/** "Ok" was clicked
	*/
	private void okAction () {
		// Update the report in extension
		export.report = reportArea.getText ();
		
		// The report is not recomputed here. Whatever text is in the area, including user edits,
		// becomes the export's report.
		this.setValidDialog (true);
	}

	/**	ActionListener interface
	*/
	@Override
	public void actionPerformed (ActionEvent evt) {
		// A Button was clicked

		if (evt.getSource ().equals (checkMemory)) {
			checkMemoryAction ();

		} else if (evt.getSource ().equals (update)) {
			updateAction ();
			
		} else if (evt.getSource ().equals (reloadMockups)) {
			reloadMockupsAction ();
			
		} else if (evt.getSource ().equals (ok)) {
			okAction ();
			
		} else if (evt.getSource ().equals (cancel)) {
			// Cancel leaves export.report untouched, so it keeps any earlier value.
			this.setValidDialog (false);
			
		} else if (evt.getSource ().equals (help)) {
			// help does nothing
		}
	}
	

	/**	GUI creation (Swing).
	*/
	private void createUI () {
		JPanel main = new JPanel (new BorderLayout ());
		
		
		// Top line
		LinePanel topLine = new LinePanel ();

		checkMemory = new JButton (Translator.swap ("SimeoChecker.checkMemory"));
		checkMemory.addActionListener (this);
		topLine.addGlue ();
		topLine.add (checkMemory);
		topLine.addStrut0 ();
		main.add (topLine, BorderLayout.NORTH);
			
		// Central panel
		
		reportArea = new JTextArea ();
		reportArea.setLineWrap (true);
		reportArea.setWrapStyleWord (true);	
		
		main.add (new JScrollPane (reportArea), BorderLayout.CENTER);
		
		// Bottom line
		
		LinePanel bottomLine = new LinePanel ();
		
		reloadMockups = new JButton (Translator.swap ("SimeoChecker.reloadMockups"));
		reloadMockups.addActionListener (this);
		
		update = new JButton (Translator.swap ("SimeoChecker.update"));
		update.addActionListener (this);
		
		bottomLine.addGlue ();
		bottomLine.add (reloadMockups);
		bottomLine.add (update);
		bottomLine.addStrut0 ();
		main.add (bottomLine, BorderLayout.SOUTH);

		
		
		
		
		
		
		// Control panel: ok / cancel / help
		LinePanel controlPanel = new LinePanel ();

		ok = new JButton (Translator.swap ("Shared.ok"));
		cancel = new JButton (Translator.swap ("Shared.cancel"));
		help = new JButton (Translator.swap ("Shared.help"));
			
		ok.addActionListener (this);
		cancel.addActionListener (this);
		help.addActionListener (this);
		
		controlPanel.addGlue ();
		controlPanel.add (ok);
		controlPanel.add (cancel);
		controlPanel.add (help);
		controlPanel.addStrut0 ();
		
		
		
		
		// This dialog
		this.setLayout (new BorderLayout ());
		this.add (main, BorderLayout.CENTER);
		
		this.add (controlPanel, BorderLayout.SOUTH);
		
		// Console for log messages
		ConsoleDialog consoleDialog = new ConsoleDialog (this, SimeoExtensionManager.getName (export));
		// Opened as a separate window that shows the log messages produced while the checker runs.
		consoleDialog.setVisible (true);
		
		// Runs after reportArea exists and before init makes the dialog visible, so the first
		// report is already shown when the dialog opens.
		updateAction ();	// finish the init
		
	}

	
}
