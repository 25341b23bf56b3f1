/*
 * Menu and tool bar action that puts the VertexAdder on the main frame's 3D panel; MainFrame shows
 * it as a toggle button and in the tools menu.
 */
package jeeb.scan.gui.command;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanToolBar;
import jeeb.scan.gui.vertexadder.VertexAdder;

/**
 * Switches the main 3D panel to the VertexAdder tool, which adds a vertex where a stem section is
 * drawn.
 */
public class VertexAction extends AbstractAction
{
    static
    {
        IconLoader.addPath("jeeb/scan/image");

        name = Translator.swap("VertexAction.name");
    }

    private static String name;
    private MainFrame frame;

    public VertexAction(MainFrame frame)
    {
        super(name);
        this.frame = frame;

        putValue(Action.SHORT_DESCRIPTION, name);
        putValue(Action.SMALL_ICON, IconLoader.getIcon("vertex_16.png"));
        putValue(LARGE_ICON_KEY, IconLoader.getIcon("vertex_24.png"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_V);
    }

    public void actionPerformed(ActionEvent e)
    {
        // The handler is looked up at each firing rather than stored, and must be a ScanToolBar or
        // the cast throws.
        ScanToolBar handler = (ScanToolBar) frame.getFrontEnd().getPanel3D().getHandler();
        // Unlike the orbit, pan and zoom actions, no new tool is built here; the adder comes from
        // VertexAdder.getInstance.
        handler.setHandlerTool(VertexAdder.getInstance(frame));
    }
}
