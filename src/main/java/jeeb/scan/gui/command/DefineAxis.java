package jeeb.scan.gui.command;

import java.util.List;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Edge;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanModel;

/**
 * Marks the path between two vertices of one branch as the axis. On each step, the edge toward the
 * end vertex loses its ramification flag and the sibling edges get it.
 */
public class DefineAxis implements SketchController
{
    private MainFrame frame;
    private ScanModel scanModel;
    private List<Vertex> twoVertices;
    private int id;

    public DefineAxis(MainFrame frame, ScanModel scanModel,
            List<Vertex> twoVertices)
    {
        this.frame = frame;
        this.scanModel = scanModel;
        this.twoVertices = twoVertices;
    }

    /**
     * From a descending point of view as parent Vertex can be
     * interpreted the Vertex Va is the parent of the Vertex Vb
     * if Vb is the daughter of Va or there's a chain of Vertex
     * between Va & Vb.
     */
    private boolean isVaParentOfVb(Vertex va, Vertex vb) throws Exception
    {
        // Walks up from vb and compares only its ancestors, so a vertex is never its own parent
        // here. Returns false once the root is reached.
        Vertex aux = vb;
        do
        {
            if (aux.getParent() == null)
                return false;
            aux = aux.getParent();
        } while (aux != va);
        return true;
    }

    public int execute()
    {
    	
    	
        System.out.println("DefineAxis execute ()...");
        try
        {

            // The integrity check runs first, so a broken topology throws before any edge is
            // changed.
            scanModel.getTopology().checkIntegrity();

            // Needs at least two vertices; any further entries are ignored.
            Vertex
                v1 = twoVertices.get(0),
                v2 = twoVertices.get(1);


            //find out which Vertex is parent of the other one :
            boolean v1IsParent = isVaParentOfVb(v1, v2),
                    v2IsParent = isVaParentOfVb(v2, v1);

            // Both false means the vertices lie on different branches. Either way, no single
            // ancestor can be chosen.
            if (v1IsParent == v2IsParent)
                throw new Exception("DefineAxis: v1 and v2 are not in the same Axis");

            //v1 and v2 are vertices where the algorithm begins and ends
            //from there it can go either up or down.
            //of course the beginning must be an ancestor of the end.
            Vertex
                begin = v1IsParent ? v1 : v2,
                end = v1IsParent ? v2 : v1;


            Vertex vEnd = end;
            // Stops once begin is reached, after the edges leaving begin have been changed.
            while (vEnd != begin)
            {
                //Going up.
                Vertex vBegin = vEnd.getParent();

                //adapt the Edge of vBegin
                for (Edge e : vBegin.getNextEdges())
                {
                    // Exactly one edge of vBegin leads to vEnd, so one edge per step stays on the
                    // axis.
                    if (e.getEnd() == vEnd)//for 1 & only 1 Edge.
                        e.setRamification(false);
                    else
                        e.setRamification(true);
                }

                vEnd = vBegin;
            }

            // All edge items are refreshed because flags may have changed anywhere along the path.
            scanModel.updateItems
            (this, scanModel.getTopology().getEdgeItems());
            System.out.println("DefineAxis execute () done");
            return 0;
        }
        catch (Throwable e)
        {
            Log.println(Log.ERROR, "DefineAxis.execute ()", "An Exception/Error occured", e);
            StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
            MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
            return 1;
        }
    }
}
