/*
 * A Swing panel for choosing or fitting a PV module's electrical model, setting its cover-glass
 * properties, and sending either one to its viewer. createUI builds every field with default text,
 * and getFirstModel fills bddPVModel so that each pvData combo index picks the list entry at the
 * same index. actionPerformed routes each click by its source: the top Plot button sends the
 * selected stored model to the electrical viewer, and the glass Plot button checks the glass
 * fields into the shared GlassProperties and shows the glass viewer. The two radio buttons switch
 * the parameter fields between disabled (load) and editable (fit), and "Automatic fit" runs
 * solveSystem, which writes its results back into the fields only. automaticSet is the one path
 * that writes a stored model into the ElectricityProduction passed to the constructor.
 */
package jeeb.workspace.sunrapp.gui.editor.electricaldesign.pvmodel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.workspace.sunrapp.gui.MainFrame;
import jeeb.workspace.sunrapp.gui.viewer.ElectricalPropertiesViewer;
import jeeb.workspace.sunrapp.gui.viewer.GlassPropertiesViewer;
import jeeb.workspace.sunrapp.photovoltaics.ElectricityProduction;
import jeeb.workspace.sunrapp.photovoltaics.GlassProperties;

public class PVModelChoice extends JPanel implements ActionListener,
		SketchController {
	private static final long serialVersionUID = 3292864931163833616L;
	/**
	 * Lists the names of the stored models; its selected index is used directly as an index into
	 * bddPVModel, so the two must be filled in the same order.
	 */
	private JComboBox<String> pvData;
	private JTextField iSC;
	private JTextField vOC;
	private JTextField cellsNbr;
	private JTextField diodeQuality;
	private JTextField iMPP;
	private JTextField vMPP;
	private JTextField muVOC;
	private JTextField muISC;
	private JTextField rSHRefGuess;
	private JTextField rSO;
	private JTextField rSHO;
	private JTextField cS;
	private JTextField cSH;
	private JTextField i0;
	private JTextField iL;
	private JTextField a;
	private JTextField rSH;
	private JTextField rS;
	private JButton loBranoAlgorithm;
	private JButton editValues;
	private JButton plotElectricalData;
	private JButton plotGlassData;
	/**
	 * The production object owned by the caller; in this class only automaticSet writes into it,
	 * and it does so by copying values into the object rather than replacing the reference.
	 */
	private ElectricityProduction electricityProduction;
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JComponent glassPanel;
	private ElectricalPropertiesViewer miniPlotElement;
	private ElectricalPropertiesViewer electricalViewer;
	private MainFrame mainFrame;
	private JComboBox<String> pvType;
	private JTextField refractiveIndex;
	private JTextField extinctionIndex;
	private JTextField glassWidth;
	/**
	 * Five disabled fields showing the M coefficients for the selected pvType; they are filled in
	 * createUIGlassProperties and refilled whenever pvType fires an event.
	 */
	private ArrayList<JTextField> b;
	private GlassPropertiesViewer glassViewer;
	private JComboBox<String> iamSelection;
	/**
	 * The caller's glass object; checkAndGetGlassData writes into it and marks it as edited, and
	 * the glass Plot button hands it to glassViewer.
	 */
	private GlassProperties glassData;
	private JButton editValuesGlass;
	private JScrollPane scroll;
	private JPanel validButtons;
	private JButton valid;
	private JButton editModel;
	private PVSpecificationDialog pvDialog;
	/**
	 * loadModel and fittingModel are not put in a ButtonGroup, so actionPerformed keeps them
	 * mutually exclusive by clearing one when the other is selected.
	 */
	private JRadioButton loadModel;
	private JRadioButton fittingModel;
	private JButton plotButton;
	/**
	 * The stored models. Position i matches item i of pvData.
	 */
	private ArrayList<PVModel> bddPVModel;

	/**
	 * Stores the shared references first, then builds the widgets; no event can reach
	 * actionPerformed before createUI has created every field it reads.
	 */
	public PVModelChoice(MainFrame mainFrame,
			ElectricityProduction electricityProduction,
			ElectricalPropertiesViewer plotElement,
			GlassPropertiesViewer glassViewer, GlassProperties glassData) {
		this.mainFrame = mainFrame;
		this.electricalViewer = plotElement;
		this.glassViewer = glassViewer;
		this.electricityProduction = electricityProduction;
		this.glassData = glassData;
		createUI();
	}

	/**
	 * Lays out three stacked parts inside a vertical scroll pane: col1 at the top with the Plot
	 * button and the two mode rows, col2 in the middle with the measured inputs on the left
	 * (col21) and the fitting and result values on the right (col22), and the glass panel at the
	 * bottom.
	 */
	private void createUI() {

		this.setLayout(new BorderLayout());
		int margin = 100;
		// design dialog infos
		JPanel jPanel = new JPanel();
		jPanel.setLayout(new BorderLayout());

		ColumnPanel col1 = new ColumnPanel();
		LinePanel l3 = new LinePanel();
		plotButton = new JButton("Plot");
		plotButton.addActionListener(this);
		l3.add(plotButton);
		l3.addGlue();
		col1.add(l3);

		LinePanel l1 = new LinePanel();
		loadModel = new JRadioButton();
		loadModel.addActionListener(this);
		// Load mode is the starting mode, which is why shadedField(true) runs later to disable the
		// parameter fields.
		loadModel.setSelected(true);
		l1.add(loadModel);
		l1.add(new JWidthLabel("Load model ", margin));

		pvData = new JComboBox<>();
		pvData.addItem("Tarka 300");
		// The combo item and the list entry are both added for "Tarka 300" at position 0, which
		// keeps the index mapping used by getElectricalViewer and automaticSet.
		getFirstModel();
		pvData.addActionListener(this);
		l1.add(pvData);
		l1.addStrut0();
		col1.add(l1);

		LinePanel l2 = new LinePanel();
		fittingModel = new JRadioButton();
		l2.add(fittingModel);
		fittingModel.addActionListener(this);
		loBranoAlgorithm = new JButton("Automatic fit");
		loBranoAlgorithm.addActionListener(this);
		l2.add(new JWidthLabel("Fitting model ", margin));
		l2.add(loBranoAlgorithm);
		l2.addGlue();
		col1.add(l2);

		JPanel col2 = new JPanel();
		col2.setLayout(new BorderLayout());

		ColumnPanel col21 = new ColumnPanel();
		ColumnPanel col22 = new ColumnPanel();

		l3 = new LinePanel();
		l3.add(new JWidthLabel("Cell nbr : ", margin));
		// The default texts of the model fields are the same numbers that PVModel.defaultModel
		// loads, so the form starts out showing the stored model's values; the fields are not
		// refilled when the selection changes.
		cellsNbr = new JTextField("72");
		l3.add(cellsNbr);
		col21.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("Isc : ", margin));
		iSC = new JTextField("8.76");
		l3.add(iSC);
		l3.addStrut0();
		col21.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("Voc : ", margin));
		vOC = new JTextField("45.48");
		l3.add(vOC);
		l3.addStrut0();
		col21.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("Impp : ", margin));
		iMPP = new JTextField("8.24");
		l3.add(iMPP);
		l3.addStrut0();
		col21.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("Vmpp : ", margin));
		vMPP = new JTextField("36.61");
		l3.add(vMPP);
		l3.addStrut0();
		col21.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("diode quality : ", margin));
		diodeQuality = new JTextField("1.30");
		l3.add(diodeQuality);
		l3.addStrut0();
		col21.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("muIsc : ", margin));
		muISC = new JTextField("0.0008");
		l3.add(muISC);
		l3.addStrut0();
		col21.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("muVoc : ", margin));
		muVOC = new JTextField("-0.00320");
		l3.add(muVOC);
		l3.addStrut0();
		col21.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("Rshref : ", margin));
		rSHRefGuess = new JTextField("100");
		l3.add(rSHRefGuess);
		l3.addStrut0();
		col21.add(l3);

		l3 = new LinePanel();
		l3.addGlue();
		l3.add(new JWidthLabel("Rsho : ", margin));
		rSHO = new JTextField("0");
		// Disabling here only sets the starting state: shadedField, called at the end of layout
		// and on every mode change, sets rSHO and rSO to the same state as all the other parameter
		// fields.
		rSHO.setEnabled(false);
		l3.add(rSHO);
		l3.addStrut0();
		col22.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("Rso : ", margin));
		rSO = new JTextField("0");
		rSO.setEnabled(false);
		l3.add(rSO);
		l3.addStrut0();
		col22.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("Cs : ", margin));
		cS = new JTextField("0.11175");
		l3.add(cS);
		l3.addStrut0();
		col22.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("Csh : ", margin));
		cSH = new JTextField("34.49692");
		l3.add(cSH);
		l3.addStrut0();
		col22.add(l3);

		cS.addActionListener(this);
		cSH.addActionListener(this);
		rSO.addActionListener(this);
		rSHO.addActionListener(this);

		l3 = new LinePanel();
		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
		l3.add(separator);
		l3.addStrut0();
		col22.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("i0 : ", margin));
		i0 = new JTextField("4.99909E-11");
		l3.add(i0);
		l3.addGlue();
		col22.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("iL : ", margin));
		iL = new JTextField("8.77830");
		l3.add(iL);
		l3.addStrut0();
		col22.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("a : ", margin));
		a = new JTextField("1.75856");
		l3.add(a);
		l3.addStrut0();
		col22.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("Rsh : ", margin));
		rSH = new JTextField("178.72702");
		l3.add(rSH);
		l3.addStrut0();
		col22.add(l3);

		l3 = new LinePanel();
		l3.add(new JWidthLabel("Rs : ", margin));
		rS = new JTextField("0.37344");
		l3.add(rS);
		l3.addStrut0();
		col22.add(l3);

		col2.add(col21, BorderLayout.WEST);
		col2.add(col22, BorderLayout.EAST);
		// Runs only after all eighteen parameter fields exist, because shadedField dereferences
		// every one of them.
		shadedField(true);
		jPanel.add(col1, BorderLayout.NORTH);
		jPanel.add(col2, BorderLayout.CENTER);

		// fin du panneau model
		createUIGlassProperties();
		// glassPanel is created inside createUIGlassProperties, so that call must come before this
		// add, or a null component would be added.
		jPanel.add(glassPanel, BorderLayout.SOUTH);
		scroll = new JScrollPane(jPanel);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		add(scroll, BorderLayout.CENTER);

	}

	/**
	 * Reads the two combo indices as they are (pvType 0 to 4, IAM 0 to 3), then parses the three
	 * text fields in order. The first field that fails shows a message and returns, so glassData
	 * is neither changed nor marked as edited. For example, the default "3.2E-3" passes and is
	 * stored as 0.0032f. Values are narrowed from double to float.
	 */
	private void checkAndGetGlassData() {
		float v_refractiveIndex;
		float v_extinction;
		float v_l;

		int v_pvType = pvType.getSelectedIndex();
		int v_iam = iamSelection.getSelectedIndex();

		// check refractive index
		if ((Check.isDouble(refractiveIndex.getText().trim()))) {
			v_refractiveIndex = (float) Check.doubleValue(refractiveIndex
					.getText().trim());
		} else {
			MessageDialog.print(this, "refractiveIndex must be a double value");
			return;
		}

		// check extinction index
		if ((Check.isDouble(extinctionIndex.getText().trim()))) {
			v_extinction = (float) Check.doubleValue(extinctionIndex.getText()
					.trim());
		} else {
			MessageDialog.print(this, "extinctionIndex must be a double value");
			return;
		}

		// check glass thickness
		if ((Check.isDouble(glassWidth.getText().trim()))) {
			v_l = (float) Check.doubleValue(glassWidth.getText().trim());
		} else {
			MessageDialog.print(this, "glassWidth must be a double value");
			return;
		}

		glassData.setValues(v_pvType, v_iam, v_refractiveIndex, v_extinction,
				v_l);

		glassData.setEdit(true);
	}

	/**
	 * Builds the glass form: a column with the type and IAM combos, the three numeric fields and
	 * the M coefficient rows, then a second column with a separator and the Plot and edit buttons.
	 */
	private void createUIGlassProperties() {
		glassPanel = new JPanel();
		glassPanel.setLayout(new BorderLayout());

		JPanel jpanel = new JPanel();
		jpanel.setLayout(new BorderLayout());

		ColumnPanel col1 = new ColumnPanel();
		ColumnPanel col3 = new ColumnPanel();

		int margin = 150;

		LinePanel l1 = new LinePanel();
		l1.add(new JWidthLabel("PV Type : ", margin));
		pvType = new JComboBox<>();
		pvType.addItem("Silicon-thin-film");
		pvType.addItem("Single-crystalline");
		pvType.addItem("Poly-crystalline");
		pvType.addItem("Three-junction");
		pvType.addItem("King's- correlation");
		pvType.addActionListener(this);

		l1.add(pvType);
		l1.addStrut0();
		col1.add(l1);

		LinePanel l2 = new LinePanel();
		l2.add(new JWidthLabel("IAM : ", margin));
		iamSelection = new JComboBox<>();
		iamSelection.addItem("Physical Model");
		iamSelection.addItem("Ashrae Model");
		iamSelection.addItem("Sandia Model");
		iamSelection.addItem("Approx Model");
		l2.add(iamSelection);
		l2.addStrut0();
		col1.add(l2);

		l1 = new LinePanel();
		l1.add(new JWidthLabel("Refractive index : ", margin));
		refractiveIndex = new JTextField("1.47");
		l1.add(refractiveIndex);
		l1.addStrut0();
		col1.add(l1);

		l1 = new LinePanel();
		l1.add(new JWidthLabel("Extinction index : ", margin));
		extinctionIndex = new JTextField("4");
		l1.add(extinctionIndex);
		l1.addStrut0();
		col1.add(l1);

		l1 = new LinePanel();
		l1.add(new JWidthLabel("Glass width : ", margin));
		glassWidth = new JTextField("3.2E-3");
		l1.add(glassWidth);
		l1.addStrut0();
		col1.add(l1);

		l1 = new LinePanel();
		l1.add(new JWidthLabel("M Factor : ", margin));
		l1.addStrut0();
		col1.add(l1);

		// Uses the coefficients for the first PV type, index 0, because that is the selection
		// right after the items are added; the loop below reads five entries, so the returned
		// array must hold at least five values.
		float[] e = GlassProperties.getMCoefficients(pvType.getSelectedIndex());

		// read-only fields showing the M factor coefficients of the selected PV type
		b = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			l2 = new LinePanel();
			b.add(new JTextField(Float.toString(e[i])));
			(b.get(i)).setEnabled(false);
			l2.add(new JWidthLabel("b(" + i + "): ", margin));
			l2.add(b.get(i));
			col1.add(l2);
		}

		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
		plotGlassData = new JButton("Plot");
		plotGlassData.addActionListener(this);
		editValuesGlass = new JButton("edit");
		editValuesGlass.addActionListener(this);

		l1 = new LinePanel();

		l1.add(separator);
		l1.addStrut0();
		col3.add(l1);

		l1 = new LinePanel();
		l1.add(plotGlassData);
		l1.add(editValuesGlass);
		l1.addStrut0();
		col3.add(l1);

		jpanel.add(col1, BorderLayout.NORTH);
		jpanel.add(col3, BorderLayout.SOUTH);
		glassPanel.add(jpanel, BorderLayout.NORTH);
	}

	/**
	 * Starts a new list holding one model built from the default values; calling it again would
	 * discard any models already in the list.
	 */
	private void getFirstModel() {
		bddPVModel = new ArrayList<>();
		bddPVModel.add(new PVModel("Tarka 300"));
	}

	/**
	 * Plots the stored model at the selected index, not the values in the text fields, so edits or
	 * fitted results in the form do not show up here. The viewer dock is reached through a static
	 * field on MainFrame.
	 */
	private void getElectricalViewer() {
		electricalViewer.setValues(bddPVModel.get(pvData.getSelectedIndex()).electricityProduction);
		MainFrame.electricalViewerDockable.setVisible(true);
		MainFrame.electricalViewerDockable.toFront();

	}

	/**
	 * Each source is tested in its own if rather than an else chain; any given event source
	 * matches at most one branch, so the order of the tests does not change the result.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(editModel)) {
			pvDialog = new PVSpecificationDialog();
		}
		if (e.getSource().equals(plotButton)) {
			getElectricalViewer();
		}
		if (e.getSource().equals(plotGlassData)) {
			// the angle modifier of the glass fields, in the glass viewer
			checkAndGetGlassData();
			glassViewer.setValues(glassData);
			MainFrame.glassViewerDockable.setVisible(true);
			MainFrame.glassViewerDockable.toFront();
		}

		// Only the click that leaves the button selected has an effect: it clears the other radio
		// and disables the parameter fields.
		if (e.getSource().equals(loadModel)) {
			boolean isSelected = loadModel.isSelected();

			if (isSelected == true) {
				fittingModel.setSelected(!isSelected);
				shadedField(isSelected);
			}
		}
		if (e.getSource().equals(fittingModel)) {
			boolean isSelected = fittingModel.isSelected();

			if (isSelected == true) {
				loadModel.setSelected(!isSelected);
				// isSelected is true here, so this calls shadedField(false), which enables every
				// parameter field for manual fitting.
				shadedField(!isSelected);
			}

		}
		// Changing the PV type rewrites the five coefficient fields from GlassProperties for the
		// new index; it does not touch glassData until the glass Plot button is pressed.
		if (e.getSource().equals(pvType)) {
			float[] coefs = GlassProperties.getMCoefficients(pvType.getSelectedIndex());
			for (int i = 0; i < 5; i++) {
				b.get(i).setText(Float.toString(coefs[i]));
			}
		}
		if (e.getSource().equals(loBranoAlgorithm)) {
			solveSystem();

		}

	}

	/**
	 * Parses thirteen fields in a fixed order; the first invalid one shows a message and stops
	 * before anything is computed. The fit runs on a new ElectricityProduction, and its five
	 * results are written only into the i0, iL, a, rSH and rS text fields, not into bddPVModel or
	 * the shared production object.
	 */
	private void solveSystem() {

		float v_iSC;
		float v_vOC;
		int v_cellsNbr;
		float v_diodeQuality;
		float v_iMPP;
		float v_vMPP;
		float v_muVOC;
		float v_muISC;
		float v_rSHRefGuess;
		float v_rSO;
		float v_rSHO;
		float v_cS;
		float v_cSH;
		// return the good value of iSC
		if ((Check.isDouble(iSC.getText().trim()))) {
			v_iSC = (float) Check.doubleValue(iSC.getText().trim());
		} else {
			MessageDialog.print(this, "iSC must be a double value");
			return;
		}

		// return the good value of vOC
		if ((Check.isDouble(vOC.getText().trim()))) {
			v_vOC = (float) Check.doubleValue(vOC.getText().trim());
		} else {
			MessageDialog.print(this, "vOC must be a double value");
			return;
		}

		// return the good value of cellsNbr
		if ((Check.isInt(cellsNbr.getText().trim()))) {
			v_cellsNbr = Check.intValue(cellsNbr.getText().trim());
		} else {
			MessageDialog.print(this, "cellsNbr must be an integer value");
			return;
		}

		// return the good value of diodeQuality
		if ((Check.isDouble(diodeQuality.getText().trim()))) {
			v_diodeQuality = (float) Check.doubleValue(diodeQuality.getText()
					.trim());
		} else {
			MessageDialog.print(this, "diodeQuality must be a double value");
			return;
		}

		// return the good value of iMPP
		if ((Check.isDouble(iMPP.getText().trim()))) {
			v_iMPP = (float) Check.doubleValue(iMPP.getText().trim());
		} else {
			MessageDialog.print(this, "iMPP must be a double value");
			return;
		}

		// return the good value of vMPP
		if ((Check.isDouble(vMPP.getText().trim()))) {
			v_vMPP = (float) Check.doubleValue(vMPP.getText().trim());
		} else {
			MessageDialog.print(this, "vMPP must be a double value");
			return;
		}

		// return the good value of muVOC
		if ((Check.isDouble(muVOC.getText().trim()))) {
			v_muVOC = (float) Check.doubleValue(muVOC.getText().trim());
		} else {
			MessageDialog.print(this, "muVOC must be a double value");
			return;
		}

		// return the good value of muISC
		if ((Check.isDouble(muISC.getText().trim()))) {
			v_muISC = (float) Check.doubleValue(muISC.getText().trim());
		} else {
			MessageDialog.print(this, "muISC must be a double value");
			return;
		}

		// return the good value of rSHRefGuess
		if ((Check.isDouble(rSHRefGuess.getText().trim()))) {
			v_rSHRefGuess = (float) Check
					.doubleValue(rSHRefGuess.getText().trim());
		} else {
			MessageDialog.print(this, "rSHRefGuess must be a double value");
			return;
		}

		// return the good value of rSO
		if ((Check.isDouble(rSO.getText().trim()))) {
			v_rSO = (float) Check.doubleValue(rSO.getText().trim());
		} else {
			MessageDialog.print(this, "rSO must be a double value");
			return;
		}
		// return the good value of rSHO
		if ((Check.isDouble(rSHO.getText().trim()))) {
			v_rSHO = (float) Check.doubleValue(rSHO.getText().trim());
		} else {
			MessageDialog.print(this, "rSHO must be a double value");
			return;
		}

		// return the good value of cS
		if ((Check.isDouble(cS.getText().trim()))) {
			v_cS = (float) Check.doubleValue(cS.getText().trim());
		} else {
			MessageDialog.print(this, "cS must be a double value");
			return;
		}

		// return the good value of cSH
		if ((Check.isDouble(cSH.getText().trim()))) {
			v_cSH = (float) Check.doubleValue(cSH.getText().trim());
		} else {
			MessageDialog.print(this, "cSH must be a double value");
			return;
		}

		// Arguments are passed in the constructor's order, which is not the order the fields were
		// read: cell count and diode quality first, then Isc, Voc, Impp, Vmpp, muVoc, muIsc, the
		// Rsh guess, Cs and Csh.
		ElectricityProduction data = new ElectricityProduction(v_cellsNbr,
				v_diodeQuality, v_iSC, v_vOC, v_iMPP, v_vMPP, v_muVOC,
				v_muISC, v_rSHRefGuess, v_cS, v_cSH);
		// The five outputs are read from the public fields of data only after both calls have run.
		data.loBranoMethod();
		data.validateValues();

		// Float.toString switches to E notation for small values, so i0 shows up in the form
		// "4.99909E-11".
		i0.setText(Float.toString(data.i0));
		iL.setText(Float.toString(data.iL));
		a.setText(Float.toString(data.a));
		rSH.setText(Float.toString(data.rSH));
		rS.setText(Float.toString(data.rS));

	}

	/**
	 * b true disables all eighteen parameter fields and b false enables them all; inside this
	 * method, the parameter b hides the field b, the coefficient list.
	 */
	private void shadedField(boolean b) {
		iSC.setEnabled(!b);
		vOC.setEnabled(!b);
		cellsNbr.setEnabled(!b);
		diodeQuality.setEnabled(!b);
		iMPP.setEnabled(!b);
		vMPP.setEnabled(!b);
		muVOC.setEnabled(!b);
		muISC.setEnabled(!b);
		rSHRefGuess.setEnabled(!b);
		rSO.setEnabled(!b);
		rSHO.setEnabled(!b);
		cS.setEnabled(!b);
		cSH.setEnabled(!b);
		i0.setEnabled(!b);
		iL.setEnabled(!b);
		a.setEnabled(!b);
		rSH.setEnabled(!b);
		rS.setEnabled(!b);

	}

	/**
	 * Copies the selected stored model into the shared production object, then pushes the glass
	 * fields. If a glass field is invalid, the model copy has still taken effect.
	 */
	public void automaticSet() {

		// The selected index must be a valid position in bddPVModel; with the single stored model,
		// it is 0.
		ElectricityProduction m = bddPVModel.get(pvData.getSelectedIndex()).electricityProduction;
		// Values are copied one by one into the caller's object, so every holder of that reference
		// sees them. The stored muVOCref and rSHinitial fill the muVoc and Rsh-guess positions.
		electricityProduction.setValues(m.cellsNbr, m.diodeQuality, m.iSC, m.vOC, m.iMPP, m.vMPP, m.muVOCref,
				m.muISCref, m.rSHinitial, m.cS, m.cSH, m.i0, m.iL, m.a, m.rSH, m.rS);

		// The glass values come from the form's current text and combo selections, not from the
		// stored model.
		checkAndGetGlassData();

	}

}
