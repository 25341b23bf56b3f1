/*
 * Opens the About dialog when triggered from a menu or toolbar. The dialog is built in execute.
 * Any Throwable thrown while building it is logged and reported both in the status bar and in a
 * message dialog, after which execute still returns 0.
 */
package jeeb.scan.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.MainFrame;

public class About extends AbstractAction implements ActionCommand
{
    /**
     * Runs before the field declaration below. Because name has no initializer there, the
     * translated label set here is kept.
     */
    static
    {
        IconLoader.addPath("jeeb/scan/image");

        name = Translator.swap("About.name");
    }

    private static String name;
    private MainFrame frame;

    public About(MainFrame frame)
    {
        super(name);
        this.frame = frame;

        putValue(Action.SMALL_ICON, IconLoader.getIcon("help.png"));
        putValue(LARGE_ICON_KEY, IconLoader.getIcon("help.png"));
    }

    public void actionPerformed(ActionEvent e)
    {
        execute();
    }

    public int execute()
    {
        try
        {
            new AboutDialog(frame);
        }
        catch (Throwable e)
        {
            Log.println(Log.ERROR,
                        "About.execute ()",
                        "Could not open the About dialog",
                        e);
            StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
            MessageDialog.print
            (frame,
             Translator.swap("Shared.commandFailed"));
        }

        return 0;
    }
}
