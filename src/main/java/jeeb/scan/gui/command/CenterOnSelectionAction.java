/*
 * Recenters the 3D view on the current selection when there is one, and otherwise on the whole
 * scan. Both paths reach the panel, its handler and the model through the frame's FrontEnd, then
 * call updateNow to redraw. smartCenter does the same for every item of the panel's sketch model.
 */
package jeeb.scan.gui.command;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.vecmath.Point3d;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.BBox3d;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.FrontEnd;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanModel;
import jeeb.scan.gui.ScanToolBar;
import jeeb.scan.gui.ScanToolBarCamera;

public class CenterOnSelectionAction extends AbstractAction implements ActionCommand
{
    static
    {
        IconLoader.addPath("jeeb/scan/image");

        name = Translator.swap("CenterOnSelectionAction.name");
    }

    private MainFrame frame;
    private static String name;

    private static ImageIcon smallIcon;
    private static ImageIcon largeIcon;

    public CenterOnSelectionAction(MainFrame frame)
    {
        super(name);
        this.frame = frame;

        putValue(Action.SHORT_DESCRIPTION, name);

        // The icons are static but set only here, so getLegend shows the icon loaded by the most
        // recently constructed action.
        smallIcon = IconLoader.getIcon("centerOnSelection_16.png");
        largeIcon = IconLoader.getIcon("centerOnSelection_24.png");
        putValue(Action.SMALL_ICON, smallIcon);
        putValue(LARGE_ICON_KEY, largeIcon);
        putValue(MNEMONIC_KEY, KeyEvent.VK_C);
    }

    /**
     * Builds a legend row holding the icon button, the translated name and the Alt+C shortcut that
     * MNEMONIC_KEY sets.
     */
    public static JPanel getLegend()
    {
        LinePanel l1 = new LinePanel();

        JButton b = new JButton(smallIcon);
        b.setMargin(new Insets(0, 0, 0, 0));
        l1.add(b);
        l1.add(new JLabel(name));
        l1.add(new JLabel("(Alt+C)"));
        l1.addGlue();

        return l1;
    }

    public void actionPerformed(ActionEvent e)
    {
        execute();
    }

    public int execute()
    {
        FrontEnd frontEnd = frame.getFrontEnd();

        Panel3D panel3D = frontEnd.getPanel3D();

        // The panel's handler must be a ScanToolBar, otherwise this cast fails.
        ScanToolBar handler = (ScanToolBar) panel3D.getHandler();

        ScanModel model = frontEnd.getScanModel();

        Collection<Item> selection = model.getSelection();


        // A null selection is treated the same as an empty one.
        if (selection != null && !selection.isEmpty())
        {
        	panel3D.setPovCenter(selection);
            panel3D.updateNow();

        }
        else
        {
            // With no selection, a fresh camera looks at the center of the scan's bounding box at
            // zoom 1. Its eye distance is half the box's extent along z, so a box spanning z from
            // 2 to 12 gives an eye distance of 5.
            ScanToolBarCamera camera = new ScanToolBarCamera(handler);
            camera.zoomFactor = 1;
            Point3d bbCenter = model.getScan().getBbox().getCenter();
            camera.povCenter.x = bbCenter.x;
            camera.povCenter.y = bbCenter.y;
            camera.povCenter.z = bbCenter.z;
            BBox3d bbox = model.getScan().getBbox();
            float distance = (float)(bbox.getMax().z - bbox.getMin().z);
            camera.eyeDistance = distance / 2;
            handler.setCamera(camera);

            panel3D.updateNow();
        }

        return 0;
    }

    /**
     * Centers the camera view on all the items of the sketch model, if any.
     */
    public static void smartCenter(Panel3D panel3D)
    {
        SketchModel sketchModel = panel3D.getModel();
        Collection<Item> smartItems = sketchModel.getAllItems();
        // With an empty sketch model the view is left unchanged and not redrawn.
        if (!smartItems.isEmpty())
        {
        	panel3D.setPovCenter(smartItems);
        	
            panel3D.updateNow();

        }
    }
}
