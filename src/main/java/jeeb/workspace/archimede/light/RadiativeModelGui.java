/*
 * Swing editor for choosing a radiative model by name and editing its parameters. createPanel
 * fills a combo box with three model names, selects the entry matching radModel's name and puts
 * that model's own UI panel in a scroll pane. Choosing another entry builds the model through
 * RadiativeModelFactory, and updatePanel swaps in its panel. Ok signals completion by clicking the
 * unlabeled isOk button, so outside code listens on isOk rather than on ok.
 */
package jeeb.workspace.archimede.light;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.workspace.archimede.util.ModelUI;

public class RadiativeModelGui extends ModelUI implements ActionListener {

    /**
     * UI of the current model; null when that model supplies none, in which case getModel answers
     * NoModel, and getPanel and getValues cannot be used.
     */
    ModelUI modelUI;
    JDialog dial = new JDialog();
    public JButton ok = new JButton("Ok");
    boolean visible = false;
    JScrollPane scroll;
    public RadiativeModel radModel;
    JComboBox<String> choose = new JComboBox<>();
    JPanel modelPanel = new JPanel();
    /**
     * Shown in place of a model panel when the chosen model has no UI.
     */
    JPanel voidPanel = new JPanel();
    int selectedModelIndex = 0;
    public ColumnPanel rModPanel;
    /**
     * Never placed on screen here; its doClick is how Ok notifies the listeners registered on it.
     */
    public JButton isOk = new JButton();
    
    /**
     * Rebuilds the whole panel on each call; a null radModel defaults to NoModel, so the combo
     * always has a name to match.
     */
    public JPanel createPanel(){
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        rModPanel = new ColumnPanel();
        rModPanel.setLayout(new BorderLayout());
        rModPanel.addGlue();
        LinePanel lp = new LinePanel();
        lp.add(new JLabel("  Model        "));
        // Listeners are detached while the combo is refilled and selected, so those changes fire
        // no actionPerformed. They are re-added below, so repeated calls don't register them
        // twice.
        ok.removeActionListener(this);
        choose.removeActionListener(this);
        choose.removeAllItems();
        choose.addItem("NoModel");
        choose.addItem("Lambertian");
        choose.addItem("biLambertian");
        if(radModel == null)
           radModel = new NoModel();
        if(radModel != null)
        choose.setSelectedItem(radModel.getName());
        lp.add(choose);
        lp.addGlue();
        rModPanel.add(lp,BorderLayout.NORTH);
        scroll = new JScrollPane();
        scroll.setPreferredSize(new Dimension(100,100));
        rModPanel.add(scroll,BorderLayout.CENTER);
        if(radModel != null){
            modelUI = radModel.getUI();
            if(modelUI != null)
                modelPanel = modelUI.getPanel();
            scroll.setViewportView(modelPanel);
        }
        ok.setVisible(true);
        ok.addActionListener(this);
        choose.addActionListener(this);
        ColumnPanel cp = new ColumnPanel();
        cp = new ColumnPanel();
        cp.add(new JSeparator(SwingConstants.VERTICAL));
        lp = new LinePanel();
        lp.addGlue();
        lp.add(ok);
        lp.addStrut1();
        cp.add(lp);
        cp.add(new JSeparator(SwingConstants.HORIZONTAL));
        rModPanel.add(cp,BorderLayout.SOUTH);

        panel.add(rModPanel,BorderLayout.NORTH);
        return(panel);
    }

    /**
     * Shows the panel of the current radModel, or voidPanel when it has no UI. Needs the scroll
     * pane built by createPanel first.
     */
    public void updatePanel(){
         if(radModel != null){
            choose.setSelectedItem(radModel.getName());
            modelUI = radModel.getUI();
            if(modelUI != null)
                modelPanel = modelUI.getPanel();
                 else
                     modelPanel = voidPanel;
        }
        scroll.setViewportView(modelPanel);
    }
    

    @Override
    public void actionPerformed(ActionEvent evt){
        if( evt.getSource().equals(choose)){
            System.out.println(choose.getSelectedItem());
                selectedModelIndex = choose.getSelectedIndex();

                String choice = choose.getSelectedItem().toString(); 
                // A new model is created only when the name differs, so re-selecting the current
                // entry keeps its edited values.
                if(radModel == null || !radModel.getName().equals(choice))
                   radModel = RadiativeModelFactory.getModel(choice);
                updatePanel();

        }else if(evt.getSource().equals(ok)){
            if(modelUI != null)
               modelUI.getModel();
            else
               radModel = new NoModel(); 
            // Notifies whoever listens on isOk that the user confirmed.
            isOk.doClick();
        }
    }


    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame.setDefaultLookAndFeelDecorated(true);
                JFrame frame = new JFrame("radiative Models");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setVisible(true);
                frame.pack();

                JMenuItem mmrUI = (new JMenuItem("MMR",new ImageIcon("D:/Mes Donnees/Simuls/icons/mir.gif", "lidar")));
                frame.setSize(200, 150);
                frame.add(mmrUI);
                JFrame.setDefaultLookAndFeelDecorated(true);
                RadiativeModelGui radModGui = new RadiativeModelGui(); 
                
                // The preset model makes the dialog open on the Lambertian entry with values 0.5
                // and 0.4.
                radModGui.radModel = new LambertianModel(0.5f,0.4f);
                radModGui.showRadModDialog();
            }
        });

    }

    /**
     * Adds a newly built panel to the shared dialog and shows it.
     */
    public void showRadModDialog() {
        dial.setTitle("Radiative Model");
        dial.add(createPanel());
        dial.setVisible(true);
        dial.pack();
        dial.setMinimumSize(new Dimension(100,190));
    }
    
    
    @Override
    public RadiativeModel getModel(){
        if(modelUI != null)
           return(modelUI.getModel());         
        else
           return(new NoModel());
    }
    
    /**
     * Requires modelUI to be set, which createPanel and updatePanel do when the model has a UI.
     */
    @Override
    public JPanel getPanel() {
        return modelUI.getPanel();
    }
    @Override
    public void getValues() {
        modelUI.getValues();
    }

}
