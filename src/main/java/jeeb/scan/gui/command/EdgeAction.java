/*
 * Switches the 3D panel's interaction tool to edge adding. Triggering the action installs a new
 * EdgeAdder, built around the panel's ScanToolBar handler, as that handler's tool. getLegend
 * returns a row describing the action and its Alt+E shortcut.
 */
package jeeb.scan.gui.command;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.EdgeAdder;
import jeeb.scan.gui.FrontEnd;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanToolBar;

public class EdgeAction extends AbstractAction
{
    static
    {
        IconLoader.addPath("jeeb/scan/image");

        name = Translator.swap("EdgeAction.name");
    }

    private MainFrame frame;
    private static String name;

    private static ImageIcon smallIcon;
    private static ImageIcon largeIcon;


    public EdgeAction(MainFrame frame)
    {
        super(name);
        this.frame = frame;

        putValue(Action.SHORT_DESCRIPTION, name);

        // The static icons are set on each construction and read by getLegend, so the legend
        // button shows the most recently loaded icon.
        smallIcon = IconLoader.getIcon("edge_16.png");
        largeIcon = IconLoader.getIcon("edge_24.png");
        putValue(Action.SMALL_ICON, smallIcon);
        putValue(LARGE_ICON_KEY, largeIcon);
        putValue(MNEMONIC_KEY, KeyEvent.VK_E);
    }

    public static JPanel getLegend()
    {
        LinePanel l1 = new LinePanel();

        JButton b = new JButton(smallIcon);
        b.setMargin(new Insets(0, 0, 0, 0));
        l1.add(b);
        l1.add(new JLabel(name));
        l1.add(new JLabel("(Alt+E)"));
        l1.addGlue();

        return l1;
    }

    public void actionPerformed(ActionEvent e)
    {
        FrontEnd frontEnd = frame.getFrontEnd();

        Panel3D panel3D = frontEnd.getPanel3D();

        // The handler must be a ScanToolBar for this cast to succeed.
        ScanToolBar handler = (ScanToolBar) panel3D.getHandler();
        frontEnd.getScanModel();

        // A new EdgeAdder is created on each trigger and set as the handler's tool.
        handler.setHandlerTool(new EdgeAdder(handler));
    }
}
