/*
 * Builds the settings panel of a PointSketcher, with a colour button, a colour-gradient checkbox
 * and a point-size field. isCorrect validates the size text and copies all three values into the
 * sketcher's fields. actionPerformed handles the colour chooser, defers to the parent panel and
 * then saves the sketcher settings.
 */
package jeeb.scan.sketcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JTextField;

import jeeb.lib.util.Check;
import jeeb.lib.util.ColoredButton;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;

/**
 * Instant settings panel of the {@link PointSketcher}.
 */
public class PointSketcherPanel extends InstantPanel {
	
	private PointSketcher sketcher;
	private ColoredButton pointColor;
	private JCheckBox colorGradientEnabled; 
	private JTextField pointSize;
	
    /**
     * Constructs a new <code>PointSketcherPanel</code>.
     */
    public PointSketcherPanel(PointSketcher sketcher) {
		super(sketcher);
		this.sketcher = sketcher;
		createUI();
    }

    /** 
     * @see jeeb.lib.util.InstantPanel#isCorrect()
     */
	public boolean isCorrect() {
		// An invalid size shows a message and returns false before any field is copied, so the
		// sketcher keeps its previous values.
		if (!Check.isInt(this.pointSize.getText().trim())) {
			MessageDialog.print(this, Translator
					.swap("PointSketcher.pointSizeShouldBeAnInt"));
			return false;
		}
		this.sketcher.colorGradientEnabled = this.colorGradientEnabled.isSelected();
		this.sketcher.pointColor = new SmartColor(pointColor.getColor());
		this.sketcher.pointSize = Check.intValue(this.pointSize.getText().trim());
		return true;
	}
	
	/** 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
    	// A chosen colour updates the button, its RGB tooltip and the sketcher at once. Cancelling
    	// returns null and changes nothing.
    	if (e.getSource().equals(pointColor)) {
    		Color newColor = JColorChooser.showDialog(this,Translator.swap("PointSketcherPanel.chooseAColor"),pointColor.getColor());
			if(newColor!= null) {
				pointColor.colorize(newColor);
				pointColor.setToolTipText("RGB : "+newColor.getRed()+", "+newColor.getGreen()+", "+newColor.getBlue());
				sketcher.pointColor = new SmartColor(newColor);
			}
    	} 
    	super.actionPerformed(e);
		// Saves after the parent panel has handled the event, so the stored properties follow the
		// latest widget-driven state.
		sketcher.store();
    }
    
	private void createUI() {
		
		// borders creation
		BorderFactory.createEtchedBorder();
		
		// the main panel
		ColumnPanel mainPanel = new ColumnPanel(0, 0);
		mainPanel.setMargin(5);
		
		// The title includes the first item's type when the sketcher has items. If it has none,
		// next() throws and the fallback title shows only the sketcher name.
		try {
			mainPanel.add(LinePanel.getTitle1(Translator.swap("Shared.renderer")+": "+sketcher.getName()+" > "+sketcher.getItems().iterator().next().getType()));
		} catch (Exception e) {
			mainPanel.add(LinePanel.getTitle1(Translator.swap("Shared.renderer")+": "+sketcher.getName()));
		}
		
		mainPanel.newLine();
		// pointColor LINE
		LinePanel pointColorLine = new LinePanel();
		pointColorLine.add(new JWidthLabel(Translator.swap("PointSketcher.pointColor") + " : ", 170));
		pointColor = new ColoredButton();
		pointColor.colorize(sketcher.pointColor);
		pointColor.setToolTipText("RGB : "+sketcher.pointColor.getRed()+", "+sketcher.pointColor.getGreen()+", "+sketcher.pointColor.getBlue());
		pointColor.addActionListener(this);
		pointColorLine.add(pointColor);
		// The checkbox starts from the sketcher's current gradient flag; the new value reaches the
		// sketcher only through isCorrect.
		this.colorGradientEnabled = new JCheckBox(Translator.swap("PointSketcher.colorGradientEnabled"));
		this.colorGradientEnabled.setSelected(sketcher.colorGradientEnabled);
		this.colorGradientEnabled.addActionListener(this);
		pointColorLine.add(this.colorGradientEnabled);
		pointColorLine.addGlue();
		mainPanel.add(pointColorLine);

		
		// pointSize LINE
        LinePanel pointSizeLine = new LinePanel();
        pointSizeLine.add(new JWidthLabel(Translator.swap("PointSketcher.pointSize") + " : ", 170));
        pointSize = new JTextField(2);
        // The field is filled with the current size as text; isCorrect parses it back after
        // trimming spaces.
        pointSize.setText(sketcher.pointSize+"");
        pointSize.addActionListener(this);
        pointSizeLine.add(pointSize);
        pointSizeLine.addGlue();
        mainPanel.add(pointSizeLine);
        
	    // layout
	    setLayout(new BorderLayout());
	    add(mainPanel, BorderLayout.NORTH);
	}

}
