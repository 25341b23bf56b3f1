/*
 * Tool bar action that installs a new ScanZoom, activated from construction, on the given
 * ScanToolBar each time it fires.
 */
package jeeb.scan.gui.command;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.ScanZoom;
import jeeb.scan.gui.ScanToolBar;

/**
 * Switches the 3D panel of the given ScanToolBar to the ScanZoom tool, which comes nearer or goes away.
 */
public class ZoomAction extends AbstractAction
{
    /**
     * Class loading runs this once: it adds the image path before the constructor loads the zoom
     * icons, and sets name, which the later field declaration leaves untouched.
     */
    static
    {
        IconLoader.addPath("jeeb/scan/image");

        name = Translator.swap("ZoomAction.name");
    }

    private static String name;
    private ScanToolBar handler;

    public ZoomAction(ScanToolBar handler)
    {
        super(name);
        this.handler = handler;

        putValue(Action.SHORT_DESCRIPTION, name);
        putValue(Action.SMALL_ICON, IconLoader.getIcon("zoom_16.png"));
        putValue(LARGE_ICON_KEY, IconLoader.getIcon("zoom_24.png"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_Z);
    }

    public void actionPerformed(ActionEvent e)
    {
        handler.setHandlerTool(new ScanZoom(handler));
    }
}
