/*
 * Dialog helper that turns an angle and an emitter-target distance into a radius, with radius =
 * tan(angle) × distance, and writes the result into a text field of the calling dialog. The user
 * types both inputs. Preview shows the radius in a read-only field. Ok validates, computes and
 * copies the radius into originalRadiusField. Cancel leaves that field untouched. Preview and Ok
 * both go through check, which shows a message and stops on bad input.
 */
package jeeb.simeo.extension.export.archimed2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * Dialog computing a radius from an angle and the emitter-target distance.
 */
public class LidarRadiusCalculator
extends AmapDialog
implements
ActionListener
{
    /**
     * Background of the explanation text area; being public, other code can reuse it.
     */
    public final static Color
    HELP_BACKGROUND = new Color(250,250,200);
    
    /**
     * Label texts for the radius and angle rows; radiusName is also the window title.
     */
    private String radiusName;
    private String angleName;
    /**
     * Field of the calling dialog that receives the result on Ok; this class only writes it and
     * never reads it.
     */
    private JTextField originalRadiusField;
    /**
     * Input fields read by check and calculateRadius; radius_m is display-only.
     */
    private JTextField emitterTargetDistance_m;
    private JTextField angle_deg;
    private JTextField radius_m;
    
    private JButton preview;
    private JButton ok;
    private JButton cancel;
    
    /**
     * The UI is built before the dialog is sized and shown, so every field and button exists
     * before any action can fire.
     */
    public LidarRadiusCalculator(JDialog lidarExportDialog, String radiusName, String angleName, JTextField originalRadiusField)
    {
        super(lidarExportDialog);
        this.radiusName = radiusName;
        this.angleName = angleName;
        this.originalRadiusField = originalRadiusField;
        setTitle(radiusName);
        createUI();
        this.setSize(new Dimension(450, 300));
        this.setVisible(true);
    }
    
    /**
     * Converts degrees to radians before taking the tangent. For example, 45° at 10 m gives
     * tan(π/4) × 10 = 10 m, and 30° at 10 m gives about 5.77 m.
     */
    private double calculateRadius(double angle, double emitterTargetDistance_m)
    {
        return Math.tan(angle*Math.PI/180f)*emitterTargetDistance_m;
    }
    
    /**
     * Validates both inputs and returns false at the first problem, after showing a translated
     * message. The distance must be greater than zero, and the angle must lie in [0, 90).
     */
    private boolean check()
    {
        // test emitterTargetDistance
        if (!Check.isDouble(emitterTargetDistance_m.getText().trim()))
        {
            MessageDialog.print(this, Translator.swap("LidarExportDialog.emitterTargetDistance_mMustBeAPositiveNumber"));
            return false;
        }
        
        double v = Check.doubleValue(emitterTargetDistance_m.getText().trim());
        if (v <= 0)
        {
            MessageDialog.print(this, Translator.swap("LidarExportDialog.emitterTargetDistance_mMustBeAPositiveNumber"));
            return false;
        }
        
        // test angle
        if (!Check.isDouble(angle_deg.getText().trim()))
        {
            MessageDialog.print(this, Translator.swap("LidarExportDialog.angle_degMustBeIn0-90"));
            return false;
        }
        
        v = Check.doubleValue(angle_deg.getText().trim());
        // 90 is excluded because the tangent grows without bound as the angle nears it; 0 is
        // allowed and yields a radius of 0.
        if (v<0 || v>=90)
        {
            MessageDialog.print(this, Translator.swap("LidarExportDialog.angle_degMustBeIn0-90"));
            return false;
        }
        
        return true;
    }
    
    /**
     * Throws when check fails, so callers skip their update. The parses below cannot fail, because
     * check has already tested both texts.
     */
    private double calculateRadius()
    throws Exception
    {
        if (!check()) throw new Exception("Check failed");
        
        double d = Check.doubleValue(emitterTargetDistance_m.getText().trim());
        double a = Check.doubleValue(angle_deg.getText().trim());
        
        return calculateRadius(a, d);
    }
    
    private void previewAction()
    {
        try
        {
            double r = calculateRadius();
            // Shows the result through the shared number format; the caller's field is not
            // touched.
            radius_m.setText(DefaultNumberFormat.getInstance().format(r));
        }
        catch (Exception e)
        {
            // message is shown in check ()
        }
    }
    
    private void okAction ()
    {
        try
        {
            double r = calculateRadius();
            originalRadiusField.setText(DefaultNumberFormat.getInstance().format(r)); // copy result
            // Reached only after the copy succeeded; when check fails, this call is skipped and
            // the caller's field keeps its old text.
            setValidDialog ((true));
        }
        catch (Exception e)
        {
            // message is shown in check ()
        }
    }
    
    /**
     * Dispatches on the event source; createUI registers this dialog as the listener of all three
     * buttons.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource().equals(preview))
        {
            previewAction();
        }
        else if (e.getSource().equals(ok))
        {
            okAction ();
        }
        else if(e.getSource().equals(cancel))
        {
            // Cancel marks the dialog as not validated without computing anything.
            setValidDialog ((false));
        }
    }
    
    /**
     * Builds a column of four rows (explanation, distance, angle, and radius with Preview), then a
     * separate row with the Ok and Cancel buttons.
     */
    private void createUI()
    {
        ColumnPanel c1 = new ColumnPanel();
        LinePanel
        l1 = new LinePanel(),
        l2 = new LinePanel(),
        l3 = new LinePanel(),
        l4 = new LinePanel()
        ;
        
        // explanation
        JTextArea explanation = new JTextArea(3, 20);
        explanation.setBackground(HELP_BACKGROUND);
        explanation.setLineWrap(true);
        explanation.setWrapStyleWord(true);
        explanation.setEditable(false);
        explanation.setText(Translator.swap("LidarRadiusCalculator.explanation"));
        JScrollPane s = new JScrollPane(explanation);
        l1.add(s);
        l1.addStrut0();
        c1.add(l1);
        
        // emitterTargetDistance
        l2.add(
                new JWidthLabel(
                        Translator.swap("LidarExportDialog.emitterTargetDistance_m")+" : ",
                        300
                )
        );
        emitterTargetDistance_m = new JTextField(10);
        l2.add(emitterTargetDistance_m);
        l2.addStrut0();
        c1.add(l2);
        
        // angle
        l3.add(
                new JWidthLabel(
                        angleName+" : ",
                        300
                )
        );
        angle_deg = new JTextField(10);
        l3.add(angle_deg);
        l3.addStrut0();
        c1.add(l3);
        
        // radius
        l4.add(
                new JWidthLabel(
                        radiusName+" : ",
                        300
                )
        );
        radius_m = new JTextField(10);
        // Read-only, so the displayed radius can only come from Preview.
        radius_m.setEditable(false);
        l4.add(radius_m);
        preview = new JButton(Translator.swap("LidarExportDialog.preview"));
        preview.addActionListener(this);
        l4.add(preview);
        l4.addStrut0();
        c1.add(l4);
        
        //control buttons
        LinePanel controlPanel = new LinePanel();
        
        ok = new JButton(Translator.swap("Shared.ok"));
        cancel = new JButton(Translator.swap("Shared.cancel"));
        ok.addActionListener(this);
        cancel.addActionListener(this);
        
        controlPanel.addGlue();
        controlPanel.add(ok);
        controlPanel.add(cancel);
        controlPanel.addStrut0();
        
        this.setLayout(new BorderLayout());
        // The form goes to the top of the border layout and the buttons to the bottom.
        this.add(c1, BorderLayout.NORTH);
        this.add(controlPanel, BorderLayout.SOUTH);
    }
}
