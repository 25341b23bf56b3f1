/*
 * Tool bar action that installs a new ScanOrbit on the given ScanToolBar each time it fires.
 */
package jeeb.scan.gui.command;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.ScanOrbit;
import jeeb.scan.gui.ScanToolBar;

/**
 * Switches the 3D panel of the given ScanToolBar to the ScanOrbit tool, which rotates the view around its centre.
 */
public class OrbitAction extends AbstractAction
{
    /**
     * Runs once when the class loads, before any constructor reads name; the later declaration of
     * name has no initializer, so it does not reset the translated label.
     */
    static
    {
        IconLoader.addPath("jeeb/scan/image");

        name = Translator.swap("OrbitAction.name");
    }

    private static String name;
    private ScanToolBar handler;

    public OrbitAction(ScanToolBar handler)
    {
        super(name);
        this.handler = handler;

        putValue(Action.SHORT_DESCRIPTION, name);
        putValue(Action.SMALL_ICON, IconLoader.getIcon("orbit_16.png"));
        putValue(LARGE_ICON_KEY, IconLoader.getIcon("orbit_24.png"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_O);
    }

    public void actionPerformed(ActionEvent e)
    {
        handler.setHandlerTool(new ScanOrbit(handler));
    }
}
