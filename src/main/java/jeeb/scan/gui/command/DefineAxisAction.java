/*
 * Offers the DefineAxis command only while the selection holds exactly two vertices. The
 * constructor registers the action as a listener on the scan model and sets the initial enabled
 * state. Each "selection.changed" event re-runs the same check. Triggering the action hands the
 * two vertices to a new DefineAxis and runs it.
 */
package jeeb.scan.gui.command;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanModel;

public class DefineAxisAction extends AbstractAction implements Action,
        SketchListener
{
    private static String name;
    static
    {
        IconLoader.addPath("jeeb/scan/image");

        name = Translator.swap("DefineAxis");
    }

    private MainFrame frame;
    private ScanModel scanModel;

    public DefineAxisAction(MainFrame frame)
    {
        super(name);
        this.frame = frame;

        scanModel = frame.getFrontEnd().getScanModel();
        scanModel.addSketchListener(this);

        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A,
                InputEvent.CTRL_MASK));

        synchro();
    }

    public void actionPerformed(ActionEvent e)
    {
        List<Vertex> twoVertices;

        // A failure to find two vertices is ignored here, because the enabled state already keeps
        // the action from running in that case. DefineAxis logs and reports its own errors and
        // returns 1 for them.
        try
        {
            twoVertices = get2SelectedVertices();
            new DefineAxis
            (frame, scanModel, twoVertices)
            .execute();
        }
        catch (Exception e1)
        {
            //nothing : this code is executed only when action is used
            //wich should not occur in case of SketchListening...
        }
    }

    public void sketchHappening(SketchEvent e)
    {
        if (e.getType().equals("selection.changed"))
            synchro();
    }

    /**
     * In case of success, returns the 2 selected Vertices.
     */
    private List<Vertex> get2SelectedVertices() throws Exception
    {
        boolean emptySelection =
            scanModel.getSelection() == null ||
            scanModel.getSelection().isEmpty();
        if (emptySelection)
            throw new Exception(Translator.swap("DefineAxis.needs2VerticesInSelection"));
        else
        {
            Collection<Item> selection = scanModel.getSelection();

            List<Vertex> vertices = new ArrayList<Vertex>();
            // Items other than vertices are skipped, so a selection of a vertex, an edge and a
            // vertex yields two vertices. A third vertex throws as soon as it is met.
            for (Item i : selection)
            {
                if (i instanceof Vertex)
                {
                    if (vertices.size() >= 2)
                        throw new Exception(Translator.swap("DefineAxis.needs2VerticesInSelection"));

                    vertices.add((Vertex)i);
                }
            }
            // Zero or one vertex also fails, with the same translated message.
            if (vertices.size() != 2)
                throw new Exception(Translator.swap("DefineAxis.needs2VerticesInSelection"));

            return vertices;
        }
    }

    /**
     * The action is enabled exactly when get2SelectedVertices succeeds, so its rules are the only
     * enabling condition.
     */
    private void synchro()
    {
        try
        {
            get2SelectedVertices();

            setEnabled(true);
        }
        catch (Exception e)
        {
            setEnabled(false);
        }
    }
}
