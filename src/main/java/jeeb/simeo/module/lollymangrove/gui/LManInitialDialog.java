package jeeb.simeo.module.lollymangrove.gui;

import capsis.commongui.InitialDialog;
import capsis.kernel.GModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jeeb.lib.util.AmapTools;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.gui.NorthPanel;
import jeeb.simeo.gui.MainFrame;
import jeeb.simeo.module.lollymangrove.model.LManInitialParameters;
import jeeb.simeo.module.lollymangrove.model.LManModel;
import jeeb.simeo.module.lollymangrove.model.LManScene;
import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.KomiyamaBiomassCalculator;

/**
 * Initial dialog of the LollyMangrove module: species file, default biomass calculator,
 * and creation of an inventory or edition of a detailed inventory file.
 */
public class LManInitialDialog extends InitialDialog implements ActionListener {
	
	/*Path for the species file*/
	public final static String DEFAULT_SPECIES_FILE_PATH = PathManager.getDir("data")+"/simeo/lollymangrove/ReferencespeciesList_modif.csv";
	/*Path for the documentation, opened by the help button*/
	public final static String DOCUMENTATION_PATH = PathManager.getDir("data")+"/simeo/lollymangrove/lollyMangroveDoc.pdf";
	
	private LManModel model;
	private LManInitialParameters ip;//parameters of the initial (and current) scene to be created
	
	private JTextField speciesFileName;
	private JButton speciesChange;
	private JComboBox biomassCalculatorCombo;
	private Map<String, BiomassCalculator> biomassCalculatorMap;//to retrieve a BiomassCalculator with its author, as selected in the combo
	private JButton biomassCalculatorChange;

	private boolean creationMode;//true means creation of an inventory, false means importing a detailed inventory ("editing mode")
	//**************************************************************************************************************************
	
	//Option 1: creation of a plot from scratch
	private JButton inventoryCR_button;
	private LManPlotPanel plotPanel;
	private JButton inventoryCR_proceed;
	
	//Option 2: editing a detailed inventory file
	private JButton inventoryED_button;
	private JTextField inventoryED_fileName;
	private JButton inventoryED_browse;
	private JButton inventoryED_proceed;
	
	private LManScene initialScene;
	
	//standard buttons
	private JButton ok, cancel, help;
	//**************************************************************************************************************************
	
	
	
	/** Constructor */
	public LManInitialDialog (GModel m) {
		
		super ();
		
		try {

			// A model of another type throws ClassCastException here; it is caught below and the
			// dialog is never shown.
			this.model = (LManModel) m;
			this.ip = model.getSettings();	// .settings

			this.biomassCalculatorMap= new HashMap<String, BiomassCalculator>();
			for(BiomassCalculator c:BiomassCalculator.calculatorList){
				// Keyed by author: if two calculators share an author, the one later in
				// calculatorList replaces the earlier.
				biomassCalculatorMap.put(c.getAuthor(), c);
			}
	
			//memorize the size and location of the dialog
			this.activateSizeMemorization(getClass().getName());
			this.activateLocationMemorization(getClass().getName());
			
			
			// Must be set before createUI, because createUI ends with synchro, which reads it; the
			// creation side therefore starts enabled.
			this.creationMode = true;

			//build the UI
			createUI();
							
			this.setTitle (Translator.swap ("LManInitialDialog.title"));
			this.setResizable (true);
			this.setSize (new Dimension (900, 650));
			// Modality must be set before setVisible, so that setVisible blocks until
			// setValidDialog is called.
			this.setModal (true);
			this.setVisible (true);	// this blocks the user and waits validDialog.setValue (b)
			//... comes here after validDialog.setValue (b)

		} catch (Exception e) {
			// Any failure while building the dialog is only logged; the constructor still returns.
			Log.println (Log.ERROR, "LManInitialDialog.c ()", "Error in constructor", e);
		}
	}

	
	
	
	//	ActionPerformed **********************************************************************************

	/** ActionPerformed */
	public void actionPerformed (ActionEvent evt) {
		// Any radio button only resynchronises the enabled state; the mode is left unchanged.
		if (evt.getSource () instanceof JRadioButton) {	// a radio button
			
			synchro ();
		
		}else if (evt.getSource().equals(speciesChange)) {
			this.speciesChangeAction();
		}else if(evt.getSource().equals(biomassCalculatorCombo)){
			//memorize the selected calculator in Settings
			Settings.setProperty("LManInitialDialog.last.biomass.calculator", (String)biomassCalculatorCombo.getSelectedItem());
			
		}else if (evt.getSource().equals(biomassCalculatorChange)) {
			this.biomassCalculatorChangeAction();


		}else if (evt.getSource().equals(inventoryCR_button)) {
			creationMode = true;
			synchro();
			
		}else if(evt.getSource().equals(inventoryCR_proceed)){
			this.inventoryCR_proceedAction();
			
			
		}
		
		
		else if (evt.getSource().equals(inventoryED_button)) {
			creationMode = false;
			synchro();
			
		}else if(evt.getSource().equals(inventoryED_browse)){
			this.inventoryBrowseAction();
			
			
		}else if(evt.getSource().equals(inventoryED_proceed)){
			this.inventoryED_proceedAction();
	


	
		} else if (evt.getSource ().equals (ok)) {
			this.okAction();
	
		} else if (evt.getSource ().equals (cancel)) {
			
			setValidDialog (false);
			
		} else if (evt.getSource ().equals (help)) {
			try {
				AmapTools.open(DOCUMENTATION_PATH);
			} catch (Exception e) {
				// The path is shown so the user can locate the missing document.
				MessageDialog.print(this, Translator.swap("LManInitialDialog.couldNotFindDocumentation")
						+" : "+DOCUMENTATION_PATH);
				return;
			}
			
		}
		
	}


	//	Utilities **********************************************************************************
	
	

	/** When the Escape key is pressed, cancel the dialog. 
	*/
	protected void escapePressed () {
	
		// Same effect as the cancel button.
		setValidDialog (false);
	}


	/**
	 * Enables only the controls of the selected mode. The mode buttons stay enabled so the user
	 * can always switch.
	 */
	private void  synchro(){
		
		// Enabling/disabling panel's contents according to the selected mode (creation or edition)
		inventoryCR_proceed.setEnabled(creationMode);
		plotPanel.setEnabled(creationMode);
		
		inventoryED_fileName.setEnabled(!creationMode);
		inventoryED_browse.setEnabled(!creationMode);
		inventoryED_proceed.setEnabled(!creationMode);
		
	}
	
	
	//    Start the UI
	private void createUI () {

		// Global anchor
		//
		ColumnPanel main= new ColumnPanel();
		
		// Default panel (species file, default biomass calculator)
		//
		ColumnPanel c2= new ColumnPanel();
		main.add (c2);

		//species file path selection
		LinePanel l2a = new LinePanel(Translator.swap("LManInitialDialog.speciesFileName"));
		l2a.add(new JWidthLabel(Translator.swap("LManInitialDialog.default")+" : " ,80));
		//default path (if file is found, otherwise keep an empty text field):
		speciesFileName = new JTextField(5);
		String defaultSpeciesFileName = "";
		// The default path is offered only if the file exists; a path memorised in Settings takes
		// precedence over it.
		if((new File(DEFAULT_SPECIES_FILE_PATH)).exists()){
			defaultSpeciesFileName = DEFAULT_SPECIES_FILE_PATH;
		}
		speciesFileName.setText(Settings.getProperty("lollymangrove.memo.speciesFileName", defaultSpeciesFileName));
		// Disabled so that the path can only be changed through the chooser.
		speciesFileName.setEnabled(false);
		l2a.add(speciesFileName);
		speciesChange = new JButton(Translator.swap("LManInitialDialog.speciesChange"));
		speciesChange.addActionListener(this);
		l2a.add(speciesChange);
		l2a.addStrut0();
		c2.add(l2a);
		
		//Default biomass calculator selection
		LinePanel l7 = new LinePanel(Translator.swap("LManInitialDialog.defaultBiomassCalculator"));
		l7.add(new JWidthLabel(Translator.swap("LManInitialDialog.default")+" : ",80));
		// The TreeSet sorts the authors and drops duplicates, so every combo entry is a key of
		// biomassCalculatorMap and get() on the selection resolves.
		Vector<String> biomassCalculatorVector = new Vector<String>(new TreeSet<String>(biomassCalculatorMap.keySet()));
		biomassCalculatorCombo = new JComboBox(biomassCalculatorVector);
		// Kept disabled until the change button enables it; the change cannot be undone in this
		// dialog.
		biomassCalculatorCombo.setEnabled(false);
		// The listener is added before the stored selection is applied below, so setSelectedItem
		// fires actionPerformed and writes the same value back to Settings.
		biomassCalculatorCombo.addActionListener(this);
		l7.add(biomassCalculatorCombo);
		//set as default the last selected biomass calculator, Komiyama's if none
		String defaultEntry = (new KomiyamaBiomassCalculator()).getAuthor();
		String memo = Settings.getProperty("LManInitialDialog.last.biomass.calculator", defaultEntry);
		// A stored author that is no longer in the list is ignored, and the combo keeps its first,
		// alphabetically smallest, entry.
		if(biomassCalculatorVector.contains(memo)){
			biomassCalculatorCombo.setSelectedItem(memo);
		}
		biomassCalculatorChange = new JButton(Translator.swap("LManInitialDialog.biomassCalculatorChange"));
		biomassCalculatorChange.addActionListener(this);
		l7.add(biomassCalculatorChange);
		l7.addStrut0();
		c2.add(l7);
		
		
		// Empty strut
		//
		c2.addStrut0();
		
		//**************************************************************************************************************************
		
		//Two buttons (inventory creation vs. edition) then options for each, column panel with two parts
		
		JPanel twoColumns= new JPanel();
		// One row, two equal-width columns: creation on the left, edition on the right.
		twoColumns.setLayout(new GridLayout(1,2));
		main.add (twoColumns);
		
		//First column side (inventory creation)
		ColumnPanel left= new ColumnPanel();
		twoColumns.add(left);
		
		LinePanel l6 = new LinePanel();
		inventoryCR_button = new JButton(Translator.swap("LManInitialDialog.inventoryCR_button"));
		inventoryCR_button.addActionListener(this);
		l6.add(inventoryCR_button);
		l6.addStrut0();
		left.add(l6);

		//New column here because two items: plot panel and proceed button
		ColumnPanel c6=  new ColumnPanel(Translator.swap("LManInitialDialog.inventoryCR_creation"));
		left.add (c6);
		
		plotPanel = new LManPlotPanel();
		
		c6.add (plotPanel);

		// An empty line, leaves on the right, proceedButton goes flush right
		//
		LinePanel l6a = new LinePanel ();	// new empty panel
		l6a.addGlue ();				// first real component: glue
		inventoryCR_proceed = new JButton(Translator.swap("LManInitialDialog.inventoryCR_proceed"));
		inventoryCR_proceed.addActionListener(this);
		l6a.add(inventoryCR_proceed);
		l6a.addStrut0();
		c6.add(l6a);
		c6.addGlue();
		//************
		left.addGlue();

		
		//Second column side (inventory edition)
		ColumnPanel right= new ColumnPanel();
		twoColumns.add(right);
		
		LinePanel l8 = new LinePanel();
		inventoryED_button = new JButton(Translator.swap("LManInitialDialog.inventoryED_button"));
		inventoryED_button.addActionListener(this);
		l8.add(inventoryED_button);
		l8.addStrut0();
		right.add(l8);
		
		ColumnPanel c7=  new ColumnPanel(Translator.swap("LManInitialDialog.inventoryED_edition"));
		right.add (c7);
		
		LinePanel l9 = new LinePanel();
		l9.add(new JWidthLabel(Translator.swap("LManInitialDialog.inventoryED_fileName")+" : ",50));
		inventoryED_fileName = new JTextField(5);
		inventoryED_fileName.setText(Settings.getProperty("lollymangrove.memo.inventoryFileName", ""));
		l9.add(inventoryED_fileName);
		inventoryED_browse = new JButton(Translator.swap("LManInitialDialog.inventoryED_browse"));
		inventoryED_browse.addActionListener(this);
		l9.add(inventoryED_browse);
		l9.addStrut0();
		c7.add(new NorthPanel(l9));
		
		
		LinePanel l10 = new LinePanel ();	// new empty panel
		l10.addGlue ();				// first real component: glue
		inventoryED_proceed = new JButton(Translator.swap("LManInitialDialog.inventoryED_proceed"));
		inventoryED_proceed.addActionListener(this);
		l10.add(inventoryED_proceed);
		l10.addStrut0();
		c7.add(l10);
		c7.addGlue();
		
		//********
		right.addGlue();

		//**************************************************************************************************************************

		JPanel logoPanel = new JPanel() {
	        @Override
			public void paintComponent(Graphics g) {
	            super.paintComponent(g);
	            // The resource path is resolved from the class loader root, not relative to this
	            // class.
	            URL imgURL = getClass().getClassLoader().getResource("jeeb/simeo/module/lollymangrove/gui/lollymangrove-logo.jpg");
	            ImageIcon logo = new ImageIcon(imgURL);
	            g.drawImage(logo.getImage(), 0, 0, this);
	            // The preferred size is known only after the first paint, since the logo is loaded
	            // here on every repaint.
	            setPreferredSize (new Dimension (logo.getIconWidth (), logo.getIconHeight ()));
	        }
	    };
		
		

	    //Selection of one of the options of the dialog
	    //1.Creation of an inventory from scratch
	    //2.Editing of detailed inventory file
	    
		//default selection (from settings)
	    boolean b = false;
	    b= Settings.getProperty("lollymangrove.memo.inventoryCreationOption", b);
	    if(b){
	    	inventoryCR_button.setSelected(true);
	    }
	    boolean c = false;
	    c= Settings.getProperty("lollymangrove.memo.inventoryOption", c);
	    if(c){
	    	inventoryED_button.setSelected(true);
	    	creationMode = false;
	    }
	    
		//**** Control panel
		//
		LinePanel controlPanel= new LinePanel ();
		controlPanel.addGlue ();
	    ok = new JButton (Translator.swap ("Shared.ok"));
	    ok.addActionListener (this);
		controlPanel.add (ok);
		cancel = new JButton (Translator.swap ("Shared.cancel"));
		cancel.addActionListener (this);
		controlPanel.add (cancel);
		help = new JButton(Translator.swap("Shared.help"));
		help.addActionListener (this);
		controlPanel.add(help);
	    controlPanel.addStrut0 ();

	    setDefaultButton(ok);
	    
		// Assemble all
		//
	    getContentPane().setLayout (new BorderLayout ());

	    getContentPane().add (main, BorderLayout.NORTH);
		getContentPane().add(logoPanel, BorderLayout.CENTER);
		
	    getContentPane().add (controlPanel, BorderLayout.SOUTH);
	    
	    // Called last, because every field it touches must already exist.
	    synchro();
	}

	
	private void speciesChangeAction(){
		// The same key is used by the inventory browse, so both choosers open where either last
		// pointed.
		JFileChooser chooser = new JFileChooser(Settings.getProperty("lollymangrove.file.path", PathManager.getInstallDir()));
		int returnVal = chooser.showOpenDialog(this);    
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			//memorize the last selected file
			Settings.setProperty("lollymangrove.file.path", chooser.getSelectedFile().toString());
			speciesFileName.setText(chooser.getSelectedFile().toString());
		}
			
	}
	
		/**Uses selected path in species file field to return the Map with the species objects */
		private Map<String, LManSpecies> loadSpeciesMap() throws Exception{
			Map<String, LManSpecies> speciesMap = null;//return variable
			
			{//Attempt to load the species file path
				try{
					if(! Check.isFile(speciesFileName.getText().trim())) {
						// Thrown only to reach the same message and rethrow as a load failure.
						throw new Exception();
					}
					//Load species
					String fileName = speciesFileName.getText().trim();
					speciesMap = this.model.loadSpeciesFile(fileName);
					return speciesMap;	
				}catch(Exception e){
					MessageDialog.print(this, Translator.swap("LManInitialDialog.wrongSpeciesFileName"));
					throw new Exception("Wrong species file: "+speciesFileName.getText().trim());
				}
			}
		}
	  	

		private void biomassCalculatorChangeAction(){
			biomassCalculatorCombo.setEnabled(true);
		}
	  
	
	  	private void inventoryBrowseAction(){
			JFileChooser chooser = new JFileChooser(Settings.getProperty("lollymangrove.file.path", PathManager.getInstallDir()));
			int returnVal = chooser.showOpenDialog(this);    
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				//memorize the last selected file
				Settings.setProperty("lollymangrove.file.path", chooser.getSelectedFile().toString());
				inventoryED_fileName.setText(chooser.getSelectedFile().toString());
			}
	  	}

	  	
	  	//Checks the inputs, then builds the initial scene and passes the initial parameters
	  	private void okAction(){
				//Verification of inventory, valid policy option for the selected mode (creation mode or edition mode)
				try{
					// The species map is loaded only to validate the file; the result is discarded
					// here.
					this.loadSpeciesMap();
				}catch(Exception e){
					return;
				}
				
				//Verify validity of inventory according to user option
				if(creationMode){
					// In creation mode an inventory exists only once the proceed button's editor
					// has been validated, so OK before that is refused.
					if(this.ip.inventoryCR_createdInventory == null){
						MessageDialog.print(this, Translator.swap("LManInitialDialog.pleaseCreateADetailedInventory"));
						return;
					}
					if(this.ip.inventoryCR_createdInventory.isEmpty()){
						MessageDialog.print(this, Translator.swap("LManInitialDialog.canNotProcessAnEmptyInventory"));
						return;
					}
					
				}else if(! creationMode ){
					if(!Check.isFile(inventoryED_fileName.getText().trim())) {
						MessageDialog.print(this, Translator.swap("LManInitialDialog.wrongDetailedInventoryFileName"));
						return;
					}
				}
				
				//standard workflow
				try {
					
					//Common settings: species file, biomass calculator, policy selection (creation or editing)
					this.ip.speciesFileName =  speciesFileName.getText().trim();
					this.ip.defaultBiomassCalculator = this.biomassCalculatorMap.get((String)this.biomassCalculatorCombo.getSelectedItem());
					
					this.ip.inventoryCR_option = this.creationMode;
					//remember that creationMode is initialized at true and switched to false when button ED is selected.
					this.ip.inventoryED_option = (! this.creationMode);
					//Specific settings according to policy selection
					if(this.ip.inventoryED_option){
						this.ip.inventoryED_fileName = this.inventoryED_fileName.getText().trim();
					}
					
					// Settings are memorised only after the scene is built, so a failed build
					// leaves the previous memos unchanged.
					this.ip.buildInitScene(this.model);
					this.setInitialParameters(this.ip);
					
					Settings.setProperty("lollymangrove.memo.speciesFileName", ip.speciesFileName);
					Settings.setProperty("lollymangrove.memo.inventoryCreationOption", ip.inventoryCR_option);
					Settings.setProperty("lollymangrove.memo.inventoryOption", ip.inventoryED_option);
					
					// The inventory file name is memorised only in edition mode; in creation mode
					// the previous memo is kept.
					if(ip.inventoryED_option) Settings.setProperty("lollymangrove.memo.inventoryFileName", ip.inventoryED_fileName);

				} catch (Exception e) {
					Log.println (Log.ERROR, "LManInitialDialog.okAction ()", "Could not build initial scene", e);
					MessageDialog.print (this, Translator.swap("LManInitialDialog.couldNotBuildInitialSceneSeeLog"), e);
					return;
				}
			
				//Standard
				MainFrame.getInstance ().loadSimpleLayout ();
				setValidDialog (true);
			}
	  	
	  	/**
	  	 * Order matters: species file, then calculator, then plot checks, then the editor, which
	  	 * changes inv in place. Validating the editor also runs okAction.
	  	 */
	  	private void inventoryCR_proceedAction(){
			//First verify species dialog and biomass calculator choices
			//Check species file
			Map<String, LManSpecies> speciesMap = null;
			try{
				speciesMap = this.loadSpeciesMap();
			}catch(Exception e){
				return;
			}
			
			//Get selected BiomassCalculator
			String name = (String)this.biomassCalculatorCombo.getSelectedItem();
		 	BiomassCalculator biomassCalculator = this.biomassCalculatorMap.get(name);
				
			//Verify validity of parameters and scene
			if(! plotPanel.everythingAllright()) return;
			
			// Build the inventory
			LManDetailedInventory inv = new LManDetailedInventory();
			try {
				plotPanel.copyPropertiesIntoInventory (inv);
			} catch (Exception e) {
				// A copy failure returns without a message of its own.
				return;
			}
			
			// open a dialog to edit this inventory
			// IN/OUT : inv
			LManDetailledInventoryEditor ed = new LManDetailledInventoryEditor (this, inv, this.ip, speciesMap, biomassCalculator);
			
			// Dialog return
			if (ed.isValidDialog ()) {			// inventory has changed
				// store the edited inventory
				this.ip.inventoryCR_createdInventory = inv;
				// The edited inventory is stored before okAction, so if okAction refuses it (e.g.
				// empty), it stays stored and the dialog stays open.
				System.out.println("LManInitialDialog, Editor was validated, ip.inventoryCreationCreatedInventory: "+this.ip.inventoryCR_createdInventory);
				//call the ok button action to create the scene from inventories
				this.okAction();
			}
			
		
	  	}

	private void inventoryED_proceedAction() {
		//First verify species dialog and biomass calculator choices
		//Check species file
		Map<String, LManSpecies> speciesMap = null;
		try{
			speciesMap = this.loadSpeciesMap();
			
			// The species map reaches the parameters only in edition mode, and before the
			// inventory file is checked.
			ip.speciesMap = speciesMap;
		}catch(Exception e){
			//Dialog already opens with the error message
			return;
		}
		
		//Get selected BiomassCalculator
		String name = (String)this.biomassCalculatorCombo.getSelectedItem();
	 	BiomassCalculator biomassCalculator = this.biomassCalculatorMap.get(name);
	 	
		//Verification of the user input (file name)
		if(!Check.isFile(inventoryED_fileName.getText().trim())){
			MessageDialog.print(this, Translator.swap("LManInitialDialog.wrongInventoryFileName"));
			return;
		}
		//Load the chosen inventory file into an inventory object
		String detInvFileName = inventoryED_fileName.getText().trim();
		LManDetailedInventory inv = null;
		try{
			// Any parsing failure is shown as one generic message.
			inv = new LManDetailedInventoryToFile(detInvFileName).interpret();
		}catch(Exception e){
			MessageDialog.print(this, Translator.swap("LManInitialDialog.couldNotLoadDetailedInventoryPleaseCheckLog"));
			return;
		}
		
		// open a dialog to edit this inventory
		// IN/OUT : inv
		LManDetailledInventoryEditor ed = new LManDetailledInventoryEditor (this, inv, this.ip, speciesMap, biomassCalculator);
		
		// Dialog return
		if (ed.isValidDialog ()) {			// inventory has changed
			// store the edited inventory
			this.ip.inventoryED_inventory = inv;
			System.out.println("LManInitialDialog, Editor was validated, ip.inventoryCreationCreatedInventory: "+this.ip.inventoryCR_createdInventory);
			//call the ok button action to create the scene from inventories
			this.okAction();
		}
	}

	

	
}
