package jeeb.scan.gui.command;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jeeb.lib.sketch.gui.Panel3DHandler;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.FrontEnd;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.preview.VertexEditor;

/**
 * Switches the 3D panel of the given front end (the preview's) to the VertexEditor tool, which
 * moves the centre and changes the radius of the vertex shown.
 */
public class VertexEditorAction extends AbstractAction
{
    static
    {
        IconLoader.addPath("jeeb/scan/image");

        name = Translator.swap("VertexEditorAction.name");
    }

    private static String name;
    private MainFrame frame;
    private FrontEnd frontEnd;

    public VertexEditorAction(MainFrame frame, FrontEnd frontEnd)
    {
        super(name);
        this.frame = frame;
        this.frontEnd = frontEnd;

        putValue(Action.SHORT_DESCRIPTION, name);
        putValue(Action.SMALL_ICON, IconLoader.getIcon("vertexEditor_16.png"));
        putValue(LARGE_ICON_KEY, IconLoader.getIcon("vertexEditor_24.png"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_D);
    }

    public void actionPerformed(ActionEvent e)
    {
        Panel3DHandler handler = frontEnd.getPanel3D().getHandler();
        handler.setHandlerTool(new VertexEditor(handler, frontEnd));
    }
}
