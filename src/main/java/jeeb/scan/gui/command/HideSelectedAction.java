/*
 * Hides the selected items. The selection is added to the model's mask, the items are updated, and
 * changeSelection is then given null and the current selection. The action listens for selection
 * changes and is enabled only while something is selected.
 */
package jeeb.scan.gui.command;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanModel;

public class HideSelectedAction extends AbstractAction implements
        Action, SketchListener, SketchController
{
    static
    {
        IconLoader.addPath("jeeb/scan/image");

        name = Translator.swap("HideSelectedAction.hideSelected");
    }

    private static String name;
    private MainFrame frame;
    private ScanModel scanModel;

    public HideSelectedAction(MainFrame frame)
    {
        super(name);
        this.frame = frame;

        scanModel = frame.getFrontEnd().getScanModel();
        // Registering here and then calling synchro sets the initial state. Later
        // "selection.changed" events keep it current.
        scanModel.addSketchListener(this);

        synchro();
    }

    public void actionPerformed(ActionEvent e)
    {
        // The wait cursor stays until the end of the method. Exceptions from the update calls are
        // printed and do not skip resetting it.
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        scanModel.addMask(scanModel.getSelection());
        try
        {
            scanModel.updateItems
            (this, scanModel.getSelection());
            scanModel.changeSelection
            (this, null, scanModel.getSelection());
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
        }
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void sketchHappening(SketchEvent e)
    {
        if (e.getType().equals("selection.changed"))
            synchro();
    }

    private void synchro()
    {
        // A null selection counts as empty and disables the action.
        boolean emptySelection = scanModel.getSelection() == null
                || scanModel.getSelection().isEmpty();

        if (!emptySelection)
            setEnabled(true);
        else
            setEnabled(false);
    }
}
