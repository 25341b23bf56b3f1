/*
 * Modal Swing dialog that lets the user edit an MMR configuration and then run MMR as a task of
 * the shared TaskManager. Each constructor stores an optional MmrConfig and calls init, which
 * builds the panel and shows the dialog; because the dialog is modal, the constructor does not
 * return until it is closed. The Run button starts disabled and is enabled only after the
 * configuration dialog reports isValidDialog. The TaskManager's view sits at the bottom of the
 * window, and the status label reports launch and completion. main builds a sample scene and opens
 * the dialog on it.
 */
package jeeb.workspace.archimede.mmr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

import jeeb.lib.formats.ElasticLineLoader;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.util.BoundingBox3d;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColoredButton;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Settings;
import jeeb.lib.util.task.Task;
import jeeb.lib.util.task.TaskManager;
import jeeb.lib.util.task.TaskManagerView;
import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.configuration.MmrConfig;
import jeeb.workspace.archimede.scene.Plant;
import jeeb.workspace.archimede.scene.Plot;
import jeeb.workspace.archimede.scene.Scene;
import jeeb.workspace.archimede.util.ImageTabbedView;

/** 
 *   Dialog box for launching MMR
 */
public class MmrLauncherDialog extends AmapDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Shared with the configuration dialog and the launcher, and replaced by that dialog's
     * mmrConfig whenever it ends valid.
     */
    MmrConfig config;
    private JButton mmrConfig = new JButton("Configuration");
    private ColoredButton mmrRun = new ColoredButton("   Run  ");
    private JButton quit;
    private JLabel statusBar;

    public MmrLauncherDialog(JFrame f) {
        super(f);
        init();
    }

    public MmrLauncherDialog(JDialog d) {
        super(d);
        init();
    }

    public MmrLauncherDialog(JFrame f, MmrConfig cfg) {
        super(f);
        this.config = cfg;
        init();
    }

    public MmrLauncherDialog(JDialog d, MmrConfig cfg) {
        super(d);
        this.config = cfg;
        init();
    }

    /**
     * The fallback MmrConfig keeps later calls such as isImageView working when a constructor
     * without a config is used. setVisible(true) comes last because on a modal dialog it blocks
     * until the dialog is hidden, so the UI must already be built and packed.
     */
    private void init() {
        if (config == null) {
            config = new MmrConfig();
        }
        createUI();
        setModal(true);
        pack();
        setVisible(true);
    }

    private void createUI() {
        this.setTitle("MMR");
        JMenuItem icon = new JMenuItem("", new ImageIcon("D:/Mes Donnees/Simuls/icons/mir.gif", "mmr"));

        ColumnPanel main = new ColumnPanel();
        LinePanel lp = new LinePanel();
        lp.add(mmrConfig);
        mmrConfig.addActionListener(this);
        main.add(lp);
        lp = new LinePanel();
        lp.add(mmrRun);
        main.add(lp);
        // Run stays disabled until actionPerformed has seen a valid configuration.
        mmrRun.colorize(Color.red);
        mmrRun.setEnabled(false);
        mmrRun.addActionListener(this);

        setLayout(new BorderLayout());
        add(icon, BorderLayout.WEST);
        add(main, BorderLayout.EAST);

        ColumnPanel bottom = new ColumnPanel(0, 0);
        lp = new LinePanel();
        lp.add(new JSeparator());
        bottom.add(lp);


        lp = new LinePanel();
        // Embeds the view of the TaskManager singleton, the same manager the Run task is added to,
        // so the run's progress shows here.
        TaskManagerView tmv = new TaskManagerView(TaskManager.getInstance(), true);
        lp.add(tmv);
        JLabel label = new JLabel(" ");
        label.setSize(new Dimension(20, 25));
        lp.add(label);
        bottom.add(lp);

        JPanel controlPanel = new JPanel(new BorderLayout());
        controlPanel.setBorder(BorderFactory.createEmptyBorder(10, 8, 5, 8));
        quit = new JButton("Quit");
        quit.setEnabled(true);
        quit.addActionListener(this);
        controlPanel.add(quit, BorderLayout.WEST);

        statusBar = new JLabel();
        controlPanel.add(statusBar, BorderLayout.CENTER);
        bottom.add(controlPanel);

        bottom.addStrut0();
        this.add(bottom, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource().equals(mmrConfig)) {
            MmrConfigurationDialog mmrConfDial = new MmrConfigurationDialog(config, this);
            // Only a valid result saves the settings, enables Run and adopts the dialog's config.
            // Any other result leaves the previous config and Run state untouched.
            if (mmrConfDial.isValidDialog()) {
                Settings.savePropertyFile("D:\\Mes Donnees\\Simuls\\temp\\MmrConfiguration.properties");
                mmrRun.setEnabled(true);
                this.config = mmrConfDial.mmrConfig;
            }
        } else if (evt.getSource().equals(mmrRun)) {
            // The image view is optional. If building it throws IOException, the user is warned,
            // itv stays null and the run goes on without it.
            ImageTabbedView imageTabbed = null;
            if(this.config.isImageView())
                try {
                    imageTabbed = new ImageTabbedView(this);
                } catch (IOException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(this, "The image view could not be created: " + e.getMessage()
                            + "\nMMR will run without it.", "MMR", JOptionPane.WARNING_MESSAGE);
                }
            // Copied into a final local because the anonymous Task below can only capture
            // effectively final locals.
            final ImageTabbedView itv = imageTabbed;
            Task<Object, Void> task = new Task<Object, Void>("  MMR ") {

                // Shared by the two Task steps: doInWorker sets it, and doInEDTafterWorker reads
                // it to detach the image view once the run has ended.
                MmrLauncher launcher = null;

                protected Object doInWorker() {
                    launcher = new MmrLauncher(MmrLauncherDialog.this.config, itv);
                    launcher.run();
                    return launcher;
                }

                protected void doInEDTafterWorker() {
                    MmrLauncherDialog.this.statusBar.setText("   MMR is over");
                    launcher.removeListener(itv);
                }
            };
            // Set before the task is queued so it shows while MMR runs. doInEDTafterWorker
            // replaces it when the task ends.
            statusBar.setText("   Launching MMR...");
            TaskManager.getInstance().add(task);
        } else if (evt.getSource().equals(quit)) {
            this.setValidDialog(false);
        }
    }

    public static void main(String[] args) {

        try {
            Locale.setDefault(new Locale("US"));
            System.out.println(System.getProperties());
            // Loads the same property file that a valid configuration saves in actionPerformed, so
            // settings from an earlier session come back.
            Settings.loadPropertyFile("D:\\Mes Donnees\\Simuls\\temp\\MmrConfiguration.properties");

            ArchimedConfig archimedCfg = ArchimedConfig.getInstance();
            archimedCfg.dirConfig.setDefault("D:\\Mes Donnees\\Simuls\\");
            
            MmrConfig config = new MmrConfig();
            int choice = 0;
            Scene scn = null;

            // choice selects one of four test scenes. Each branch sets a plot box and adds plants
            // at given positions.
            if (choice == 0) {
                scn = new Scene("cafsap");
                scn.setPlotBox(new Point3d(0, 0, 0), new Point3d(20, 20, 8));
                Plot plot = scn.getPlot();
                plot.setSplitting(new Point3i(1, 1, 10));
                scn.addPlant("test1_4_1", "test1_4.opf", new Point3f(5, 5, 0), new Point3f(), 1.0f);
                scn.addPlant("ANG_0110_5_2", "ANG_0110_5.opf", new Point3f(8, 15, 0), new Point3f(), 1.0f);
                scn.addPlant("ANG_0110_5_3", "ANG_0110_5.opf", new Point3f(15, 6, 0), new Point3f(), 1.0f);
                scn.addPlant("sapN0A0_1out", "sapN0A0_1.opf", new Point3f(20, 16, 0), new Point3f(), 1.0f);
            } else if (choice == 1) {
                scn = new Scene("eucalyptus");
                ElasticLineLoader ligLoader = new ElasticLineLoader("D:\\Mes Donnees\\Simuls\\Lignes\\euca_pf101170.lig", "D:\\Mes Donnees\\Simuls\\Lignes\\euca_pf.dta");
                ligLoader.setSmbPath("D:\\Mes Donnees\\Simuls\\Symboles");
                ArchiTree tree = ligLoader.load();
                System.out.println("loaded");
                BoundingBox3d bbox = tree.getBBox();
                scn.setPlotBox(bbox.min, bbox.max);
                scn.setPlotSplitting(10, 10, 20);
                scn.addPlant("euca_pf101170", tree, new Point3f(0, 0, 0), new Point3f(), 0.01f);

                bbox.show();
            } else if (choice == 2) {
                scn = new Scene("tree models");
                scn.setPlotBox(new Point3d(0, 0, 0), new Point3d(2100, 2100, 800));
                scn.addPlant("Leeuwenberg", "D:/Mes Donnees/workspace_svn2/jeeb/data/opf/mod_Leeuwenberg_7.opf", new Point3f(500, 500, 0), new Point3f(), 0.01f);
                scn.addPlant("Rauh", "D:/Mes Donnees/workspace_svn2/jeeb/data/opf/mod_Rauh_14.opf", new Point3f(1400, 650, 0), new Point3f(), 0.01f);
                scn.addPlant("Nozeran", "D:/Mes Donnees/workspace_svn2/jeeb/data/opf/mod_Nozeran_10.opf", new Point3f(500, 1500, 0), new Point3f(), 0.01f);
            } else if(choice == 3) {
                scn = new Scene("guyane");
                Guyane guy = new Guyane();
                ArchiTree canopy = guy.getArchitree();
                System.out.println("nb nodes= " + canopy.getNodes().size());                
                BoundingBox3d bbox = canopy.getBBox();
                scn.setPlotBox(new Point3d(286040, 581124, 0), new Point3d(286799, 581913, 80));
                // The plant is offset by the negated minimum corner of the plot box set just
                // above.
                Plant plant = new Plant("can", canopy, new Point3f(-286040, -581124, 0), new Point3f(), 1.0f);
                plant.setSpeciesName("veg");
                System.out.println("bbox: " + bbox.min + "\t" + bbox.max);
                scn.addPlant(plant);

            }

            System.out.println("stand: " + scn.stand);
            // The config is also registered on the ArchimedConfig singleton, so code reading it
            // from there sees this same instance.
            config.setScene(scn);
            config.setNbPixels(100000);
            
            ArchimedConfig conf = ArchimedConfig.getInstance();
            conf.setMmrConfig(config);

            JFrame frame = new JFrame("MIR");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // The constructor blocks while the modal dialog is open, so the lines after it run
            // only once the dialog has closed.
            MmrLauncherDialog dial = new MmrLauncherDialog(frame, config);
            dial.setValidDialog(false);
            // retainAll with an empty list removes every task from the manager's list.
            TaskManager.getInstance().getTasks().retainAll(new ArrayList<Task<Object, Void>>());
            frame.dispose();

        } catch (Exception e) {
            System.out.println("Error");
            e.printStackTrace(System.out);
        }
    }
}
