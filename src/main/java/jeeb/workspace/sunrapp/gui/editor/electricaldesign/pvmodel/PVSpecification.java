/*
 * Builds a two-tab Swing editor for a photovoltaic module: one tab for electrical parameters, one
 * for glass and incidence-angle settings, plus a Valid button beneath both. A single
 * actionPerformed dispatches every button, combo and Enter-in-field event by comparing the event
 * source against the stored component fields. Valid, like automaticSet, parses the text fields and
 * writes them into the ElectricityProduction and GlassProperties objects handed to the
 * constructor. The Plot buttons instead build fresh objects and pass them to the viewers, and the
 * solver writes its results back into the fields. All widgets are created in createUI from the
 * constructor, so every field is non-null before any event can arrive.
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
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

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

public class PVSpecification extends JPanel implements ActionListener, SketchController {
	private static final long serialVersionUID = -7400209959242081123L;
	/**
	 * Preset selector; only the third entry, index 2, unlocks the input fields and allows the
	 * solver to run.
	 */
	private JComboBox<String> pvData;
	/**
	 * Text fields for the electrical parameters; the group from i0 down to rS is filled in by the
	 * solver or typed in under Edit.
	 */
	private JTextField iSC, vOC, cellsNbr, diodeQuality, iMPP, vMPP, muVOC, muISC, rSHRefGuess, rSO, rSHO, cS, cSH, i0,
			iL, a, rSH, rS;
	private JButton loBranoAlgorithm, editValues, plotElectricalData, plotGlassData;
	/**
	 * Shared model supplied by the caller; only checkAndGetElectricalData writes to it, while
	 * plotting and solving use their own new instances.
	 */
	private ElectricityProduction electricityProduction;
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JComponent glassPanel;
	private ElectricalPropertiesViewer miniPlotElement;
	private ElectricalPropertiesViewer electricalViewer;
	private MainFrame mainFrame;
	private JComboBox<String> pvType;
	private JTextField refractiveIndex, extinctionIndex, glassWidth;
	/**
	 * Five fields showing coefficients b(0) to b(4), refilled from GlassProperties whenever the PV
	 * type changes.
	 */
	private ArrayList<JTextField> b;
	private GlassPropertiesViewer glassViewer;
	private JComboBox<String> iamSelection;
	/**
	 * Shared glass model supplied by the caller; only checkAndGetGlassData writes to it.
	 */
	private GlassProperties glassData;
	private JButton editValuesGlass;
	private JScrollPane scroll;
	private JPanel validButtons;
	private JButton valid;

	/**
	 * The fields must be assigned before createUI runs: createUI creates a new
	 * GlassPropertiesViewer only when glassViewer is still null, so assigning afterwards would
	 * override that check.
	 */
	public PVSpecification(MainFrame mainFrame, ElectricityProduction electricityProduction,
			ElectricalPropertiesViewer plotElement, GlassPropertiesViewer glassViewer, GlassProperties glassData) {
		super();
		this.mainFrame = mainFrame;
		this.electricalViewer = plotElement;
		this.glassViewer = glassViewer;
		this.electricityProduction = electricityProduction;
		this.glassData = glassData;
		createUI();
	}

	/**
	 * Builds the electrical tab with its default values and stores it in scroll, which createUI
	 * then adds as a tab, so this must run first. The preset combo goes at NORTH, and the
	 * parameter column with the solver, Plot and Edit buttons at SOUTH.
	 */
	private void createUIElectrical() {
// electrical panel
		JPanel electricalPanel = new JPanel();
		electricalPanel.setLayout(new BorderLayout());

		ColumnPanel column1 = new ColumnPanel();
		int margin = 150;

// PV Panel
		LinePanel l1 = new LinePanel();
		// The listener is attached only after the items are added, so filling the combo fires no
		// event while the other fields are still null.
		pvData = new JComboBox<String>();
		pvData.addItem("Tarka");
		pvData.addItem("Kyocera");
		pvData.addItem("Create new data");
		pvData.addActionListener(this);
		l1.add(pvData);
		l1.addStrut0();

		LinePanel l4 = new LinePanel();
		l4.add(new JWidthLabel("Cell nbr : ", margin));
		cellsNbr = new JTextField("72");
		l4.add(cellsNbr);
		l4.addStrut0();
		column1.add(l4);

		LinePanel l5 = new LinePanel();
		l5.add(new JWidthLabel("Isc : ", margin));
		iSC = new JTextField("8.76");
		l5.add(iSC);
		l5.addStrut0();
		column1.add(l5);

		LinePanel l6 = new LinePanel();
		l6.add(new JWidthLabel("Voc : ", margin));
		vOC = new JTextField("45.48");
		l6.add(vOC);
		l6.addStrut0();
		column1.add(l6);

		LinePanel l7 = new LinePanel();
		l7.add(new JWidthLabel("Impp : ", margin));
		iMPP = new JTextField("8.24");
		l7.add(iMPP);
		l7.addStrut0();
		column1.add(l7);

		LinePanel l8 = new LinePanel();
		l8.add(new JWidthLabel("Vmpp : ", margin));
		vMPP = new JTextField("36.61");
		l8.add(vMPP);
		l8.addStrut0();
		column1.add(l8);

		LinePanel l9 = new LinePanel();
		l9.add(new JWidthLabel("diode quality : ", margin));
		diodeQuality = new JTextField("1.30");
		l9.add(diodeQuality);
		l9.addStrut0();
		column1.add(l9);

		LinePanel l10 = new LinePanel();
		l10.add(new JWidthLabel("muIsc : ", margin));
		muISC = new JTextField("0.0008");
		l10.add(muISC);
		l10.addStrut0();
		column1.add(l10);

		LinePanel l11 = new LinePanel();
		l11.add(new JWidthLabel("muVoc : ", margin));
		muVOC = new JTextField("-0.00320");
		l11.add(muVOC);
		l11.addStrut0();
		column1.add(l11);

		LinePanel l12 = new LinePanel();
		l12.add(new JWidthLabel("Rshref : ", margin));
		rSHRefGuess = new JTextField("100");
		l12.add(rSHRefGuess);
		l12.addStrut0();
		column1.add(l12);

		// Rsho and Rso start at 0 and disabled; pressing Enter in them recomputes Csh and Cs, but
		// only once Edit has enabled them.
		LinePanel l13 = new LinePanel();
		l13.add(new JWidthLabel("Rsho : ", margin));
		rSHO = new JTextField("0");
		rSHO.setEnabled(false);
		l13.add(rSHO);
		l13.addStrut0();
		column1.add(l13);

		LinePanel l14 = new LinePanel();
		l14.add(new JWidthLabel("Rso : ", margin));
		rSO = new JTextField("0");
		rSO.setEnabled(false);
		l14.add(rSO);
		l14.addStrut0();
		column1.add(l14);

		LinePanel l15 = new LinePanel();
		l15.add(new JWidthLabel("Cs : ", margin));
		cS = new JTextField("0.11175");
		l15.add(cS);
		l15.addStrut0();
		column1.add(l15);

		LinePanel l16 = new LinePanel();
		l16.add(new JWidthLabel("Csh : ", margin));
		cSH = new JTextField("34.49692");
		l16.add(cSH);
		l16.addStrut0();
		column1.add(l16);

		// Enter in any of these four fields fires actionPerformed, which recomputes its paired
		// field (Cs with Rso, Csh with Rsho) from Voc and Isc.
		cS.addActionListener(this);
		cSH.addActionListener(this);
		rSO.addActionListener(this);
		rSHO.addActionListener(this);

		LinePanel l20s = new LinePanel();
		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		l20s.add(separator);
		l20s.addStrut0();
		column1.add(l20s);

		LinePanel l20 = new LinePanel();
		l20.add(new JWidthLabel("i0 : ", margin));
		i0 = new JTextField("4.99909E-11");
		l20.add(i0);
		l20.addGlue();
		column1.add(l20);

		LinePanel l21 = new LinePanel();
		l21.add(new JWidthLabel("iL : ", margin));
		iL = new JTextField("8.77830");
		l21.add(iL);
		l21.addStrut0();
		column1.add(l21);

		LinePanel l22 = new LinePanel();
		l22.add(new JWidthLabel("a : ", margin));
		a = new JTextField("1.75856");
		l22.add(a);
		l22.addStrut0();
		column1.add(l22);

		LinePanel l23 = new LinePanel();
		l23.add(new JWidthLabel("Rsh : ", margin));
		rSH = new JTextField("178.72702");
		l23.add(rSH);
		l23.addStrut0();
		column1.add(l23);

		LinePanel l24 = new LinePanel();
		l24.add(new JWidthLabel("Rs : ", margin));
		rS = new JTextField("0.37344");
		l24.add(rS);
		l24.addStrut0();
		column1.add(l24);

		// Every parameter field starts read-only; createUI later calls enableElements(false)
		// again, which leaves the same state.
		boolean bool = false;
		iSC.setEnabled(bool);
		vOC.setEnabled(bool);
		cellsNbr.setEnabled(bool);
		diodeQuality.setEnabled(bool);
		iMPP.setEnabled(bool);
		vMPP.setEnabled(bool);
		muVOC.setEnabled(bool);
		muISC.setEnabled(bool);
		rSHRefGuess.setEnabled(bool);
		rSO.setEnabled(bool);
		rSHO.setEnabled(bool);
		cS.setEnabled(bool);
		cSH.setEnabled(bool);
		i0.setEnabled(bool);
		iL.setEnabled(bool);
		a.setEnabled(bool);
		rSH.setEnabled(bool);
		rS.setEnabled(bool);

		plotElectricalData = new JButton("Plot");
		plotElectricalData.addActionListener(this);
		editValues = new JButton("Edit");
		editValues.addActionListener(this);
		loBranoAlgorithm = new JButton("Lo Brano Solver");
		loBranoAlgorithm.addActionListener(this);
		LinePanel l30 = new LinePanel();
		l30.add(new JSeparator(SwingConstants.HORIZONTAL));
		l30.addStrut0();
		column1.add(l30);

		LinePanel l31 = new LinePanel();
		l31.add(loBranoAlgorithm);
		l31.add(plotElectricalData);
		l31.add(editValues);
		l31.addStrut0();
		column1.add(l31);

		electricalPanel.add(l1, BorderLayout.NORTH);
		electricalPanel.add(column1, BorderLayout.SOUTH);

		// Scrollbars appear only when the column is taller than the visible area.
		scroll = new JScrollPane(electricalPanel);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

	}

	/**
	 * Builds the glass tab: PV type and IAM model combos, three numeric fields and five
	 * coefficient fields. The Plot and edit buttons sit below them in a second column.
	 */
	private void createUIGlassProperties() {
// Glass Panel

		glassPanel = new JPanel();
		glassPanel.setLayout(new BorderLayout());

		JPanel jpanel = new JPanel();
		jpanel.setLayout(new BorderLayout());
		ColumnPanel col1 = new ColumnPanel();
		ColumnPanel col3 = new ColumnPanel();

		int margin = 150;
		LinePanel l1 = new LinePanel();
		l1.add(new JWidthLabel("PV Type : ", margin));
		pvType = new JComboBox<String>();
		pvType.addItem("Silicon-thin-film");
		pvType.addItem("Single-crystalline");
		pvType.addItem("Poly-crystalline");
		pvType.addItem("Three-junction");
		pvType.addItem("King's- correlation");

		// Attached after the items are added, because the handler reads b, and b does not exist
		// until further down this method.
		pvType.addActionListener(this);
		l1.add(pvType);
		l1.addStrut0();
		col1.add(l1);

		LinePanel l2 = new LinePanel();
		l2.add(new JWidthLabel("IAM : ", margin));
		iamSelection = new JComboBox<String>();
		iamSelection.addItem("Physical Model");
		iamSelection.addItem("Ashrae Model");
		iamSelection.addItem("Sandia Model");
		iamSelection.addItem("Approx Model");
		l2.add(iamSelection);
		l2.addStrut0();
		col1.add(l2);

		LinePanel l3 = new LinePanel();
		l3.add(new JWidthLabel("Refractive index : ", margin));
		refractiveIndex = new JTextField("1.47");
		l3.add(refractiveIndex);
		l3.addStrut0();
		col1.add(l3);

		LinePanel l4 = new LinePanel();
		l4.add(new JWidthLabel("Extinction index : ", margin));
		extinctionIndex = new JTextField("4");
		l4.add(extinctionIndex);
		l4.addStrut0();
		col1.add(l4);

		LinePanel l5 = new LinePanel();
		l5.add(new JWidthLabel("Glass width : ", margin));
		glassWidth = new JTextField("3.2E-3");
		l5.add(glassWidth);
		l5.addStrut0();
		col1.add(l5);

		LinePanel l7 = new LinePanel();
		l7.add(new JWidthLabel("M Factor : ", margin));
		l7.addStrut0();
		col1.add(l7);

		// The combo's selected index is 0 here, since the first item added to an empty JComboBox
		// becomes selected, so the coefficients shown first are those for the first PV type. The
		// array must hold at least five values, because the loop reads indexes 0 to 4.
		float e[] = GlassProperties.getMCoefficients(pvType.getSelectedIndex());
		b = new ArrayList<JTextField>();
		for (int i = 0; i < 5; i++) {
			LinePanel l6 = new LinePanel();
			b.add(new JTextField(Float.toString(e[i])));
			// Coefficients start read-only; the edit button toggles all five together.
			b.get(i).setEnabled(false);
			l6.add(new JWidthLabel("b(" + i + "): ", margin));
			l6.add(b.get(i));
			col1.add(l6);
		}

		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		plotGlassData = new JButton("Plot");
		plotGlassData.addActionListener(this);

		editValuesGlass = new JButton("edit");
		editValuesGlass.addActionListener(this);
		LinePanel l10 = new LinePanel();
		l10.add(separator);
		l10.addStrut0();
		col3.add(l10);

		LinePanel l11 = new LinePanel();
		l11.add(plotGlassData);
		l11.add(editValuesGlass);
		l11.addStrut0();
		col3.add(l11);

		jpanel.add(col1, BorderLayout.NORTH);
		jpanel.add(col3, BorderLayout.SOUTH);

		glassPanel.add(jpanel, BorderLayout.NORTH);
	}

	/**
	 * Assembles the panel in a fixed order: the three builders create every component and the
	 * scroll and validButtons containers, and only then are the tabs and the south button bar
	 * added.
	 */
	private void createUI() {
		createUIElectrical();
		createUIGlassProperties();
		createValidButton();

		tabbedPane.addTab("Electrical Data", scroll);
		tabbedPane.addTab("Glass Data", glassPanel);
		enableElements(false);
		miniPlotElement = new ElectricalPropertiesViewer();
		// Uses the caller's glass viewer when one was given, and creates a local one otherwise so
		// checkAndPlotGlassSeries has a target.
		if (glassViewer == null) glassViewer = new GlassPropertiesViewer();
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
		add(validButtons, BorderLayout.SOUTH);
	}

	/**
	 * Removing before adding keeps at most one plot tab and moves it to the last position; remove
	 * does nothing if the tab is not present yet.
	 */
	private void setVisibleElectricalGraph() {
		tabbedPane.remove(miniPlotElement);
		tabbedPane.addTab("Plot Electrical", miniPlotElement);
		repaint();
	}

	/**
	 * Puts the Valid button in a panel that createUI places at the bottom, outside the tabs, so it
	 * stays visible on both tabs.
	 */
	private void createValidButton() {
		validButtons = new JPanel();
		validButtons.setLayout(new BorderLayout());
		ColumnPanel col1 = new ColumnPanel();
		LinePanel l0 = new LinePanel();
		valid = new JButton("Valid");
		valid.addActionListener(this);
		l0.add(valid);
		l0.addStrut0();
		col1.add(l0);
		validButtons.add(col1, BorderLayout.SOUTH);
	}

	/**
	 * Sets the editable state of all eighteen electrical parameter fields at once; the coefficient
	 * fields b are not affected.
	 */
	private void enableElements(boolean bool) {
		iSC.setEnabled(bool);
		vOC.setEnabled(bool);
		cellsNbr.setEnabled(bool);
		diodeQuality.setEnabled(bool);
		iMPP.setEnabled(bool);
		vMPP.setEnabled(bool);
		muVOC.setEnabled(bool);
		muISC.setEnabled(bool);
		rSHRefGuess.setEnabled(bool);
		rSO.setEnabled(bool);
		rSHO.setEnabled(bool);
		cS.setEnabled(bool);
		cSH.setEnabled(bool);
		i0.setEnabled(bool);
		iL.setEnabled(bool);
		a.setEnabled(bool);
		rSH.setEnabled(bool);
		rS.setEnabled(bool);
	}

	/**
	 * Each if-block below checks one event source. An event matches at most one block, but a block
	 * that rejects input returns early, so no later block runs for that event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Refills the five coefficient fields from the table for the newly chosen PV type,
		// discarding any values typed in under edit.
		if (e.getSource().equals(pvType)) {
			float av[] = GlassProperties.getMCoefficients(pvType.getSelectedIndex());
			for (int i = 0; i < b.size(); i++) {
				b.get(i).setText(Float.toString(av[i]));
			}
		}

		// Toggles based on the first coefficient field alone. All five always share the same
		// state, so one field reflects the group.
		if (e.getSource().equals(editValuesGlass)) {
			boolean bool = b.get(0).isEnabled();
			for (int i = 0; i < b.size(); i++) {
				b.get(i).setEnabled(!bool);
			}
		}

		// Selecting a preset changes only which fields are editable, and never their text. Index 2
		// unlocks the module inputs but leaves i0 to rS and Rso/Rsho as they were; any other index
		// locks all eighteen fields.
		if (e.getSource().equals(pvData)) {
			int index = pvData.getSelectedIndex();
			boolean bool = true;
			switch (index) {
			case 2:
				iSC.setEnabled(bool);
				vOC.setEnabled(bool);
				cellsNbr.setEnabled(bool);
				diodeQuality.setEnabled(bool);
				iMPP.setEnabled(bool);
				vMPP.setEnabled(bool);
				muVOC.setEnabled(bool);
				muISC.setEnabled(bool);
				rSHRefGuess.setEnabled(bool);
				cS.setEnabled(bool);
				cSH.setEnabled(bool);
				break;
			default:
				iSC.setEnabled(!bool);
				vOC.setEnabled(!bool);
				cellsNbr.setEnabled(!bool);
				diodeQuality.setEnabled(!bool);
				iMPP.setEnabled(!bool);
				vMPP.setEnabled(!bool);
				muVOC.setEnabled(!bool);
				muISC.setEnabled(!bool);
				rSHRefGuess.setEnabled(!bool);
				rSO.setEnabled(!bool);
				rSHO.setEnabled(!bool);
				cS.setEnabled(!bool);
				cSH.setEnabled(!bool);
				i0.setEnabled(!bool);
				iL.setEnabled(!bool);
				a.setEnabled(!bool);
				rSH.setEnabled(!bool);
				rS.setEnabled(!bool);
				break;
			}
		}

		// The solver runs only when index 2 is selected; for the other presets the button has no
		// effect.
		if (e.getSource().equals(loBranoAlgorithm)) {
			if (pvData.getSelectedIndex() == 2) {
				solveSystem();
			}
		}

		// Enter in Rsho derives Csh as Rsho times Isc over Voc. For example, Rsho 179.1 with Isc
		// 8.76 and Voc 45.48 gives about 34.5. Voc is the divisor, so it is rejected when zero.
		if (e.getSource().equals(rSHO)) {
			if (!Check.isDouble(vOC.getText().trim())) {
				MessageDialog.print(this, "vOC must be a double value");
				return;
			}
			float v_vOC = (float) Check.doubleValue(vOC.getText().trim());

			if (!Check.isDouble(rSHO.getText().trim())) {
				MessageDialog.print(this, "rSHO must be a double value");
				return;
			}
			float v_rSHO = (float) Check.doubleValue(rSHO.getText().trim());

			if (!Check.isDouble(iSC.getText().trim())) {
				MessageDialog.print(this, "iSC must be a double value");
				return;
			}
			float v_iSC = (float) Check.doubleValue(iSC.getText().trim());

			if (v_vOC == 0) {
				MessageDialog.print(this, "vOC must be greater than 0");
				return;
			}
			Float vcsh = (v_rSHO * v_iSC) / (v_vOC);
			cSH.setText(vcsh.toString());

		}

		// Enter in Rso derives Cs the same way: Cs = Rso * Isc / Voc, so Rso 0.58 with the default
		// Isc and Voc gives about 0.1117.
		if (e.getSource().equals(rSO)) {
			if (!Check.isDouble(vOC.getText().trim())) {
				MessageDialog.print(this, "vOC must be a double value");
				return;
			}
			float v_vOC = (float) Check.doubleValue(vOC.getText().trim());

			if (!Check.isDouble(rSO.getText().trim())) {
				MessageDialog.print(this, "rSO must be a double value");
				return;
			}
			float v_rSO = (float) Check.doubleValue(rSO.getText().trim());

			if (!Check.isDouble(iSC.getText().trim())) {
				MessageDialog.print(this, "iSC must be a double value");
				return;
			}
			float v_iSC = (float) Check.doubleValue(iSC.getText().trim());

			if (v_vOC == 0) {
				MessageDialog.print(this, "v_vOC must be greater than 0");
				return;
			}
			Float vcsh = (v_rSO * v_iSC) / (v_vOC);
			cS.setText(vcsh.toString());
		}

		// Inverse of the Rsho conversion: Rsho = Csh * Voc / Isc. With the defaults, 34.49692 *
		// 45.48 / 8.76 gives about 179.1. Isc is the divisor here, so it is rejected when zero.
		if (e.getSource().equals(cSH)) {
			if (!Check.isDouble(vOC.getText().trim())) {
				MessageDialog.print(this, "vOC must be a double value");
				return;
			}
			float v_vOC = (float) Check.doubleValue(vOC.getText().trim());

			if (!Check.isDouble(cSH.getText().trim())) {
				MessageDialog.print(this, "cSH must be a double value");
				return;
			}
			float v_cSH = (float) Check.doubleValue(cSH.getText().trim());

			if (!Check.isDouble(iSC.getText().trim())) {
				MessageDialog.print(this, "iSC must be a double value");
				return;
			}
			float v_iSC = (float) Check.doubleValue(iSC.getText().trim());

			if (v_iSC == 0) {
				MessageDialog.print(this, "iSC must be greater than 0");
				return;
			}
			Float vrsho = (v_cSH * v_vOC) / (v_iSC);
			rSHO.setText(vrsho.toString());
		}
		// Inverse of the Rso conversion: Rso = Cs * Voc / Isc. With the defaults, 0.11175 * 45.48
		// / 8.76 gives about 0.580.
		if (e.getSource().equals(cS)) {
			if (!Check.isDouble(vOC.getText().trim())) {
				MessageDialog.print(this, "vOC must be a double value");
				return;
			}
			float v_vOC = (float) Check.doubleValue(vOC.getText().trim());

			if (!Check.isDouble(cS.getText().trim())) {
				MessageDialog.print(this, "cS must be a double value");
				return;
			}
			float v_cS = (float) Check.doubleValue(cS.getText().trim());

			if (!Check.isDouble(iSC.getText().trim())) {
				MessageDialog.print(this, "iSC must be a double value");
				return;
			}
			float v_iSC = (float) Check.doubleValue(iSC.getText().trim());

			if (v_iSC == 0) {
				MessageDialog.print(this, "iSC must be greater than 0");
				return;
			}
			Float vrso = (v_cS * v_vOC) / (v_iSC);
			rSO.setText(vrso.toString());
		}

		// Commits both tabs to the shared models. The two calls are independent, so a bad
		// electrical value shows a dialog but does not stop the glass data from being stored.
		if (e.getSource().equals(valid)) {
			checkAndGetElectricalData();
			checkAndGetGlassData();
		}

		// Toggles all eighteen fields based on the state of i0, which only Edit and enableElements
		// change, so unlock and lock alternate on each press. The dialog is shown only when
		// unlocking.
		if (e.getSource().equals(editValues)) {
			boolean b = !i0.isEnabled();
			if (b) MessageDialog.print(this, "Unlocking mode");
			i0.setEnabled(b);
			iL.setEnabled(b);
			a.setEnabled(b);
			rSH.setEnabled(b);
			rS.setEnabled(b);
			rSO.setEnabled(b);
			rSHO.setEnabled(b);
			iSC.setEnabled(b);
			vOC.setEnabled(b);
			cellsNbr.setEnabled(b);
			diodeQuality.setEnabled(b);
			iMPP.setEnabled(b);
			vMPP.setEnabled(b);
			muVOC.setEnabled(b);
			muISC.setEnabled(b);
			rSHRefGuess.setEnabled(b);
			cS.setEnabled(b);
			cSH.setEnabled(b);
		}

		// Plotting parses the current text and shows it without committing it to the shared
		// models.
		if (e.getSource().equals(plotElectricalData)) {
			checkAndPlotElectricalSeries();
		}

		if (e.getSource().equals(plotGlassData)) {
			checkAndPlotGlassSeries();
		}

	}

	/**
	 * Same remove-then-add pattern as the electrical plot tab: the glass viewer tab appears once,
	 * at the end.
	 */
	private void setVisibleGlassGraph() {
		tabbedPane.remove(glassViewer);
		tabbedPane.addTab("Glass Properties", glassViewer);
		repaint();
	}

	/**
	 * Parses the glass tab and stores it in the shared glassData, then calls setEdit(true). The
	 * combos supply indexes directly; each numeric field is checked in turn, and the first invalid
	 * one shows a dialog and leaves glassData unchanged.
	 */
	private void checkAndGetGlassData() {
		int v_pvType = pvType.getSelectedIndex();
		int v_iam = iamSelection.getSelectedIndex();

		if (!Check.isDouble(refractiveIndex.getText().trim())) {
			MessageDialog.print(this, "refractiveIndex must be a double value");
			return;
		}
		float v_refractiveIndex = (float) Check.doubleValue(refractiveIndex.getText().trim());

		if (!Check.isDouble(extinctionIndex.getText().trim())) {
			MessageDialog.print(this, "extinctionIndex must be a double value");
			return;
		}
		float v_extinctionIndex = (float) Check.doubleValue(extinctionIndex.getText().trim());

		if (!Check.isDouble(glassWidth.getText().trim())) {
			MessageDialog.print(this, "glassWidth must be a double value");
			return;
		}
		float v_l = (float) Check.doubleValue(glassWidth.getText().trim());

		// The five coefficient fields are not read here; only the PV type index is passed.
		glassData.setValues(v_pvType, v_iam, v_refractiveIndex, v_extinctionIndex, v_l);
		glassData.setEdit(true);
	}

	/**
	 * Public entry that commits both tabs exactly as the Valid button does, for callers that need
	 * the stored models refreshed without user action.
	 */
	public void automaticSet() {
		checkAndGetElectricalData();
		checkAndGetGlassData();
	}

	/**
	 * Validates all eighteen electrical fields in order, parsing cell count as an int and the rest
	 * as doubles cast to float. It stops at the first invalid one with a dialog, so
	 * electricityProduction is written only when every field parses.
	 */
	private void checkAndGetElectricalData() {
		if (!Check.isDouble(iSC.getText().trim())) {
			MessageDialog.print(this, "iSC must be a double value");
			return;
		}
		float v_iSC = (float) Check.doubleValue(iSC.getText().trim());

		if (!Check.isDouble(vOC.getText().trim())) {
			MessageDialog.print(this, "vOC must be a double value");
			return;
		}
		float v_vOC = (float) Check.doubleValue(vOC.getText().trim());

		if (!Check.isInt(cellsNbr.getText().trim())) {
			MessageDialog.print(this, "cellsNbr must be an integer value");
			return;
		}
		int v_cellsNbr = Check.intValue(cellsNbr.getText().trim());

		if (!Check.isDouble(diodeQuality.getText().trim())) {
			MessageDialog.print(this, "diodeQuality must be a double value");
			return;
		}
		float v_diodeQuality = (float) Check.doubleValue(diodeQuality.getText().trim());

		if (!Check.isDouble(iMPP.getText().trim())) {
			MessageDialog.print(this, "iMPP must be a double value");
			return;
		}
		float v_iMPP = (float) Check.doubleValue(iMPP.getText().trim());

		if (!Check.isDouble(vMPP.getText().trim())) {
			MessageDialog.print(this, "vMPP must be a double value");
			return;
		}
		float v_vMPP = (float) Check.doubleValue(vMPP.getText().trim());

		if (!Check.isDouble(muVOC.getText().trim())) {
			MessageDialog.print(this, "muVOC must be a double value");
			return;
		}
		float v_muVOC = (float) Check.doubleValue(muVOC.getText().trim());

		if (!Check.isDouble(muISC.getText().trim())) {
			MessageDialog.print(this, "muISC must be a double value");
			return;
		}
		float v_muISC = (float) Check.doubleValue(muISC.getText().trim());

		if (!Check.isDouble(rSHRefGuess.getText().trim())) {
			MessageDialog.print(this, "rSHRefGuess must be a double value");
			return;
		}
		float v_rSHRefGuess = (float) Check.doubleValue(rSHRefGuess.getText().trim());

		if (!Check.isDouble(rSO.getText().trim())) {
			MessageDialog.print(this, "rSO must be a double value");
			return;
		}
		float v_rSO = (float) Check.doubleValue(rSO.getText().trim());

		if (!Check.isDouble(rSHO.getText().trim())) {
			MessageDialog.print(this, "rSHO must be a double value");
			return;
		}
		float v_rSHO = (float) Check.doubleValue(rSHO.getText().trim());

		if (!Check.isDouble(cS.getText().trim())) {
			MessageDialog.print(this, "cS must be a double value");
			return;
		}
		float v_cS = (float) Check.doubleValue(cS.getText().trim());

		if (!Check.isDouble(cSH.getText().trim())) {
			MessageDialog.print(this, "cSH must be a double value");
			return;
		}
		float v_cSH = (float) Check.doubleValue(cSH.getText().trim());

		if (!Check.isDouble(i0.getText().trim())) {
			MessageDialog.print(this, "i0 must be a double value");
			return;
		}
		float v_i0 = (float) Check.doubleValue(i0.getText().trim());

		if (!Check.isDouble(iL.getText().trim())) {
			MessageDialog.print(this, "iL must be a double value");
			return;
		}
		float v_iL = (float) Check.doubleValue(iL.getText().trim());

		if (!Check.isDouble(a.getText().trim())) {
			MessageDialog.print(this, "a must be a double value");
			return;
		}
		float v_a = (float) Check.doubleValue(a.getText().trim());

		if (!Check.isDouble(rSH.getText().trim())) {
			MessageDialog.print(this, "rSH must be a double value");
			return;
		}
		float v_rSH = (float) Check.doubleValue(rSH.getText().trim());

		if (!Check.isDouble(rS.getText().trim())) {
			MessageDialog.print(this, "rS must be a double value");
			return;
		}
		float v_rS = (float) Check.doubleValue(rS.getText().trim());

		// Argument order follows the sixteen-parameter setValues of ElectricityProduction; the
		// same order is used by the plotting constructor below.
		electricityProduction.setValues(v_cellsNbr, v_diodeQuality, v_iSC, v_vOC, v_iMPP, v_vMPP, v_muVOC,
				v_muISC, v_rSH, v_cS, v_cSH, v_i0, v_iL, v_a, v_rSH, v_rS);

	}

	/**
	 * Applies the same eighteen-field validation as checkAndGetElectricalData, but builds a
	 * separate ElectricityProduction for the viewer, so the shared model stays untouched.
	 */
	private void checkAndPlotElectricalSeries() {
		if (!Check.isDouble(iSC.getText().trim())) {
			MessageDialog.print(this, "iSC must be a double value");
			return;
		}
		float v_iSC = (float) Check.doubleValue(iSC.getText().trim());

		if (!Check.isDouble(vOC.getText().trim())) {
			MessageDialog.print(this, "vOC must be a double value");
			return;
		}
		float v_vOC = (float) Check.doubleValue(vOC.getText().trim());

		if (!Check.isInt(cellsNbr.getText().trim())) {
			MessageDialog.print(this, "cellsNbr must be an integer value");
			return;
		}
		int v_cellsNbr = Check.intValue(cellsNbr.getText().trim());

		if (!Check.isDouble(diodeQuality.getText().trim())) {
			MessageDialog.print(this, "diodeQuality must be a double value");
			return;
		}
		float v_diodeQuality = (float) Check.doubleValue(diodeQuality.getText().trim());

		if (!Check.isDouble(iMPP.getText().trim())) {
			MessageDialog.print(this, "iMPP must be a double value");
			return;
		}
		float v_iMPP = (float) Check.doubleValue(iMPP.getText().trim());

		if (!Check.isDouble(vMPP.getText().trim())) {
			MessageDialog.print(this, "vMPP must be a double value");
			return;
		}
		float v_vMPP = (float) Check.doubleValue(vMPP.getText().trim());

		if (!Check.isDouble(muVOC.getText().trim())) {
			MessageDialog.print(this, "muVOC must be a double value");
			return;
		}
		float v_muVOC = (float) Check.doubleValue(muVOC.getText().trim());

		if (!Check.isDouble(muISC.getText().trim())) {
			MessageDialog.print(this, "muISC must be a double value");
			return;
		}
		float v_muISC = (float) Check.doubleValue(muISC.getText().trim());

		if (!Check.isDouble(rSHRefGuess.getText().trim())) {
			MessageDialog.print(this, "rSHRefGuess must be a double value");
			return;
		}
		float v_rSHRefGuess = (float) Check.doubleValue(rSHRefGuess.getText().trim());

		if (!Check.isDouble(rSO.getText().trim())) {
			MessageDialog.print(this, "rSO must be a double value");
			return;
		}
		float v_rSO = (float) Check.doubleValue(rSO.getText().trim());

		if (!Check.isDouble(rSHO.getText().trim())) {
			MessageDialog.print(this, "rSHO must be a double value");
			return;
		}
		float v_rSHO = (float) Check.doubleValue(rSHO.getText().trim());

		if (!Check.isDouble(cS.getText().trim())) {
			MessageDialog.print(this, "cS must be a double value");
			return;
		}
		float v_cS = (float) Check.doubleValue(cS.getText().trim());

		if (!Check.isDouble(cSH.getText().trim())) {
			MessageDialog.print(this, "cSH must be a double value");
			return;
		}
		float v_cSH = (float) Check.doubleValue(cSH.getText().trim());

		if (!Check.isDouble(i0.getText().trim())) {
			MessageDialog.print(this, "i0 must be a double value");
			return;
		}
		float v_i0 = (float) Check.doubleValue(i0.getText().trim());

		if (!Check.isDouble(iL.getText().trim())) {
			MessageDialog.print(this, "iL must be a double value");
			return;
		}
		float v_iL = (float) Check.doubleValue(iL.getText().trim());

		if (!Check.isDouble(a.getText().trim())) {
			MessageDialog.print(this, "a must be a double value");
			return;
		}
		float v_a = (float) Check.doubleValue(a.getText().trim());

		if (!Check.isDouble(rSH.getText().trim())) {
			MessageDialog.print(this, "rSH must be a double value");
			return;
		}
		float v_rSH = (float) Check.doubleValue(rSH.getText().trim());

		if (!Check.isDouble(rS.getText().trim())) {
			MessageDialog.print(this, "rS must be a double value");
			return;
		}
		float v_rS = (float) Check.doubleValue(rS.getText().trim());

		ElectricityProduction plotData = new ElectricityProduction(v_cellsNbr, v_diodeQuality, v_iSC, v_vOC, v_iMPP,
				v_vMPP, v_muVOC, v_muISC, v_rSH, v_cS, v_cSH, v_i0, v_iL, v_a, v_rSH, v_rS);

		// The viewer is given the new data before its dockable, held in a static field of
		// MainFrame, is shown and raised.
		electricalViewer.setValues(plotData);
		MainFrame.electricalViewerDockable.setVisible(true);
		MainFrame.electricalViewerDockable.toFront();

	}

	/**
	 * Validates the glass fields as checkAndGetGlassData does, but sends a new GlassProperties to
	 * glassViewer instead of updating the shared glassData.
	 */
	private void checkAndPlotGlassSeries() {
		int v_pvType = pvType.getSelectedIndex();
		int v_iam = iamSelection.getSelectedIndex();

		if (!Check.isDouble(refractiveIndex.getText().trim())) {
			MessageDialog.print(this, "refractiveIndex must be a double value");
			return;
		}
		float v_refractiveIndex = (float) Check.doubleValue(refractiveIndex.getText().trim());

		if (!Check.isDouble(extinctionIndex.getText().trim())) {
			MessageDialog.print(this, "extinctionIndex must be a double value");
			return;
		}
		float v_extinctionIndex = (float) Check.doubleValue(extinctionIndex.getText().trim());

		if (!Check.isDouble(glassWidth.getText().trim())) {
			MessageDialog.print(this, "glassWidth must be a double value");
			return;
		}
		float v_l = (float) Check.doubleValue(glassWidth.getText().trim());

		GlassProperties plotGlass = new GlassProperties(v_pvType, v_iam, v_refractiveIndex, v_extinctionIndex, v_l);

		glassViewer.setValues(plotGlass);
		MainFrame.glassViewerDockable.setVisible(true);
		MainFrame.glassViewerDockable.toFront();
	}

	/**
	 * Runs the solver on the module inputs. It validates the thirteen input fields, from Isc
	 * through Csh, then builds an eleven-argument ElectricityProduction with the Rshref guess. It
	 * calls loBranoMethod followed by validateValues, and copies the five results i0, iL, a, Rsh
	 * and Rs into their text fields. Nothing is committed until Valid is pressed.
	 */
	private void solveSystem() {
		if (!Check.isDouble(iSC.getText().trim())) {
			MessageDialog.print(this, "iSC must be a double value");
			return;
		}
		float v_iSC = (float) Check.doubleValue(iSC.getText().trim());

		if (!Check.isDouble(vOC.getText().trim())) {
			MessageDialog.print(this, "vOC must be a double value");
			return;
		}
		float v_vOC = (float) Check.doubleValue(vOC.getText().trim());

		if (!Check.isInt(cellsNbr.getText().trim())) {
			MessageDialog.print(this, "cellsNbr must be an integer value");
			return;
		}
		int v_cellsNbr = Check.intValue(cellsNbr.getText().trim());

		if (!Check.isDouble(diodeQuality.getText().trim())) {
			MessageDialog.print(this, "diodeQuality must be a double value");
			return;
		}
		float v_diodeQuality = (float) Check.doubleValue(diodeQuality.getText().trim());

		if (!Check.isDouble(iMPP.getText().trim())) {
			MessageDialog.print(this, "iMPP must be a double value");
			return;
		}
		float v_iMPP = (float) Check.doubleValue(iMPP.getText().trim());

		if (!Check.isDouble(vMPP.getText().trim())) {
			MessageDialog.print(this, "vMPP must be a double value");
			return;
		}
		float v_vMPP = (float) Check.doubleValue(vMPP.getText().trim());

		if (!Check.isDouble(muVOC.getText().trim())) {
			MessageDialog.print(this, "muVOC must be a double value");
			return;
		}
		float v_muVOC = (float) Check.doubleValue(muVOC.getText().trim());

		if (!Check.isDouble(muISC.getText().trim())) {
			MessageDialog.print(this, "muISC must be a double value");
			return;
		}
		float v_muISC = (float) Check.doubleValue(muISC.getText().trim());

		if (!Check.isDouble(rSHRefGuess.getText().trim())) {
			MessageDialog.print(this, "rSHRefGuess must be a double value");
			return;
		}
		float v_rSHRefGuess = (float) Check.doubleValue(rSHRefGuess.getText().trim());

		if (!Check.isDouble(rSO.getText().trim())) {
			MessageDialog.print(this, "rSO must be a double value");
			return;
		}
		float v_rSO = (float) Check.doubleValue(rSO.getText().trim());

		if (!Check.isDouble(rSHO.getText().trim())) {
			MessageDialog.print(this, "rSHO must be a double value");
			return;
		}
		float v_rSHO = (float) Check.doubleValue(rSHO.getText().trim());

		if (!Check.isDouble(cS.getText().trim())) {
			MessageDialog.print(this, "cS must be a double value");
			return;
		}
		float v_cS = (float) Check.doubleValue(cS.getText().trim());

		if (!Check.isDouble(cSH.getText().trim())) {
			MessageDialog.print(this, "cSH must be a double value");
			return;
		}
		float v_cSH = (float) Check.doubleValue(cSH.getText().trim());

		ElectricityProduction data = new ElectricityProduction(v_cellsNbr, v_diodeQuality, v_iSC, v_vOC, v_iMPP,
				v_vMPP, v_muVOC, v_muISC, v_rSHRefGuess, v_cS, v_cSH);

		// The solver must run before validateValues, and both before the public result fields are
		// read.
		data.loBranoMethod();
		data.validateValues();

		// Results are written with Float.toString, so they may appear in exponent form (such as
		// 4.99909E-11) and must still parse as doubles on the next Valid or Plot.
		i0.setText(Float.toString(data.i0));
		iL.setText(Float.toString(data.iL));
		a.setText(Float.toString(data.a));
		rSH.setText(Float.toString(data.rSH));
		rS.setText(Float.toString(data.rS));

	}

}
