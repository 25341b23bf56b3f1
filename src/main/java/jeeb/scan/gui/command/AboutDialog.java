/*
 * Builds and shows a dialog with the program logo, translated credits, the version read from the
 * scan options, and Java, operating-system and architecture details. The constructor builds the
 * whole UI, then packs and shows it. The OK button closes the dialog through this class's own
 * actionPerformed listener.
 */
package jeeb.scan.gui.command;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.MainFrame;

@SuppressWarnings("serial")
public class AboutDialog extends AmapDialog implements ActionListener
{
    public AboutDialog(JFrame frame)
    {
        super(frame);

        // createUI must run before pack so the packed size fits the panels it adds. Size
        // memorization is keyed by this class's name.
        createUI();
        activateSizeMemorization(getClass().getName());
        pack();
        setVisible(true);
    }


    private void okAction()
    {
        dispose();
    }

    private JButton ok;

    public void actionPerformed(ActionEvent evt)
    {
        // The OK button is the one component registered with this listener, and the source check
        // keeps any other event from closing the dialog.
        if (evt.getSource().equals(ok))
            okAction();
    }

    /**
     * Creates the user interface.
     */
    private void createUI()
    {
        // Paints the logo at the panel's top-left corner on every repaint. Any failure to load or
        // draw it is swallowed, which leaves an empty white area instead of an error.
        JPanel p1 = new JPanel()
        {
            public void paintComponent(Graphics g)
            {
                super.paintComponent(g);
                try
                {
                    ImageIcon logo = IconLoader.getIcon("scan-logo-100x104.png");
                    g.drawImage(logo.getImage(), 0, 0, this);
                }
                catch (Exception e)
                {
                }
            }
        };
        LinePanel
            l1 = new LinePanel(4, 4);
        l1.add(p1);
        l1.addStrut0();

        ColumnPanel
            c1 = new ColumnPanel(4, 4);
        c1.add(l1);
        c1.addStrut0();
        // The logo panel and its row are made transparent so the white background of c1 shows
        // around the logo. c1 asks for 120 by 120 pixels.
        p1.setOpaque(false);
        l1.setOpaque(false);
        c1.setBackground(Color.WHITE);
        c1.setPreferredSize(new Dimension(120, 120));


        ColumnPanel rightPart = new ColumnPanel();

        // Read through the shared MainFrame instance, so that instance must already exist when the
        // dialog is built.
        String scanVersionAndRevision =
        MainFrame.getInstance().getScanOptions().getVersionAndRevision();

        LinePanel
        t1 = new LinePanel();
        t1.add(new JLabel("<html>" +
                          "<b>" +
                          Translator.swap("AboutDialog.scan") +
                          " " +
                          scanVersionAndRevision +
                          "</b>" +
                          "</html>"));
        t1.addGlue();
        rightPart.add(t1);

        LinePanel
        t2 = new LinePanel();
        t2.add(new JLabel("<html><i>" + Translator.swap("AboutDialog.whatDoesItMean") + "</i></html>"));
        t2.addGlue();
        rightPart.add(t2);




        LinePanel
            t3 = new LinePanel();
        t3.add(new JLabel(Translator.swap("AboutDialog.developers")));
        t3.addGlue();
        rightPart.add(t3);


        LinePanel t5 = new LinePanel();
		t5.add(new JLabel("<html><i>"+Translator.swap("AboutDialog.author")+"</i></html>"));
        t5.addGlue();
		rightPart.add(t5);

        LinePanel t6 = new LinePanel();
		t6.add(new JLabel("<html><i>"+Translator.swap("AboutDialog.author2")+"</i></html>"));
        t6.addGlue();
		rightPart.add(t6);


        rightPart.addGlue();


        ColumnPanel
            systemInfo = new ColumnPanel();



        LinePanel s2 = new LinePanel();
        // Empty defaults keep a missing system property from showing as the text null.
        String jvm = System.getProperty("java.vm.name", "") + " " +
                     System.getProperty("java.vm.version", "");
        // Each caption label is 190 pixels wide, so the values of the three system rows line up in
        // one column.
        s2.add(new JWidthLabel(Translator.swap("AboutDialog.javaVersion") + " :", 190));
        s2.add(new JLabel(System.getProperty("java.version", "") +
                          " (" + jvm + ")"));
        s2.addGlue();
        systemInfo.add(s2);


        LinePanel s3 = new LinePanel();
        s3.add(new JWidthLabel(Translator.swap("AboutDialog.osName") + " :", 190));
        s3.add(new JLabel(System.getProperty("os.name", "")));
        s3.add(new JLabel(" " + System.getProperty("os.version", "")));
        s3.addGlue();
        systemInfo.add(s3);

        LinePanel s4 = new LinePanel();
        s4.add(new JWidthLabel(Translator.swap("AboutDialog.architecture") + " :", 190));
        s4.add(new JLabel(AmapTools.getJavaArchitecture() + " bits"));
        s4.addGlue();
        systemInfo.add(s4);


        LinePanel l10 = new LinePanel();
        ok = new JButton(Translator.swap("Shared.ok"),
                         IconLoader.getIcon("ok_16.png"));
        ok.addActionListener(this);
        l10.add(ok);
        l10.addGlue();
        systemInfo.add(l10);

        systemInfo.addGlue();


        // The credits go at the top and the system rows with the OK button at the bottom of the
        // center area, beside the logo column on the west.
        JPanel aux = new JPanel(new BorderLayout());
        aux.add(rightPart, BorderLayout.NORTH);
        aux.add(systemInfo, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(c1, BorderLayout.WEST);
        getContentPane().add(aux, BorderLayout.CENTER);

    }
}
