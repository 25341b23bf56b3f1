/*
 * A modal dialog that collects the initial settings of a plant-editor project: either an empty
 * plant or one or more data files, plus a positive individual scale. The radio buttons switch the
 * file list and the Browse button on or off. Browse fills the list from a multi-selection file
 * chooser. OK writes the files into the model's settings, takes the file format from the first
 * file's extension, stores the scale, and asks the settings to build the initial scene. A build
 * exception or a null scene marks the dialog invalid. When the class loads, its static block
 * registers the Delete step and Export commands for PEModel step popups.
 */
package jeeb.xplo.module.planteditor.gui;

import capsis.commongui.InitialDialog;
import capsis.commongui.command.CommandManager;
import capsis.commongui.command.DeleteStep;
import capsis.commongui.projectmanager.StepPopup;
import capsis.kernel.GModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.command.Export;
import jeeb.xplo.module.planteditor.model.PEInitialParameters;
import jeeb.xplo.module.planteditor.model.PEModel;

/**
 * A dialog for the plant editor initial settings
 * 
 */
public class PEInitialDialog extends InitialDialog implements ActionListener {

	private PEModel model;
	/**
	 * The object returned by the model's getSettings; okAction writes its fields in place.
	 */
	private PEInitialParameters settings;

	private JRadioButton emptyPlant, loadFile;

	private ButtonGroup group1;

	/**
	 * Holds the files from the latest Browse; each approved choice replaces the whole list.
	 */
	private JList<File> dataFileNames;

	private JTextField individualScale;

	private JButton browse, ok, cancel, help;

	static {
		// COMMANDS
		// Build a List of StepCommand implementations
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();
		// Runs once, when the class is loaded. It sets the commands offered in the step popup of
		// PEModel projects.
		actionCommands.add(CommandManager.getInstance().getCommand(DeleteStep.class));
		actionCommands.add(CommandManager.getInstance().getCommand(Export.class));
		StepPopup.setActionCommands(PEModel.class, actionCommands);
	
	}

	/**
	 * Directories are accepted so the user can move through folders. The endsWith test is
	 * case-sensitive, so "tree.OPF" is rejected.
	 */
	class XMLFilter extends FileFilter {
		// Accept all directories and all opf files.
		@Override
		public boolean accept(File file) {
			String filename = file.getName();
			if (file.isDirectory()) {
				return true;
			}
			if (filename.endsWith(".opf")) {
				return true;
			}
			;
			return false;
		}

		@Override
		public String getDescription() {
			return "*.opf";
		}
	}

	class MTGFilter extends FileFilter {

		// Accept all directories and all mtg and txt files.
		@Override
		public boolean accept(File file) {
			// Accepts directories and names ending in ".mtg" or ".txt", case-sensitively.
			String filename = file.getName();
			if (file.isDirectory()) {
				return true;
			}
			if (filename.endsWith(".mtg")) {
				return true;
			}
			;
			if (filename.endsWith(".txt")) {
				return true;
			}
			;
			return false;
		}

		// The description of this filter
		@Override
		public String getDescription() {
			return "*.mtg, *.txt";
		}
	}

	// lig filter
	class LIGFilter extends FileFilter {

		// Accept all directories and all lig files.
		@Override
		public boolean accept(File file) {
			// Accepts directories and names ending in ".lig", case-sensitively.
			String filename = file.getName();
			if (file.isDirectory()) {
				return true;
			}
			if (filename.endsWith(".lig")) {
				return true;
			}
			;

			return false;
		}

		// The description of this filter
		@Override
		public String getDescription() {
			return "*.lig";
		}
	}

	// known filter
	class KnownFilter extends FileFilter {

		// Accept all directories and all lig, mtg, txt and opf files.
		@Override
		public boolean accept(File file) {
			// Accepts everything the three other filters accept. browseAction makes this the
			// active filter.
			String filename = file.getName();
			if (file.isDirectory()) {
				return true;
			}
			if (filename.endsWith(".lig")) {
				return true;
			}
			;
			if (filename.endsWith(".mtg")) {
				return true;
			}
			;
			if (filename.endsWith(".txt")) {
				return true;
			}
			;
			if (filename.endsWith(".opf")) {
				return true;
			}
			;

			return false;
		}

		// The description of this filter
		@Override
		public String getDescription() {
			return Translator.swap("FileOpen.JustXploFiles");
		}
	}

	/**
	 * Constructor
	 */
	public PEInitialDialog(GModel model) {

		// The cast requires a PEModel; any other GModel raises a ClassCastException here.
		this.model = (PEModel) model;
		settings = this.model.getSettings();

		// As in the evolution dialog, the interface is built before pack(), and the modal
		// setVisible(true) blocks until the dialog closes.
		createUI();

		setTitle(Translator.swap("PEInitialDialog.title"));
		setResizable(true);
		pack();
		setModal(true);
		setVisible(true);
	}

	/**
	 * Choose a plant Data name
	 */
	private void browseAction() {
		// Starts in the path saved by the last approved Browse, or the chooser's default location
		// when the property is empty.
		JFileChooser chooser = new JFileChooser(Settings.getProperty(
				"editor.file.path", ""));

		KnownFilter kf = new KnownFilter();

		chooser.addChoosableFileFilter(new LIGFilter());
		chooser.addChoosableFileFilter(new MTGFilter());
		chooser.addChoosableFileFilter(new XMLFilter());

		chooser.setFileFilter(kf);

		chooser.setMultiSelectionEnabled(true);
		// Waits for the user to approve the choice...
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Saves the selected file's path as the starting point for the next Browse. A
			// cancelled chooser changes neither this property nor the list.
			Settings.setProperty("editor.file.path", chooser.getSelectedFile()
					.toString());
			File[] files = chooser.getSelectedFiles();
			dataFileNames.setListData(files);
		}

	}

	/**
	 * An action was performed
	 */
	private void okAction() {
		// Settings
		if (!emptyPlant.isSelected()) {// load file
			// Load-file mode with an empty list is rejected before any settings are written.
			if (dataFileNames.getModel().getSize() == 0) {
				MessageDialog.print(this, Translator
						.swap("PEInitialDialog.wrongFileName"));
				return;
			}
		}

		if (!emptyPlant.isSelected()) {
			// Copies the files in list order, so the first file listed decides the format below.
			settings.files = new File[dataFileNames.getModel().getSize()];
			for (int i = 0; i < settings.files.length; i++) {
				settings.files[i] = dataFileNames.getModel()
						.getElementAt(i);
			}

			// Only the first file's extension sets the format. For example, [a.mtg, b.lig] gives
			// MTG. An extension not listed here leaves format at its previous value. Both ".mtg"
			// and ".txt" map to MTG, and ".topo" maps to MET.
			if (settings.files[0].getName().endsWith(".lig")) {
				settings.format = PEInitialParameters.FileFormat.LIG;
			} else if (settings.files[0].getName().endsWith(".lie")) {
				settings.format = PEInitialParameters.FileFormat.LIE;
			} else if (settings.files[0].getName().endsWith(".mtg")
					|| settings.files[0].getName().endsWith(".txt")) {
				settings.format = PEInitialParameters.FileFormat.MTG;
			} else if (settings.files[0].getName().endsWith(".opf")) {
				settings.format = PEInitialParameters.FileFormat.OPF;
			} else if (settings.files[0].getName().endsWith(".ops")) {
				settings.format = PEInitialParameters.FileFormat.OPS;
			} else if (settings.files[0].getName().endsWith(".topo")) {
				settings.format = PEInitialParameters.FileFormat.MET;
			}
		} else {
			// An empty plant is represented by files set to null.
			settings.files = null;// empty Plant
		}

		// Files and format are already written to settings at this point, so a rejected scale
		// still leaves them changed.
		if (!Check.isInt(individualScale.getText().trim())) {
			MessageDialog.print(this, Translator
					.swap("PEInitialDialog.indiviudalScaleShouldBeAnInt"));
			return;
		} else {
			// For example, "0" or "-3" shows the message and returns, while "4" is stored as 4.
			// Values above 32767 wrap in the short cast below.
			int scale = (Integer.parseInt(individualScale.getText().trim()));
			if (scale <= 0) {
				MessageDialog
						.print(this, Translator
								.swap("PEInitialDialog.indiviudalScaleShouldBePositiive"));
				return;
			}
			settings.individualScale = (short) scale;
		}

		// The dialog is set valid before the build, so a successful build keeps it valid and each
		// failure path resets it to false.
		setValidDialog(true);

		try {
			settings.buildInitScene(model);
			// A build that returns without a scene counts as a failure but shows no message.
			if (settings.getInitScene() == null) {
				setValidDialog(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setValidDialog(false);
			MessageDialog.print(this, Translator.swap("NewProject.couldNotInitializeProject"), e);
		}

		// Every path that reaches here hands the settings over, including a failed build.
		setInitialParameters(settings);
	}

	/** ActionListener */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Either radio button goes to synchro before the source is compared with the other
		// buttons.
		if (evt.getSource() instanceof JRadioButton) {
			synchro();
		} else if (evt.getSource().equals(ok)) {
			okAction();
		} else if (evt.getSource().equals(browse)) {
			browseAction();
		} else if (evt.getSource().equals(cancel)) {
			setValidDialog(false);
		} else if (evt.getSource().equals(help)) {
		}
	}

	/**
	 * The user pressed Escape in this dialog
	 */
	@Override
	protected void escapePressed() {
		setValidDialog(false);
	}

	/**
	 * The file list and Browse are usable only while Load file is selected.
	 */
	private void synchro() {
		dataFileNames.setEnabled(loadFile.isSelected());
		browse.setEnabled(loadFile.isSelected());
	}

	/**
	 * Create interface elements.
	 */
	private void createUI() {

		ColumnPanel c = new ColumnPanel();

		// Provide data files
		LinePanel l99 = new LinePanel();
		l99.add(new JLabel(Translator.swap("PEInitialDialog.edition")));
		l99.addGlue();
		c.add(l99);

		LinePanel l0 = new LinePanel();

		emptyPlant = new JRadioButton(
				Translator.swap("PEInitialDialog.newPlant"));
		emptyPlant.addActionListener(this);

		loadFile = new JRadioButton(Translator.swap("PEInitialDialog.loadFile"));
		loadFile.addActionListener(this);

		/**
		 * group the radio buttons
		 */
		group1 = new ButtonGroup();
		group1.add(emptyPlant);
		group1.add(loadFile);

		// Load file starts selected, which matches the initially enabled list and Browse button
		// without a call to synchro.
		loadFile.setSelected(true);
		emptyPlant.setSelected(false);

		l0.add(loadFile);
		l0.add(emptyPlant);
		l0.addGlue();
		c.add(l0);

		LinePanel l3 = new LinePanel();
		dataFileNames = new JList<File>();
		Border border = new TitledBorder(Translator.swap("PEInitialDialog.paramFileName"));
		dataFileNames.setBorder(border);
		// A fixed 300-pixel cell width and 5 visible rows set the list's preferred size inside the
		// scroll pane.
		dataFileNames.setFixedCellWidth(300);
		dataFileNames.setVisibleRowCount(5);
		JScrollPane scrollPane = new JScrollPane(dataFileNames,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		l3.add(scrollPane);
		l3.addGlue();
		browse = new JButton(Translator.swap("PEInitialDialog.browse"));
		browse.addActionListener(this);
		l3.add(browse);
		l3.addStrut0();
		c.add(l3);

		// Individual scale
		LinePanel l4 = new LinePanel();
		l4.add(new JLabel(Translator.swap("PEInitialDialog.individualScale")
				+ " : "));
		// The scale defaults to 1, which passes the positive-integer check.
		individualScale = new JTextField("1");
		l4.add(individualScale);
		l4.addStrut0();
		c.add(l4);

		// Control panel
		c.addStrut0();
		LinePanel controlPanel = new LinePanel();
		controlPanel.addGlue();

		ok = new JButton(Translator.swap("Shared.ok"));
		ok.addActionListener(this);
		controlPanel.add(ok);

		cancel = new JButton(Translator.swap("Shared.cancel"));
		cancel.addActionListener(this);
		controlPanel.add(cancel);

		help = new JButton(Translator.swap("Shared.help"));
		help.addActionListener(this);
		controlPanel.add(help);

		// Pressing Enter triggers OK.
		setDefaultButton(ok);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(c, BorderLayout.NORTH);
		getContentPane().add(controlPanel, BorderLayout.SOUTH);
	}

}
